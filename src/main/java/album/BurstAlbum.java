/*
 * Presents images or videos as a MediaSet, matched by either of two bucket ids, a display name
 * prefix and a nonzero size, and read from the local media table or from MediaStore. The
 * constructor fixes the selection, sort order, projection and item path root for one media kind.
 * getMediaItems pages through matching rows and turns each row into a shared MediaItem through
 * createItem. getMediaItemCount caches a row count that reload drops when the ChangeNotifier
 * reports a change, and getPaths fills its path list once while it is empty. delete removes group
 * memberships and shadow video records for the matched files, then the MediaStore rows.
 */
package album;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;
import com.motorola.cn.gallery.database.GalleryProvider2;

import java.util.ArrayList;

import app.group.Constants;
import app.group.GalleryUtils;
import app.group.Logger;

import core.GalleryApp;

import checks.Assertions;

public class BurstAlbum extends MediaSet {

    private final Path2 pathFactory;
    /**
     * Bound to the first bucket_id placeholder; also returned by getBucketId and compared with the
     * camera bucket id.
     */
    private final int categoryId;
    /**
     * Watches the URI chosen at construction; reload asks it whether anything changed since it
     * last looked.
     */
    private final ChangeNotifier changeObserver;
    private final ContentResolver resolver;
    private final GalleryApp host;
    private final String selection;
    private final String[] selectionArgs;
    private final Uri contentUri;
    private final String sortOrder;
    private final String[] columns;
    private final String namePrefix;

    private final String bucketName;
    private long dataVersion;
    /**
     * Holds the constructor's limitCount, which selectionArgs also binds as the second bucket id.
     */
    private final int limit;

    private final boolean isImage;
    /**
     * Set only by setPath and read by getFolderPath, so it stays null until setPath is called.
     */
    private String path;
    private int cachedCount = -1;
    /**
     * getPaths fills this list only while it is empty; later calls return the same list object.
     */
    private ArrayList<String> cachedPaths = new ArrayList<String>();

    /**
     * One aggregate column, count(_id), so getMediaItemCount gets the total from a single row.
     */
    private static final String[] PROJECTION;

    static {
        String[] builder = new String[1];
        StringBuilder sb = new StringBuilder();
        String columnCount = "count(";
        sb.append(columnCount);
        GalleryUtils.isSdkAtLeast(30);
        sb.append("_id");
        sb.append(")");
        builder[0] = sb.toString();
        PROJECTION = builder;
    }

    /**
     * For images the given path is the root for child item paths. title is the fallback album
     * name, and namePrefix is matched with LIKE against _display_name.
     */
    public BurstAlbum(Path2 path, GalleryApp application, int category, int limitCount, boolean isImage, String title, String namePrefix) {
        super(path, MediaObject.nextVersionNumber());
        this.host = application;
        this.resolver = host.getContentResolver();
        this.categoryId = category;
        this.limit = limitCount;
        this.bucketName = title;
        this.isImage = isImage;
        this.namePrefix = namePrefix;
        // Bound in order to the two bucket_id placeholders and the LIKE pattern. For example,
        // category 5, limitCount 7 and prefix "BURST" give {"5", "7", "BURST%"}.
        this.selectionArgs = new String[]{String.valueOf(category), String.valueOf(limitCount), namePrefix + "%"};
        if (isImage) {
            // Images also skip rows whose _data contains "_EDIT" anywhere. The '/' escape makes
            // the underscore literal instead of a single-character wildcard.
            this.selection = "bucket_id in (?,?) and _size >0 and _display_name like ? and _data not like '%/_EDIT%' ESCAPE '/' ";
            // Newest modification first. _id DESC orders rows with equal times, so offset paging
            // sees a fixed order.
            this.sortOrder = "date_modified DESC, _id DESC";
            // This choice is made once, but getContentUri decides again on each call, so queries
            // and the change observer can use different URIs.
            this.contentUri = GalleryUtils.canUseLocalMedia() ? GalleryContract.LocalMediaContract.localMediaUri
                                   : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            this.columns = ImageItem.PROJECTION;
        } else {
            this.selection = "bucket_id in (?,?) and _size >0 and _display_name like ? ";
            // Videos sort by capture time instead of modification time.
            this.sortOrder = "datetaken DESC, _id DESC";
            this.contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            this.columns = LocalVideo.PROJECTION;
            // This assigns the constructor's Path2 parameter, not the String field, so video items
            // are created under LocalVideo.ITEM_PATH instead of the album's own path.
            path = LocalVideo.ITEM_PATH;
        }
        this.pathFactory = path;
        this.changeObserver = new ChangeNotifier(this, contentUri, host);
    }

