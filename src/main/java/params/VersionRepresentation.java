/*
 * Holds one saved step of the editing history: a name, the RenderParams of that step and an id.
 * The step is marked as not replaceable.
 */
package params;

import render.RenderParams;
import representation.EditorParams;

/**
 * A saved step of the editing history: a named copy of the filter stack.
 */
public class VersionRepresentation extends EditorParams {
    private final RenderParams preset;
    private final int versionId;

    public VersionRepresentation(String name, RenderParams preset, int versionId) {
        super(name);
        this.preset = preset;
        this.versionId = versionId;
        setSupportsReplace(false);
    }

    public RenderParams getPreset() {
        return preset;
    }

    public int getVersionId() {
        return versionId;
    }

    @Override
    public EditorParams copy() {
        // The copy shares this preset object instead of duplicating it.
        VersionRepresentation copy = new VersionRepresentation(getName(), preset, versionId);
        copyTo(copy);
        return copy;
    }
}
