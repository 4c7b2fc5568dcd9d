/*
 * Serves an album-list entry's items and count by querying MediaStore with a where clause that
 * buildWhere assembles from the entry's bucket id and the member paths stored in the gallery
 * provider's group memberships. getMediaItems and getMediaItemCount each rebuild that clause. The
 * count stays cached in mCachedCount until reload finds the ChangeNotifier dirty; reload then
 * bumps dataVersion and drops the count. The notifier watches both the MediaStore files URI and
 * the memberships URI. Items are taken from DataManager under DataManager.LOCK and refreshed from
 * the cursor, or created when none exists yet.
 */
package album;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import com.motorola.cn.gallery.database.GalleryContract;

import core.GalleryApp;

/**
 * An entry of the album list that stands for a group of folders or a fixed slot (the camera
 * placeholder, "more others", the trash can), told apart by its system id. Its items are the
 * photos and videos (as its type asks: 2 photos, 4 videos, 6 both) of its MediaStore bucket and
 * those the group of the same id holds in the gallery provider's group memberships, newest first.
 */
public class BucketAlbum extends MediaSet {
    /**
     * Newest first by date taken; the _id tie-break keeps rows with equal dates in a fixed order,
     * so consecutive pages neither skip nor repeat an item.
     */
    private static final String ORDER = MediaStore.MediaColumns.DATE_TAKEN + " DESC, "
            + MediaStore.MediaColumns._ID + " DESC";

    private final GalleryApp mApplication;
    private final int mBucketId;
    private final int mType;
    private String mName;
    private final String mSystemId;
    private final ChangeNotifier mNotifier;
    /**
     * -1 means not yet counted; getMediaItemCount fills it and reload resets it.
     */
    private int mCachedCount = -1;

