package render;

import android.graphics.Bitmap;

/**
 * A rendered image and the filter stack it was rendered from.
 */
public class RenderCacheEntry {
    private final RenderParams renderParams;
    /**
     * Held exactly as given, not copied.
     */
    private final Bitmap bitmap;

    public RenderCacheEntry(RenderParams renderParams, Bitmap bitmap) {
        this.renderParams = renderParams;
        this.bitmap = bitmap;
    }

    public RenderParams getRenderParams() {
        return renderParams;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
