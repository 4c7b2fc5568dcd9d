package com.motorola.cn.gallery.ui;

import android.graphics.Rect;
import android.os.SystemClock;

import album.Path2;
import gl.BasicTexture;
import gl.GLCanvas;

/**
 * The picture a page shows on its way back to a grid: it moves from where the page showed it to
 * the item's slot. A page above leaves one under "resume_animation" in the activity's task pool;
 * the grid starts it on resume, draws it over the slots until it ends, and keeps the slot it
 * lands on empty meanwhile (as its slot filter).
 */
public class AnimationHolder implements AlbumSlotRenderer.SlotFilter {
    private static final int DURATION = 300;

    /** Where the grid shows a path: its slot index (-1 if none) and that slot's bounds. */
    public interface Listener {
        int findSlotIndex(Path2 path);

        Rect getSlotBounds(int slotIndex);
    }

    private final Path2 path;
    private final BasicTexture texture;
    private final Rect source;
    private Listener listener;
    private long startTime = -1;
    private int slotIndex = -1;

    public AnimationHolder(Path2 path, BasicTexture texture, Rect source) {
        this.path = path;
        this.texture = texture;
        // Copied, so later changes to the caller's Rect don't move the start.
        this.source = new Rect(source);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean isSlotVisible(int index) {
        // Hides only the slot the picture lands on; -1 hides no slot.
        return index != slotIndex;
    }

    /** Draws the current frame; false once the move is over (or has nowhere to go). */
    public boolean draw(GLCanvas canvas) {
        if (listener == null || startTime < 0) {
            return false;
        }
        // Looked up every frame, since the grid may scroll or lay out again while the picture
        // moves.
        slotIndex = listener.findSlotIndex(path);
        // 150 ms into the 300 ms move gives 0.5.
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
        if (slotIndex < 0 || progress >= 1f) {
            // Reset so the landing slot is drawn again once the move ends.
            slotIndex = -1;
            return false;
        }
        Rect target = listener.getSlotBounds(slotIndex);
        // Linear from source to target: left 0 to 200 at progress 0.5 gives 100.
        int left = (int) (source.left + (target.left - source.left) * progress);
        int top = (int) (source.top + (target.top - source.top) * progress);
        int right = (int) (source.right + (target.right - source.right) * progress);
        int bottom = (int) (source.bottom + (target.bottom - source.bottom) * progress);
        texture.draw(canvas, left, top, right - left, bottom - top);
        return true;
    }
}
