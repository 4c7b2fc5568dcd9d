/*
 * A representation holding a pending mirror mode, NONE by default. useParameters copies only the
 * mode and ignores other types.
 */
package editstate;

import representation.EditorParams;

/**
 * The mirror set in the crop panel before it is applied; kept in the Gallery_Preference
 * preferences as its ordinal.
 */
public class MirrorParams extends EditorParams {
    public enum MirrorMode {
        /**
         * Saved by ordinal, so reordering or inserting constants changes what stored values mean.
         */
        NONE, VERTICAL, HORIZONTAL, BOTH
    }

    private MirrorMode mode = MirrorMode.NONE;

    public MirrorParams() {
        super("MIRROR_PENDING");
    }

    public MirrorMode getMode() {
        return mode;
    }

    public void setMode(MirrorMode mode) {
        this.mode = mode;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof MirrorParams) {
            mode = ((MirrorParams) other).mode;
        }
    }
}
