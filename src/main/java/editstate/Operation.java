/*
 * Immutable holder of an integer operation type passed to the filter stack.
 */
package editstate;

/**
 * The operation in progress in the editor (which panel's edit), handed to the filter stack so it
 * can drop what that operation makes stale.
 */
public class Operation {
    private final int type;

    public Operation(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
