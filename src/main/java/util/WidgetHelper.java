package util;

/**
 * Whether the gallery is showing an album for a home-screen widget.
 */
public class WidgetHelper {
    /**
     * volatile, so a change made on one thread is seen on the others.
     */
    private static volatile boolean widgetMode;

    private WidgetHelper() {
    }

    public static boolean isWidgetMode() {
        return widgetMode;
    }
}
