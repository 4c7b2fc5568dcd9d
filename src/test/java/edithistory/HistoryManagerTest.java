/*
 * Checks HistoryManager as a linear undo stack. After three entries are added, undo walks back to
 * the original and returns null past it, redo steps forward again, and adding a step after an undo
 * drops what could have been redone.
 */
package edithistory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import render.RenderParams;

public class HistoryManagerTest {

    @Test
    public void undoAndRedoMoveOverTheStepsAndANewStepDropsTheUndoneOnes() {
        HistoryManager history = new HistoryManager();
        HistoryEntry original = new HistoryEntry(new RenderParams(), null);
        HistoryEntry first = new HistoryEntry(new RenderParams(), null);
        HistoryEntry second = new HistoryEntry(new RenderParams(), null);
        history.add(original);
        history.add(first);
        history.add(second);

        // undo returns the entry that becomes current, not the one that was undone.
        assertSame(first, history.undo());
        assertSame(original, history.undo());
        assertNull(history.undo());
        assertSame(first, history.redo());

        HistoryEntry other = new HistoryEntry(new RenderParams(), null);
        history.add(other);
        assertFalse(history.canRedo());
        // other replaced second, so one undo goes back to first.
        assertSame(first, history.undo());
    }
}
