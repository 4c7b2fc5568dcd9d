package gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable resource at its intrinsic size (1x1 when it has none).
 */
public class ResourceTexture extends UploadedTexture {
    protected final Context context;
    protected final int resId;

    public ResourceTexture(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        // Resources may have transparent areas, so blending stays on.
        setOpaque(false);
    }

    protected Drawable getDrawable() {
        return context.getDrawable(resId);
    }

    @Override
    protected Bitmap onGetBitmap() {
        Drawable drawable = getDrawable();
        // The drawable's own bitmap is used as is, which is why onFreeBitmap leaves every bitmap
        // alone.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colors and vectors may report -1 for no intrinsic size; at least 1x1 keeps createBitmap
        // valid.
        int w = Math.max(1, drawable == null ? 1 : drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable == null ? 1 : drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
    }
}
