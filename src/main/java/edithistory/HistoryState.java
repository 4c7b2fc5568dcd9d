/*
 * Wraps one applied representation as an entry of StateStack, which finds it again by reference.
 */
package edithistory;

import representation.EditorParams;

/**
 * One filter of the state list: the representation as it was applied.
 */
public class HistoryState {
    private final EditorParams representation;

    public HistoryState(EditorParams representation) {
        this.representation = representation;
    }

    public EditorParams getRepresentation() {
        return representation;
    }
}
