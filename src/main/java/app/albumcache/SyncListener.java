package app.albumcache;

/**
 * Told when a data loader starts loading and when it has finished.
 */
public interface SyncListener {
    void onLoadingStarted();

    /**
     * True when the load ended in failure rather than completing.
     */
    void onLoadingFinished(boolean loadingFailed);
}
