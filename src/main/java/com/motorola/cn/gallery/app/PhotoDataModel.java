/*
 * resume loads the list on the thread pool and posts it to the main looper, where onListLoaded
 * finds the current index and calls updateCurrent. updateCurrent lays out the view, tells the
 * listener, then calls requestNails, which submits one decode job per missing nail. Each decode
 * job posts its bitmap back to onNailDecoded on the main looper. Background jobs only read the
 * media set or an item; every field is written inside main-looper callbacks or in the methods the
 * view calls. The paused flag discards results that arrive after pause.
 */
package com.motorola.cn.gallery.app;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.motorola.cn.gallery.filtershow.info.DropDownView;
import com.motorola.cn.gallery.filtershow.info.HistogramView;
import com.motorola.cn.gallery.ui.DisplayImage;
import com.motorola.cn.gallery.ui.GLRootView;
import com.motorola.cn.gallery.ui.PhotoView;
import com.motorola.cn.gallery.ui.TiledImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import album.LocalVideo;
import album.MediaItem;
import album.MediaSet;
import album.Path2;
import album.VideoItem;
import app.group.ThreadPool;

/**
 * The photo page's items: the album's list, the current index in it, and the screen nails of the
 * current item and its neighbours, decoded in the background. Tells the photo view when the list
 * moves (onScrollLayout) and when a screen nail arrives (onItemSelected).
 */
public class PhotoDataModel implements PhotoView.PhotoModel {
    /** How many neighbours on each side get their screen nails decoded. */
    private static final int NAIL_RANGE = 2;
    /**
     * Half-width of the position window passed to onScrollLayout; it also limits which decoded
     * nails make the view redraw a slot.
     */
    private static final int SLOT_RANGE = 10;

    public interface DataListener {
        void onPhotoChanged(int index, Path2 path);

        void onLoadingFinished(boolean loadFailed);
    }

    private final PhotoView photoView;
    private final MediaSet mediaSet;
    private final ThreadPool threadPool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Decoded nails keyed by path; requestNails trims the map to the NAIL_RANGE window around the
     * current item.
     */
    private final HashMap<Path2, TiledImage> nails = new HashMap<>();
    /**
     * Paths with a decode in flight, so the same item is never submitted twice. Each path is
     * removed when its result arrives, even if that result is dropped.
     */
    private final HashSet<Path2> decoding = new HashSet<>();
    /**
     * Keyed by path, not by index, so a selection survives a reload that moves items around.
     */
    private final HashSet<Path2> selected = new HashSet<>();
    private List<MediaItem> items = new ArrayList<>();
    /**
     * Used after a reload to find the same item at its new index. It is null when no path was
     * given, or when the list is empty.
     */
    private Path2 itemPath;
    private int currentIndex;
    private DataListener dataListener;
    private HistogramView histogramView;
    /**
     * Starts true, so nothing is applied before the first resume. pause does not cancel running
     * jobs; it only makes their results be ignored.
     */
    private boolean paused = true;
    private MediaItem singleItem;

    public PhotoDataModel(PhotoView photoView, MediaSet mediaSet, Path2 itemPath, int indexHint,
                          ThreadPool threadPool) {
        this.photoView = photoView;
        this.mediaSet = mediaSet;
        this.itemPath = itemPath;
        // A negative hint is clamped to 0. It is used only if itemPath is not found in the loaded
        // list.
        this.currentIndex = Math.max(indexHint, 0);
        this.threadPool = threadPool;
    }

    /**
     * Without an album, the page shows this one item.
     */
    public void setSingleItem(MediaItem item) {
        singleItem = item;
    }

    public void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /**
     * Loads the list in the background and lays out the view around the item asked for.
     */
    public void resume() {
        paused = false;
        if (mediaSet == null) {
            ArrayList<MediaItem> single = new ArrayList<>();
            if (singleItem != null) {
                single.add(singleItem);
            }
            // Posted rather than called directly, so the single-item case reaches onListLoaded
            // later on the main looper, as the background path does.
            mainHandler.post(() -> onListLoaded(single));
            return;
        }
        threadPool.submit(jc -> {
            // A set that no page has loaded yet (a merged one builds its pages here) is brought up to date first.
            mediaSet.reload();
            int count = mediaSet.getMediaItemCount();
            final ArrayList<MediaItem> loaded = mediaSet.getMediaItems(0, count);
            mainHandler.post(() -> onListLoaded(loaded));
            return null;
        });
    }

    public void pause() {
        paused = true;
    }