    public BucketAlbum(Path2 path, GalleryApp application, int bucketId, int type, String name,
                       String systemId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mBucketId = bucketId;
        mType = type;
        mName = name;
        mSystemId = systemId;
        // A change at either URI marks the album dirty, so both new files in the folder and new
        // group members reach the next reload.
        mNotifier = new ChangeNotifier(this, new Uri[]{MediaStore.Files.getContentUri("external"),
                GalleryContract.GroupMembershipsContract.groupMembershipsUri}, application);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public int getMediaType() {
        return mType;
    }

    @Override
    public int getSystemId() {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
        // each of those reads as 0, which isLocked treats as an ordinary group.
        try {
            return Integer.parseInt(mSystemId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean isBucket() {
        return true;
    }

    @Override
    public boolean isGroupAlbum() {
        return true;
    }

    /** A fixed slot of the album list (its system id set): it can't be renamed or removed. */
    public boolean isLocked() {
        return getSystemId() != 0;
    }

    @Override
    public boolean isProtected() {
        return isLocked();
    }

    @Override
    public boolean isFavorite() {
        return getSystemId() == 1;
    }

    @Override
    public boolean isRenamable() {
        return !isLocked();
    }

    /** Gives the group a new title in the gallery provider. */
    public void rename(String newName) {
        ContentValues values = new ContentValues();
        values.put("title", newName);
        mApplication.getContentResolver().update(GalleryContract.GroupsContract.groupsUri, values,
                "_id=?", new String[]{String.valueOf(mBucketId)});
        // mName and dataVersion change whatever row count the update returns; the new version lets
        // views that compare versions redraw with the new name.
        mName = newName;
        dataVersion = nextVersionNumber();
    }

    /**
     * Picks the table to query: images or video alone for a single-type album, otherwise the Files
     * table, which also holds non-media rows and so needs the media-type filter that buildWhere
     * adds.
     */
    private Uri baseUri() {
        if (mType == MEDIA_TYPE_IMAGE) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (mType == MEDIA_TYPE_VIDEO) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    /** The files of the group's memberships. */
    private ArrayList<String> queryMemberPaths() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mApplication.getContentResolver().query(
                    GalleryContract.GroupMembershipsContract.groupMembershipsUri, new String[]{"path"},
                    "group_id=?", new String[]{String.valueOf(mBucketId)}, null);
            // Rows with a null path are skipped, so they add no placeholder to the IN list.
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                }
            }
        } catch (RuntimeException e) {
            // No gallery provider (or no table yet): the group has no members.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /** Runs the query for the album's items; selectionArgs gets its arguments. */
    private String buildWhere(ArrayList<String> args) {
        // Example: bucket 7 with members /a.jpg and /b.mp4 gives (bucket_id=? OR _data IN (?,?))
        // with args 7, /a.jpg, /b.mp4; args must be added in the same order as their placeholders.
        StringBuilder where = new StringBuilder("(" + MediaStore.MediaColumns.BUCKET_ID + "=?");
        args.add(String.valueOf(mBucketId));
        // Queried anew on each call; with no members only the bucket match remains.
        ArrayList<String> paths = queryMemberPaths();
        if (!paths.isEmpty()) {
            where.append(" OR ").append(MediaStore.MediaColumns.DATA).append(" IN (");
            for (int i = 0; i < paths.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(paths.get(i));
            }
            where.append(')');
        }
        where.append(')');
        // Only the Files table needs this; it keeps image and video rows, and the parentheses
        // opened at the start make it apply to both the bucket match and the member match.
        if (mType != MEDIA_TYPE_IMAGE && mType != MEDIA_TYPE_VIDEO) {
            where.append(" AND ").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" IN (")
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).append(',')
                    .append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).append(')');
        }
        return where.toString();
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count, CancelSignal cancelSignal) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (count <= 0) {
            return list;
        }
        ArrayList<String> args = new ArrayList<>();
        String where = buildWhere(args);
        // The limit parameter carries offset,count: start 40 and count 20 ask for rows 41 to 60 in
        // ORDER.
        Uri uri = baseUri().buildUpon().appendQueryParameter("limit", start + "," + count).build();
        ContentResolver resolver = mApplication.getContentResolver();
        Cursor cursor = resolver.query(uri, ImageItem2.COLUMNS, where, args.toArray(new String[0]), ORDER);
        if (cursor == null) {
            return list;
        }
        DataManager dataManager = mApplication.getDataManager();
        try {
            while (cursor.moveToNext()) {
                // A cancel ends the loop early, and the items read so far are returned.
                if (cancelSignal != null && cancelSignal.isCancelled()) {
                    break;
                }
                String mimeType = cursor.getString(ImageItem2.INDEX_MIME_TYPE);
                // A single-type album decides by its own type; a mixed album looks at the row's
                // MIME type, so video/mp4 builds a LocalVideo under the video path and anything
                // else an ImageItem.
                boolean isVideo = mType == MEDIA_TYPE_VIDEO
                        || (mType != MEDIA_TYPE_IMAGE && mimeType != null && mimeType.startsWith("video/"));
                Path2 childPath = (isVideo ? LocalVideo.ITEM_PATH : ImageItem.ITEM_PATH)
                        .getChild(cursor.getInt(ImageItem2.INDEX_ID));
                // Holding the lock across the peek and the create keeps two loaders from making
                // two objects for one path; an existing object is refreshed from the current row
                // instead of replaced.
                synchronized (DataManager.LOCK) {
                    ImageItem2 item = (ImageItem2) dataManager.peekMediaObject(childPath);
                    if (item == null) {
                        item = isVideo ? new LocalVideo(childPath, mApplication, cursor)
                                : new ImageItem(childPath, mApplication, cursor);
                    } else {
                        item.updateContent(cursor);
                    }
                    list.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == -1) {
            ArrayList<String> args = new ArrayList<>();
            String where = buildWhere(args);
            Integer count = LocalAlbum.queryCount(mApplication.getContentResolver(), baseUri(), where,
                    args.toArray(new String[0]));
            // A missing cursor returns 0 without caching it, so the next call queries again.
            if (count == null) {
                return 0;
            }
            mCachedCount = count;
        }
        return mCachedCount;
    }

    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    @Override
    public long reload() {
        // isDirty is true on the first call and after each change and clears itself, so each
        // change bumps the version once.
        if (mNotifier.isDirty()) {
            dataVersion = nextVersionNumber();
            mCachedCount = -1;
        }
        return dataVersion;
    }

    @Override
    public void invalidate() {
        // Marks the album dirty as a real change would; the cached count is dropped only at the
        // next reload.
        mNotifier.fakeChange();
    }
}
