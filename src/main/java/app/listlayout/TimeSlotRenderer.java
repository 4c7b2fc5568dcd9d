package app.listlayout;

import android.graphics.Rect;

import album.Path2;
import gl.GLCanvas;

/**
 * What the timeline view asks of the renderer that draws its slots: which item a slot shows,
 * whether it is selected, and the drawing of one slot per frame.
 */
public interface TimeSlotRenderer {
    Path2 getItemPath(int index);

    boolean isItemSelected(Path2 item);

    boolean isSelectionMode();

    /** Called once per frame before the slots are drawn. */
    void prepareDrawing();

    /**
     * Draws the slot at index, the canvas at the slot's top left; bit 2 of the result asks for
     * another frame.
     */
    int renderSlot(GLCanvas canvas, int index, int pass, int width, int height);

    void renderOverlay(GLCanvas canvas, Rect pos);

    /**
     * Told the range of slot indices now in view whenever it changes.
     */
    void onVisibleRangeChanged(int start, int end);

    /**
     * Told when the slot at slotIndex takes on a new state.
     */
    void onSlotStateChanged(int slotIndex, int state);
}
