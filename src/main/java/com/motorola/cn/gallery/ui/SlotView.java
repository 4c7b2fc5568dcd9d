package com.motorola.cn.gallery.ui;

import android.graphics.Rect;

import album.Path2;
import anim.ScrollAnimator;
import gl.GLCanvas;

/**
 * A GL view that lays items out in slots. The renderer draws each slot and tells which item a slot
 * shows; the listener hears the touches on the slots.
 */
public class SlotView extends GLView {

    public interface Listener {
        void onTouchDown();

        void onTouchUp();

        boolean onSlotTap(int slotIndex);

        void onSlotLongTap(int slotIndex);

        void onScrollFinished(boolean scrolled);
    }

    /**
     * Draws the slots of a slot view and maps them to their items.
     */
    public interface SlotRenderer {
        /**
         * The path of the item in the slot, or null.
         */
        Path2 getItemAt(int index);

        boolean canSelect(Path2 path);

        boolean isSelectionMode();

        void refreshSelectionMode();

        void onDrawBackground(GLCanvas canvas, Rect rect);

        /**
         * Draws the header above the slot at index and returns its height.
         */
        int drawHeader(GLCanvas canvas, int index, int y, int x, int headerWidth);

        void onVisibleRangeChanged(int visibleStart, int visibleEnd);

        void onLayoutChanged(int width, int height);
    }

    /**
     * A short animation drawn over the slot of one item, for example as it is selected. It runs
     * by the frame clock: each isRunning moves it to the current frame.
     */
    public abstract static class SlotOverlay extends ScrollAnimator {
        private final Path2 path;
        protected float progress;

        protected SlotOverlay(Path2 path) {
            this.path = path;
        }

        public Path2 getPath() {
            return path;
        }

        public boolean isRunning() {
            return calculate(FrameClock.now());
        }

        @Override
        protected void setProgress(float progress) {
            this.progress = progress;
        }

        /**
         * Draws on the slot at index; the canvas is at the slot's top left and rect is the slot.
         */
        public abstract void draw(GLCanvas canvas, int index, Rect rect);

        /**
         * Draws on a slot moved down by offset pixels.
         */
        public void drawWithOffset(GLCanvas canvas, int index, int offset) {
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            canvas.translate(0, offset);
            draw(canvas, index, new Rect());
            canvas.restore();
        }
    }
}
