/*
 * Hands out copies of bitmaps for a named use and takes back bitmaps the editor is done with. The
 * type constants name the uses callers pass.
 */
package editorcache;

import android.graphics.Bitmap;

/**
 * The editor's bitmaps in use: the renders the preview holder replaces are handed back here, and
 * copies for animations are taken from here. A handed-back bitmap may still be drawn by a view,
 * so it is left to the garbage collector rather than recycled or reused.
 */
public class BitmapCache {
    public static final int PREVIEW_CACHE = 1;
    public static final int UTIL_GEOMETRY = 2;

    /**
     * Hands back a bitmap the caller no longer uses; null is ignored.
     */
    public void release(Bitmap bitmap) {
    }

    /**
     * A mutable ARGB_8888 copy of the bitmap for the given use, or null for null.
     */
    public Bitmap copy(Bitmap bitmap, int type) {
        if (bitmap == null) {
            return null;
        }
        // The copy is a new bitmap, so the caller can draw into it without touching the source.
        // The type argument does not change the result.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void clear() {
    }
}