    private void onListLoaded(List<MediaItem> loaded) {
        // A list that arrives after pause is thrown away; the next resume loads it again.
        if (paused) {
            return;
        }
        items = loaded;
        int index = -1;
        if (itemPath != null) {
            for (int i = 0; i < items.size(); i++) {
                if (itemPath.equals(items.get(i).getPath())) {
                    index = i;
                    break;
                }
            }
        }
        // If the path is missing, the old index is clamped into the new list. For example, index 7
        // in a list of 5 becomes min(7, 4) = 4, and an empty list gives 0.
        currentIndex = index >= 0 ? index : Math.min(currentIndex, Math.max(items.size() - 1, 0));
        if (dataListener != null) {
            // loadFailed here only means that the loaded list is empty.
            dataListener.onLoadingFinished(items.isEmpty());
        }
        updateCurrent();
    }

    private void updateCurrent() {
        MediaItem current = getMediaItem(0);
        itemPath = current != null ? current.getPath() : null;
        photoView.setCurrentItem(current);
        // pos holds 21 absolute indices centred on currentIndex, some of them outside the list;
        // start and end give the valid offsets. With currentIndex 3 and 8 items, start = max(-10,
        // -3) = -3 and end = min(10, 4) = 4.
        int[] pos = new int[2 * SLOT_RANGE + 1];
        for (int i = -SLOT_RANGE; i <= SLOT_RANGE; i++) {
            pos[i + SLOT_RANGE] = currentIndex + i;
        }
        int start = Math.max(-SLOT_RANGE, -currentIndex);
        int end = Math.min(SLOT_RANGE, items.size() - 1 - currentIndex);
        photoView.onScrollLayout(pos, start, end);
        if (dataListener != null) {
            dataListener.onPhotoChanged(currentIndex, itemPath);
        }
        // The histogram is rebound to the current nail, which may still be null; onNailDecoded
        // binds it again when the current nail arrives.
        requestNails();
        bindHistogram(histogramView);
    }

    private void requestNails() {
        // Nails outside the range are dropped, the missing ones in it decoded: current first.
        HashSet<Path2> keep = new HashSet<>();
        for (int d = 0; d <= NAIL_RANGE; d++) {
            // Offsets run 0, 1, -1, 2, -2. Offsets outside the list give null and are skipped.
            for (int offset : d == 0 ? new int[]{0} : new int[]{d, -d}) {
                MediaItem item = getMediaItem(offset);
                if (item == null) {
                    continue;
                }
                keep.add(item.getPath());
                requestNail(item);
            }
        }
        // retainAll on the key set removes those entries from the map itself. Decodes already
        // running for dropped items are not cancelled.
        nails.keySet().retainAll(keep);
    }

    private void requestNail(final MediaItem item) {
        final Path2 path = item.getPath();
        if (nails.containsKey(path) || decoding.contains(path)) {
            return;
        }
        decoding.add(path);
        threadPool.submit(jc -> {
            // The decode runs on a pool thread and writes no fields; the result goes back to the
            // main looper, where the maps are changed.
            Bitmap bitmap = item.requestImage(MediaItem.TYPE_THUMBNAIL).run(jc);
            mainHandler.post(() -> onNailDecoded(item, bitmap));
            return null;
        });
    }

    private void onNailDecoded(MediaItem item, Bitmap bitmap) {
        Path2 path = item.getPath();
        decoding.remove(path);
        // A null bitmap leaves no cache entry, and the path was already removed from decoding, so
        // the next requestNails submits it again.
        if (bitmap == null || paused) {
            return;
        }
        nails.put(path, new TiledImage(bitmap, item.getWidth(), item.getHeight()));
        int offset = items.indexOf(item) - currentIndex;
        if (Math.abs(offset) <= SLOT_RANGE) {
            // Only slots inside the window from onScrollLayout are told to redraw.
            photoView.onItemSelected(offset);
        }
        if (offset == 0) {
            bindHistogram(histogramView);
        }
    }

    @Override
    public void moveTo(int index) {
        // Indexes outside the list, or the current index, are ignored, so no extra layout or
        // listener call happens.
        if (index < 0 || index >= items.size() || index == currentIndex) {
            return;
        }
        currentIndex = index;
        updateCurrent();
    }

