/*
 * Records the representations applied during the session, in order, along with a changed flag and
 * two geometry snapshots. Adding or inserting marks the photo changed. Removing and clear leave
 * the flag alone, so only clearAll or setChanged(false) reset it.
 */
package edithistory;

import com.motorola.cn.gallery.filtershow.imageshow.CropGeometry;

import java.util.Vector;

import representation.EditorParams;

/**
 * The filters applied in this session, in order, and whether the photo has been changed.
 */
public class StateStack {
    private final Vector<HistoryState> states = new Vector<HistoryState>();
    private CropGeometry.Frame renderSnapshot;
    private CropGeometry.Frame historySnapshot;
    private boolean changed;

    /**
     * Returns the live Vector, so iterating it does not take this object's lock.
     */
    public Vector<HistoryState> getStates() {
        return states;
    }

    public synchronized int indexOf(EditorParams representation) {
        for (int i = 0; i < states.size(); i++) {
            // Matches by reference, so an equal but separate representation is not found.
            if (states.get(i).getRepresentation() == representation) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void add(EditorParams representation) {
        states.add(new HistoryState(representation));
        changed = true;
    }

    public synchronized void insert(EditorParams representation, int position) {
        // The position is clamped to 0..size. With three states, -2 inserts at the front and 10
        // appends.
        states.add(Math.max(0, Math.min(position, states.size())), new HistoryState(representation));
        changed = true;
    }

    public synchronized void remove(EditorParams representation) {
        int index = indexOf(representation);
        if (index != -1) {
            states.remove(index);
        }
    }

    /**
     * Keeps the geometry before and after the change being made.
     */
    public synchronized void snapshot(CropGeometry.Frame render, CropGeometry.Frame history) {
        renderSnapshot = render;
        historySnapshot = history;
    }

    public synchronized boolean hasChanges() {
        // True once anything was added or inserted, even if those states were removed later, and
        // true whenever states remain.
        return changed || !states.isEmpty();
    }

    public synchronized void setChanged(boolean value) {
        changed = value;
    }

    /**
     * Forgets the filters; the photo still counts as changed.
     */
    public synchronized void clear() {
        states.clear();
    }

    /**
     * Forgets the filters and the change.
     */
    public synchronized void clearAll() {
        states.clear();
        renderSnapshot = null;
        historySnapshot = null;
        changed = false;
    }
}
