/*
 * Keeps per-slot state for a sliding window of the album grid. setSize centres the window on the
 * visible slots, releasing states that drop out and preparing those that come in. Each prepared
 * state carries a ThumbnailJob that decodes its micro thumbnail on the activity's thread pool.
 * States live in a ring array indexed by slot modulo cacheSize, and the window never spans more
 * than cacheSize slots, so no two kept slots share a cell. resume and pause start and cancel the
 * kept jobs, and decoded bitmaps reach their states only on the main thread, after which the
 * listener is told to redraw.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.AlbumDataAdapter;

import album.MediaItem;
import album.Path2;
import app.group.Future;
import app.group.FutureListener;
import gl.BitmapTexture;
import gl.Texture;

/**
 * The album grid's slots around the visible ones: for each, the item it shows and its thumbnail,
 * decoded in the background and kept while the slot stays within cacheSize slots of the screen.
 */
public class SlotDataSource implements AlbumDataAdapter.DataListener {

    /** What one slot of the grid shows. */
    public static class SlotState {
        public Path2 path;
        public MediaItem item;
        public Texture texture;
        public BitmapTexture contentTexture;
        public Texture durationTexture;
        public boolean showingPlaceholder;
        public boolean needsPlaceholder;
        public boolean showCloudBadge;
        public boolean showHoloBadge;
        public boolean isGif;
        public int rotation;
        public int mediaType;
        ThumbnailJob job;
    }

    public interface SlotDataListener {
        void onSlotCountChanged(int slotCount);

        void onContentChanged();
    }

    private final AbstractGalleryActivity activity;
    private final AlbumDataAdapter source;
    /**
     * Ring buffer: slot i lives at i % length while contentStart <= i < contentEnd.
     */
    private final SlotState[] states;
    /**
     * Decoded bitmaps are handed over on this handler, so states change only on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SlotDataListener listener;
    private SelectionManager selectionManager;
    private int contentStart;
    private int contentEnd;
    private boolean active;

    public SlotDataSource(AbstractGalleryActivity activity, AlbumDataAdapter source, int cacheSize,
                          AlbumSlotRenderer.SlotItem slotItem) {
        this.activity = activity;
        this.source = source;
        this.states = new SlotState[cacheSize];
        source.setDataListener(this);
    }

    public void setListener(SlotDataListener listener) {
        this.listener = listener;
    }

    public void setSelectionState(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    /** The state of the slot at index while it is kept, else null. */
    public SlotState getSlotState(int index) {
        if (index < contentStart || index >= contentEnd) {
            return null;
        }
        return states[index % states.length];
    }

    /**
     * The slots from start to end (exclusive) are visible: the kept window is centred on them.
     */
    public void setSize(int start, int end) {
        int count = source.getCount();
        int half = states.length / 2;
        // Centres the window on the middle of the visible slots and pulls it back to fit the
        // count. cacheSize 32 with slots 40 to 60 visible and 100 items gives 34 to 66; with 40
        // items it gives 8 to 40. With fewer items than cacheSize it starts at 0.
        int newStart = Math.max(0, Math.min((start + end) / 2 - half, count - states.length));
        int newEnd = Math.min(count, newStart + states.length);
        if (newStart == contentStart && newEnd == contentEnd) {
            return;
        }
        // Leaving slots are released before any are prepared, because slot i and i + cacheSize
        // share a cell and a new state must not be recycled as an old one.
        for (int i = contentStart; i < contentEnd; i++) {
            if (i < newStart || i >= newEnd) {
                release(i);
            }
        }
        int oldStart = contentStart;
        int oldEnd = contentEnd;
        contentStart = newStart;
        contentEnd = newEnd;
        for (int i = newStart; i < newEnd; i++) {
            if (i < oldStart || i >= oldEnd) {
                prepare(i);
            }
        }
    }

    private void prepare(int index) {
        MediaItem item = source.getItem(index);
        SlotState state = new SlotState();
        states[index % states.length] = state;
        // A missing item still gets an empty state, so the cell holds no earlier slot's state.
        if (item == null) {
            return;
        }
        state.item = item;
        state.path = item.getPath();
        state.mediaType = item.getMediaType();
        state.rotation = item.getRotation();
        state.isGif = "image/gif".equals(item.getMimeType());
        state.showCloudBadge = item.fromCloud();
        state.job = new ThumbnailJob(index, state, item);
        // While paused the job is only created; resume starts it.
        if (active) {
            state.job.startLoad();
        }
    }

    private void release(int index) {
        SlotState state = states[index % states.length];
        if (state == null) {
            return;
        }
        if (state.job != null) {
            state.job.recycle();
        }
        if (state.contentTexture != null) {
            state.contentTexture.recycle();
        }
        // Cleared so a late thumbnail for this slot finds another state, or null, and is dropped.
        states[index % states.length] = null;
    }

    public void resume() {
        active = true;
        source.resume();
        for (int i = contentStart; i < contentEnd; i++) {
            SlotState state = states[i % states.length];
            if (state != null && state.job != null) {
                state.job.startLoad();
            }
        }
    }

    public void pause() {
        active = false;
        source.pause();
        for (int i = contentStart; i < contentEnd; i++) {
            SlotState state = states[i % states.length];
            if (state != null && state.job != null) {
                state.job.cancelLoad();
            }
        }
    }

    /** Drops every kept slot and its thumbnail. */
    public void unload() {
        for (int i = contentStart; i < contentEnd; i++) {
            release(i);
        }
        contentStart = 0;
        contentEnd = 0;
    }

    @Override
    public void onSizeChanged(int size) {
        if (listener != null) {
            listener.onSlotCountChanged(size);
        }
    }

    /** The album's items were read again: every kept slot is prepared anew. */
    @Override
    public void onContentChanged() {
        for (int i = contentStart; i < contentEnd; i++) {
            release(i);
        }
        // Keeps the window's start unless the count shrank below it. cacheSize 32, window 50 to 82
        // and now 60 items give start 28 and end 60. With the start unchanged, the end is only cut
        // to the count.
        int start = Math.min(contentStart, Math.max(0, source.getCount() - states.length));
        contentEnd = start < contentStart ? source.getCount() : Math.min(contentEnd, source.getCount());
        contentStart = start;
        for (int i = start; i < contentEnd; i++) {
            prepare(i);
        }
        // An empty window with items, as on the first load, gets the first slots: 100 items and
        // cacheSize 32 give 0 to 32.
        if (contentEnd == 0 && source.getCount() > 0) {
            setSize(0, Math.min(states.length, source.getCount()));
        }
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    /** Decodes the micro thumbnail of one slot's item. */
    private class ThumbnailJob extends LoadJob {
        private final int index;
        private final SlotState state;
        private final MediaItem item;

        ThumbnailJob(int index, SlotState state, MediaItem item) {
            this.index = index;
            this.state = state;
            this.item = item;
        }

        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
            return activity.getThreadPool().submit(item.requestImage(MediaItem.TYPE_MICROTHUMBNAIL), l);
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            // A failed decode leaves the slot without a thumbnail.
            if (bitmap == null) {
                return;
            }
            mainHandler.post(() -> {
                // The slot was released or prepared anew while decoding, so the bitmap belongs to
                // no kept state.
                if (getSlotState(index) != state) {
                    return;
                }
                state.contentTexture = new BitmapTexture(bitmap);
                state.texture = state.contentTexture;
                if (listener != null) {
                    listener.onContentChanged();
                }
            });
        }
    }
}