    @Override
    public void refresh() {
        // Reloads the whole list and also clears paused.
        resume();
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public MediaItem getMediaItem(int offset) {
        int index = currentIndex + offset;
        // Offsets are relative to the current item. Any offset that lands outside the list returns
        // null, which the other getters treat as an empty slot.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public DisplayImage getTexture(int offset) {
        MediaItem item = getMediaItem(offset);
        // Null until the nail for that item has been decoded, or after it falls outside the
        // window.
        return item == null ? null : nails.get(item.getPath());
    }

    @Override
    public DisplayImage getCurrentTexture() {
        return getTexture(0);
    }

    @Override
    public void getItemSize(int offset, PhotoView.Size size) {
        MediaItem item = getMediaItem(offset);
        size.width = item != null ? item.getWidth() : 0;
        size.height = item != null ? item.getHeight() : 0;
    }

    @Override
    public int getWidth() {
        MediaItem item = getMediaItem(0);
        return item != null ? item.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        MediaItem item = getMediaItem(0);
        return item != null ? item.getHeight() : 0;
    }

    @Override
    public int getImageRotation(int offset) {
        MediaItem item = getMediaItem(offset);
        return item != null ? item.getRotation() : 0;
    }

    @Override
    public boolean hasFixedRotation(int offset) {
        return false;
    }

    @Override
    public String getTitle(int offset) {
        MediaItem item = getMediaItem(offset);
        return item != null ? item.getName() : null;
    }

    @Override
    public boolean isVideo(int offset) {
        MediaItem item = getMediaItem(offset);
        return item instanceof LocalVideo || item instanceof VideoItem;
    }

    @Override
    public boolean isCamera(int offset) {
        return false;
    }

    @Override
    public boolean isPlaceholder(int offset) {
        return getMediaItem(offset) == null;
    }

    @Override
    public int getLoadingState(int offset, boolean fromBrowse) {
        // 1 once the nail is decoded; 0 while it is loading or when there is no item.
        return getTexture(offset) != null ? 1 : 0;
    }

    @Override
    public boolean isSelected(int offset) {
        MediaItem item = getMediaItem(offset);
        return item != null && selected.contains(item.getPath());
    }

    @Override
    public void setSelected(boolean isSelected, int offset) {
        MediaItem item = getMediaItem(offset);
        if (item == null) {
            return;
        }
        if (isSelected) {
            selected.add(item.getPath());
        } else {
            selected.remove(item.getPath());
        }
    }

    @Override
    public int getContinuousCount(int offset) {
        MediaItem item = getMediaItem(offset);
        // Only burst items report a count; all others give 0.
        return item != null && item.isContinuous ? item.continuousCount : 0;
    }

    @Override
    public boolean hasCountBadge(int offset) {
        // A badge needs at least two burst frames.
        return getContinuousCount(offset) > 1;
    }

    @Override
    public boolean isBurstPhoto(int offset) {
        MediaItem item = getMediaItem(offset);
        return item != null && item.isContinuous;
    }

    @Override
    public boolean isHdr10Plus(int offset) {
        MediaItem item = getMediaItem(offset);
        return item != null && item.isHdrPlus;
    }

    @Override
    public boolean isHdr10(int offset) {
        return false;
    }

    @Override
    public boolean isHighFrameRate(int offset) {
        return false;
    }

    @Override
    public int getFpsMode(int offset) {
        return 0;
    }

    @Override
    public boolean isDualView(int offset) {
        return false;
    }

    @Override
    public boolean isDualEdit(int offset) {
        return false;
    }

    @Override
    public boolean isPanorama(int offset) {
        return false;
    }

    @Override
    public boolean isPhotoSphere(int offset) {
        return false;
    }

    @Override
    public boolean isMicroVideo(int offset) {
        return false;
    }

    @Override
    public boolean isCloudItem(int offset) {
        MediaItem item = getMediaItem(offset);
        return item != null && item.fromCloud();
    }

    @Override
    public boolean startDropAnimation(DropDownView dropDownView, ImageView imageView, int currentIndex,
                                      GLRootView rootView) {
        // Only the current item's nail is used; it returns false while that nail is not yet
        // decoded.
        DisplayImage nail = getTexture(0);
        if (nail == null || nail.getBitmap() == null) {
            return false;
        }
        dropDownView.setImageBitmap(nail.getBitmap());
        dropDownView.startDrag();
        return true;
    }

    @Override
    public void bindHistogram(HistogramView view) {
        // The view is kept so that updateCurrent and onNailDecoded can rebind it later. Passing
        // null clears the stored view but leaves the old one unchanged.
        histogramView = view;
        if (view != null) {
            DisplayImage nail = getTexture(0);
            view.setBitmap(nail != null ? nail.getBitmap() : null);
        }
    }
}
