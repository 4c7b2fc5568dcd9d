package geometry;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Matrix helpers of the editor's views and filters.
 */
public class MatrixUtils {
    /**
     * One scratch array shared by every caller of the static helpers, so each use holds its lock.
     */
    private static final float[] VALUES = new float[9];

    /**
     * The matrix that draws a width x height bitmap turned by the angle (degrees) so that it fills
     * the rect, centred, keeping its aspect ratio (cropping what overflows).
     */
    public static Matrix computeFitMatrix(RectF rect, int width, int height, float degrees) {
        Matrix m = new Matrix();
        // A non-positive size gives the identity, which avoids dividing by zero below.
        if (width <= 0 || height <= 0) {
            return m;
        }
        // Odd quarter turns swap the sides: 90 and 270 are sideways, 180 is not. The angle is
        // rounded, so 100 counts as 90.
        boolean sideways = Math.round(Math.abs(degrees) / 90f) % 2 == 1;
        float w = sideways ? height : width;
        float h = sideways ? width : height;
        // The larger factor covers the rect on both axes. A 400x300 bitmap in a 200x200 rect takes
        // max(0.5, 0.67) = 0.67, and the width overflows.
        float scale = Math.max(rect.width() / w, rect.height() / h);
        // Centre on the origin first, so the rotation and scale happen about the bitmap's centre.
        m.setTranslate(-width / 2f, -height / 2f);
        m.postRotate(degrees);
        m.postScale(scale, scale);
        m.postTranslate(rect.centerX(), rect.centerY());
        return m;
    }

    public static Matrix computeFitMatrix(Rect rect, int width, int height, float degrees) {
        return computeFitMatrix(new RectF(rect), width, height, degrees);
    }

    /**
     * The scale along x of the matrix (its length for a rotated matrix).
     */
    public static float getMatrixScale(Matrix matrix) {
        synchronized (VALUES) {
            matrix.getValues(VALUES);
            float sx = VALUES[Matrix.MSCALE_X];
            float skewY = VALUES[Matrix.MSKEW_Y];
            return (float) Math.sqrt(sx * sx + skewY * skewY);
        }
    }
}
