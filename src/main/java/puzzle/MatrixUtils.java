package puzzle;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * Matrix helpers of the puzzle pieces.
 */
public class MatrixUtils {

    /**
     * The matrix that draws the drawable, turned by the angle (degrees), centred on the area and
     * scaled to cover it.
     */
    public static Matrix createAreaMatrix(PieceInfo area, Drawable drawable, float degrees) {
        // getAreaRect gives the padded area from the current line positions; the drawable's
        // intrinsic size is used.
        return geometry.MatrixUtils.computeFitMatrix(area.getAreaRect(), drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), degrees);
    }
}
