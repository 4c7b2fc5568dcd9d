/*
 * Supplies its uploaded bitmap by painting it: each call to onGetBitmap creates a fresh ARGB
 * bitmap of the texture's size and lets the subclass draw it in onDraw. Because that bitmap
 * belongs to this texture, onFreeBitmap recycles it.
 */
package gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An UploadedTexture whose bitmap is painted with an android.graphics.Canvas by onDraw.
 */
public abstract class CanvasTexture extends UploadedTexture {
    protected final Bitmap.Config config = Bitmap.Config.ARGB_8888;

    protected CanvasTexture(int width, int height) {
        setSize(width, height);
        setOpaque(false);
    }

    protected abstract void onDraw(Canvas canvas, Bitmap backing);

    @Override
    protected Bitmap onGetBitmap() {
        // Sizes below 1, including the -1 a texture has before setSize, are raised to 1, since
        // createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
        onDraw(new Canvas(bitmap), bitmap);
        return bitmap;
    }

    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }
}
