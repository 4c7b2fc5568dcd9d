/*
 * A draw representation that keeps pen and mosaic strokes on two stacks of Entry objects. New
 * strokes go on the undo stack and empty the redo stack. It counts as empty whenever the undo
 * stack is, whatever the redo stack holds.
 */
package editstate;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import representation.EditorParams;

/**
 * The strokes of the pen and mosaic tools: those drawn (undo stack, oldest first) and those
 * undone (redo stack). The mode says the tool: 0 mosaic, 3 pen.
 */
public class EditHistory extends EditorParams {
    /**
     * One stroke: the tool's mode, colour and width, and the points it went through.
     */
    public static class Entry {
        public final int mode;
        public final int color;
        public final int width;
        public final boolean eraser;
        /**
         * Only the reference is final, so the list of points stays mutable.
         */
        public final List<Point> points = new ArrayList<Point>();

        public Entry(int mode, int color, int width, boolean eraser) {
            this.mode = mode;
            this.color = color;
            this.width = width;
            this.eraser = eraser;
        }
    }

    private Vector<Entry> undoStack = new Vector<Entry>();
    private Vector<Entry> redoStack = new Vector<Entry>();

    public EditHistory() {
        super("DRAW");
        setSerializationName("DRAW");
        setFilterClass(com.motorola.cn.gallery.filtershow.filters.ImageFilterDraw.class);
    }

    public Vector<Entry> getUndoStack() {
        return undoStack;
    }

    public Vector<Entry> getRedoStack() {
        return redoStack;
    }

    /**
     * A new stroke; what was undone can no longer be redone.
     */
    public void addEntry(Entry entry) {
        undoStack.add(entry);
        redoStack.clear();
    }

    @Override
    public boolean isEmpty() {
        return undoStack.isEmpty();
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof EditHistory) {
            // Copies both stacks into new Vectors but shares the Entry objects. A change to a
            // stroke's points therefore shows in both representations.
            undoStack = new Vector<Entry>(((EditHistory) other).undoStack);
            redoStack = new Vector<Entry>(((EditHistory) other).redoStack);
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        // Entry does not override equals, so two histories match only when their undo stacks hold
        // the very same Entry objects in the same order. Redo stacks are not compared.
        return super.isSame(other) && ((EditHistory) other).undoStack.equals(undoStack);
    }
}
