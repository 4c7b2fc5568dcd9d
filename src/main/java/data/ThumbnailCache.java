package data;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide cache of decoded thumbnails, sized in bytes. The activity empties it when it leaves
 * the screen and after a configuration change.
 */
public class ThumbnailCache {
    private static final int MAX_BYTES = 16 * 1024 * 1024;

    /**
     * Because sizeOf returns the bitmap's byte count, MAX_BYTES is 16 MiB of pixels. A single
     * bitmap larger than that is evicted as soon as it is put.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ThumbnailCache() {
    }

    public static void clear() {
        CACHE.evictAll();
    }

    /**
     * Drops every entry when all is true; otherwise keeps the most recent half.
     */
    public static void reset(boolean all) {
        if (all) {
            CACHE.evictAll();
        } else {
            // Evicts the least recently used entries until at most 8 MiB is left.
            CACHE.trimToSize(MAX_BYTES / 2);
        }
    }
}
