package com.meicam.effect.sdk;

import android.content.Context;

/**
 * Stands in for the Meicam effect SDK's context, a native library that can't be had here. init
 * makes the one instance and close drops it; it applies no effects.
 */
public class NvsEffectSdkContext {
    private static NvsEffectSdkContext instance;

    private NvsEffectSdkContext() {
    }

    /**
     * licensePath names the licence file; flags are the SDK's init flags.
     */
    public static synchronized NvsEffectSdkContext init(Context context, String licensePath, int flags) {
        if (instance == null) {
            instance = new NvsEffectSdkContext();
        }
        return instance;
    }

    public static synchronized void close() {
        instance = null;
    }
}
