package builtins;

import java.util.ServiceLoader;

final class ServiceLoaderInitializer extends t8.l_2<BuiltInsLoader> implements s8.a_2<BuiltInsLoader> {
    public static final ServiceLoaderInitializer INSTANCE = new ServiceLoaderInitializer();

    ServiceLoaderInitializer() {
        super(0);
    }

    @Override
    public final BuiltInsLoader b() {
        // The interface's own class loader is used, so implementations must be registered under
        // META-INF/services and visible to that loader.
        ServiceLoader<BuiltInsLoader> loader = ServiceLoader.load(BuiltInsLoader.class,
                BuiltInsLoader.class.getClassLoader());
        t8.k_2.e(loader, "implementations");
        BuiltInsLoader implementation = (BuiltInsLoader) h8.o_2.N(loader);
        // The lookup may yield null. That case fails loudly here instead of returning null to
        // callers.
        if (implementation != null) {
            return implementation;
        } else {
            throw new IllegalStateException("No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager");
        }
    }
}
