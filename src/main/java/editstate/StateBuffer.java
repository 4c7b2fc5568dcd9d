/*
 * Mutable holder of one representation, which is null until setParams is called.
 */
package editstate;

import representation.EditorParams;

/**
 * The representation being edited in the crop panel before it is applied.
 */
public class StateBuffer {
    private EditorParams params;

    public EditorParams getParams() {
        return params;
    }

    public void setParams(EditorParams params) {
        this.params = params;
    }
}
