package data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Loads full images for the photo pages and keeps the last ones in memory.
 */
public class ImageLoader {
    public static final int TYPE_THUMBNAIL = 0;
    public static final int TYPE_SCREEN = 1;

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Holds at most 4 bitmaps, counted by entry and not by bytes, since sizeOf is not overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4) {
    };

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The longest side, in pixels, an image of the given type is decoded to: the screen's longer
     * side for screen images, a quarter of it for thumbnails.
     */
    public static int getTargetSize(int type) {
        // Uses the system display metrics. Taking the longer side makes the result the same in
        // either orientation.
        android.util.DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        // For a 1080 x 2400 screen this gives 2400 for screen images and 600 for thumbnails.
        return type == TYPE_SCREEN ? size : size / 4;
    }

    public void clear() {
        cache.evictAll();
    }
}
