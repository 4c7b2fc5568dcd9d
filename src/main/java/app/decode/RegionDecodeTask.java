package app.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.LruCache;

import album.Path2;
import app.group.ThreadPool;

/**
 * Keeps the regions of large images decoded lately, so that panning back over a tile does not
 * decode it again. A task names one region of one item as it was at a given version; run stores
 * the bitmap handed to it by setBitmap.
 */
public class RegionDecodeTask implements ThreadPool.Job<Bitmap> {
    // Bitmaps up to 32 MiB in all are kept.
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sized in bytes, so the 32 MiB limit counts pixel memory rather than entries.
            return value.getByteCount();
        }
    };

    private final Path2 path;
    private final long version;
    private final Rect region;
    private final int level;
    private Bitmap bitmap;

    public RegionDecodeTask(Path2 path, long version, Rect region, int level) {
        this.path = path;
        this.version = version;
        this.region = region;
        this.level = level;
    }

    private String keyFor(Rect region) {
        // Path, version, level and region all go into the key. An item at a new version or another
        // level never gets an old tile.
        return path + "+" + version + "+" + level + "+" + region.flattenToString();
    }

    /**
     * The region decoded before, or null when it is not kept or the job is cancelled.
     */
    public Bitmap getCachedBitmap(ThreadPool.JobContext jc, Rect region) {
        if (jc != null && jc.isCancelled()) {
            return null;
        }
        Bitmap cached = CACHE.get(keyFor(region));
        // A bitmap recycled after it was cached is not handed out.
        return cached != null && !cached.isRecycled() ? cached : null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        // Only stores; nothing is decoded here. Without a region, or with a cancelled job, the
        // bitmap is returned but not kept.
        if (bitmap != null && region != null && (jc == null || !jc.isCancelled())) {
            CACHE.put(keyFor(region), bitmap);
        }
        return bitmap;
    }
}