    /**
     * For images, MediaStore is used when the host reports any of its three flags or the provider
     * database is not created yet; otherwise the local media table is used. Videos return the URI
     * fixed at construction.
     */
    public Uri getContentUri() {
        if (isImage) {
            return (((GalleryAppImpl)host).isTipVisible()
                    || ((GalleryAppImpl)host).isPendingFlag()
                    || !GalleryProvider2.getInstance().isDatabaseCreated()
                    || ((GalleryAppImpl)host).isDeviceFlagX()) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : GalleryContract.LocalMediaContract.localMediaUri;
        } else {
            return contentUri;
        }
    }

    private static String getBucketTitle(Resources res, int categoryId, ContentResolver resolver, String defaultTitle) {
        return Constants.getBucketName(res, categoryId, resolver, defaultTitle);
    }

    /**
     * Returns the existing object for the path, refreshed from the current row, or builds a new
     * one. The whole lookup-or-create runs under DataManager.LOCK, so two threads cannot create
     * two objects for one path. Any cursor opened here is closed before returning.
     */
    private static MediaItem createItem(Path2 path, Cursor cur, DataManager manager, GalleryApp host, boolean isImage) {
        synchronized (DataManager.LOCK) {
            ImageItem2 item = (ImageItem2) manager.peekMediaObject(path);
            if (item == null) {
                if (isImage) {
                    item = new ImageItem(path, host, cur);
                } else {
                    int mult = 8;
                    // Column 8 of the row is matched against _data in the shadow video table.
                    String pa = cur.getString(8);
                    Cursor cursor = host.getContentResolver()
                            .query(GalleryContract.ShadowVideosContract.shadowVideoUri,
                                    GalleryContract.ShadowVideosContract.shadowVideoColumns,
                                    "_data=? ",
                                    new String[] { pa }, null);
                    // Only the first shadow row is read, and its column 2 picks the class. A
                    // missing row or an unlisted value leaves item null for the fallback below.
                    if (cursor != null && cursor.moveToFirst()) {
                         int shadow_video_type =
                         cursor.getInt(2);
                         if (shadow_video_type == 8) {
                                item = new LocalBurstImage(path, host, cur);
                        } else if (shadow_video_type == 10) {
                            item = new LocalSlowMotionVideo(path, host, cur);
                        } else if (shadow_video_type == 11) {
                            item = new LocalMicroVideo(path, host, cur);
                        } else if (shadow_video_type == 18) {
                            item = new CloudMediaItem(path, host, cur);
                        } else if (shadow_video_type == 19) {
                            item = new LocalPanoramaVideo(path, host, cur);
                        }else if(shadow_video_type == 6){
							item = new LocalSubtypeImage(path, host, cur);
						} 
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    Cursor multCursor = null;
                    try {
                        // Only an item whose type is 10 reads its speed multiple from the video
                        // edit table. When that table has no row, mult keeps the default 8.
                        if (item != null && item.getItemType() == 10) {
                            multCursor = host.getContentResolver()
                                    .query(GalleryContract.VideoEditContract.videoEditUri,
                                        new String[] { "mult" },
                                        "_data=?", new String[] { item.getFilePath() },
                                        null);
                            if (multCursor != null && multCursor.moveToNext()) {
                                mult = multCursor.getInt(0);
                                Logger.d("BurstAlbum", "slow_video mult " + mult);
                            }
                            ((LocalVideo)item).setSpeedMultiple(mult);
                        }
                    } catch (Exception e) {
                        // a failed lookup leaves the item unchanged
                    } finally {
                        if (multCursor != null) {
                            multCursor.close();
                        }
                    }
                    // Plain LocalVideo is used when no shadow row matched or its value built no
                    // item.
                    if (item == null) {
                        item = new LocalVideo(path, host, cur);
                    }
                }
            } else {
                // An existing object is updated in place rather than replaced, so everything
                // already holding it sees the new row.
                item.updateContent(cur);
            }
            return item;
        }
    }

    public String getFolderPath() {
        return path;
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int offset, int count, CancelSignal signal) {
        GalleryUtils.checkRenderThread();
        // Text for the SQL limit clause. For example, count 20 at offset 40 gives "20 offset 40".
        String limit = "" + count +" offset "+ offset;
        ArrayList<MediaItem> list = new ArrayList<>();
        DataManager manager = host.getDataManager();
        // When images come from the local media table, the URI query-parameter form below is used
        // even on newer SDKs.
        boolean useWorkAround = isImage && GalleryUtils.canUseLocalMedia();
        Cursor res = null;
        try {
            // On SDK 29 and later, selection, arguments, sort order and limit are passed in a
            // query Bundle, with the limit under a raw string key.
            if (GalleryUtils.isSdkAtLeast(29) && !useWorkAround) {
                Uri uri = getContentUri();
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,sortOrder);
                queryArgs.putString("android:query-arg-sql-limit", limit);
                res = resolver.query(uri, columns, queryArgs, null);
            } else {
                // Otherwise paging is requested with a limit query parameter written as
                // offset,count, for example "40,20".
                Uri uri = getContentUri().buildUpon().appendQueryParameter("limit", offset + "," + count).build();
                res = resolver.query(uri, columns, selection, selectionArgs,
                        sortOrder);
            }
            if (res == null)
                return list;
            while (res.moveToNext()) {
                // Column 0 is read as the id that names the child path.
                int id = res.getInt(0);
                list.add(createItem(pathFactory.getChild(id), res, manager, host,
                        isImage));
                // Cancellation is checked after each row is added, so a cancelled call still
                // returns the items read so far.
                if (signal != null && signal.isCancelled())
                    break;
            }
        } finally {
            if (res != null) {
                res.close();
            }
        }
        Logger.d("BurstAlbum", "BurstAlbum list " + list.size());
        return list;
    }

