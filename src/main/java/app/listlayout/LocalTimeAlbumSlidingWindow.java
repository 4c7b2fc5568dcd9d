/*
 * Keeps the thumbnails and labels of a time-grouped media grid in memory around the visible area.
 * It tracks two kinds of slots, each held in a ring buffer. Media slots (SlotData) come from Album
 * items, with one ring for the day view and one for the month view. Window slots (WindowSlot) come
 * from the list of time entries. The Album calls back onEntriesChanged and onContentChanged, and
 * callers move the visible and content ranges. Each move rebinds slots and starts or cancels load
 * jobs on the two thread pools. Finished loads post messages to the UiHandler, which turns the
 * bitmaps into textures and registers them with the TextureUploaders, as foreground when shown and
 * background otherwise. onEntriesChanged must run before setVisibleRange, because it is the only
 * place that sets the slots array.
 */
package app.listlayout;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.database.GalleryProvider2;
import com.motorola.cn.gallery.ui.LoadJob;
import com.motorola.cn.gallery.ui.UiHandler;

import album.ImageItem2;
import album.MediaItem;
import album.ItemSource;
import album.LocalVideo;
import album.MediaObject;
import album.Path2;
import album.VideoItem;

import app.group.Future;
import app.group.FutureListener;
import app.group.GalleryUtils;
import app.group.ThreadPool;

import checks.Assertions;
import imaging.BitmapUtils;

import gl.BitmapTexture;
import gl.ReadyTexture;
import gl.Texture;
import gl.TextureUploader;

import localtime.Album;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import core.GalleryApp;

public class LocalTimeAlbumSlidingWindow implements Album.DataListener {
    private static final String TAG = "LocalTimeAlbumSlidingWindow";
    private WindowListener listener;
    private final Album source;
    private final UiHandler handler;
    private final ThreadPool thumbnailPool;
    private final ThreadPool videoPool;
    private final TextureUploader thumbnailCache;
    private final TextureUploader textureCache;
    private final TextureUploader videoTextureCache;
    private TimeScale currentMode;
    private LocalTimeAlbumSlotRenderer.SlotStyle config;
    /**
     * Fixed-size rings for the day view and the month view; the volatile slots field points at one
     * of them, chosen by mode in onEntriesChanged, and stays null until the first call there.
     */
    private final SlotData[] daySlots;
    private final SlotData[] monthSlots;
    private volatile SlotData[] slots;
    /**
     * The content window [contentStart, contentEnd) is half-open and lies inside totalCount; slot
     * index i lives at slots[i % slots.length].
     */
    private int contentStart = 0;
    private int contentEnd = 0;
    /**
     * The visible range [visibleStart, visibleEnd) is half-open, as setVisibleRange received it;
     * content start and end are derived from its midpoint.
     */
    private int visibleStart = 0;
    private int visibleEnd = 0;
    private int totalCount;
    private int pendingCount = 0;
    private int loadingCount = 0;
    /**
     * Number of visible slots whose thumbnail request was still in progress at the last
     * refreshLoadState; applyToSlot counts it down, and at zero the loads around the visible range
     * begin.
     */
    private volatile int loadedCount = 0;
    private volatile boolean active = false;
    private WeakReference<AbstractGalleryActivity> activityRef;
    private volatile List<ItemSource.ItemInfo> entries = new ArrayList<>();
    /**
     * The inclusive window-slot range last prepared; -1 means no range yet, and windowInvalid
     * forces prepareWindowRange to rebuild even when the bounds repeat.
     */
    private int windowStart = -1;
    private int windowEnd = -1;
    /**
     * maxSlots is the length of the windowSlots ring; entryCount is the size of entries, used by
     * setContentRange as an exclusive bound.
     */
    private int entryCount, maxSlots = 730;
    private boolean windowInvalid = true;
    private GalleryApp application;
    private ThumbnailPainter requestFactory;
    private int daySize;
    private WindowSlot[] windowSlots;
    /**
     * Day size seen when the window slots were last rebuilt; comparing it with daySize decides
     * whether every window slot must be rebound.
     */
    private int lastDaySize;

