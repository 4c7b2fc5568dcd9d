package com.motorola.cn.gallery.filtershow.imageshow;

/**
 * Compare: while it is enabled (an edit is open) and held, the image view shows the original
 * photo instead of the edited one.
 */
public class ShowOriginalState {
    private static boolean enabled;
    private static boolean showingOriginal;

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            showingOriginal = false;
        }
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Starts or ends showing the original; starting does nothing while compare is disabled.
     */
    public static synchronized void setShowingOriginal(boolean value) {
        showingOriginal = value && enabled;
    }

    public static synchronized boolean isShowingOriginal() {
        return showingOriginal;
    }

    public static synchronized void reset() {
        showingOriginal = false;
    }
}