    @Override
    public int getMediaItemCount() {
        // -1 means not yet counted. reload resets the count to -1 when the observer reports a
        // change.
        if (cachedCount == -1) {
            // Uses the same selection as getMediaItems but without paging, so the count covers all
            // matching rows.
            Cursor cursor = resolver.query(getContentUri(),
                    PROJECTION, selection,
                    selectionArgs, null);
            if (cursor == null) {
                Logger.i("BurstAlbum", "query fail");
                // A null cursor returns 0 without caching it, so the next call queries again.
                return 0;
            }
            try {
                // An aggregate query gives exactly one row, which the assertion checks before
                // reading it.
                Assertions.assertTrue(cursor.moveToNext());
                cachedCount = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return cachedCount;
    }

    @Override
    public String getName() {
        // The name is looked up again on every call, with the constructor's title as the default.
        return getBucketTitle(host.getResources(), categoryId, host.getContentResolver(), bucketName);
    }

    @Override
    public boolean isCameraAlbum() {
        return categoryId == Constants.CAMERA_BUCKET_ID;
    }

    @Override
    public boolean isDeletable() {
        return true;
    }

    @Override
    public void delete() {
        GalleryUtils.checkRenderThread();
        ContentResolver resolver = this.resolver;
        ArrayList<String> item = new ArrayList<>();
        // File paths of all matching rows are collected first, so their group and shadow video
        // records can be removed before the media rows go.
        Cursor cursor = resolver.query(getContentUri(), new String[]{"_data"}, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String s = cursor.getString(0);
                    item.add(s);
                }
            } finally {
                cursor.close();
            }
            GroupBucketHelper.batchDeleteGroupMembershipsFromProvider(resolver, item, null);
            GroupBucketHelper.deleteShadowVideosByPaths(resolver, item);
        } else {
            Logger.w("BurstAlbum", "delete folder is empty");
        }
        // Deletes from the MediaStore images or videos table using the same selection, even when
        // image paths were read from the local media table.
        resolver.delete(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Images read from the local media table get the plain table URI. The MediaStore URIs carry a
     * bucketId parameter set to categoryId.
     */
    public Uri getBucketUri() {
        if (isImage) {
            return GalleryUtils.canUseLocalMedia() ? GalleryContract.LocalMediaContract.localMediaUri
                                   : MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("bucketId", String.valueOf(categoryId))
                    .build();
        } else {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("bucketId", String.valueOf(categoryId))
                    .build();
        }
    }

    @Override
    public synchronized long getDataVersion() {
        return dataVersion;
    }

    @Override
    public long reload() {
        // Only a change seen by the observer takes a new version number and forces a recount.
        // Otherwise the previous version is returned unchanged.
        if (changeObserver.isDirty()) {
            dataVersion = MediaObject.nextVersionNumber();
            cachedCount = -1;
        }
        return dataVersion;
    }

    @Override
    public int getMediaType() {
        return 1029;
    }

    public String getPrefix() {
        return namePrefix;
    }

    public ArrayList<String> getPaths() {
        // The query runs only while the list is empty, so an album with no matches queries again
        // on every call.
        if (cachedPaths.size() == 0 && cachedPaths != null) {
            Cursor cursor = resolver.query(getContentUri(),
                    new String[]{"_data"}, selection,
                    selectionArgs, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        cachedPaths.add(path);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return cachedPaths;
    }

    public synchronized void setDataVersion(long version) {
        this.dataVersion = version;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int getBucketId() {
        return categoryId;
    }
}
