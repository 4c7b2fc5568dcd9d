/*
 * Serves one folder's photos or videos from a single MediaStore table. getMediaItems pages the
 * items and getMediaItemCount counts them, both with the same where clause and arguments. The
 * count is cached until reload finds the ChangeNotifier on the table's URI dirty, which also bumps
 * dataVersion; getLastModified goes through reload as well. queryCount is shared with BucketAlbum.
 * Items are taken from DataManager under its lock and refreshed from each row.
 */
package album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.stream.IntStream;

import app.group.Constants;
import core.GalleryApp;

/**
 * One folder (MediaStore bucket) of photos or of videos on this device, newest first.
 */
public class LocalAlbum extends MediaSet {
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    /**
     * _size>0 drops empty files. In the LIKE pattern '/' escapes the underscore, which would
     * otherwise match any one character, so only paths holding the literal text _BURST are left
     * out. The six placeholders match the six ids whereArgs gives for bucket 0.
     */
    private static final String TIMELINE_WHERE = "_size>0 and _data not like '%/_BURST%' ESCAPE '/'"
            + " and bucket_id in (?,?,?,?,?,?)";
    private static final String ORDER = MediaStore.MediaColumns.DATE_TAKEN + " DESC, "
            + MediaStore.MediaColumns._ID + " DESC";

    private final GalleryApp mApplication;
    private final ContentResolver mResolver;
    private final int mBucketId;
    private final boolean mIsImage;
    private final String mName;
    private final Uri mBaseUri;
    private final Path2 mItemPath;
    private final String mWhereClause;
    private final ChangeNotifier mNotifier;
    /**
     * -1 until counted; reset by reload after a change.
     */
    private int mCachedCount = -1;

    public LocalAlbum(Path2 path, GalleryApp application, int bucketId, boolean isImage, String name) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mBucketId = bucketId;
        mIsImage = isImage;
        mName = name;
        // Bucket 0 stands for the timeline's folders (the all-files albums): the files that
        // LocalTimeMergeAlbum counts under its day headers.
        mWhereClause = bucketId == 0 ? TIMELINE_WHERE : MediaStore.MediaColumns.BUCKET_ID + " = ?";
        mBaseUri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        mItemPath = isImage ? ImageItem.ITEM_PATH : LocalVideo.ITEM_PATH;
        mNotifier = new ChangeNotifier(this, mBaseUri, application);
    }

    /**
     * Built on each call; the arguments must follow the placeholder order of mWhereClause: one
     * bucket id normally, six ids for bucket 0.
     */
    private String[] whereArgs() {
        return mBucketId == 0 ? IntStream.of(Constants.SPECIAL_BUCKET_1, Constants.SD_CAMERA_BUCKET_ID,
                Constants.SPECIAL_BUCKET_2, Constants.SPECIAL_BUCKET_3, Constants.SPECIAL_BUCKET_4,
                Constants.SPECIAL_BUCKET_5).mapToObj(String::valueOf).toArray(String[]::new)
                : new String[]{String.valueOf(mBucketId)};
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (count <= 0) {
            return list;
        }
        // start 0 and count 50 ask the provider for the first 50 rows in ORDER; the _id tie-break
        // keeps pages from overlapping when dates match.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        Cursor cursor = mResolver.query(uri, mIsImage ? ImageItem.PROJECTION : LocalVideo.PROJECTION,
                mWhereClause, whereArgs(), ORDER);
        if (cursor == null) {
            return list;
        }
        DataManager dataManager = mApplication.getDataManager();
        try {
            while (cursor.moveToNext()) {
                // A cancel returns what was read so far.
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    break;
                }
                Path2 childPath = mItemPath.getChild(cursor.getInt(ImageItem2.INDEX_ID));
                list.add(loadOrUpdateItem(childPath, cursor, dataManager));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private MediaItem loadOrUpdateItem(Path2 path, Cursor cursor, DataManager dataManager) {
        // The peek and the create happen under one lock, so concurrent loaders can't build two
        // objects for the same path; the kind of item follows the album's type, not the row.
        synchronized (DataManager.LOCK) {
            ImageItem2 item = (ImageItem2) dataManager.peekMediaObject(path);
            if (item == null) {
                return mIsImage ? new ImageItem(path, mApplication, cursor)
                        : new LocalVideo(path, mApplication, cursor);
            }
            item.updateContent(cursor);
            return item;
        }
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == -1) {
            Integer count = queryCount(mResolver, mBaseUri, mWhereClause, whereArgs());
            // With no cursor, 0 is returned but not cached, so a later call retries.
            if (count == null) {
                return 0;
            }
            mCachedCount = count;
        }
        return mCachedCount;
    }

    /** The number of rows at uri that match where, or null when the provider gives no cursor. */
    static Integer queryCount(ContentResolver resolver, Uri uri, String where, String[] whereArgs) {
        Cursor cursor = resolver.query(uri, COUNT_PROJECTION, where, whereArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // count(*) yields one row; if none comes back the count is 0. The null return above
            // lets callers tell a missing cursor from an empty folder.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long reload() {
        if (mNotifier.isDirty()) {
            dataVersion = nextVersionNumber();
            mCachedCount = -1;
        }
        return dataVersion;
    }

    @Override
    public long getLastModified() {
        // Reading this also consumes the dirty flag, so a pending change bumps dataVersion here
        // and the new version is returned.
        return reload();
    }

    @Override
    public void invalidate() {
        // Marks the folder dirty and tells listeners; the cached count is dropped at the next
        // reload.
        mNotifier.fakeChange();
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public int getMediaType() {
        return mIsImage ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
    }

    @Override
    public boolean isCameraAlbum() {
        // Both the phone's and the card's camera folders count.
        return mBucketId == app.group.Constants.CAMERA_BUCKET_ID
                || mBucketId == app.group.Constants.SD_CAMERA_BUCKET_ID;
    }

    public boolean isImageAlbum() {
        return mIsImage;
    }

    @Override
    public Uri getContentUri() {
        // For the timeline album this carries bucketId=0, not the six ids it queries.
        return mBaseUri.buildUpon().appendQueryParameter("bucketId", String.valueOf(mBucketId)).build();
    }

    /** Deletes every item of the folder. */
    @Override
    public void delete() {
        // Uses the same clause and arguments as the queries, so for bucket 0 it removes every
        // matching row across the six timeline folders.
        mResolver.delete(mBaseUri, mWhereClause, whereArgs());
    }
}
