package builtins;

import i9.h0_2;
import i9.m0_2;

public interface BuiltInsLoader {
    /**
     * Shared single instance. getBuiltIns() returns the loader that ServiceLoaderInitializer
     * resolves.
     */
    Companion COMPANION = Companion.Instance;

    m0_2 createPackageFragment(ya.n_2 storageManager, h0_2 moduleDescriptor, Iterable<? extends k9.b_2> iterable, k9.c_2 platformDependentDeclarationFilter, k9.a_2 additionalClassPartsProvider, boolean isFallback);

    final class Companion {
        static final Companion Instance = new Companion();
        /**
         * ServiceLoaderInitializer does the lookup and throws IllegalStateException when no
         * implementation is registered.
         */
        private static final g8.h_2<BuiltInsLoader> loaderLazy = g8.i_2.a(g8.l_2.PUBLICATION,
                ServiceLoaderInitializer.INSTANCE);

        private Companion() {
        }

        public final BuiltInsLoader getBuiltIns() {
            return loaderLazy.getValue();
        }
    }
}
