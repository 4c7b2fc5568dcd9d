/*
 * Quarter-turn rotation state for the geometry filter. rotate steps the stored rotation through
 * Rotation.fromDegrees and records the direction. getRotation and isEmpty both read through the
 * compare flag, so showOriginal makes the filter look unrotated without losing the stored turn.
 */
package representation;

/**
 * Rotation of the photo by quarter turns, and the way of the last turn (for its animation).
 * While the original is shown (compare), the rotation counts as zero.
 */
public class RotateRepresentation extends EditorParams {
    public static final String SERIALIZATION_NAME = "ROTATION";

    public enum Rotation {
        ZERO(0), NINETY(90), ONE_EIGHTY(180), TWO_SEVENTY(270);

        private final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }

        public static Rotation fromDegrees(int degrees) {
            // Folds any integer into 0..359, including negatives: -90 % 360 is -90, plus 360 is
            // 270, so the result is TWO_SEVENTY.
            int d = ((degrees % 360) + 360) % 360;
            for (Rotation r : values()) {
                if (r.degrees == d) {
                    return r;
                }
            }
            // Angles that are not a multiple of 90, such as 45, fall back to no rotation.
            return ZERO;
        }
    }

    public enum Direction {
        LEFT, RIGHT
    }

    private Rotation rotation = Rotation.ZERO;
    private Direction direction = Direction.RIGHT;
    /**
     * Set only by showOriginal and showEdited; useParameters does not copy it.
     */
    private boolean showOriginal;

    public RotateRepresentation() {
        super("ROTATION");
        setSerializationName(SERIALIZATION_NAME);
        setFilterType(TYPE_GEOMETRY);
        setPriority(TYPE_GEOMETRY);
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterGeometry.class);
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof RotateRepresentation) {
            RotateRepresentation source = (RotateRepresentation) other;
            rotation = source.rotation;
            direction = source.direction;
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // Compares the stored field rather than getRotation, so compare mode does not change the
        // result.
        return super.isSame(other) && ((RotateRepresentation) other).rotation == rotation;
    }

    @Override
    public boolean isEmpty() {
        // Goes through getRotation, so the filter reads as empty while the original is shown.
        return getRotation() == Rotation.ZERO;
    }

    public Rotation getRotation() {
        return showOriginal ? Rotation.ZERO : rotation;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    /**
     * Turns a quarter to the right or to the left.
     */
    public void rotate(Direction direction) {
        this.direction = direction;
        int step = direction == Direction.RIGHT ? 90 : -90;
        // From TWO_SEVENTY a right turn gives 360, which fromDegrees maps to ZERO; a left turn
        // from ZERO gives -90, mapped to TWO_SEVENTY.
        rotation = Rotation.fromDegrees(rotation.getDegrees() + step);
    }

    public Direction getDirection() {
        return direction;
    }

    public void showOriginal() {
        showOriginal = true;
    }

    public void showEdited() {
        showOriginal = false;
    }
}
