package render;

/**
 * The last full render of the preview, shown while a newer one is being made. A render put here
 * becomes the latest at the next prepare().
 */
public class RenderCache {
    private RenderCacheEntry pending;
    private RenderCacheEntry latest;

    public synchronized void put(RenderCacheEntry entry) {
        // Kept as pending, not latest, so a render that arrives mid-use shows only after the next
        // prepare().
        pending = entry;
    }

    public synchronized void prepare() {
        if (pending != null) {
            latest = pending;
            pending = null;
        }
    }

    public synchronized RenderCacheEntry getLatest() {
        return latest;
    }

    public synchronized void clear() {
        pending = null;
        latest = null;
    }
}
