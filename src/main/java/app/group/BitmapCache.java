/*
 * Sorts reusable bitmaps into three BitmapPool instances by aspect ratio, so a lookup only scans
 * bitmaps whose shape could match. Both get and put route through poolFor, which picks the pool
 * from ratioIndex, and callers reach the one shared cache through getInstance. The three pools
 * share one entry pool, so bookkeeping entries freed by one pool can be reused by another.
 */
package app.group;

import gallery.trace.Pool;
import gallery.trace.SynchronizedPool;

import android.graphics.Bitmap;
import android.graphics.Point;

public class BitmapCache {
    /**
     * Ratios are written longer side first and matched in either orientation, so 400x300 and
     * 300x400 both count.
     */
    private static final Point[] SIZE_RATIOS = new Point[]{new Point(4, 3), new Point(3, 2), new Point(16, 9)};
    private static BitmapCache instance = new BitmapCache(20971520);
    private Pool<BitmapPool.Entry> entryPool;
    private BitmapPool[] pools;
    private int maxSize;

    /**
     * Each pool gets a third of initialSize as its byte budget, and integer division drops any
     * remainder; for the default instance that is 6990506 bytes each.
     */
    private BitmapCache(int initialSize) {
        this.entryPool = new SynchronizedPool(128);
        this.pools = new BitmapPool[3];
        this.pools[0] = new BitmapPool(initialSize / 3, this.entryPool);
        this.pools[1] = new BitmapPool(initialSize / 3, this.entryPool);
        this.pools[2] = new BitmapPool(initialSize / 3, this.entryPool);
        this.maxSize = initialSize;
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    // 0 for square sizes, 1 for one of SIZE_RATIOS, 2 for any other ratio, -1 for invalid sizes.
    private int ratioIndex(int width, int height) {
        int i;
        if (width <= 0 || height <= 0) {
            return -1;
        }
        if (width == height) {
            return 0;
        }
        // Swaps the sides so that i holds the shorter side and width the longer one, which makes
        // the ratio test independent of orientation.
        if (width > height) {
            i = height;
        } else {
            i = width;
            width = height;
        }
        for (Point point : SIZE_RATIOS) {
            // Cross-multiplies instead of dividing: for 1920x1080 against 16:9, 16 * 1080 and 9 *
            // 1920 both give 17280, so the result is 1.
            if (point.x * i == point.y * width) {
                return 1;
            }
        }
        return 2;
    }

    private BitmapPool poolFor(int width, int height) {
        int index = ratioIndex(width, height);
        if (index == -1) {
            return null;
        }
        return this.pools[index];
    }

    public void clear() {
        for (BitmapPool pool : this.pools) {
            pool.clear();
        }
    }

    /**
     * Returns null for a non-positive size, or when the chosen pool holds no bitmap of exactly
     * this width and height.
     */
    public Bitmap get(int width, int height) {
        BitmapPool bitmapPool = poolFor(width, height);
        if (bitmapPool == null) {
            return null;
        }
        return bitmapPool.take(width, height);
    }

    /**
     * Pools the bitmap for a later get of the same size. Returns false when it was not pooled.
     */
    public boolean put(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        BitmapPool bitmapPool = poolFor(bitmap.getWidth(), bitmap.getHeight());
        if (bitmapPool == null) {
            return false;
        }
        return bitmapPool.put(bitmap);
    }
}
