/*
 * Holds two lists of history steps, removed and updated. Callers fill them through the returned
 * Vector objects and empty them with the clear methods; Vector synchronizes each single call.
 */
package notice;

import java.util.Vector;

import params.VersionRepresentation;

/**
 * Saved history steps removed or updated since the activity last processed them.
 */
public class VersionChanges {
    private final Vector<VersionRepresentation> removed = new Vector<VersionRepresentation>();
    private final Vector<VersionRepresentation> updated = new Vector<VersionRepresentation>();

    public Vector<VersionRepresentation> getRemoved() {
        return removed;
    }

    public Vector<VersionRepresentation> getUpdated() {
        return updated;
    }

    public void clearRemoved() {
        removed.clear();
    }

    public void clearUpdated() {
        updated.clear();
    }
}
