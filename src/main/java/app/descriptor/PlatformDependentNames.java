/*
 * Holds the fully qualified annotation name that ExcludePlatformDependentFilter checks; the name
 * is built once and shared.
 */
package app.descriptor;

import kotlin.reflect.jvm.internal.impl.name.FqName;

public final class PlatformDependentNames {
    private static final FqName PLATFORM_DEPENDENT_FQ_NAME = new FqName("kotlin.internal.PlatformDependent");

    public static final FqName getPlatformDependentFqName() {
        return PLATFORM_DEPENDENT_FQ_NAME;
    }
}
