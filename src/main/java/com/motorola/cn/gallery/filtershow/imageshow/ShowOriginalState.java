package com.motorola.cn.gallery.filtershow.imageshow;

/**
 * Compare: while it is on (a finger held on the image), the image view shows the original photo
 * instead of the edited one.
 */
public class ShowOriginalState {
    /**
     * Set from touch events and read while drawing. The synchronized accessors give each thread
     * the latest value.
     */
    private static boolean enabled;

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void reset() {
        enabled = false;
    }
}
