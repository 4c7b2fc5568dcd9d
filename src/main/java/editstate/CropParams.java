/*
 * A geometry representation that holds the crop as a rectangle of fractions. The full 0,0,1,1
 * rectangle counts as empty, meaning no crop.
 */
package editstate;

import android.graphics.RectF;

import representation.EditorParams;

/**
 * The crop of the photo, as fractions of the (turned) image: the whole image by default.
 */
public class CropParams extends EditorParams {
    private final RectF crop = new RectF(0, 0, 1, 1);

    public CropParams() {
        super("CROP");
        setSerializationName("CROP");
        setFilterType(TYPE_GEOMETRY);
        setSupportsPreview(true);
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterGeometry.class);
    }

    public RectF getCrop() {
        // Returns a copy, so changing the result does not change the stored crop.
        return new RectF(crop);
    }

    public void setCrop(RectF rect) {
        // Each edge is clamped on its outer side only, so (-0.1, 0.2, 1.3, 0.9) becomes (0, 0.2,
        // 1, 0.9). Left is not checked against right, nor top against bottom.
        crop.set(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(1, rect.right), Math.min(1, rect.bottom));
    }

    @Override
    public boolean isEmpty() {
        return crop.left == 0 && crop.top == 0 && crop.right == 1 && crop.bottom == 1;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof CropParams) {
            // Copies the other crop's values, not its rectangle object. Other types are ignored.
            crop.set(((CropParams) other).crop);
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        return super.isSame(other) && ((CropParams) other).crop.equals(crop);
    }
}
