/*
 * An immutable pair of the filter stack after one editing step and the representation that step
 * changed. HistoryManager stores these and hands them back on undo and redo.
 */
package edithistory;

import render.RenderParams;
import representation.EditorParams;

/**
 * One step of the editing history: the filter stack after the step and the representation the
 * step changed.
 */
public class HistoryEntry {
    private final RenderParams renderParams;
    private final EditorParams editorParams;

    public HistoryEntry(RenderParams renderParams, EditorParams editorParams) {
        this.renderParams = renderParams;
        this.editorParams = editorParams;
    }

    public RenderParams getRenderParams() {
        return renderParams;
    }

    public EditorParams getEditorParams() {
        return editorParams;
    }
}
