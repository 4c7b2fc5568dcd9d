/*
 * Serves the cover items of continuous-shot groups from two arrays that setItemsAndSubSets pushes
 * in: bucket entries, each with a cover id and a count, and the sub-albums at the same indexes.
 * getMediaItems takes a window of entries and queries the media provider for those cover rows by
 * id. It then builds or refreshes each item under the data manager lock and tags it with its
 * group's count and album. The entries, the subsets and the id-to-count map are replaced together
 * under the object lock, and getMediaItems copies the entry array reference under that same lock
 * before it uses it.
 */
package app.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.database.GalleryProvider2;

import album.ActivityState;
import album.BucketHelper;
import album.BurstAlbum;
import album.DataManager;
import album.ImageItem;
import album.ImageItem2;
import album.LocalVideo;
import album.MediaItem;
import album.MediaObject;
import album.MediaSet;
import album.Path2;

import app.group.GalleryUtils;
import app.group.Logger;

import core.GalleryApp;

import java.util.ArrayList;

/**
 * Album set of continuous-shot groups: each bucket entry supplies a cover image id and a count,
 * and getMediaItems returns one cover item per entry, flagged as continuous and carrying that count.
 */
public class LocalTimeContinuousAlbumSet extends MediaSet {
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    private final Uri mBaseUri;
    private final String mBucketSelection;
    private volatile BucketHelper.BucketEntry[] mItems;
    private SparseArray<Integer> mIdIndexMap;
    private final String mSortOrder;
    private final ContentResolver mResolver;
    private ActivityState mWatcher;
    private final GalleryApp mApp;
    private volatile MediaSet[] mSubSets;
    private final String[] mProjection;
    private int mLastIndex = -1;
    private final Path2 mPath;

    /**
     * The base URI and sort order are fixed at construction, but getMediaItems picks its URI again
     * through getMediaUri on every call.
     */
    public LocalTimeContinuousAlbumSet(Path2 path, GalleryApp application) {
        super(path, MediaObject.nextVersionNumber());
        mApp = application;
        mResolver = application.getContentResolver();
        mBucketSelection = "bucket_id = ?";
        mSortOrder = "datetaken DESC, _id DESC";
        mBaseUri = GalleryUtils.canUseLocalMedia() ? GalleryContract.LocalMediaContract.localMediaUri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        mProjection = ImageItem.PROJECTION;
        mPath = path;
    }

