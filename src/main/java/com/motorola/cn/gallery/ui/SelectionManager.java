/*
 * Tracks which media items or sets the user has picked in a grid, and tells listeners when
 * selection mode starts, ends or changes. The selection is a set of paths whose meaning flips with
 * mAllSelected. Normally it holds the picked entries; after selectAll it holds the ones left out,
 * so counts and isSelected combine it with the data set's total. Alongside the paths, updateIdSets
 * keeps per-kind sets of ids and keys, which callers read as counts. collectSelectedItems turns
 * either form back into a list of paths, optionally expanding sets into their items. setDataSet
 * should be called before counting or collecting, since several of those methods dereference
 * mDataSet without a null check.
 */
package com.motorola.cn.gallery.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import album.MediaItem;
import album.BucketAlbum;
import album.DataManager;
import album.ImageItem;
import album.LocalAlbumSet;
import album.LocalAlbumSetMore;
import album.LocalVideo;
import album.MediaObject;
import album.MediaSet;
import album.MergeAlbum;
import album.Path2;
import album.VideoItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import app.group.ActivityStateUtils;
import app.group.Constants;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.WidgetUpdater;

import app.albumcache.CloudHelper;

import app.album.LocalTimeMergeAlbum;

public class SelectionManager {
    private static final String TAG = "SelectionManager";
    /**
     * When true, mSelectedItems lists the entries excluded from a select-all rather than the
     * chosen ones.
     */
    private boolean mAllSelected;
    private ActionModeListener mActionModeListener;
    private boolean mClearOnEmpty = false;
    private int mFocusIndex = -1;
    /**
     * When true the grid's entries are sub-sets of the data set, so counting and collecting go
     * through getSubMediaSetCount and getSubMediaSet.
     */
    private boolean mFlattenSets;
    private boolean mInSelectionMode;
    private MediaSet mDataSet;
    private SelectionListener mListener;
    private Set<Path2> mSelectedItems;
    private DataManager mItemResolver;
    private boolean mSkipNotify;
    /**
     * Total from getTotalCount; -1 means it must be recomputed.
     */
    private int mCachedTotal;
    /**
     * Per-kind sets kept in step with mSelectedItems by updateIdSets. They are cleared together
     * with it by leaveSelectionMode, reenterSelectionMode and selectAll.
     */
    private Set<Integer> mSelectedLocalIds;
    private Set<Integer> mSelectedCloudIds;
    private Set<Integer> mSelectedImageQIds;
    private Set<Integer> mPendingQueId;
    private Set<String> mSelectedKeys;
    private Set<Integer> mSelectedGroupIds;
    /**
     * Grid positions marked by selectRange or setRangeSelected.
     */
    private Set<Integer> mRangeSelectIndexes;
    private Set<Integer> mSelectedSetIds;
    /**
     * Created only when the feature flag is on and the connection is both up and active at
     * construction; otherwise it stays null.
     */
    private ArrayList<Uri> mReadyForDrapFilesUri;
    private boolean mSendMode;
    private boolean mSelectionActive = true;
    private static boolean isCloudItem(Path2 item) {
        return "cloud".equals(item.getPrefix());
    }
    
    private static boolean isLocalItem(Path2 item) {
        return "local".equals(item.getPrefix());
    }
    
    /**
     * Adds the id if absent and removes it if present, so two calls with the same id cancel out.
     */
    private void toggleId(Set<Integer> ids, int id) {
        if (ids.contains(id)) {
            ids.remove(id);
        } else {
            ids.add(id);
        }
    }

    public enum SelectionSource {
        LOCAL_ONLY,
        CLOUD_ONLY,
        LOCAL_CLOUD
    }
    
    
    private int mCurrentAlbumId = -1;

