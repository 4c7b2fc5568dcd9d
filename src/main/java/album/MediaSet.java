package album;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media: an album (items) or an album set (sub-sets). Listeners added with
 * addContentListener are told through onContentDirty when the content changes; reload() then
 * brings the set up to date and returns its data version.
 */
public abstract class MediaSet extends MediaObject {
    /**
     * The page size of batched reads; indexOfItem first reads one batch around its hint.
     */
    public static final int MEDIAITEM_BATCH_FETCH_COUNT = 500;
    public static final int SYNC_RESULT_SUCCESS = 0;
    public static final int SYNC_RESULT_CANCELLED = 1;
    public static final int SYNC_RESULT_ERROR = 2;

    /**
     * The keys are weak, so a listener that is no longer referenced elsewhere drops out without
     * removeContentListener. The values are unused.
     */
    private final WeakHashMap<ActivityState, Object> mListeners = new WeakHashMap<>();
    private boolean merged;
    private boolean secondary;
    private int appType;

    public MediaSet(Path2 path, long version) {
        super(path, version);
    }

    /** Tells a running load to stop early. */
    public static class CancelSignal {
        /**
         * volatile, so a cancel from another thread is seen by a running load loop.
         */
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public interface SyncListener {
        void onSyncDone(MediaSet mediaSet, int resultCode);
    }

    public interface ItemConsumer {
        void consume(int index, MediaItem item);
    }

    public abstract String getName();

    public int getMediaItemCount() {
        return 0;
    }

