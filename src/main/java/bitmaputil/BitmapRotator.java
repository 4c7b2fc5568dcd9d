package bitmaputil;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates bitmaps.
 */
public final class BitmapRotator {

    private BitmapRotator() {
    }

    /**
     * Returns the bitmap turned clockwise by degrees; with recycle, the source is recycled when a
     * new bitmap was made.
     */
    public static Bitmap rotate(Bitmap source, int degrees, boolean recycle) {
        // Null and whole turns, such as 0, -360 or 720, return the same object unchanged.
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can return the source itself, and that must not be recycled.
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }
}
