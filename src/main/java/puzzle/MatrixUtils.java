package puzzle;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Matrix helpers of the puzzle pieces.
 */
public class MatrixUtils {
    private static final float[] VALUES = new float[9];

    /**
     * The matrix that draws the drawable, turned by the angle (degrees), centred on the area and
     * scaled to cover it.
     */
    public static Matrix createAreaMatrix(PieceInfo area, Drawable drawable, float degrees) {
        return createCoverMatrix(area.getAreaRect(), drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), degrees);
    }

    public static Matrix createCoverMatrix(RectF rect, int width, int height, float degrees) {
        Matrix matrix = new Matrix();
        if (width <= 0 || height <= 0) {
            return matrix;
        }
        boolean sideways = Math.round(Math.abs(degrees) / 90f) % 2 == 1;
        float w = sideways ? height : width;
        float h = sideways ? width : height;
        float scale = Math.max(rect.width() / w, rect.height() / h);
        matrix.setTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        matrix.postTranslate(rect.centerX(), rect.centerY());
        return matrix;
    }

    /**
     * The scale of the matrix along x (its length when it is rotated).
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
