package analytics;

/**
 * Stand-in for the vendor's usage-analytics SDK. Pages log timing events through it; with no
 * analytics service here the events go nowhere.
 */
public final class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, String value) {
    }
}
