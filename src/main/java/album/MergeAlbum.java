/*
 * Merges several child media sets into one list ordered by the comparator, a k-way merge that also
 * takes each child's counts, name and availability. getLastModified reloads the children and, when
 * the last child is a LocalTimeContinuousAlbumSet, also refreshes its burst albums. If anything
 * changed it bumps dataVersion and rebuilds the merge state. loadItems replays the merge from the
 * nearest checkpoint in pageIndex and reads each child through a PageCache window of 64 items.
 * getMediaItems serves positions from itemCache and merges only what is not cached yet.
 */
package album;

import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import app.album.LocalTimeContinuousAlbumSet;
import config.AppConfig;
import app.localmedia.LocalCategoryAlbum;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class MergeAlbum extends MediaSet implements ActivityState {
    /**
     * Order matters: ties in the merge go to the lower index, and the last child may be treated as
     * the continue set.
     */
    private final MediaSet[] children;
    private final Comparator<MediaItem> comparator;
    private int bucketId;
    private LocalTimeContinuousAlbumSet continueSet;
    /**
     * Burst buckets found on the previous getLastModified call, kept only to detect changes.
     */
    private BucketHelper.BucketEntry[] continueBuckets;

    /**
     * One cache per child, in the same order as children. It stays null until rebuildPageState
     * runs, and until then loadItems returns nothing.
     */
    private PageCache[] pageCaches;
    /**
     * The bitwise AND of every child's supported operations, so only operations that all children
     * allow are reported.
     */
    private int mergedFlags;

    // Maps an item position (a multiple of 64) to the offsets reached in each child set.
    private TreeMap<Integer, int[]> pageIndex = new TreeMap<>();

    /**
     * Maps a merged position to its item. loadItems fills it as it merges and getMediaItems reads
     * it.
     */
    private HashMap<Integer, MediaItem> itemCache = new HashMap<>();

    private String customName;

    /**
     * Registers as a content listener on every child so their changes are passed on. When a
     * continue set exists, getLastModified is called at once so its burst albums are filled in.
     */
    public MergeAlbum(Path2 path, Comparator<MediaItem> comparator, MediaSet[] children, int bucketId) {
        super(path, -1L);
        this.comparator = comparator;
        this.children = children;
        if (this.children.length > 0 && this.children[this.children.length - 1] instanceof LocalTimeContinuousAlbumSet) {
            this.continueSet = (LocalTimeContinuousAlbumSet) this.children[this.children.length - 1];
        }
        this.bucketId = bucketId;
        for (MediaSet child : this.children) {
            child.addContentListener(this);
        }
        if (this.continueSet != null) {
            getLastModified();
        }
    }

    /**
     * Drops every cached page window, restores the single checkpoint at position 0 with all
     * offsets zero, and empties the item cache.
     */
    private void resetPages() {
        int nSources = this.children.length;
        for (int i = 0; i < nSources; ++i) {
            if (this.pageCaches[i] != null) {
                this.pageCaches[i].clear();
            }
        }
        this.pageIndex.clear();
        this.pageIndex.put(0, new int[this.children.length]);
        this.itemCache.clear();
    }

    /**
     * Only the count and the bucket ids matter: the same count with every new id found among the
     * old ones means unchanged, whatever the order or other fields. Example: old ids [5,7] and new
     * ids [7,5] give false; new ids [5,9] give true.
     */
    private boolean hasBucketChanged(BucketHelper.BucketEntry[] buckets) {
        if (buckets == null && this.continueBuckets == null) {
            return false;
        }
        if ((buckets == null && this.continueBuckets != null) || (buckets != null && this.continueBuckets == null)) {
            return true;
        }
        if (buckets.length != this.continueBuckets.length) {
            return true;
        }
        for (int i = 0; i < buckets.length; i++) {
            BucketHelper.BucketEntry currentBucket = buckets[i];
            if (!Arrays.stream(this.continueBuckets).anyMatch(other -> isSameBucket(currentBucket, other))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameBucket(BucketHelper.BucketEntry sequenceBucket, BucketHelper.BucketEntry dbBucket) {
        if (dbBucket.bucketId != sequenceBucket.bucketId) {
            return false;
        }
        return true;
    }

    /**
     * Makes a new PageCache for each child and recomputes mergedFlags. The AND starts from all
     * bits set, or from 0 when there are no children. Example: flags 0b0110 and 0b0011 give
     * 0b0010.
     */
    private void rebuildPageState() {
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        int allChildrenCount = this.children.length != 0 ? -1 : 0;
        this.pageCaches = new PageCache[this.children.length];
        for (int i = 0, len = this.children.length; i < len; ++i) {
            this.pageCaches[i] = new PageCache(this.children[i]);
            allChildrenCount &= this.children[i].getSupportedOperations();
        }
        this.mergedFlags = allChildrenCount;

        this.pageIndex.clear();
        this.pageIndex.put(0, new int[this.children.length]);
        this.itemCache.clear();
    }

    @Override
    public int getSecondaryItemCount() {
        // Adds up secondary LocalAlbum and LocalCategoryAlbum children and every CloudAlbum child;
        // other children are not counted.
        int continueAlbumCount = 0;
        if (this.children == null || this.children.length <= 0) {
            return 0;
        }
        for (MediaSet child : this.children) {
            if (child instanceof LocalAlbum) {
                LocalAlbum album = (LocalAlbum) child;
                if (album.isSecondary()) {
                    continueAlbumCount += album.getTotalMediaItemCount();
                }
            } else if (child instanceof LocalCategoryAlbum) {
                if (((LocalCategoryAlbum) child).isSecondary()) {
                    continueAlbumCount += child.getTotalMediaItemCount();
                }
            } else if (child instanceof CloudAlbum) {
                continueAlbumCount += child.getTotalMediaItemCount();
            }
        }
        return continueAlbumCount;
    }


    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        ArrayList<MediaItem> result = new ArrayList<>();
        // In landscape, when the requested range ends inside the cache, count grows to reach the
        // end of the cache.
        if (GalleryAppImpl.getInstance().isLandscapeFlag() && start + count < this.itemCache.size()) {
            count = this.itemCache.size() - start;
        }
        int i = start;
        // Takes cached items until the first gap. In landscape with a non-empty current query,
        // items whose key appears in the query are skipped.
        for (; i < start + count && this.itemCache.get(i) != null; ++i) {
            if (!GalleryAppImpl.getInstance().isLandscapeFlag() || TextUtils.isEmpty(GalleryAppImpl
                    .getInstance().getCurrentQuery()) || !GalleryAppImpl.getInstance().getCurrentQuery().contains(this.itemCache.get(i).getItemKey())) {
                result.add(this.itemCache.get(i));
            }
        }
        // The merge goes on from the first uncached position for the rest of the requested range.
        result.addAll(loadItems(i, start + count - i, cancelSignal));
        return result;
    }

    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    @Override
    public String getName() {
        if (!TextUtils.isEmpty(customName)) {
            return customName;
        }
        if (this.children.length == 0) {
            return "";
        }
        return this.children[0].getName();
    }

    @Override
    public int getMediaItemCount() {
        int count = 0;
        for (MediaSet child : this.children) {
            // CloudAlbum children are not counted in landscape.
            if (!GalleryAppImpl.getInstance().isLandscapeFlag() || !(child instanceof CloudAlbum)) {
                count += child.getMediaItemCount();
            }
        }
        return count;
    }

    @Override
    public int getPrimaryItemCount() {
        // Returns the total of the first LocalAlbum that is not secondary, or 0 when there is
        // none.
        if (this.children != null && this.children.length > 0) {
            for (MediaSet child : this.children) {
                if (child instanceof LocalAlbum) {
                    LocalAlbum album = (LocalAlbum) child;
                    if (!album.isSecondary()) {
                        return child.getTotalMediaItemCount();
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public boolean hasFixedName() {
        // A custom name counts as fixed; otherwise every child must have a fixed name, and an
        // empty merge does not.
        if(customName != null) {
            return true;
        }
        if (this.children.length == 0) {
            return false;
        }
        for (MediaSet child : this.children) {
            if (!child.hasFixedName()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        if (this.children.length == 0) {
            return false;
        }

        for (MediaSet children : this.children) {
            if (!children.isAvailable()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isMergeAlbum() {
        return true;
    }

    @Override
    public void onContentDirty(MediaSet targetSet) {
        notifyContentChanged(targetSet);
    }

    @Override
    public void invalidate() {
        for (MediaSet c : this.children) {
            c.invalidate();
        }
    }

    @Override
    public boolean isLocalAvailable() {
        // Only LocalAlbum children can make this false; a non-local child that is unavailable is
        // ignored.
        if (this.children.length == 0) {
            return false;
        }
        for (MediaSet c : this.children) {
            if (!c.isLocalAvailable() && (c instanceof LocalAlbum)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Uri getContentUri() {
        // Example: bucket id 123 gives the base URI with the query "?bucketId=123" added.
        String bucketStr = String.valueOf(this.bucketId);
        Uri uri = AppConfig.USE_FILES_URI ? MediaStore.Files.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return uri.buildUpon().appendQueryParameter("bucketId", bucketStr).build();
    }

    @Override
    public long getLastModified() {
        boolean change = false;
        // Every child is reloaded, with no early exit, so each child refreshes even after one
        // change is found.
        for (MediaSet m : this.children) {
            if (m.reload() > this.dataVersion) {
                change = true;
            }
        }
        if (this.continueSet != null) {
            // The burst buckets are looked up again on each call, filtered by this album's bucket
            // id.
            BucketHelper.BucketEntry[] burstBuckets = BucketHelper.getBurstBuckets(new String[]{this.bucketId + ""}, null, GalleryAppImpl.getInstance().getContentResolver(), 2);
            boolean isContinueChanged = hasBucketChanged(burstBuckets);
            if (isContinueChanged) {
                Log.e("LocalMergeAlbum", getName() + " isContinueChanged " + isContinueChanged + " " + (burstBuckets != null ? Integer.valueOf(burstBuckets.length) : "null"));
            }
            // On a change with buckets present, each bucket becomes a BurstAlbum under the
            // continue set's path, named key_id. For example, key "k" and id 42 give the child
            // "k_42", and its data version comes from the bucket's date.
            if (burstBuckets != null && burstBuckets.length > 0 && isContinueChanged) {
                MediaSet[] sets = new MediaSet[burstBuckets.length];
                int i = 0;
                for (BucketHelper.BucketEntry bucket : burstBuckets) {
                    Path2 path = this.continueSet.getPath().getChild(bucket.bucketKey + "_" + bucket.bucketId);
                    BurstAlbum album = new BurstAlbum(path, GalleryAppImpl.getInstance(), this.bucketId, -1, true, "", bucket.bucketKey);

                    album.setDataVersion(bucket.date);
                    album.setPath(bucket.path);

                    sets[i++] = album;
                }

                this.continueSet.setItemsAndSubSets(burstBuckets, sets);
            } else if ((burstBuckets == null || burstBuckets.length == 0) && isContinueChanged) {
                this.continueSet.setItemsAndSubSets(null, null);
                Log.e("LocalMergeAlbum", getName() + " clear mContinueAlbumSet");
            }
            this.continueBuckets = burstBuckets;
            if (isContinueChanged) {
                change = true;
            }
        }
        if (change) {
            this.dataVersion = MediaObject.nextVersionNumber();
            // A new version means old merge positions may be wrong, so the caches and checkpoints
            // are rebuilt.
            rebuildPageState();
            resetPages();
        }
        return this.dataVersion;
    }

    @Override
    public int getSupportedOperations() {
        return this.mergedFlags;
    }

    public int getContinueCount() {
        return this.continueSet != null ? this.continueSet.getTotalMediaItemCount() : 0;
    }

    /**
     * headMap(start + 1) gives the checkpoints at or below start, and lastKey picks the nearest
     * one. Example: start 130 resumes at checkpoint 128, merges positions 128 and 129 into the
     * cache only, then collects from 130. The offsets are cloned so the stored checkpoint keeps
     * its values.
     */
    public ArrayList<MediaItem> loadItems(int start, int count, CancelSignal cancelSignal) {
        if (count <= 0 || this.pageCaches == null) {
            return new ArrayList<>();
        }

        SortedMap<Integer, int[]> head = this.pageIndex.headMap(start + 1);
        int position = head.lastKey();
        int[] legacyOffsets = head.get(position).clone();
        int length = this.children.length;
        MediaItem[] heads = new MediaItem[length];
        // Loads each child's current head. A cancel here returns an empty list.
        for (int i = 0; i < length; i++) {
            if (this.pageCaches[i] != null) {
                if (cancelSignal == null || !cancelSignal.isCancelled()) {
                    heads[i] = this.pageCaches[i].loadPage(legacyOffsets[i], cancelSignal);
                } else {
                    return new ArrayList<>();
                }
            }
        }
        ArrayList<MediaItem> result = new ArrayList<>();
        while (position < start + count) {
            int j = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                // Picks the smallest head. The strict < keeps the earlier child on ties. A null
                // head means that child is used up.
                if (heads[i2] != null && (j == -1 || this.comparator.compare(heads[i2], heads[j]) < 0)) {
                    j = i2;
                }
                i2++;
            }
            // When every head is null, all children are used up and the result may be shorter than
            // count.
            if (j == -1) {
                break;
            } else if (cancelSignal == null || !cancelSignal.isCancelled()) {
                int[] offsets = legacyOffsets;
                int offset = offsets[j];
                offsets[j] = offset + 1;
                if (position >= start) {
                    result.add(heads[j]);
                }
                // Positions before start are cached too, so a later getMediaItems call can read
                // them without merging again.
                this.itemCache.put(position, heads[j]);
                if (this.pageCaches[j] != null) {
                    heads[j] = this.pageCaches[j].loadPage(legacyOffsets[j], cancelSignal);
                }
                position++;
                // A checkpoint is stored every 64 positions, so later calls replay at most 63
                // items before reaching start.
                if (position % 64 == 0) {
                    this.pageIndex.put(position, legacyOffsets.clone());
                }
            } else {
                // A cancel returns an empty list, but items already put into itemCache stay there.
                return new ArrayList<>();
            }
        }
        return result;
    }

    public boolean hasContinueSet() {
        return this.continueSet != null;
    }

    @Override
    public int getBucketId() {
        return this.bucketId;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    public int getCloudItemCount() {
        // 横屏状态不加云相册
        if (GalleryAppImpl.getInstance().isLandscapeFlag()) {
            return 0;
        }
        int count = 0;
        for (MediaSet child : this.children) {
            if (child instanceof CloudAlbum) {
                count += child.getMediaItemCount();
            }
        }
        return count;
    }

    /**
     * Holds one window of up to 64 items from a single child through a SoftReference, so the
     * garbage collector may reclaim it under memory pressure and it is then fetched again.
     */
    private static class PageCache {
        private MediaSet child;
        private SoftReference<ArrayList<MediaItem>> pageRef;
        private int pageStart;

        public PageCache(MediaSet source) {
            this.child = source;
        }

        public MediaItem loadPage(int legacyOffset, CancelSignal cancelSignal) {
            boolean isNeedLoad = true;
            SoftReference<ArrayList<MediaItem>> softReference = this.pageRef;
            ArrayList arrayList = null;
            // The window is reused only when the offset lies within its 64-slot range and the list
            // has not been reclaimed.
            if (softReference != null && legacyOffset >= this.pageStart && legacyOffset < this.pageStart + 64) {
                arrayList = softReference.get();
                if (arrayList != null) {
                    isNeedLoad = false;
                }
            }
            // In landscape a CloudAlbum child always gives null, so it adds nothing to the merge.
            if (GalleryAppImpl.getInstance().isLandscapeFlag() && (this.child instanceof CloudAlbum)) {
                return null;
            }
            if (isNeedLoad) {
                // A new window is fetched starting at the requested offset, not at a multiple of
                // 64.
                arrayList = this.child.getMediaItems(legacyOffset, 64, cancelSignal);
                this.pageRef = new SoftReference<>(arrayList);
                this.pageStart = legacyOffset;
            }
            // An offset past the fetched list means the child has no more items. Example:
            // pageStart 64 with 20 items fetched and offset 90, which is at least 84, gives null.
            if (legacyOffset < this.pageStart || legacyOffset >= this.pageStart + arrayList.size()) {
                return null;
            }
            return (MediaItem) arrayList.get(legacyOffset - this.pageStart);
        }

        public void clear() {
            this.pageRef = null;
        }
    }
}
