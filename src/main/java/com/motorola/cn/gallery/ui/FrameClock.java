package com.motorola.cn.gallery.ui;

import android.os.SystemClock;

/**
 * The time of the frame being drawn, so every animation of one frame sees the same time. The GL
 * root sets it at the start of each frame.
 */
public class FrameClock {
    /**
     * Volatile, so threads other than the GL thread read the latest frame time.
     */
    private static volatile long time = SystemClock.uptimeMillis();

    private FrameClock() {
    }

    public static void update() {
        time = SystemClock.uptimeMillis();
    }

    public static long now() {
        return time;
    }
}
