package motorola.framework.app.usage;

/**
 * Stand-in for the Motorola-only hidden method noteStackedIface of android.app.usage.NetworkStatsManager,
 * which tells the stats service that one interface is stacked on another. Without that service
 * there is nothing to tell, so the note is dropped.
 */
public final class NetworkStatsManager {
    private NetworkStatsManager() {
    }

    public static void noteStackedIface(android.app.usage.NetworkStatsManager manager, String iface, String baseIface) {
    }
}
