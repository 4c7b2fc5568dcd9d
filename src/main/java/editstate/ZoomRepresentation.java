/*
 * A geometry representation that always reports itself empty, whatever state it holds.
 */
package editstate;

import representation.EditorParams;

/**
 * The zoom-in step shown when the image is first laid out; it changes no pixels.
 */
public class ZoomRepresentation extends EditorParams {
    public ZoomRepresentation() {
        super("ZOOM");
        setFilterType(TYPE_GEOMETRY);
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
