package com.meicam.sdk;

import android.content.Context;

/**
 * Stands in for the Meicam video SDK's streaming context, a native library that can't be had
 * here. init makes the one instance that getInstance returns; it renders nothing.
 */
public class NvsStreamingContext {
    private static NvsStreamingContext instance;

    private NvsStreamingContext() {
    }

    /**
     * licensePath names the licence file; flags are the SDK's init flags.
     */
    public static synchronized NvsStreamingContext init(Context context, String licensePath, int flags) {
        if (instance == null) {
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }
}
