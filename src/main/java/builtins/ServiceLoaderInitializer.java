/*
 * Zero-argument function that finds the BuiltInsLoader implementation; BuiltInsLoader's lazy
 * companion runs it on first use.
 */
package builtins;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ServiceLoader;

final class ServiceLoaderInitializer extends Lambda<BuiltInsLoader> implements Function0<BuiltInsLoader> {
    public static final ServiceLoaderInitializer INSTANCE = new ServiceLoaderInitializer();

    ServiceLoaderInitializer() {
        super(0);
    }

    @Override
    public final BuiltInsLoader invoke() {
        ServiceLoader<BuiltInsLoader> loader = ServiceLoader.load(BuiltInsLoader.class,
                BuiltInsLoader.class.getClassLoader());
        Intrinsics.checkNotNullExpressionValue(loader, "implementations");
        // Uses the interface's own class loader and takes the first implementation the loader
        // yields; with none registered the lookup fails with IllegalStateException rather than
        // returning null.
        BuiltInsLoader implementation = (BuiltInsLoader) CollectionsKt.firstOrNull(loader);
        if (implementation != null) {
            return implementation;
        } else {
            throw new IllegalStateException("No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager");
        }
    }
}
