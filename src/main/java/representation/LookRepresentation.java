package representation;

import java.util.Arrays;

/**
 * A look of the filter strip: a colour matrix (4 x 5, as android.graphics.ColorMatrix) laid over
 * the photo. A look with no matrix is "none".
 */
public class LookRepresentation extends EditorParams {
    /**
     * Null means no look, and isEmpty relies on that.
     */
    private float[] matrix;

    public LookRepresentation(String name) {
        this(name, null);
    }

    public LookRepresentation(String name, float[] matrix) {
        super(name);
        this.matrix = matrix;
        setSerializationName("LOOK");
        setFilterType(TYPE_FX);
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterLook.class);
        setSupportsPreview(true);
    }

    public float[] getMatrix() {
        return matrix;
    }

    @Override
    public boolean isEmpty() {
        return matrix == null;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof LookRepresentation) {
            float[] m = ((LookRepresentation) other).matrix;
            // Cloned so two representations never share one array. A null matrix stays null.
            matrix = m == null ? null : m.clone();
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // Arrays.equals compares element by element, and two null matrices count as equal.
        return super.isSame(other) && Arrays.equals(((LookRepresentation) other).matrix, matrix);
    }
}
