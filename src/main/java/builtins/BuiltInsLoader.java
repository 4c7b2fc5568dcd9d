/*
 * Service interface for building the package fragment provider of built-in declarations; callers
 * reach one shared implementation through COMPANION.getBuiltIns().
 */
package builtins;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider;
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.AdditionalClassPartsProvider;
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.ClassDescriptorFactory;
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter;
import kotlin.reflect.jvm.internal.impl.storage.StorageManager;

public interface BuiltInsLoader {
    Companion COMPANION = Companion.Instance;

    PackageFragmentProvider createPackageFragment(StorageManager storageManager, ModuleDescriptor moduleDescriptor, Iterable<? extends ClassDescriptorFactory> iterable, PlatformDependentDeclarationFilter platformDependentDeclarationFilter, AdditionalClassPartsProvider additionalClassPartsProvider, boolean isFallback);

    final class Companion {
        static final Companion Instance = new Companion();
        /**
         * PUBLICATION mode lets the ServiceLoader lookup run more than once under concurrent first
         * calls, but all callers get the first value stored; a failed lookup throws its
         * IllegalStateException from getBuiltIns instead of at class loading.
         */
        private static final Lazy<BuiltInsLoader> loaderLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
                ServiceLoaderInitializer.INSTANCE);

        private Companion() {
        }

        public final BuiltInsLoader getBuiltIns() {
            return loaderLazy.getValue();
        }
    }
}
