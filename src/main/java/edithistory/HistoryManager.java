/*
 * Keeps a list of HistoryEntry steps and the index of the step now shown, all under this object's
 * lock. Undo and redo only move the index. Undo never takes it below 0, so the first entry serves
 * as the base, and the index is -1 only while the list is empty.
 */
package edithistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of an editing session, oldest first, with the step now shown. Undo and redo move the
 * current step; a new step drops the undone ones after the current.
 */
public class HistoryManager {
    private final List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
    private int current = -1;

    public synchronized void add(HistoryEntry entry) {
        // Drops everything after the current step. For example, with A, B, C and current 0 after
        // two undos, adding D removes C and then B, which leaves A, D with current 1.
        while (entries.size() > current + 1) {
            entries.remove(entries.size() - 1);
        }
        entries.add(entry);
        current = entries.size() - 1;
    }

    public synchronized HistoryEntry getEntry(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public synchronized void remove(int index) {
        if (index < 0 || index >= entries.size()) {
            return;
        }
        entries.remove(index);
        // An earlier removal shifts current so it stays on the same entry, and removing the
        // current entry moves it to the one before. Removing index 0 while current is 0 gives -1,
        // which the next check lifts back to 0.
        if (current >= index) {
            current--;
        }
        if (current < 0 && !entries.isEmpty()) {
            current = 0;
        }
    }

    public synchronized int getCount() {
        return entries.size();
    }

    public synchronized int getCurrent() {
        return current;
    }

    public synchronized HistoryEntry getCurrentEntry() {
        return getEntry(current);
    }

    public synchronized boolean canUndo() {
        return current > 0;
    }

    public synchronized boolean canRedo() {
        return current < entries.size() - 1;
    }

    /**
     * Steps back and returns the step now current, or null when there is none before.
     */
    public synchronized HistoryEntry undo() {
        if (!canUndo()) {
            return null;
        }
        current--;
        return entries.get(current);
    }

    /**
     * Steps forward again over an undone step, or returns null when none was undone.
     */
    public synchronized HistoryEntry redo() {
        if (!canRedo()) {
            return null;
        }
        current++;
        return entries.get(current);
    }

    public synchronized void clear() {
        entries.clear();
        current = -1;
    }
}