    public LocalTimeAlbumSlidingWindow(AbstractGalleryActivity activity, Album source, LocalTimeAlbumSlotRenderer.SlotStyle config, int daySlots, int monthSlots) {
        this.activityRef = new WeakReference<>(activity);
        source.setListener(this);
        this.source = source;
        this.daySlots = new SlotData[daySlots];
        this.monthSlots = new SlotData[monthSlots];
        this.totalCount = source.getTotalCount();
        this.application = (GalleryApp) activity.getApplication();
        this.config = config;
        this.requestFactory = new ThumbnailPainter(activity.getContextForApp(), config);
        this.windowSlots = new WindowSlot[maxSlots];
        // Runs the apply step of finished jobs on the handler's thread: code 0 is a media
        // thumbnail, 1 a window-slot thumbnail and 3 a video duration bitmap, and any other code
        // is ignored.
        this.handler = new UiHandler(activity.getGlRootView()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    ((ThumbnailLoader) message.obj).applyToSlot();
                } else if (message.what == 1) {
                    ((ThumbnailJob) message.obj).applyThumbnail();
                } else if (message.what == 3) {
                    ((DurationJob) message.obj).applyDurationBitmap();
                }
            }
        };
        // Video thumbnails are submitted to videoPool and all other thumbnails, duration bitmaps
        // and window-slot jobs to thumbnailPool.
        this.thumbnailPool = new ThreadPool(activity.getThreadPool(), 8);
        this.videoPool = new ThreadPool(activity.getThreadPool(), 8);
        // thumbnailCache holds media thumbnails, textureCache holds window-slot thumbnails and
        // badges, and videoTextureCache holds duration bitmaps, so each can be cleared and
        // refilled on its own.
        this.thumbnailCache = new TextureUploader(activity.getGlRootView());
        this.textureCache = new TextureUploader(activity.getGlRootView());
        this.videoTextureCache = new TextureUploader(activity.getGlRootView());
    }

    /**
     * Walks outward from both edges of the visible range, one step per side each time, and cancels
     * loads there; the walk goes far enough to reach the farther content edge. Example: content
     * [0,64) and visible [20,30) give halfRange max(34,20)=34, touching 30..63 upward and 19..-14
     * downward, where startSlotLoads drops indices outside the content window.
     */
    private void startLoadsAroundVisible() {
        int halfRange = Math.max(contentEnd - visibleEnd, visibleStart - contentStart);
        for (int offset = 0; offset < halfRange; ++offset) {
            startSlotLoads(visibleEnd + offset);
            startSlotLoads(visibleStart - 1 - offset);
        }
    }

    /**
     * Cancels both jobs of one slot, doing nothing outside the content window or on an empty cell.
     */
    private void startSlotLoads(int position) {
        if (position < contentStart || position >= contentEnd) return;
        SlotData slot = slots[position % slots.length];
        if (slot == null) return;
        if (slot.thumbnailJob != null)
            slot.thumbnailJob.cancelLoad();
        if (slot.durationJob != null)
            slot.durationJob.cancelLoad();
    }

    private void releaseSlot(int index) {
        releaseSlotData(index, true);
    }

    /**
     * Recycles the slot's jobs and textures and empties its ring cell; the cell is shared with
     * every index that has the same remainder, so this frees whatever is stored there.
     */
    private void releaseSlotData(int index, boolean clear) {
        int slotIndex = index % slots.length;
        SlotData slot = slots[slotIndex];
        if (slot != null) {
            if (slot.thumbnailJob != null)
                slot.thumbnailJob.recycle();
            if (slot.thumbnail != null)
                slot.thumbnail.recycle();
            if (slot.durationJob != null)
                slot.durationJob.recycle();
            if (slot.durationBitmap != null)
                slot.durationBitmap.recycle();
        }
        slots[slotIndex] = null;
    }

    /**
     * Frees a window slot only when it no longer matches its entry; a slot still matching is kept
     * with its textures.
     */
    private void releaseWindowSlot(int index) {
        WindowSlot slot = windowSlots[index % windowSlots.length];
        if ((slot == null || !isWindowSlotStale(slot, index))) {
            return;
        } else {
            if (slot.primaryJob != null)
                slot.primaryJob.recycle();
            if (slot.secondaryJob != null)
                slot.secondaryJob.recycle();
            if (slot.thumbnail != null)
                slot.thumbnail.recycle();
            if (slot.extra != null)
                slot.extra.recycle();
            windowSlots[index % windowSlots.length] = null;
        }
    }

    private boolean isCurrentMode(TimeScale scale) {
        return scale == currentMode;
    }

    /**
     * Only the list size and each entry's count are compared, so entries that differ only in name
     * count as unchanged.
     */
    private boolean isEntriesChanged(List<ItemSource.ItemInfo> entries) {
        if (this.entries.size() != entries.size()) return true;
        for (int index = 0; index < entries.size(); index++) {
            if (this.entries.get(index).count != entries.get(index).count) {
                Log.d(TAG, "isEntriesChanged");
                return true;
            }
        }
        return false;
    }

    /**
     * A slot is stale when its index is past the end of the entries, or the entry name differs
     * from the slot key. With badges shown, a changed count also makes it stale. The key is built
     * as name + "@" + type in assignWindowSlot, and the entry is compared in that same form.
     */
    private boolean isWindowSlotStale(WindowSlot slot, int index) {
        int total = entries.size();
        if (index >= total) {
            return true;
        } else {
            ItemSource.ItemInfo itemInfo = entries.get(index);
            return !(itemInfo != null && (itemInfo.name + "@" + itemInfo.type).equals(slot.key) && (!config.showBadge || itemInfo.count == slot.timestamp));
        }
    }

    /**
     * Reuses the SlotData already in the ring cell, so its existing thumbnail job can survive a
     * rebind of the same item.
     */
    private void prepareSlot(int index) {
        Log.d(TAG, " |prepareSlotContent |slotIndex = " + index + " |");
        int slotIndex = index % slots.length;
        SlotData slot = slots[slotIndex];
        if (slot == null) slot = new SlotData();
        bindSlotData(slot, index);
        slots[slotIndex] = slot;
    }

    /**
     * An empty cell gets a new bound slot, and a slot still matching its entry is left alone. A
     * stale slot is handled only while the activity is alive, after refreshing daySize. When
     * daySize is over maxSlots, only this slot is rebound. When daySize differs from lastDaySize,
     * every cell below the old day size is released and cells below the new size are rebound; for
     * example, going from 5 to 3 rebinds 0..2 and leaves 3..4 released.
     */
    private void prepareWindowSlot(int index) {
        WindowSlot slot = windowSlots[index % windowSlots.length];
        if (slot == null) {
            slot = new WindowSlot();
            assignWindowSlot(slot, index);
            windowSlots[index % windowSlots.length] = slot;
        } else if (isWindowSlotStale(slot, index)) {
            if (activityRef.get() != null) {
                ItemSource.refresh(activityRef.get().getContextForApp());
                daySize = ItemSource.getDaySize();
                if (daySize > maxSlots) {
                    releaseWindowSlot(index);
                    assignWindowSlot(slot, index);
                    windowSlots[index % windowSlots.length] = slot;
                } else if (daySize != lastDaySize) {
                    for (int i = 0; i < lastDaySize; i++) {
                        if (windowSlots[i % windowSlots.length] != null) {
                            WindowSlot temp = windowSlots[i % windowSlots.length];
                            releaseWindowSlot(i);
                            if (i < daySize) {
                                assignWindowSlot(temp, i);
                                windowSlots[i % windowSlots.length] = temp;
                            }
                        }
                    }
                    Log.d(TAG, "mLastDaysize : " + lastDaySize + " mDaySize: " + daySize);
                    lastDaySize = daySize;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    private void cancelLoadsAroundVisible() {
        int halfRange = Math.max(contentEnd - visibleEnd, visibleStart - contentStart);
        for (int offset = 0; offset < halfRange; ++offset) {
            cancelSlotLoad(visibleEnd + offset);
            cancelSlotLoad(visibleStart - 1 - offset);
        }
    }

    // Starts the slot's loads and reports whether its thumbnail is still being loaded.
    private boolean cancelSlotLoad(int position) {
        // thumbnailJob is not checked for null, because bindSlotData always creates one when a
        // slot gets a non-null item and has no job.
        if (position < contentStart || position >= contentEnd) return false;
        SlotData slot = slots[position % slots.length];
        if (slot == null) return false;
        if (slot.item == null) return false;
        slot.thumbnailJob.startLoad();
        if (slot.durationJob != null)
            slot.durationJob.startLoad();
        return slot.thumbnailJob.isRequestInProgress();
    }

    /**
     * Skips the rebuild when the same range was already prepared and nothing has invalidated it
     * since.
     */
    private void prepareWindowRange(int start, int end) {
        if (windowInvalid || start != windowStart || end != windowEnd) {
            for (int i = start; i <= end; i++) {
                prepareWindowSlot(i);
            }
            windowStart = start;
            windowEnd = end;
            windowInvalid = false;
        }
    }

    /**
     * When inactive, only the bounds are recorded, and resume prepares the slots later. When
     * active, slots leaving the window are released before any new ones are prepared, because old
     * and new indices can share ring cells. With a 64-cell ring, moving from [10,74) to [20,84)
     * releases 10..19 and then prepares 74..83 into those same cells. The source gets the new
     * window before preparation, because prepareSlot reads items through source.getItem.
     */
    private void applyContentWindow(int start, int end) {
        Log.d(TAG, " |setContentWindow" + " |contentStart = " + start + " |contentEnd = " + end + " |mContentStart = " + contentStart + " |mContentEnd = " + contentEnd + " |mIsActive = " + active + " |");
        if (start == contentStart && end == contentEnd) return;
        if (!active) {
            contentStart = start;
            contentEnd = end;
            source.setContentWindow(start, end);
        } else {
            if (start < contentEnd && contentStart < end) {
                for (int i = contentStart; i < start; i++) {
                    releaseSlot(i);
                }
                for (int i = end, n = contentEnd; i < n; i++) {
                    releaseSlot(i);
                }
                source.setContentWindow(start, end);
                for (int i = start, n = contentStart; i < n; i++) {
                    prepareSlot(i);
                }
                for (int i = contentEnd, n = end; i < n; i++) {
                    prepareSlot(i);
                }
            } else {
                // The windows are disjoint, or the old one is empty as after a mode switch, so
                // every old slot is released and every new index is prepared.
                for (int i = contentStart, n = contentEnd; i < n; i++) {
                    releaseSlot(i);
                }
                source.setContentWindow(start, end);
                for (int i = start; i < end; i++) {
                    prepareSlot(i);
                }
            }
            contentStart = start;
            contentEnd = end;
        }
    }

    /**
     * A slot is a GIF when the mime type is image/gif, the name passes isGifName, or the file path
     * ends in .gif. A change in data version drops the old thumbnail job and textures, so a new
     * loader is built below. The video-type media codes get a DurationJob only when the LocalVideo
     * has a non-zero width and height.
     */
    private void bindSlotData(SlotData slot, int index) {
        MediaObject oldItem = slot == null ? new SlotData().item : slot.item;
        MediaItem item = source.getItem(index);
        if (item != null) {
            slot.isGif = item.getMimeType().equals("image/gif")
                    || GalleryUtils.isGifName(item.getName());
            if (!slot.isGif && item.getFilePath() != null) {
                slot.isGif = item.getFilePath().endsWith(".gif");
            }
        }
        slot.item = item;
        slot.isBurst = GalleryUtils.isBurst(item);
        slot.isRaw = GalleryUtils.isDng(item);
        slot.isHdr = GalleryUtils.isHdr(item);
        // A null item gets media type 1, which keeps it out of the video branch below.
        slot.mediaType = item == null ? 1 : slot.item.getMediaType();
        slot.album = item == null ? null : item.getPath();
        slot.duration = item == null ? 0 : item.getRotation();
        if (slot.item != null && oldItem != null
                && slot.item.getDataVersion() != oldItem.getDataVersion()) {
            if (slot.thumbnailJob != null) slot.thumbnailJob.recycle();
            if (slot.thumbnail != null) slot.thumbnail.recycle();
            slot.thumbnailJob = null;
            slot.thumbnail = null;
            slot.texture = null;
        }
        slot.isSelected = item != null && item.selected;
        slot.isPortrait = item instanceof ImageItem2 && ((ImageItem2) item).isPortraitImage();
        // A new loader is built only when the slot has none or previously held no item; otherwise
        // the existing job, and any thumbnail it loaded, is kept.
        if (slot.item != null &&
                (slot.thumbnailJob == null || oldItem == null)) {
            // thumbnail type: 2 for the day view, 3 otherwise
            int type = currentMode == null || currentMode == TimeScale.DAY
                    ? 2
                    : 3;
            slot.thumbnailJob = new ThumbnailLoader(index, slot.item, type, slot.isSelected);
            Log.d(TAG, " |ThumbnailLoader |index = " + index + " |item = " + slot.item + " |type = " + type + " | |");
        }
        if (slot.item != null) {
            slot.isVideo = item instanceof VideoItem;
        }
        if (slot.isSelected) {
            slot.rotation = item != null ? item.getRotation() : 0;
            slot.album = item != null ? item.getPath() : slot.album;
        }
        if (slot.mediaType == 4
                || slot.mediaType == 6
                || slot.mediaType == 8
                || slot.mediaType == 10
                || slot.mediaType == 11
                || slot.mediaType == 19
                || slot.mediaType == 18) {
            LocalVideo localVideo = (LocalVideo) item;
            int mediaId = localVideo.id;
            if (localVideo.width != 0 && localVideo.height != 0) {
                slot.durationJob = new DurationJob(index, mediaId, false);
            }
        }
        slots[index % slots.length] = slot;
    }

    // Requests the visible slots first; the surrounding ones only once none of them is still loading.
    private void refreshLoadState() {
        // Recounts, from zero, the visible slots still waiting for their thumbnail.
        loadedCount = 0;
        for (int i = visibleStart, n = visibleEnd; i < n; i++) {
            if (cancelSlotLoad(i)) {
                ++loadedCount;
            }
        }
        if (loadedCount == 0) {
            cancelLoadsAroundVisible();
        } else {
            startLoadsAroundVisible();
        }
    }

    /**
     * Asks both jobs of each prepared window slot to reload. While windowStart is still -1, the
     * index -1 % 730 is -1 and throws, and the catch skips it. secondaryJob is reloaded whenever
     * primaryJob is set, since assignWindowSlot always creates both.
     */
    private void refreshWindowSlots() {
        for (int i = windowStart; i <= windowEnd; i++) {
            try {
                WindowSlot slot = windowSlots[i % windowSlots.length];
                if (slot != null && slot.primaryJob != null) {
                    slot.primaryJob.reload(true);
                    slot.secondaryJob.reload(true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                continue;
            }
        }
    }

    /**
     * Rebuilds both media caches from scratch: visible slots become foreground textures, and slots
     * between the visible range and the content edges become background textures, walking outward
     * as in startLoadsAroundVisible.
     */
    private void updateCaches() {
        if (!active) return;
        thumbnailCache.clear();
        videoTextureCache.clear();
        for (int i = visibleStart, n = visibleEnd; i < n; i++) {
            SlotData slot = slots[i % slots.length];
            if (slot == null) continue;
            if (slot.thumbnail != null) {
                thumbnailCache.addFgTexture(slot.thumbnail);
            }
            if (slot.durationBitmap != null) {
                videoTextureCache.addFgTexture(slot.durationBitmap);
            }
        }
        int halfRange = Math.max(contentEnd - visibleEnd, visibleStart - contentStart);
        for (int offset = 0; offset < halfRange; ++offset) {
            unpinSlot(visibleEnd + offset);
            unpinSlot(visibleStart - offset - 1);
        }
    }

    /**
     * Does nothing when there are no entries. timestamp stores the entry's count, which
     * isWindowSlotStale compares when badges are shown. Any previous jobs are recycled and both
     * jobs are created anew, one for the main image and one with the secondary flag set.
     */
    private void assignWindowSlot(WindowSlot slot, int index) {
        if (entries == null || entries.isEmpty()) return;
        ItemSource.ItemInfo item = entries.get(index);
        int timestamp = item.count;
        slot.progress = 0;
        slot.generation = 0;
        String key = item.name + "@" + item.type;
        slot.key = key;
        slot.timestamp = timestamp;
        if (slot.primaryJob != null) {
            slot.primaryJob.recycle();
            slot.primaryJob = null;
            slot.thumbnail = null;
            slot.extra = null;
        }
        slot.primaryJob = new ThumbnailJob(index, key, timestamp, 0, slot, false);
        if (slot.secondaryJob != null) {
            slot.secondaryJob.recycle();
            slot.secondaryJob = null;
            slot.secondary = null;
        }
        slot.secondaryJob = new ThumbnailJob(index, key, timestamp, 0, slot, true);
    }

    /**
     * Only when active: re-registers the thumbnail of every prepared window slot as a foreground
     * texture.
     */
    private void updateTextureCache() {
        if (!active) return;
        textureCache.clear();
        for (int i = windowStart; i <= windowEnd; i++) {
            WindowSlot slot = windowSlots[i % windowSlots.length];
            if (slot != null && slot.thumbnail != null) {
                textureCache.addFgTexture(slot.thumbnail);
            }
        }
    }

    /**
     * Registers a content-window slot's textures as background, so they stay in memory but are
     * uploaded after the visible ones.
     */
    private void unpinSlot(int index) {
        if (index < contentEnd && index >= contentStart) {
            SlotData slot = slots[index % slots.length];
            if (slot == null) return;
            if (slot.thumbnail != null) {
                thumbnailCache.addBgTexture(slot.thumbnail);
            }
            if (slot.durationBitmap != null) {
                videoTextureCache.addBgTexture(slot.durationBitmap);
            }
        }
    }

    /**
     * Empties both rings, whatever the current mode, recycling every job and texture they hold.
     */
    public void clearSlots() {
        if (daySlots != null) {
            for (int i = 0, n = daySlots.length; i < n; i++) {
                SlotData slot = daySlots[i];
                if (slot != null) {
                    if (slot.thumbnailJob != null) {
                        slot.thumbnailJob.recycle();
                    }
                    if (slot.thumbnail != null) {
                        slot.thumbnail.recycle();
                    }
                    if (slot.durationJob != null) {
                        slot.durationJob.recycle();
                    }
                    if (slot.durationBitmap != null) {
                        slot.durationBitmap.recycle();
                    }
                }
                daySlots[i] = null;
            }
        }
        if (monthSlots != null) {
            for (int i = 0, n = monthSlots.length; i < n; i++) {
                SlotData slot = monthSlots[i];
                if (slot != null) {
                    if (slot.thumbnailJob != null) {
                        slot.thumbnailJob.recycle();
                    }
                    if (slot.thumbnail != null) {
                        slot.thumbnail.recycle();
                    }
                    if (slot.durationJob != null) {
                        slot.durationJob.recycle();
                    }
                    if (slot.durationBitmap != null) {
                        slot.durationBitmap.recycle();
                    }
                }
                monthSlots[i] = null;
            }
        }
    }

    /**
     * Returns null outside the visible range; inside it, the ring cell for that index.
     */
    public SlotData getSlot(int index) {
        if (!isVisible(index)) return null;
        return slots[index % slots.length];
    }

    /**
     * Returns the ring cell for this index whether or not the index lies in the prepared range, so
     * the cell may belong to another index with the same remainder.
     */
    public WindowSlot getWindowSlot(int index) {
        isInWindow(index);
        return windowSlots[index % windowSlots.length];
    }

    public boolean isInWindow(int index) {
        return index >= windowStart && index <= windowEnd;
    }

    public boolean isVisible(int index) {
        return index >= visibleStart && index < visibleEnd;
    }

    /**
     * The slot that took the focus loads first.
     */
    public void onFocusChanged(int recentIndex, int direction) {
        cancelSlotLoad(recentIndex);
    }

    /**
     * With active cleared, updateCaches and updateTextureCache stop registering textures until
     * resume.
     */
    public void pause() {
        active = false;
        thumbnailCache.clear();
        ReadyTexture.freeResources();
    }

    /**
     * Slots whose preparation was skipped while inactive are bound here, then window jobs reload,
     * and visible thumbnails load first.
     */
    public void resume() {
        active = true;
        ReadyTexture.prepareResources();
        for (int i = contentStart, n = contentEnd; i < n; i++) {
            prepareSlot(i);
        }
        refreshWindowSlots();
        refreshLoadState();
    }

    /**
     * Ranges are ignored when inverted, wider than the windowSlots ring, or ending at or past
     * entryCount. Because end is inclusive, it must stay below entryCount.
     */
    public void setContentRange(int start, int end) {
        // For example, with entryCount 10 the range (0,9) is accepted and (0,10) is ignored.
        // Window jobs reload only while active.
        if (start > end || end - start > windowSlots.length || end >= entryCount)
            return;
        prepareWindowRange(start, end);
        updateTextureCache();
        if (active)
            refreshWindowSlots();
    }

    /**
     * Centres a ring-sized content window on the visible midpoint, clamped to the data. With a
     * 64-cell ring and totalCount 500, visible [100,120) gives 110-32=78 and content [78,142).
     * Visible [490,500) gives 463, clamped to 436, and content [436,500). With totalCount 30 the
     * content is [0,30).
     */
    public void setVisibleRange(int start, int end) {
        SlotData[] slots = this.slots;
        visibleStart = start;
        visibleEnd = end;
        int contentStart = Assertions.clamp((start + end) / 2 - slots.length / 2, 0, Math.max(0, totalCount - slots.length));
        int contentEnd = Math.min(contentStart + slots.length, totalCount);
        applyContentWindow(contentStart, contentEnd);
        updateCaches();
        if (active)
            refreshLoadState();
    }

    /**
     * Window slots reload only when the painter exists, so they are redrawn with the new style.
     */
    public void setConfig(LocalTimeAlbumSlotRenderer.SlotStyle config) {
        this.config = config;
        if (requestFactory != null) {
            requestFactory.updateConfig(config);
            refreshWindowSlots();
        }
    }

    public void setListener(WindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onContentChanged(int index) {
        Log.d(TAG, " |onContentChanged |index = " + index + " |");
        if (index >= contentStart && index < contentEnd && active) {
            releaseSlot(index);
            prepareSlot(index);
            refreshLoadState();
            if (listener != null && isVisible(index)) {
                listener.onContentChanged();
            }
        }
    }

    @Override
    public void onEntriesChanged(int totalCount, List<ItemSource.ItemInfo> entries, TimeScale mode) {
        if (entries == null || mode == null) return;
        boolean changed = false;
        if (this.currentMode != mode) {
            this.contentEnd = 0;
            this.contentStart = 0;
            changed = true;
        }
        this.currentMode = mode;
        if (mode == TimeScale.DAY) {
            slots = daySlots;
        } else {
            slots = monthSlots;
        }
        if (activityRef.get() != null) {
            ItemSource.refresh(activityRef.get());
            daySize = ItemSource.getDaySize();
        }
        int lastTotal = this.totalCount;
        if (lastTotal != totalCount || isEntriesChanged(entries) || changed) {
            windowInvalid = true;
            this.totalCount = totalCount;
            this.entries.clear();
            this.entries.addAll(entries);
            Log.d(TAG, "mTimeEntries.size : " + this.entries.size());
            int lastEntryCount = entryCount;
            this.entryCount = this.entries.size();
            if (daySize != lastDaySize || changed) {
                for (int i = 0, n = lastEntryCount; i < n; i++) {
                    releaseWindowSlot(i);
                }
                lastDaySize = daySize;
            }
            if (listener != null) {
                listener.onEntriesChanged(this.totalCount, entries, mode);
            }
        } else {
            return;
        }
        // Clamps both range ends to the new total, so later walks stay within the data.
        if (contentEnd > this.totalCount)
            contentEnd = this.totalCount;
        if (visibleEnd > this.totalCount)
            visibleEnd = this.totalCount;
        if (activityRef.get() != null) {
            if (activityRef.get().getStateManager() != null) {
                // The state manager is told data is ready only on the first arrival of data, when
                // the previous total was zero, and only if the provider has no refresh pending.
                if (lastTotal == 0 && !GalleryProvider2.getInstance().isPendingRefresh()) {
                    activityRef.get().getStateManager().onDataReady();
                }
            }
        }
    }

    /**
     * Receives the new totals and entries after they are stored, and a content change when a
     * visible or window slot got new textures.
     */
    public interface WindowListener {
        void onEntriesChanged(int totalCount, List<ItemSource.ItemInfo> entries, TimeScale mode);

        void onContentChanged();
    }

    /**
     * Per-item state for one cell of the media ring: the item, its flags and the textures loaded
     * for it. thumbnail and texture point at the same texture once a load is applied.
     */
    public static class SlotData {
        public MediaItem item;
        public BitmapTexture thumbnail;
        public BitmapTexture durationBitmap;
        public boolean isBurst;
        public boolean isRaw;
        public boolean isHdr;
        public boolean isGif;
        public boolean isSelected;
        public boolean isPortrait;
        public boolean isVideo;
        public boolean pinned;
        public boolean marked;
        public int mediaType;
        public Texture texture;
        LoadJob thumbnailJob;
        public int duration;
        public int rotation;
        public Path2 album;
        public DurationJob durationJob;
    }

    /**
     * Per-entry state for one cell of the window ring. key is name@type, timestamp is the entry
     * count, extra is the badge texture and secondary the optional second image.
     */
    public static class WindowSlot {
        public BitmapTexture thumbnail;
        public BitmapTexture secondary;
        public BitmapTexture extra;
        public String key;
        public String label;
        public int timestamp;
        public int progress;
        public int generation;
        private BitmapJob primaryJob;
        private BitmapJob secondaryJob;
    }

    /**
     * Loads the single duration bitmap of a video slot, addressed by media id, through the
     * painter's day job on thumbnailPool.
     */
    private class DurationJob extends BitmapJob {

        private final int slotIndex;
        private final int mediaId;
        private final boolean flagged;

        public DurationJob(int slotIndex, int mediaId, boolean flagged) {
            this.slotIndex = slotIndex;
            this.mediaId = mediaId;
            this.flagged = flagged;
        }

        @Override
        protected void onLoadComplete(Bitmap[] result) {
            handler.obtainMessage(3, this)
                    .sendToTarget();
        }

        @Override
        protected Future<Bitmap[]> submitBitmapTask(FutureListener<Bitmap[]> l) {
            return thumbnailPool.submit(requestFactory.createDayJob(mediaId, 3, currentMode, null, flagged), l);
        }

        /**
         * Accepts only a one-bitmap result. The slot at visibleEnd, just past the visible range,
         * is treated like a visible one and pinned as foreground.
         */
        public void applyDurationBitmap() {
            Bitmap[] dbArray = getBitmaps();
            if (dbArray == null || dbArray.length != 1) {
                Log.e(TAG, "- ERROR mSlotIndex:" + slotIndex + ": video duration bitmap is null!");
                return;
            }
            SlotData slot = slots[slotIndex % slots.length];
            if (slot == null) return;
            if (dbArray[0] != null && !dbArray[0].isRecycled()) {
                slot.durationBitmap = new BitmapTexture(dbArray[0]);
                slot.durationBitmap.setOpaque(false);
                if (isVisible(slotIndex) || slotIndex == visibleEnd) {
                    videoTextureCache.addFgTexture(slot.durationBitmap);
                    if (listener != null) listener.onContentChanged();
                } else {
                    videoTextureCache.addBgTexture(slot.durationBitmap);
                }
            }
        }
    }

    /**
     * Loads one media thumbnail. Type 2 means the day ring and DAY granularity, and any other type
     * the month ring. Rotation is applied only for selected items in the day view.
     */
    private class ThumbnailLoader extends LoadJob {
        private final int slotIndex;
        private final MediaItem item;
        private BitmapTexture texture;
        private int type;
        private TimeScale granularity;
        private boolean needsScale;

        public ThumbnailLoader(int slotIndex, MediaItem item, int type, boolean selected) {
            this.slotIndex = slotIndex;
            this.item = item;
            this.type = type;
            this.granularity = type == 2
                    ? TimeScale.DAY : TimeScale.MONTH;
            if (granularity == TimeScale.MONTH) {
                needsScale = false;
            } else {
                needsScale = selected;
            }
        }

        private SlotData[] getSlotArray() {
            return type == 2 ?
                    daySlots : monthSlots;
        }

        /**
         * Builds the texture ahead of the message-0 post, and refuses when the slot's ring cell
         * has been emptied in the meantime.
         */
        private boolean storeBitmap(Bitmap bitmap) {
            SlotData[] currentSlots = getSlotArray();
            int slotIndex = this.slotIndex % currentSlots.length;
            if (currentSlots == null || slotIndex >= currentSlots.length) {
                Log.w(TAG, "LocaltimeALbumSlideWindow get index > data lenght");
                return false;
            }
            if (currentSlots[slotIndex] == null) {
                return false;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                texture = new BitmapTexture(bitmap);
                texture.setOpaque(false);
                return true;
            }
            Log.e(TAG, "- ERROR mSlotIndex:" + this.slotIndex + ": bitmap is null!");
            return false;
        }

        /**
         * The granularity check keeps a loader started in the other mode from counting down
         * loadedCount or pinning a foreground texture. When the count reaches zero,
         * cancelLoadsAroundVisible starts loading the surrounding slots.
         */
        public void applyToSlot() {
            SlotData[] currentSlots = getSlotArray();
            int slotIndex = this.slotIndex % currentSlots.length;
            if (currentSlots == null || slotIndex >= currentSlots.length) {
                Log.w(TAG, "LocaltimeALbumSlideWindow get index > data lenght");
                return;
            }
            SlotData slot = currentSlots[slotIndex];
            if (slot == null) return;
            slot.texture = slot.thumbnail = texture;
            if (isVisible(this.slotIndex) && isCurrentMode(granularity)) {
                thumbnailCache.addFgTexture(slot.thumbnail);
                if (--loadedCount == 0)
                    cancelLoadsAroundVisible();
                if (listener != null)
                    listener.onContentChanged();
            } else {
                thumbnailCache.addBgTexture(slot.thumbnail);
            }
        }

        @Override
        protected void onLoadComplete(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                Log.e(TAG, "- ERROR mSlotIndex:" + this.slotIndex + ": bitmap is null!");
            } else {
                // Selected non-portrait items are rotated by the item's rotation before the
                // texture is built.
                if (needsScale && !(item instanceof ImageItem2 && ((ImageItem2) item).isPortraitImage())) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, item.getRotation(), true);
                }
                if (storeBitmap(bitmap)) {
                    handler.obtainMessage(0, this).sendToTarget();
                } else {
                    Log.e(TAG, "create texture failed");
                }
            }
        }

        /**
         * Returns null when the slot is gone. Videos always use type 3 and videoPool, and other
         * items use the loader's own type on thumbnailPool.
         */
        @Override
        protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener) {
            SlotData[] currentSlots = getSlotArray();
            if (currentSlots[slotIndex % currentSlots.length] == null) {
                return null;
            }
            ThreadPool pool;
            int thumbType;
            if (item instanceof VideoItem) {
                pool = videoPool;
                thumbType = 3;
            } else {
                pool = thumbnailPool;
                thumbType = type;
            }
            return pool.submit(item.requestImage(thumbType), this);
        }
    }

    /**
     * Loads the images of one window slot with priority on thumbnailPool. mediaId holds the entry
     * count passed by assignWindowSlot and reaches the painter as a string.
     */
    private class ThumbnailJob extends BitmapJob {
        private final int slotIndex;
        private final String key;
        private final int mediaId;
        private final int sizeLevel;
        private final WindowSlot windowSlot;
        private final boolean isSecondary;

        public ThumbnailJob(int slotIndex, String key, int mediaId, int sizeLevel, WindowSlot windowSlot, boolean isSecondary) {
            this.slotIndex = slotIndex;
            this.key = key;
            this.mediaId = mediaId;
            this.sizeLevel = sizeLevel;
            this.windowSlot = windowSlot;
            this.isSecondary = isSecondary;
        }

        @Override
        protected void onLoadComplete(Bitmap[] bitmaps) {
            handler.obtainMessage(1, this).sendToTarget();
        }

        @Override
        protected Future<Bitmap[]> submitBitmapTask(FutureListener<Bitmap[]> listener) {
            return thumbnailPool.submitPriority(requestFactory.createNamedJob(
                    key, String.valueOf(mediaId), sizeLevel, currentMode, windowSlot, isSecondary), listener);
        }

        /**
         * With badges on, exactly two elements are checked. The secondary texture is set only
         * when the result array holds a third entry.
         */
        public void applyThumbnail() {

            // result[0] is the main image, result[1] the badge when badges are on, and result[2]
            // the optional secondary image; the secondary texture is cleared when the third
            // element is absent.
            Bitmap[] result = getBitmaps();
            if (result == null || (config.showBadge && result.length != 2)) {
                return;
            }
            WindowSlot slot = windowSlots[slotIndex % windowSlots.length];
            BitmapTexture thumbnail = null;
            if (result[0] != null) {
                thumbnail = new BitmapTexture(result[0]);
                thumbnail.getWidth();
                thumbnail.getHeight();
                thumbnail.setOpaque(false);
                slot.thumbnail = thumbnail;
            }
            if (result.length > 2 && result[2] != null) {
                slot.secondary = new BitmapTexture(result[2]);
                slot.secondary.getWidth();
                slot.secondary.getHeight();
                slot.secondary.setOpaque(false);
            } else {
                slot.secondary = null;
            }
            if (config.showBadge) {
                slot.extra = new BitmapTexture(result[1]);
                slot.extra.setOpaque(false);
            }

            if (activityRef.get() != null) {
                ItemSource.refresh(activityRef.get());
                daySize = ItemSource.getDaySize();
            }

            // Results for slots inside the prepared range are registered as foreground and notify
            // the listener; the others go to background without a notification.
            if (isInWindow(slotIndex)) {
                if (!(daySize == lastDaySize || thumbnail == null)) {
                    textureCache.addFgTexture(thumbnail);
                    lastDaySize = daySize;
                }
                if (config.showBadge && slot.extra != null) {
                    textureCache.addFgTexture(slot.extra);
                }
                if (listener != null)
                    listener.onContentChanged();
            } else {
                if (!(daySize == lastDaySize || thumbnail == null)) {
                    textureCache.addBgTexture(thumbnail);
                    lastDaySize = daySize;
                }
                if (config.showBadge && slot.extra != null) {
                    textureCache.addBgTexture(slot.extra);
                }
            }
        }
    }
}