    public int getTotalMediaItemCount() {
        // The items of this set plus those of every sub-set, counted recursively; null sub-sets
        // are skipped.
        int total = getMediaItemCount();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaSet set = getSubMediaSet(i);
            if (set != null) {
                total += set.getTotalMediaItemCount();
            }
        }
        return total;
    }

    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        return getMediaItems(start, count, null);
    }

    /** Items start..start+count-1, in the set's order; fewer near the end. */
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        return new ArrayList<>();
    }

    public MediaItem getCoverItem() {
        return getCoverItem(null);
    }

    /** The first item, else the cover of the first sub-set that has one. */
    public MediaItem getCoverItem(CancelSignal cancelSignal) {
        // Asks for a single item only.
        ArrayList<MediaItem> items = getMediaItems(0, 1, cancelSignal);
        if (!items.isEmpty()) {
            return items.get(0);
        }
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaSet set = getSubMediaSet(i);
            // Null sub-sets are skipped, and the same cancel signal is passed down.
            MediaItem cover = set == null ? null : set.getCoverItem(cancelSignal);
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        // The shown loops stay below getSubMediaSetCount, which is 0 here, so this is never
        // reached by them.
        throw new IndexOutOfBoundsException();
    }

    /** Position of the item at path, searching from hint; -1 if absent. */
    public int indexOfItem(Path2 path, int hint, boolean isAscending) {
        // A 500-item window centred on hint: hint 1000 reads items 750 to 1249, and any hint below
        // 250 starts at 0.
        int start = Math.max(0, hint - MEDIAITEM_BATCH_FETCH_COUNT / 2);
        ArrayList<MediaItem> list = getMediaItems(start, MEDIAITEM_BATCH_FETCH_COUNT);
        int index = findItemIndex(path, list);
        if (index != -1) {
            return start + index;
        }
        // If the item is not near the hint, the whole set is scanned from 0, including the window
        // already read.
        int total = getMediaItemCount();
        for (start = 0; start < total; start += MEDIAITEM_BATCH_FETCH_COUNT) {
            list = getMediaItems(start, MEDIAITEM_BATCH_FETCH_COUNT);
            index = findItemIndex(path, list);
            if (index != -1) {
                return start + index;
            }
        }
        return -1;
    }

    protected int findItemIndex(Path2 path, ArrayList<MediaItem> list) {
        for (int i = 0, n = list.size(); i < n; i++) {
            MediaItem item = list.get(i);
            // Compared with ==, so only the same Path2 object matches, not an equal one. Null
            // items are skipped.
            if (item != null && item.getPath() == path) {
                return i;
            }
        }
        return -1;
    }

    /** Calls consumer for every item, in order, in batches. */
    public void enumerateMediaItems(ItemConsumer consumer) {
        int total = getMediaItemCount();
        // total is read once, so items added during the walk are not reached.
        for (int start = 0; start < total; start += MEDIAITEM_BATCH_FETCH_COUNT) {
            ArrayList<MediaItem> items = getMediaItems(start, MEDIAITEM_BATCH_FETCH_COUNT);
            for (int i = 0; i < items.size(); i++) {
                // Indices are absolute across batches: start + i.
                consumer.consume(start + i, items.get(i));
            }
            // An empty batch ends the walk, even if total promised more items.
            if (items.isEmpty()) {
                break;
            }
        }
    }

    @Override
    public boolean isSet() {
        return true;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean hasContent() {
        // Also true for a set that has sub-sets but no items of its own.
        return getMediaItemCount() > 0 || getSubMediaSetCount() > 0;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isLocalAvailable() {
        return isAvailable();
    }

    public boolean hasFixedName() {
        return false;
    }

    public boolean isMergeAlbum() {
        return false;
    }

    /** Tells sets with the same name apart: the path. */
    public String getUniqueId() {
        return mPath.toString();
    }

    /** The fixed slot an entry of the album list stands for; 0 for a plain album. */
    public int getSystemId() {
        return 0;
    }

    public boolean isDeletable() {
        return false;
    }

    public boolean isCloudAlbum() {
        return false;
    }

    /** The folder on disk, for sets that stand for one. */
    public String getFolderPath() {
        return null;
    }

    /** The count shown while a search filter is active. */
    public int getFilteredCount() {
        return getMediaItemCount();
    }

    public boolean isCameraAlbum() {
        return false;
    }

    /** An entry that stands for a group or a fixed slot of the album list (a BucketAlbum). */
    public boolean isBucket() {
        return false;
    }

    /** A group of folders (user or system group) rather than one folder. */
    public boolean isGroupAlbum() {
        return false;
    }

    /** A bucket entry that can be neither selected nor removed. */
    public boolean isProtected() {
        return false;
    }

    /** A folder entry that can be neither selected nor removed: the camera album. */
    public boolean isReserved() {
        return isCameraAlbum();
    }

    public boolean isRenamable() {
        return false;
    }

    /** The favorites group (system group 1). */
    public boolean isFavorite() {
        return false;
    }

    /** Whether getBucketId() names a real bucket; 0 is the one virtual albums share. */
    public boolean isBucketIdValid() {
        return getBucketId() != app.group.Constants.VIRTUAL_ALBUM_ID;
    }

    /** The app a folder's pictures come from, for its badge: 1 QQ, 2 WeChat, 3 Weibo, 0 any other. */
    public int getSourceType() {
        int bucketId = getBucketId();
        if (bucketId == app.group.Constants.TENCENT_BUCKET_ID) {
            return 1;
        }
        if (bucketId == app.group.Constants.WEIXIN_BUCKET_ID) {
            return 2;
        }
        if (bucketId == app.group.Constants.WEIBO_BUCKET_ID) {
            return 3;
        }
        return 0;
    }

    public boolean isScreenshotAlbum() {
        return getBucketId() == app.group.Constants.SCREENSHOTS_BUCKET_ID;
    }

    /** The camera's panorama folder, on the phone or the card. */
    public boolean isPanorama() {
        int bucketId = getBucketId();
        return bucketId == app.group.Constants.PANORAMA_BUCKET_ID
                || bucketId == app.group.Constants.SD_PANORAMA_BUCKET_ID;
    }

    /** The system video group (system id 2). */
    public boolean isVideoAlbum() {
        return getSystemId() == 2;
    }

    /** The trash entry of the album list (system id 9). */
    public boolean isRecycleBinAlbum() {
        return getSystemId() == 9;
    }

    /** A set that stands for no real bucket: the shared virtual id. */
    public boolean isVirtual() {
        return !isBucketIdValid();
    }

    /** Whether the set may be picked as a target album: any but the protected slots. */
    public boolean isSelectable() {
        return !isProtected();
    }

    public int getVisibleCount() {
        return getMediaItemCount();
    }

    public int getPrimaryItemCount() {
        return getMediaItemCount();
    }

    public int getSecondaryItemCount() {
        return 0;
    }

    public int getCloudItemCount() {
        return 0;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getAppType() {
        return appType;
    }

    public void invalidate() {
    }

    public void addContentListener(ActivityState listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ActivityState listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** Tells every listener that target (this set or one of its sources) changed. */
    public void notifyContentChanged(MediaSet target) {
        ArrayList<ActivityState> listeners;
        synchronized (mListeners) {
            // Copied under the lock and called outside it, so a listener may add or remove
            // listeners from onContentDirty without a deadlock or a concurrent modification.
            listeners = new ArrayList<>(mListeners.keySet());
        }
        for (ActivityState listener : listeners) {
            listener.onContentDirty(target);
        }
    }

    /** Brings the set up to date and returns its data version. */
    public long reload() {
        return getLastModified();
    }

    public long getLastModified() {
        return dataVersion;
    }

    public void resume(ActivityState activityState) {
    }

    public void pause(ActivityState activityState) {
    }

    /** Syncs the set with its backing store; reports to listener unless cancelled. */
    public app.group.Future<Integer> requestSync(SyncListener listener) {
        // Reports success at once on the calling thread, so listener must not be null. No Future
        // is given back.
        listener.onSyncDone(this, SYNC_RESULT_SUCCESS);
        return null;
    }

    @Override
    public String toString() {
        // A null name prints as "null".
        return getName() + " " + mPath;
    }
}
