package gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A stretchable drawable resource (a nine-patch). Drawn at a size, it is painted at that size by
 * the drawable itself, so its borders keep their width; the last size drawn is kept as a texture.
 */
public class NinePatchTexture extends ResourceTexture {
    private final Rect paddings = new Rect();
    private BitmapTexture sized;
    private boolean paddingsRead;

    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }

    /**
     * How far the content area lies inside each edge.
     */
    public Rect getPaddings() {
        // Read once, and every call returns the same Rect. It stays all zero when there is no
        // drawable.
        if (!paddingsRead) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.getPadding(paddings);
            }
            paddingsRead = true;
        }
        return paddings;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        // Bitmap.createBitmap rejects zero or negative sizes, so such draws do nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Only one size is cached, so alternating between two sizes repaints the drawable every
        // time.
        if (sized == null || sized.getWidth() != w || sized.getHeight() != h) {
            if (sized != null) {
                sized.recycle();
                sized.getBitmap().recycle();
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
            }
            sized = new BitmapTexture(bitmap);
            // The drawable need not cover every pixel, so blending stays on.
            sized.setOpaque(false);
        }
        sized.draw(canvas, x, y, w, h);
    }

    @Override
    public void recycle() {
        super.recycle();
        // The texture made for the last size is released along with the resource texture.
        if (sized != null) {
            sized.recycle();
            sized = null;
        }
    }
}
