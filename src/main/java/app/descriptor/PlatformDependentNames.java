package app.descriptor;

import ha.c_2;

public final class PlatformDependentNames {
    /**
     * Built once and shared, so every filter compares against the same name instance.
     */
    private static final c_2 PLATFORM_DEPENDENT_FQ_NAME = new c_2("kotlin.internal.PlatformDependent");

    public static final c_2 getPlatformDependentFqName() {
        return PLATFORM_DEPENDENT_FQ_NAME;
    }
}
