package gl;

import android.graphics.Bitmap;

/**
 * A texture showing a given Bitmap. The Bitmap stays the caller's: recycle gives back only the
 * GL copy.
 */
public class BitmapTexture extends UploadedTexture {
    protected final Bitmap content;

    public BitmapTexture(Bitmap bitmap) {
        this.content = bitmap;
        // The bitmap must be non-null; its size is read once here.
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected Bitmap onGetBitmap() {
        return content;
    }

    /**
     * Empty: the bitmap stays the caller's, so it is not recycled here.
     */
    @Override
    protected void onFreeBitmap(Bitmap bitmap) {
    }

    @Override
    public Bitmap getBitmap() {
        return content;
    }
}
