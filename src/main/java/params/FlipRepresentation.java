/*
 * Holds the mirror direction of a geometry filter. While showOriginal is set, getFlip reports
 * NONE, so isEmpty also reports the representation as empty. The stored direction itself stays
 * unchanged and comes back as soon as showOriginal is cleared.
 */
package params;

import representation.EditorParams;

/**
 * Mirroring of the photo. While the original is shown (compare), it counts as no flip.
 */
public class FlipRepresentation extends EditorParams {
    public static final String SERIALIZATION_NAME = "MIRROR";

    public enum Direction {
        NONE, VERTICAL, HORIZONTAL, BOTH
    }

    private Direction flip = Direction.NONE;
    /**
     * Hides the flip in getFlip and isEmpty only; useParameters never copies it, and isSame never
     * compares it.
     */
    private boolean showOriginal;

    public FlipRepresentation() {
        super("MIRROR");
        setSerializationName(SERIALIZATION_NAME);
        setFilterType(TYPE_GEOMETRY);
        setPriority(TYPE_GEOMETRY);
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterGeometry.class);
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof FlipRepresentation) {
            // Takes only the stored direction, so this object's own showOriginal setting is kept.
            flip = ((FlipRepresentation) other).flip;
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // Compares the raw field, not getFlip, so a flip hidden by showOriginal still counts.
        return super.isSame(other) && ((FlipRepresentation) other).flip == flip;
    }

    @Override
    public boolean isEmpty() {
        return getFlip() == Direction.NONE;
    }

    public Direction getFlip() {
        return showOriginal ? Direction.NONE : flip;
    }

    public void setFlip(Direction flip) {
        this.flip = flip;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }
}
