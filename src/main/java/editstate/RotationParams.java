/*
 * A representation holding a pending quarter turn as a Rotation constant, ZERO by default.
 * useParameters copies it only from another RotationParams.
 */
package editstate;

import representation.EditorParams;

/**
 * The quarter-turn rotation set in the crop panel before it is applied; kept in the
 * Gallery_Preference preferences as its degrees.
 */
public class RotationParams extends EditorParams {
    public enum Rotation {
        /**
         * Each constant carries the degrees that get saved, so these values must stay distinct and
         * unchanged for stored settings to map back.
         */
        ZERO(0), NINETY(90), ONE_EIGHTY(180), TWO_SEVENTY(270);

        private final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }
    }

    private Rotation rotation = Rotation.ZERO;

    public RotationParams() {
        super("ROTATION_PENDING");
    }

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof RotationParams) {
            rotation = ((RotationParams) other).rotation;
        }
    }
}