    /**
     * Picks the app's local media table only when the tip and pending flags are clear, the
     * provider database exists and isDeviceFlagX is false; otherwise it falls back to MediaStore
     * external images. The casts require mApp to be a GalleryAppImpl.
     */
    private Uri getMediaUri() {
        return !((GalleryAppImpl) mApp).isTipVisible() && !((GalleryAppImpl) mApp).isPendingFlag() &&
                GalleryProvider2.getInstance().isDatabaseCreated() && !((GalleryAppImpl) mApp).isDeviceFlagX() ?
                GalleryContract.LocalMediaContract.localMediaUri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * When the data manager already has an object for the path, that object is refreshed from the
     * current cursor row and returned, so repeated loads give the same instance. Otherwise an
     * ImageItem or a LocalVideo is built from the row. Holding the lock keeps the peek and the
     * creation from racing with other loaders.
     */
    private static ImageItem2 obtainMediaItem(Path2 path2, Cursor cursor, DataManager dataIManager, GalleryApp galleryApp, boolean isImage) {
        ImageItem2 imageItem;
        synchronized (DataManager.LOCK) {
            imageItem = (ImageItem2) dataIManager.peekMediaObject(path2);
            if (imageItem == null) {
                if (isImage) {
                    Logger.debug("kugoubug","1");
                    imageItem = new ImageItem(path2, galleryApp, cursor);
                } else {
                    imageItem = new LocalVideo(path2, galleryApp, cursor);
                }
            } else {
                imageItem.updateContent(cursor);
            }
        }
        return imageItem;
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        ArrayList<MediaItem> list = new ArrayList<>();
        BucketHelper.BucketEntry[] items;
        int total;
        synchronized (this) {
            items = mItems;
            // Clamping to both the entry array and the subset count keeps the indexes valid for
            // mItems here and for the subset lookup in findBurstAlbum.
            total = items == null ? 0 : Math.min(items.length, getMediaItemCount());
        }
        if (start >= total) {
            return list;
        }
        Uri uri;
        DataManager dataIManager = mApp.getDataManager();
        uri = getMediaUri();
        StringBuilder append = new StringBuilder();
        String str = "";
        String str2 = "datetaken";
        String str3 = "_id";
        // From here start counts the appended ids while end walks the entries; for example start
        // 2, count 3 and total 4 append only entries 2 and 3, as '11','12', with a trailing comma.
        int end = start;
        start = 0;
        while(end < total && start < count) {
            append.append("'").append(items[end].coverId).append("',");
            end++;
            start++;
        }
        String[] strArr = null;
        // The current query is appended to the selection, with the category list as its arguments,
        // only in landscape with a non-empty query; otherwise the extra text stays empty and the
        // arguments stay null.
        if (!GalleryAppImpl.getInstance().isLandscapeFlag() || TextUtils.isEmpty(GalleryAppImpl.getInstance().getCurrentQuery())) {

        } else {
            str = GalleryAppImpl.getInstance().getCurrentQuery();
            strArr = GalleryAppImpl.getInstance().getCategoryList().toArray(new String[GalleryAppImpl.getInstance().getCategoryList().size()]);
        }

        // Drops the trailing comma; a single id leaves text such as '42', which is longer than one
        // character, so the query still runs.
        append.deleteCharAt(append.length() - 1);
        if (append.length() > 1) {
            GalleryUtils.checkRenderThread();
            // The selection reads like _id in ( '42','43' ) plus any query text, sorted by date
            // taken then id, both descending, so items come back in that order rather than in
            // entry order.
            Cursor cursor = mResolver.query(uri, mProjection,
                    str3 + " in ( " + append.toString() + " )" + str,
                    strArr, str2 + " DESC" + ", " + str3 + " DESC");
            if (cursor == null) {
                Logger.error("LocalTimeContinuousAlbumSet", "query fail: " + uri);
                return list;
            }
            try {

                while (cursor.moveToNext()) {
                    // Column 16 supplies the name the burst prefix is taken from, column 10 the
                    // date taken and column 0 the id; prefix P, date 500 and id 42 give the child
                    // path P_500 and then 42.
                    str = cursor.getString(16);
                    String pathName = GalleryUtils.getBurstPrefixOfName(str);
                    long dateTaken = cursor.getLong(10);
                    int id = cursor.getInt(0);
                    ImageItem2 item = obtainMediaItem(mPath.getChild(pathName + "_" + dateTaken).getChild(id), cursor, dataIManager, mApp, true);
                    // A row is kept only if its id is a cover id mapped to a positive count; other
                    // rows are logged and dropped.
                    if (item != null && mIdIndexMap.get(item.id, -1) > 0) {
                        item.isContinuous = true;
                        Logger.debug("LocalTimeContinuousAlbumSet", "getMediaItem:" + item.isContinuous + " name:" + item.getName());
                        item.continuousCount = mIdIndexMap.get(item.id);
                        item.setContinuousGroup(findBurstAlbum(item.id));
                        list.add(item);
                    } else {
                        Logger.warn("LocalTimeContinuousAlbumSet", "continues albumSet not found for " + id);
                    }
                    // Cancellation is checked after each row, so a cancelled call returns the
                    // items built so far.
                    if (cancelSignal != null && cancelSignal.isCancelled()) {
                        break;
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException while reading rows ends the loop and keeps the items
                // already added; the finally block still closes the cursor.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        Logger.debug("LocalTimeContinuousAlbumSet", "LocalTimeContinuousAlbumSet list " + list.size());
        return list;
    }

    /**
     * The count follows mSubSets, while getMediaItems indexes mItems, so both arrays must have the
     * same length.
     */
    @Override
    public int getMediaItemCount() {
        if (mSubSets != null) {
            return mSubSets.length;
        }
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getFilteredCount() {
        if (mSubSets == null) {
            return 0;
        }
        int total = 0;
        // In landscape with a query, only burst albums whose prefix appears in neither the query
        // text nor the category list are counted, and other subset types are skipped; otherwise
        // every subset counts.
        if (GalleryAppImpl.getInstance().isLandscapeFlag() && !TextUtils.isEmpty(GalleryAppImpl.getInstance().getCurrentQuery())) {
            for (MediaSet mediaSet : mSubSets) {
                if (mediaSet instanceof BurstAlbum && !GalleryAppImpl.getInstance().getCurrentQuery().contains(((BurstAlbum) mediaSet).getPrefix()) && !GalleryAppImpl.getInstance().getCategoryList().contains(((BurstAlbum) mediaSet).getPrefix())) {
                    total++;
                }
            }
        } else {
            total = mSubSets.length;
        }
        return total;
    }

    @Override
    public boolean isCameraAlbum() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public void delete() {
        // Only asserts that the call is on the render thread; nothing is removed here.
        GalleryUtils.checkRenderThread();
    }

    @Override
    public synchronized long reload() {
        // Reports the current data version without querying anything.
        return dataVersion;
    }

    @Override
    public int getMediaType() {
        return 1029;
    }

    @Override
    public void addContentListener(ActivityState activityState) {
        super.addContentListener(activityState);
        // Keeps the latest listener in mWatcher as well as registering it with the base class.
        this.mWatcher = activityState;
    }


    /** The burst album whose bucket entry has the cover id: entries and subsets go in step. */
    private synchronized MediaSet findBurstAlbum(int coverId) {
        if (mItems == null || mSubSets == null) {
            return null;
        }
        // The search stops at the end of the shorter array, and a cover id that is not found gives
        // null.
        for (int i = 0; i < mItems.length && i < mSubSets.length; i++) {
            if (mItems[i].coverId == coverId) {
                return mSubSets[i];
            }
        }
        return null;
    }

    public synchronized void setItemsAndSubSets(BucketHelper.BucketEntry[] entryArr, MediaSet[] mediaSetArr) {
        // The map is rebuilt from scratch on every call. A null entry array leaves it empty, and a
        // repeated cover id keeps the later entry's count because SparseArray.append replaces an
        // equal key.
        mItems = entryArr;
        mIdIndexMap = new SparseArray();
        this.mSubSets = mediaSetArr;
        if (entryArr != null) {
            for (BucketHelper.BucketEntry bucketEntry : entryArr) {
                mIdIndexMap.append(bucketEntry.coverId, bucketEntry.count);
            }
        }
    }
}
