package params;

import representation.EditorParams;

/**
 * The "add" entry at the end of a category strip; it stands for no filter.
 */
public class AddItemRepresentation extends EditorParams {
    public AddItemRepresentation() {
        super("Add");
        // The add entry never stands in for another filter.
        setSupportsReplace(false);
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
