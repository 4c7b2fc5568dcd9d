/*
 * A straightening angle for the geometry filter, clamped on set and empty at exactly zero.
 */
package representation;

/**
 * Straightening of the photo by a small angle, -45 to 45 degrees.
 */
public class StraightenRepresentation extends EditorParams {
    public static final String SERIALIZATION_NAME = "STRAIGHTEN";
    public static final float MAX_STRAIGHTEN_ANGLE = 45;
    public static final float MIN_STRAIGHTEN_ANGLE = -45;
    /**
     * Angle in degrees; 0 means no straightening.
     */
    private float straighten;

    public StraightenRepresentation() {
        super("STRAIGHTEN");
        setSerializationName(SERIALIZATION_NAME);
        setFilterType(TYPE_GEOMETRY);
        setPriority(TYPE_GEOMETRY);
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterGeometry.class);
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof StraightenRepresentation) {
            straighten = ((StraightenRepresentation) other).straighten;
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // Exact float equality, so angles that differ only by rounding count as different.
        return super.isSame(other) && ((StraightenRepresentation) other).straighten == straighten;
    }

    @Override
    public boolean isEmpty() {
        return straighten == 0;
    }

    public float getStraighten() {
        return straighten;
    }

    public void setStraighten(float angle) {
        // An angle of 60 is stored as 45, and -50 is stored as -45.
        straighten = Math.max(MIN_STRAIGHTEN_ANGLE, Math.min(MAX_STRAIGHTEN_ANGLE, angle));
    }

    public void reset() {
        // Brings the filter back to empty, since isEmpty checks for exactly 0.
        straighten = 0;
    }
}
