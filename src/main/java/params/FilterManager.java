package params;

/**
 * The editor's filter manager, one per process.
 */
public class FilterManager extends BaseFiltersManager {
    private static FilterManager manager;

    /**
     * Synchronized so that threads racing on first use still share one instance.
     */
    public static synchronized FilterManager getManager() {
        if (manager == null) {
            manager = new FilterManager();
        }
        return manager;
    }
}
