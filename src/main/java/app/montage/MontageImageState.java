/*
 * Holds the mutable state of one montage image: its bitmap, transform matrix, source uri, and x
 * and y scales. Both scales start at 1, so an image whose scale was never set stays unscaled.
 */
package app.montage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

public class MontageImageState {
    private Bitmap bitmap;
    private Matrix matrix;
    private Uri uri;
    private float scaleX = 1F;
    private float scaleY = 1F;

    public MontageImageState() {
    }

    public Bitmap getBitmap() {
        // Getters return the stored references directly, so changes to a returned Matrix or Bitmap
        // affect this state.
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Uri getUri() {
        return uri;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