    public SelectionManager(AbstractGalleryActivity activity, boolean flattenSets) {
        mItemResolver = activity.getDataManager();
        // Insertion order is kept, so explicit picks are collected in the order they were made.
        mSelectedItems = new LinkedHashSet<Path2>();
        mFlattenSets = flattenSets;
        mCachedTotal = -1;
        mSelectedLocalIds = new HashSet<>();
        mSelectedCloudIds = new HashSet<>();
        mSelectedImageQIds = new HashSet<>();
        mPendingQueId = new HashSet<Integer>();
        mSelectedKeys  = new HashSet<String>();
        mSelectedGroupIds = new HashSet<Integer>();
        mRangeSelectIndexes = new HashSet<Integer>();
        mSelectedSetIds = new HashSet<Integer>();
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR)) {
            // both states are queried before they are combined
            boolean connected = GalleryAppImpl.getInstance().connectReadyFor();
            boolean active = GalleryAppImpl.getInstance().getReadyForClient().isActive();
            if (connected && active)
            {
                mReadyForDrapFilesUri = new ArrayList<Uri>();
            }
        }
    }
    
    /**
     * Counts the data set's entries. For an album set it then subtracts one each when there is a
     * system album, when there are at least 6 other albums and the more-others flag is set, when
     * the extra entry is visible, and when the updating flag is above 0. It also subtracts the
     * camera album count. For example, 20 sub-sets with a system album, the extra entry visible
     * and a camera count of 1 gives 20 − 1 − 1 − 1 = 17. The time taken and the result are
     * recorded through GalleryUtils.
     */
    public int getTotalCount() {
        if (mDataSet == null) {
            return -1;
        }
        // The value stays cached until setDataSet, invalidateTotal, selectAll or
        // leaveSelectionMode sets it back to -1. A result that is still negative after the
        // subtractions is recomputed on the next call.
        if (mCachedTotal < 0) {
            long startTime = System.currentTimeMillis();
            mCachedTotal = mFlattenSets ? mDataSet.getSubMediaSetCount() : mDataSet.getMediaItemCount();
            if (mCachedTotal > 0 && mDataSet instanceof LocalAlbumSet) {
                LocalAlbumSet as = (LocalAlbumSet)mDataSet;
                int systemCount = as.getSystemAlbumCount();
                int customCount = as.getOtherAlbumCount();
                int isUpdateAlbum = as.getUpdatingFlag();
                if (systemCount > 0) {
                    mCachedTotal--;
                }
                if (customCount >= 6 && as.hasMoreOthersFlag()) {
                    mCachedTotal--;
                }
                if (GalleryUtils.isExtraEntryVisible()) {
                    mCachedTotal--;
                }
                if (isUpdateAlbum > 0) {
                    mCachedTotal--;
                }
                int recycleBinCount = as.getCameraAlbumCount();
                mCachedTotal -= recycleBinCount;
            }
             
            long count = System.currentTimeMillis() - startTime;
            GalleryUtils.setLocalTimePageTime(count);
            GalleryUtils.setLocalTimePageCount(mCachedTotal);
        }
        return mCachedTotal;
    }

    /**
     * Same computation and the same cache as getTotalCount, but records neither the time nor the
     * count.
     */
    public int getTotalCountUntimed() {
        if (mDataSet == null) {
            return -1;
        }
        if (mCachedTotal < 0) {
               System.currentTimeMillis();
            mCachedTotal = mFlattenSets ? mDataSet.getSubMediaSetCount() : mDataSet.getMediaItemCount();
            if (mCachedTotal > 0 && mDataSet instanceof LocalAlbumSet) {
                LocalAlbumSet as = (LocalAlbumSet)mDataSet;
                int systemCount = as.getSystemAlbumCount();
                int customCount = as.getOtherAlbumCount();
                int isUpdateAlbum = as.getUpdatingFlag();
                if (systemCount > 0) {
                    mCachedTotal--;
                }
                if (customCount >= 6 && as.hasMoreOthersFlag()) {
                    mCachedTotal--;
                }
                if (GalleryUtils.isExtraEntryVisible()) {
                    mCachedTotal--;
                }
                if (isUpdateAlbum > 0) {
                    mCachedTotal--;
                }
                int recycleBinCount = as.getCameraAlbumCount();
                mCachedTotal -= recycleBinCount;
            }
        }
        return mCachedTotal;
    }

    public int getFocusIndex() {
        return mFocusIndex;
    }
    
    public int getSourceSize() {
        return mDataSet.getCloudItemCount();
    }
    
    public int getHiddenCount() {
        if(mDataSet instanceof LocalAlbumSet) {
            return GalleryAppImpl.getInstance().getThumbnailLoader().getHiddenAlbums().size();
        }
        return 0;
    }
    
    public boolean isAllSelected() {
        return mAllSelected;
    }
    
    public boolean isSelectionMode() {
        return mInSelectionMode;
    }

    public boolean isMergedSet(){
        return mDataSet instanceof LocalAlbumSet || mDataSet instanceof LocalAlbumSetMore;
    }

    public boolean isExpandable() {
        return mDataSet instanceof LocalAlbumSet ? ((LocalAlbumSet)mDataSet).hasExtraAlbums() : false;
    }

    public boolean isRemoteSet() {
        return mDataSet != null ? mDataSet instanceof LocalTimeMergeAlbum : false;
    }

    /**
     * XOR of the two flags. Without select-all a path is selected when it is in the set; with
     * select-all, when it is not. For example, under select-all with P excluded, true ^ true =
     * false.
     */
    public boolean isSelected(Path2 item) {
        return mAllSelected ^ mSelectedItems.contains(item);
    }

    public boolean isRangeSelected(int position) {
        return mRangeSelectIndexes.contains(position);
    }

    public boolean isUnlockedItem() {
        if (mDataSet != null && mDataSet instanceof BucketAlbum) {
            return !((BucketAlbum)mDataSet).isLocked();
        } else {
            return false;
        }
    }

    public boolean isEveryItemSelected() {
        return getSelectedItemCount() == getTotalCount();
    }


    public boolean isLockedItem() {
        if (mDataSet != null && mDataSet instanceof BucketAlbum) {
            return ((BucketAlbum)mDataSet).isLocked();
        } else {
            return false;
        }
    }

    public boolean isSingleItemSet() {
        return (mDataSet != null && mDataSet instanceof BucketAlbum) ? true : false;
    }

    public boolean isSpecialSet() {
        return mDataSet != null && mDataSet.getBucketId() == Constants.VIRTUAL_ALBUM_ID;
    }

    /**
     * Does nothing outside selection mode, so each entry is matched by one leave report. It clears
     * every selection set and the cached total, then reports mode 2 and tells the action-mode
     * listener false.
     */
    public void leaveSelectionMode() {
        if (!mInSelectionMode) {
            return;
        }
        
        mInSelectionMode = false;
        mAllSelected = false;
        mSelectedItems.clear();
        mSelectedLocalIds.clear();
        mSelectedCloudIds.clear();
        mSelectedImageQIds.clear();
        mPendingQueId.clear();
        if (mRangeSelectIndexes != null)
            mRangeSelectIndexes.clear();
        mSelectedKeys.clear();
        mSelectedGroupIds.clear();
        mSelectedSetIds.clear();
        mCachedTotal = -1;
        if (mRangeSelectIndexes != null)
            mRangeSelectIndexes.clear();
        if (mListener != null) {
            Logger.d(TAG, ("onSelectionModeChange(LEAVE_SELECTION_MODE) " + mListener));
            mListener.onModeChanged(2);
        }
        if (mActionModeListener != null) {
            mActionModeListener.onSelectionModeChanged(false);
        }
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR)) {
            if (mReadyForDrapFilesUri != null) {
                mReadyForDrapFilesUri.clear();
                   Logger.d(TAG, " |leaveSelectionMode |mReadyForDrapFilesUri = " + mReadyForDrapFilesUri.size() + 
                   " |");
            }
        }
    }

    /**
     * Unlike enterSelectionMode, this runs even when already in selection mode and skips the
     * permission check. It clears the selection and reports mode 4.
     */
    public void reenterSelectionMode() {
        mInSelectionMode = true;
        mAllSelected = false;
        mSelectedItems.clear();
        mSelectedLocalIds.clear();
        mSelectedCloudIds.clear();
        mSelectedImageQIds.clear();
        mPendingQueId.clear();
        if (mRangeSelectIndexes != null)
            mRangeSelectIndexes.clear();
        mSelectedKeys.clear();
        mSelectedGroupIds.clear();
        mSelectedSetIds.clear();
        if (mListener != null) {
                    Logger.d(TAG, ("onSelectionModeChange(RE_ENTER_SELECTION_MODE) " + mListener));
                    mListener.onModeChanged(4);
        }
        if (mActionModeListener != null) {
            mActionModeListener.onSelectionModeChanged(true);
        }
    }

    public void invalidateTotal() {
        mCachedTotal = -1;
    }


    /**
     * Clearing the picks leaves an empty exclusion list, which means every entry is selected.
     * enterSelectionMode runs first, so a fresh entry reports mode 1 before mode 3.
     */
    public void selectAll() {
        mAllSelected = true;
        mSelectedItems.clear();
        mSelectedLocalIds.clear();
        mSelectedCloudIds.clear();
        mSelectedImageQIds.clear();
        mPendingQueId.clear();
        mSelectedKeys.clear();
        mSelectedGroupIds.clear();
        mSelectedSetIds.clear();
        mCachedTotal = -1;

        enterSelectionMode();
        if (mListener != null) {
            Logger.d(TAG, ("onSelectionModeChange(SELECT_ALL_MODE) " + mListener));
            mListener.onModeChanged(3);
        }
    }
    
    public void setActionModeListener(ActionModeListener listener) {
        mActionModeListener = listener;
    }
    
    public void setClearOnEmpty(boolean clear) {
        mClearOnEmpty = clear;
    }
    
    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }
    
    public void setDataSet(MediaSet set) {
        mDataSet = set;
        mCachedTotal = -1;
    }
    
    public void setFocusIndex(int index) {
        mFocusIndex = index;
    }

    /**
     * leaveSelectionMode returns early when not in selection mode, so these lines still clear a
     * select-all flag and picks in that case.
     */
    public void reset() {
      leaveSelectionMode();
      mAllSelected = false;
      mSelectedItems.clear();
    }
    
    /**
     * The per-kind sets are toggled before the path itself. Under select-all, adding a path here
     * excludes it, and isSelected reports the resulting state either way.
     */
    public void toggleSelection(Path2 item) {
        SelectionListener l;
        updateIdSets(item, false, false);
        if (mSelectedItems.contains(item)) {
            mSelectedItems.remove(item);
        } else {
            enterSelectionMode();
            mSelectedItems.add(item);
        }

        int selectionCount = getSelectedItemCount();
        Logger.d(TAG,  "---SelectionManager---" + "selectCount:" + selectionCount
                + " totalCount:" + getTotalCount());
        l = mListener;
        if (l != null) {
            l.onItemToggled(item, isSelected(item));
        }
        // With clear-on-empty set, removing the last pick also ends selection mode.
        if (selectionCount == 0 && mClearOnEmpty) {
            leaveSelectionMode();
        }
    }
    
    /**
     * Without all-files access, entry is refused and a permission dialog is shown, unless the
     * widget updater is enabled and the activity is ready. A second call while already in the mode
     * does nothing, so mode 1 is reported once.
     */
    public void enterSelectionMode() {
        if (!CloudHelper.getInstance().hasAllFilesAccess()) {
            if(!WidgetUpdater.isEnabled() || !ActivityStateUtils.isReady(GalleryAppImpl.getInstance())) {
                CloudHelper.getInstance().showStoragePermissionDialog();
                return;
            }
        }
        if (mInSelectionMode) {
            return;
        }
        mInSelectionMode = true;
                if (mListener != null) {
                    Logger.d(TAG, ("onSelectionModeChange(ENTER_SELECTION_MODE) " + mListener));
                    mListener.onModeChanged(1);
                }
        if (mActionModeListener != null) {
            mActionModeListener.onSelectionModeChanged(true);
        }
    }
    
    public void setSkipNotify(boolean skip) {
        mSkipNotify = skip;
    }

    /**
     * With deselect, the paths are removed and true is returned. Otherwise, if every path is
     * already picked they are all removed and false is returned; if not, they are all added and
     * true is returned. Listeners then get onItemToggled with a null path.
     */
    public boolean setItemsSelected(Set<Path2> itemSet, boolean deselect) {
        SelectionListener listener;
        boolean change = false;
        if (deselect) {
            mSelectedItems.removeAll(itemSet);
            for (Path2 p : itemSet) {
                // updateIdSets obeys the removing and adding flags only for media items; bucket
                // albums and other sets are toggled whatever the flags say.
                updateIdSets(p, true, false);
            }
            change = true;
        } else if (mSelectedItems.containsAll(itemSet)) {
            mSelectedItems.removeAll(itemSet);
            for (Path2 p : itemSet) {
                updateIdSets(p, true, false);
            }
        } else {
            enterSelectionMode();
            mSelectedItems.addAll(itemSet);
            for (Path2 p : itemSet) {
                updateIdSets(p, false, true);
            }
            change = true;
        }

        int selectionCount = getSelectedItemCount();
        // For example, 9 of 10 picked plus one more gives 10 == 10, so the picks are replaced by
        // select-all with an empty exclusion list.
        if (selectionCount == getTotalCount()) {
            selectAll();
        }
        listener = mListener;
        if (listener != null) {
            listener.onItemToggled(null, true);
        }
        if (selectionCount == 0 && mClearOnEmpty) {
            leaveSelectionMode();
        }
        return change;
    }
    
    /**
     * Marks positions 0 to count − 1, but only under select-all; otherwise the marks are just
     * cleared.
     */
    public void selectRange(int count) {
        mRangeSelectIndexes.clear();
        if (!mAllSelected || (mRangeSelectIndexes == null)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            mRangeSelectIndexes.add(i);
        }
    }

    public ActionModeListener getActionModeListener() {
        return mActionModeListener;
    }

    /**
     * Mirrors a path change into the per-kind sets, chosen by the resolved object's type. Cloud
     * images go in by key and other images by id. VideoItem and LocalVideo ids each go into their
     * own set. Bucket albums go in by bucket id, and other sets by bucket id as group ids.
     * Removing takes priority over adding; with both false the entry is toggled. A path whose
     * object does not resolve changes nothing.
     */
    public void updateIdSets(Path2 item, boolean removing, boolean adding) {
        MediaObject mediaItem = item.getObject();
        if (mediaItem == null) {
            return;
        }
        if (mediaItem instanceof MediaItem) {
            if (mediaItem instanceof ImageItem) {
                if (((ImageItem) mediaItem).fromCloud()) {
                    String key = GalleryUtils.getItemKey((MediaItem) mediaItem);
                    if (removing) {
                        mSelectedKeys.remove(key);
                    } else if (adding) {
                        mSelectedKeys.add(key);
                    } else {
                        boolean should = mSelectedKeys.contains(key);
                        if (should) {
                            mSelectedKeys.remove(key);
                        } else {
                            mSelectedKeys.add(key);
                        }
                    }
                } else {
                    int id = ((ImageItem) mediaItem).id;
                    if (removing) {
                        mSelectedLocalIds.remove(id);
                    } else if (adding) {
                        mSelectedLocalIds.add(id);
                    } else {
                        boolean should = mSelectedLocalIds.contains(id);
                        if (should) {
                            mSelectedLocalIds.remove(id);
                        } else {
                            mSelectedLocalIds.add(id);
                        }
                    }
                }
            } else if (mediaItem instanceof VideoItem) {
                int id = ((VideoItem) mediaItem).getId();
                if (removing) {
                    mSelectedImageQIds.remove(id);
                } else if (adding) {
                    mSelectedImageQIds.add(id);
                } else {
                    boolean should = mSelectedImageQIds.contains(id);
                    if (should) {
                        mSelectedImageQIds.remove(id);
                    } else {
                        mSelectedImageQIds.add(id);
                    }
                }
            } else if (mediaItem instanceof LocalVideo) {
                
                int id = ((LocalVideo) mediaItem).id;
                if (removing) {
                    mSelectedCloudIds.remove(id);
                } else if (adding) {
                    mSelectedCloudIds.add(id);
                } else {
                    boolean should = mSelectedCloudIds.contains(id);
                    if (should) {
                        mSelectedCloudIds.remove(id);
                    } else {
                        mSelectedCloudIds.add(id);
                    }
                }
            }
        } else if (mediaItem instanceof BucketAlbum) {
            int id = ((BucketAlbum) mediaItem).getBucketId();
            if (mSelectedSetIds.contains(id)) {
                mSelectedSetIds.remove(id);
            } else {
                mSelectedSetIds.add(id);
            }
        } else if (mediaItem.isSet()) {
            int groupId = ((MediaSet) mediaItem).getBucketId();
            if (mSelectedGroupIds.contains(groupId)) {
                mSelectedGroupIds.remove(groupId);
            } else {
                mSelectedGroupIds.add(groupId);
            }
        }
    }

    public int getSetCount() {
        return mDataSet.getSubMediaSetCount();
    }

    /**
     * Selecting toggles the position, so selecting the same position twice unmarks it; deselecting
     * always removes it.
     */
    public void setRangeSelected(int position, boolean isSelected) {
        if (isSelected) {
            toggleId(mRangeSelectIndexes, position);
        } else {
            mRangeSelectIndexes.remove(position);
        }
    }

    public int getSetCountSlides() {
        if (mDataSet instanceof LocalTimeMergeAlbum) {
            return ((LocalTimeMergeAlbum)mDataSet).getSecondaryItemCount();
        }
        if (mDataSet instanceof MergeAlbum) {
            return ((MergeAlbum)mDataSet).getSecondaryItemCount();
        }
        return 0;
    }

    public int getMergedCount(boolean directChildOnly) {
        if (mDataSet instanceof LocalAlbumSet) {
            return ((LocalAlbumSet)mDataSet).countAlbums(directChildOnly);
        }
        return 0;
    }

    public int getSetType(){
        if (mDataSet != null && mDataSet instanceof BucketAlbum) {
            return mDataSet.getBucketId();
        } else {
            return -1;
        }
    }

    public int getAlbumCount() {
        return mDataSet.getPrimaryItemCount();
    }

    /**
     * The timeline's counts shown in its cloud tip: items kept on the device, items in the cloud,
     * and videos. 0 while the data set is not a timeline.
     */
    public int getLocalImageCount() {
        return mDataSet instanceof LocalTimeMergeAlbum ? ((LocalTimeMergeAlbum) mDataSet).getLocalItemCount() : 0;
    }

    public int getCloudImageCount() {
        return mDataSet instanceof LocalTimeMergeAlbum ? ((LocalTimeMergeAlbum) mDataSet).getCloudItemCount() : 0;
    }

    public int getVideoCount() {
        return mDataSet instanceof LocalTimeMergeAlbum ? ((LocalTimeMergeAlbum) mDataSet).getPrimaryItemCount() : 0;
    }

    /**
     * The album whose cloud tips the timeline last showed, or -1 before any.
     */
    public int getCurrentAlbumId() {
        return mCurrentAlbumId;
    }

    public void setCurrentAlbumId(int albumId) {
        mCurrentAlbumId = albumId;
    }

    public Set<Integer> getRangeIndices() {
        return this.mRangeSelectIndexes;
    }

    public int getSelectedImageCount() {
        return mSelectedImageQIds.size();
    }

    public int getSelectedKeyCount() {
        return mSelectedKeys.size();
    }

    public int getReservedCount() {
        return 0;
    }

    public int getSelectedIdCount() {
        return mSelectedLocalIds.size() + mSelectedImageQIds.size();
    }

    public int getSelectedCloudIdCount() {
        return mSelectedCloudIds.size();
    }

    /**
     * The limit is Integer.MAX_VALUE, so in practice null comes back only when the thread is
     * interrupted before a page is fetched.
     */
    public ArrayList<Path2> getSelectedItems(boolean resolveSets) {
        return collectSelectedItems(resolveSets, Integer.MAX_VALUE);
    }

    /**
     * Works depth first: the items of every sub-set, then this set's own items, fetched 50 at a
     * time. It returns false as soon as a page would push the list past the limit, leaving the
     * items already added in the list.
     */
    private static boolean collectItems(ArrayList<Path2> items, MediaSet set, int limit) {
        int setCount = set.getSubMediaSetCount();
        for (int i = 0; i < setCount; i++) {
            if (!collectItems(items, set.getSubMediaSet(i), limit)) {
                return false;
            }
        }
        int mediaCount = set.getMediaItemCount();
        int pageSize = 50;
        int lastIndex = 0;
        while (lastIndex < mediaCount) {
            // endIndex is computed from the full page size before the last page is shortened, so
            // it can pass mediaCount and end the loop. With 120 items the pages are 0–50, 50–100
            // and 100–120 (size 20), after which lastIndex is 150.
            int endIndex = lastIndex + pageSize;
            if (endIndex >= mediaCount) {
                pageSize = mediaCount - lastIndex;
            }
            ArrayList<MediaItem> media = set.getMediaItems(lastIndex, pageSize);
            if (media != null && media.size() > (limit - items.size())) {
                return false;
            }
            if (media != null) {
                for (MediaItem mp : media) {
                    items.add(mp.getPath());
                }
            }
            lastIndex = endIndex;
        }
        return true;
    }


    /**
     * Returns null when more than maxCount paths would result, or when the thread is interrupted
     * before a page fetch. Interruption after a fetch returns an empty list instead. There are
     * three paths: flattened sets, select-all of items, and explicit picks.
     */
    public ArrayList<Path2> collectSelectedItems(boolean resolveSets, int maxCount) {
        ArrayList<Path2> items = new ArrayList<Path2>();
        DataManager resolver;
        if (mFlattenSets) {
            // Walks the sub-sets and skips hidden folders of an album set, virtual sets, sets with
            // system id 9, 5, 8 or 7, excluded paths and paths whose string form is empty. Each
            // remaining set is either expanded into items or added as a path.
            if (mAllSelected) {
                final int totalCount = getTotalCount();
                boolean fromAlbumSet = mDataSet instanceof LocalAlbumSet;
                HashSet<String> hiddenAlbums = GalleryAppImpl.getInstance().getThumbnailLoader().getHiddenAlbums();
                for (int i = 0; i < mDataSet.getSubMediaSetCount(); ++i) {
                    MediaSet set = mDataSet.getSubMediaSet(i);
                    if (set != null) {
                        if (fromAlbumSet && hiddenAlbums.contains(set.getFolderPath())) {
                            continue;
                        }
                        if (set.isVirtual()) {
                            continue;
                        }
                        if (set.getSystemId() == 9 ||
                                set.getSystemId() == 5 ||
                                set.getSystemId() == 8 ||
                                set.getSystemId() == 7) {
                            continue;
                        }

                        Path2 p = set.getPath();
                        if (mSelectedItems.contains(p)) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(p.toString())) {
                            if (resolveSets) {
                                if (!collectItems(items, set, maxCount)) {
                                    return null;
                                }
                            } else {
                                items.add(p);
                                // Stops early once as many set paths as the total count have been
                                // gathered.
                                if (items.size() == totalCount) {
                                    return items;
                                }
                                if (items.size() > maxCount) {
                                    return null;
                                }
                            }
                        }
                    }
                }
            } else {
                // Each picked path is resolved to a set through the data manager and expanded, or
                // added as it is.
                resolver = mItemResolver;
                for (Path2 p : mSelectedItems) {
                    if (resolveSets) {
                        if (!collectItems(items, resolver.getMediaSet(p), maxCount))
                            return null;
                    } else {
                        items.add(p);
                        if (items.size() > maxCount) {
                            return null;
                        }
                    }
                }
            }
        } else if (mAllSelected) {
            final int totalCount = getTotalCount();
            int startIndex = 0;
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            int batchSize = 500;


            while (startIndex < totalCount) {
                int count = Math.min(totalCount - startIndex, batchSize);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                ArrayList<MediaItem> list = mDataSet.getMediaItems(startIndex, count);
                if (Thread.currentThread().isInterrupted()) {
                    // Interruption at this point yields an empty, non-null list, unlike the null
                    // returned before a fetch.
                    items.clear();
                    return items;
                }
                startIndex += count;

                for (MediaItem item : list) {
                    if (Thread.currentThread().isInterrupted()) {
                        items.clear();
                        return items;
                    }

                    if (item != null) {
                        Path2 p = item.getPath();
                        if (mSelectedItems.contains(p)) {
                            continue;
                        }
                        items.add(p);
                        if (items.size() > maxCount) {
                            return null;
                        }
                    }
                }
            }
        } else {
            for (Path2 p : mSelectedItems) {
                items.add(p);
                if (items.size() > maxCount) {
                    return null;
                }
            }
        }

        return items;
    }
    
    /**
     * Under select-all the count is the total minus the exclusions: 100 entries with 3 excluded
     * gives 97.
     */
    public int getSelectedItemCount() {
        int selectionCount = mSelectedItems.size();
        return mAllSelected ? getTotalCount() - selectionCount : selectionCount;
    }
    
    /**
     * Always LOCAL_ONLY while auto-sync is off. Under select-all, localCount starts at the data
     * set's total and drops by one for each excluded cloud path. If the selected count equals it
     * the result is CLOUD_ONLY; if it reached 0, LOCAL_ONLY; otherwise LOCAL_CLOUD. Without
     * select-all the picks are checked by path prefix: both kinds give LOCAL_CLOUD, only cloud
     * gives CLOUD_ONLY, and anything else, including no picks, gives LOCAL_ONLY.
     */
    public SelectionSource getSelectionSource() {
        if (!GalleryAppImpl.getInstance().getCloudManager().isAutoSyncOn()) {
            return SelectionSource.LOCAL_ONLY;
        }

        int localCount = mDataSet.getTotalMediaItemCount();
        if (mAllSelected) {
            for (Path2 itemPath : mSelectedItems) {
                if ("cloud".equals(itemPath.getPrefix())) {
                    --localCount;
                }
            }
            if (getSelectedItemCount() == localCount) {
                return SelectionSource.CLOUD_ONLY;
            }
            if (localCount == 0) {
                return SelectionSource.LOCAL_ONLY;
            }
            return SelectionSource.LOCAL_CLOUD;
        }

        boolean hasCloudItem = mSelectedItems.stream().anyMatch(itemPath -> isCloudItem(itemPath));
        boolean hasLocalItem = mSelectedItems.stream().anyMatch(itemPath -> isLocalItem(itemPath));
        if (hasLocalItem && hasCloudItem) {
            return SelectionSource.LOCAL_CLOUD;
        } else if (hasCloudItem) {
            return SelectionSource.CLOUD_ONLY;
        }
        return SelectionSource.LOCAL_ONLY;
    }

    /**
     * Select-all with some items left out.
     */
    public boolean isInverseSelection() {
        return mAllSelected && !mSelectedItems.isEmpty();
    }

    /**
     * Whether every selected item is a member of a group album, so only the memberships go.
     */
    public boolean isOnlyGroupData() {
        // The counts must match exactly: 3 group ids with 3 selected entries is true, and an empty
        // group set is false even when nothing is selected.
        return !mSelectedGroupIds.isEmpty() && mSelectedGroupIds.size() == getSelectedItemCount();
    }

    /**
     * The id of the set the selection is made in, or -1 without one.
     */
    public int getGroupId() {
        return mDataSet == null ? -1 : mDataSet.getBucketId();
    }

    public DeleteTypeHint getDeleteTypeHint() {
        return new DeleteTypeHint(GalleryAppImpl.getInstance());
    }

    public int getSelectedGroupCount() {
       return mSelectedGroupIds.size();
    }

    public int getSelectedSetCount() {
        return mSelectedSetIds.size();
    }

    public MediaSet getDataSet() {
        return mDataSet;
    }

    /**
     * Null unless the connection was up and active when this manager was built.
     */
    public ArrayList<Uri> getReadyDragUris() {
        return mReadyForDrapFilesUri;
    }

    /**
     * Set while the selected files are being sent to the connected ReadyFor device.
     */
    public void setSendMode(boolean sendMode) {
        mSendMode = sendMode;
    }

    /**
     * Off while a press on a set is opening it, so the press does not also count as a selection.
     */
    public void setSelectionActive(boolean active) {
        mSelectionActive = active;
    }

    public boolean isSelectionActive() {
        return mSelectionActive;
    }

    /**
     * Told when selection mode starts and ends, to show or hide the action mode.
     */
    public interface ActionModeListener {
        void onSelectionModeChanged(boolean inSelectionMode);
    }

    /**
     * onModeChanged receives 1 on enter, 2 on leave, 3 on select-all and 4 on re-enter, as the
     * callers' log lines label them. onItemToggled receives a null path after a batch change.
     */
    public interface SelectionListener {
        void onItemToggled(Path2 path, boolean toBeSelected);
        void onModeChanged(int mode);
    }
}
