/*
 * Lists and counts the cloud-stored media of one named cloud album or, when the name is empty, of
 * every auto-sync cloud album that is not hidden. It queries the cloud media provider (the URI is
 * picked per platform) and drops any entry whose title matches a file name already present in the
 * local bucket of the same name, so files that exist on the device are not shown twice. Those
 * local file names are cached per media kind, and per album name in the all-albums mode. A
 * ChangeNotifier on the image, video, cloud-media and auto-sync URIs marks the set dirty, and
 * reload() then bumps the version and clears every cache.
 */
package album;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

import app.group.Constants;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.cloud.ThumbnailType;
import com.motorola.cn.gallery.database.GalleryContract;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import core.GalleryApp;

public class CloudAlbum extends MediaSet {
    private static final String TAG = "CloudAlbum";
    private final GalleryApp context;
    private final String name;
    /**
     * Cached result of getMediaItemCount(); -1 means not computed yet.
     */
    private int cachedCount = -1;
    private final ContentResolver resolver;
    private final ChangeNotifier changeObserver;
    /**
     * Local display names for the last image lookup; null means no lookup has run since the last
     * reload.
     */
    private List<String> imageBucketIds = null;
    /**
     * All-albums mode only: local display names keyed by album name, so each album's bucket is
     * queried once.
     */
    private HashMap<String, List<String>> imageBucketIdsByName = new HashMap<>();
    private List<String> videoBucketIds = null;
    private HashMap<String, List<String>> videoBucketIdsByName = new HashMap<>();

    /**
     * True when the album name is empty, meaning this set merges all auto-sync cloud albums.
     */
    private boolean alltag = false;

    public CloudAlbum(Path2 path, GalleryApp context, String name, Path2 parentPath) {
        super(path, MediaObject.nextVersionNumber());
        Logger.info(TAG, " path:" + path + "name:" + name + " parentPath:" + parentPath);
        this.context = context;
        this.resolver = context.getContentResolver();
        this.name = name;
        if (name.length() == 0) {
            this.alltag = true;
        }
        // Local image and video changes matter as well as cloud changes, because they alter which
        // cloud entries count as duplicates.
        Uri[] watchUris = new Uri[]{
                Images.Media.EXTERNAL_CONTENT_URI,
                Video.Media.EXTERNAL_CONTENT_URI,
                GalleryUtils.isLenovoPlatform(context.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI,
                CloudUtils.ALBUM_AUTO_SYNC_CHANGED_URI,
        };
        changeObserver = new ChangeNotifier(this, watchUris, context);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Holding DataManager.LOCK across the peek and the construction stops another thread that
     * takes the same lock from adding the same path in between; an item that already exists is
     * refreshed from the current cursor row instead of being rebuilt.
     */
    public static VideoItem obtainItem(Path2 path, DataManager dataManager,
            GalleryApp galleryApp, Uri uri, boolean isImage, Cursor cursor) {
        synchronized (DataManager.LOCK) {
            VideoItem videoItem = (VideoItem) dataManager.peekMediaObject(path);
            if (videoItem == null) {
                return new VideoItem(galleryApp, path, uri, isImage, cursor);
            }
            videoItem.updateContent(cursor);
            return videoItem;
        }
    }

    /**
     * Builds an IN clause over the auto-sync albums and puts their names into selectionArgs. For
     * example, albums [A, B] give "album_name in (?,?)" with args {A, B}.
     */
    private String getAllSelection(HashSet<String> selectionArgs) {
        List<String> albums = CloudUtils.getAutoSyncCloudAlbums(GalleryAppImpl.getInstance());
        HashSet<String> blacklistAblums = GalleryAppImpl.getInstance().getThumbnailLoader()
                .getHiddenAlbums();
        // Hidden albums come in as paths, so only their last segment is compared with the cloud
        // album names.
        if (blacklistAblums.size() > 0) {
            List<String> BlacklistNames = new ArrayList<>();
            blacklistAblums.forEach(s -> addBaseName(BlacklistNames, s));
            albums.removeAll(BlacklistNames);
        }
        // The empty IN list matches no rows, and selectionArgs stays empty to match the missing
        // placeholders.
        if (albums.size() == 0) {
            Logger.debug(TAG, "getAllSelection empty");
            return "album_name in ()";
        }
        StringBuilder builder = new StringBuilder();
        albums.forEach(s -> appendPlaceholder(builder, s));
        // Cuts off the trailing comma left by the last "?,".
        String namePlaceholder = builder.substring(0, builder.length() - 1);
        selectionArgs.addAll(albums);
        Logger.debug(TAG, "getAllSelection " + albums.toString());
        return "album_name in ("+namePlaceholder+")";
    }

    /**
     * Returns true when a cloud entry's title matches a local file's display name in the bucket
     * for its album, so the entry is skipped. The first call for a kind (or for a name in
     * all-albums mode) queries the provider and fills the caches; later calls only read them until
     * reload() clears them.
     */
    private boolean isExcluded(String id, String name, boolean isImage) {
        if (!TextUtils.isEmpty(id) && id.contains(",")) {// a title containing a comma is never filtered
            return false;
        }
        // In single-album mode one list serves every row, because every row belongs to the same
        // album. In all-albums mode an album name that is not yet cached falls through to a query.
        if (isImage && imageBucketIds != null) {
            if (!alltag)
                return imageBucketIds.contains(id);
            else if (imageBucketIdsByName.containsKey(name)) {
                return imageBucketIdsByName.get(name).contains(id);
            }
        } else if (!isImage && videoBucketIds != null) {
            if (!alltag)
                return videoBucketIds.contains(id);
            else if (videoBucketIdsByName.containsKey(name)) {
                return videoBucketIdsByName.get(name).contains(id);
            }
        }
        // Camera, Screenshots and Screenrecord are matched by a fixed bucket id; any other album
        // is matched by bucket display name, with ret left at 0.
        int ret = 0;
        switch (name) {
            case "Camera":
                ret = Constants.CAMERA_BUCKET_ID;
                break;
            case "Screenshots":
                ret = Constants.SCREENSHOTS_BUCKET_ID;
                break;
            case "Screenrecord":
                ret = Constants.SCREENRECORD_BUCKET_ID;
                break;
        }
        // In single-album mode the three well-known albums share one combined lookup; every other
        // case queries only its own bucket below.
        if (ret != 0 && !alltag) {
            return loadBucketIds(id, isImage);
        } else {
            Uri baseUri;
            List<String> bucketIdList = new ArrayList<>();
            String selection;
            if (isImage) {
                if (GalleryUtils.canUseLocalMedia()) {
                    baseUri = GalleryContract.LocalMediaContract.localMediaUri;
                } else {
                    baseUri = Images.Media.EXTERNAL_CONTENT_URI;
                }
                selection = ImageColumns.BUCKET_ID + "=?";
                if (ret == 0)
                    selection = ImageColumns.BUCKET_DISPLAY_NAME + "=?";
            } else {
                baseUri = Video.Media.EXTERNAL_CONTENT_URI;
                selection = VideoColumns.BUCKET_ID + "=?";
                if (ret == 0)
                    selection = VideoColumns.BUCKET_DISPLAY_NAME + "=?";
            }

            String[] column = new String[]{MediaColumns.DISPLAY_NAME};
            String[] selectionArgs = null;
            // The camera album also covers the DCIM/Camera bucket on the external SD card, with
            // both ids written into the selection, so no args are passed.
            if (ret == Constants.CAMERA_BUCKET_ID && !TextUtils.isEmpty(this.context.getExternalSdCardPath())) {
                selection = ImageColumns.BUCKET_ID + " in (" + Constants.CAMERA_BUCKET_ID + "," + GalleryUtils.getBucketId(this.context.getExternalSdCardPath()+ File.separator + "DCIM/Camera") + ")";
            } else {
                selectionArgs = new String[]{ret != 0 ? String.valueOf(ret) : name};
            }
            Cursor cur = null;
            try {
                cur = this.context.getContentResolver().query(baseUri, column, selection, selectionArgs, Images.ImageColumns._ID);
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        while (cur.moveToNext()) {
                            bucketIdList.add(cur.getString(0));
                        }
                    }
                } else {
                    // A null cursor returns before any cache is set, so the next call queries
                    // again. A thrown exception is only logged, and whatever was read by then is
                    // still cached.
                    Logger.warn(TAG, "query fail" + baseUri);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null)
                    cur.close();
            }
            // The flat list is replaced on every query, while the per-name map keeps each album's
            // names for all-albums mode.
            if (isImage) {
                imageBucketIds = new ArrayList<>();
                imageBucketIds.addAll(bucketIdList);
                if (!imageBucketIdsByName.containsKey(name)) {
                    imageBucketIdsByName.put(name, new ArrayList<>());
                }
                imageBucketIdsByName.get(name).addAll(bucketIdList);
            } else {
                videoBucketIds = new ArrayList<>();
                videoBucketIds.addAll(bucketIdList);
                if (!videoBucketIdsByName.containsKey(name)) {
                    videoBucketIdsByName.put(name, new ArrayList<>());
                }
                videoBucketIdsByName.get(name).addAll(bucketIdList);
            }
            // The list holds display names, and the id compared here is the cloud entry's title.
            return bucketIdList.contains(id);
        }
    }

    /**
     * Loads the file names of the camera, SD-card camera, screenshots and screenrecord buckets in
     * one query, so a title found in any of them counts as a duplicate. It fills only the flat
     * cache, not the per-name map.
     */
    private boolean loadBucketIds(String id, boolean isImage) {
        List<String> bucketIdList = new ArrayList<>();
        Uri baseUri;
        if (isImage) {
            if (GalleryUtils.canUseLocalMedia()) {
                baseUri = GalleryContract.LocalMediaContract.localMediaUri;
            } else {
                baseUri = Images.Media.EXTERNAL_CONTENT_URI;
            }
        } else {
            baseUri = Video.Media.EXTERNAL_CONTENT_URI;
        }
        String[] column = new String[]{MediaColumns.DISPLAY_NAME};
        int cameraBucketId = GalleryUtils.getBucketId(this.context.getExternalSdCardPath() + File.separator + "DCIM/Camera");
        String selection = ImageColumns.BUCKET_ID + " in (" + Constants.CAMERA_BUCKET_ID + "," + cameraBucketId + "," + Constants.SCREENSHOTS_BUCKET_ID + "," +Constants.SCREENRECORD_BUCKET_ID +")";
        Cursor cur = null;
        try {
            cur = this.context.getContentResolver().query(baseUri, column, selection, null, Images.ImageColumns._ID);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        bucketIdList.add(cur.getString(0));
                    }
                }
            } else {
                Logger.warn(TAG, "query fail" + baseUri);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }
        if(isImage){
            imageBucketIds = new ArrayList<>();
            imageBucketIds.addAll(bucketIdList);
        } else {
            videoBucketIds = new ArrayList<>();
            videoBucketIds.addAll(bucketIdList);
        }
        return bucketIdList.contains(id);
    }

    /**
     * Counts matching cloud rows without caching, following the same auto-sync gate as
     * getMediaItemCount().
     */
    public int countMediaItems() {
        if (context.getCloudManager().isAlbumAutoSync(this.name)
                || this.alltag) {
            if (!context.getCloudManager().isAutoSyncAllowed()) {
                return 0;
            }
        } else {
            return 0;
        }
        int result = 0;
        String[] projection = new String[]{"_id",
                "title",
                "album_name",
                "mime_type"};
        String selection = "album_name=?";
        String[] selectionArgs = new String[]{this.name};
        if (alltag) {
            HashSet<String> dynamicSelectionArgs = new HashSet<>();
            selection = getAllSelection(dynamicSelectionArgs);
            selectionArgs = dynamicSelectionArgs.toArray(new String[0]);
        }
        Cursor cursor = this.resolver.query(GalleryUtils.isLenovoPlatform(context.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, projection, selection, selectionArgs, null);
        if (cursor == null) {
            Logger.warn(TAG, "getMediaItemCount, query fail");
            return 0;
        }
        try {
            while (cursor.moveToNext()) {
                cursor.getLong(0);
                String id = cursor.getString(1);
                String name = cursor.getString(2);
                int type = cursor.getInt(3);
                // Only rows whose fourth column is non-zero are counted, and because type is
                // non-zero here they are checked against the video names.
                if (type!=0)
                    if (!isExcluded(id, name, type == 0))
                    result++;
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public MediaItem getCoverItem(CancelSignal cancel) {
        ArrayList<MediaItem> list = getMediaItems(0, 1, cancel);
        if (list.size() > 0) {
            return list.get(0);
        }
        // With no items the cover is a shared empty placeholder, reused if the data manager
        // already holds it.
        Path2 path = ImageItem.ITEM_PATH.getChild("empty");
        MediaItem result = (MediaItem) context.getDataManager().peekMediaObject(path);
        if (result == null) {
            result = new EmptyMediaItem(path);
        }
        return result;
    }

    /**
     * Returns the items from position start up to count items, newest first by original_time,
     * after duplicates are removed. It returns an empty list when location mode is on, when the
     * album is not auto-synced (unless this is the all-albums set), when auto-sync is not allowed,
     * or when WLAN-only is on and Wi-Fi is down.
     */
    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count,
            CancelSignal cancel) {
        ArrayList arrayList = new ArrayList();
        if (GalleryAppImpl.getInstance().isLocationEnabled()) {
            return arrayList;
        }
        if (context.getCloudManager().isAlbumAutoSync(this.name)
               || this.alltag) {
            if (!context.getCloudManager().isAutoSyncAllowed()) {
                return arrayList;
            }
        } else {
            return arrayList;
        }
        boolean isConnected = CloudUtils.isWifiConnectivity(this.context.getContext());
        if (this.context.getCloudManager().isWlanOnlyOn() && !isConnected) {
            return arrayList;
        }
        Logger.info(TAG, "getMediaItem mName:" + this.name + " count:" + count +" offset:" +start);
        String[] projection = VideoItem.PROJECTION;
        String selection =
                "album_name=?";
        String[] selectionArgs = new String[]{this.name};
        if (alltag) {
            HashSet<String> dynamicSelectionArgs = new HashSet<>();
            selection = getAllSelection(dynamicSelectionArgs);
            selectionArgs = dynamicSelectionArgs.toArray(new String[0]);
        }
        String sortOrder = "original_time DESC";
        Cursor cursor = resolver.query(GalleryUtils.isLenovoPlatform(context.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI,
                projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            Logger.warn(TAG, "getMediaItem, query fail: ");
            return arrayList;
        }
        if (cursor.getCount() <= 0) {
            Logger.warn(TAG, "getMediaItem, query count = 0 : ");
            cursor.close();
            return arrayList;
        }
        // Paging happens here rather than in the query because exclusion is applied per row. For
        // example, with start 2 and count 1, the first two kept rows are skipped, the third is
        // added, and the fourth ends the loop.
        int skipped = 0;
        Logger.info(TAG, "getMediaItem cursor.getCount():" + cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                // Columns 0, 1, 2 and 4 of VideoItem.PROJECTION are read as id, title, the type
                // flag (0 means image) and album name.
                String name = cursor.getString(4);
                boolean isImg = cursor.getInt(2) == 0;
                if (isExcluded(title, name, isImg)) {
                    continue;
                } else if (skipped < start) {
                    skipped++;
                } else if (arrayList.size() == count) {
                    break;
                } else {
                    Uri defaultCloudMediaUri = GalleryUtils.isLenovoPlatform(context.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI;
                    // The thumbnail request is the provider row's URI with a thumbnail_type
                    // parameter. The larger size is requested when Wi-Fi is up or WLAN-only is
                    // off.
                    Uri thumbnailUri = ContentUris.appendId(defaultCloudMediaUri.buildUpon(), id).appendQueryParameter("thumbnail_type", String.valueOf(isConnected || !context.getCloudManager().isWlanOnlyOn() ? ThumbnailType.LARGER_THUMBNAIL.ordinal() : ThumbnailType.SMALLER_THUMBNAIL.ordinal())).build();
                    Path2 path = (isImg ? CloudPaths.IMAGE_PATH : CloudPaths.VIDEO_PATH).getChild(id);
                    arrayList.add(obtainItem(path, this.context.getDataManager(),
                            context, thumbnailUri, isImg, cursor));
                    // Cancellation is checked only after an item is added, so the list may end one
                    // item past the cancel.
                    if (cancel != null && cancel.isCancelled()) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
        Logger.info(TAG, "getMediaItem list.getCount():" + arrayList.size());
        return arrayList;
    }

    @Override
    public int getMediaItemCount() {
        if (GalleryAppImpl.getInstance().isLocationEnabled()) {
            Logger.verbose(TAG, "isSecureCameraCall mCachedCount = 0");
            return 0;
        }
        Logger.verbose(TAG, "getMediaItemCount, mName: " + this.name + " mCachedCount = " + this.cachedCount);
        if (this.cachedCount == -1) {
        if (context.getCloudManager().isAlbumAutoSync(this.name)
                || this.alltag) {
            if (!context.getCloudManager().isAutoSyncAllowed()) {
                return 0;
            }
        } else {
            return 0;
        }
        int result = 0;
        String[] projection = new String[]{"_id",
                "title",
                "album_name",
                "mime_type"};
        String selection = "album_name=?";
        String[] selectionArgs = new String[]{this.name};
        if (alltag) {
            HashSet<String> dynamicSelectionArgs = new HashSet<>();
            selection = getAllSelection(dynamicSelectionArgs);
            selectionArgs = dynamicSelectionArgs.toArray(new String[0]);
        }
        Cursor cursor = this.resolver.query(GalleryUtils.isLenovoPlatform(context.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, projection, selection, selectionArgs, null);
        if (cursor == null) {
            Logger.warn(TAG, "getMediaItemCount, query fail");
            return 0;
        }
        try {
            while (cursor.moveToNext()) {
                cursor.getLong(0);
                String id = cursor.getString(1);
                String name = cursor.getString(2);
                int type = cursor.getInt(3);
                if (isExcluded(id, name, type == 0)) {
                    continue;
                }
                result++;
            }
            // Only a completed count is cached; reload() resets it to -1 once the observer reports
            // a change.
            this.cachedCount = result;
            return result;
        } finally {
            cursor.close();
        }
        }
        return this.cachedCount;
    }

    @Override
    public int getBucketId() {
        return -1;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isCloudAlbum() {
        return true;
    }

    public boolean isAutoSyncAlbum() {
        return GroupUtils.isAutoSyncAlbum(this.context.getContentResolver(), this.name);
    }

    public boolean isHiddenAlbum() {
        return false;
    }

    @Override
    public int getMediaType() {
        return 1;
    }

    /**
     * Notifies first, then deletes the cloud copy only when logged in, for a single named album
     * with a positive cloud id that is set to auto-sync. The all-albums set is never deleted.
     */
    public void deleteAlbum() {
        GalleryUtils.notifyAlbumDelete();
        if (this.context.getCloudManager().isLogin()) {
            if (alltag) {
                return;
            }
            long cloudId = CloudUtils.getCloudAlbumIdByName(this.context.getContext(), name);
            if (cloudId <= 0) {
                return;
            }
            if (!context.getCloudManager().isAlbumAutoSync(this.name)) {
                Logger.info(TAG, "skip delete cloud album " + name);
                return;
            }
            // After the delete finishes, auto-sync is turned off for the album's group directory
            // path, so it is not synced again.
            context.getCloudManager().deleteCloudAlbum(String.valueOf(cloudId), new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG, "cloud album deleted :" + name);
                    context.getCloudManager().setAlbumAutoSync(name, GroupUtils.galleryGroupDir + name, false);
                }
            });
        }
    }

    public boolean canShare() {
        return false;
    }

    public boolean canRename() {
        return false;
    }

    public boolean canDelete() {
        return false;
    }

    /**
     * Once the observer is dirty, every cache goes with the version bump, so the next count or
     * listing queries again and sees the current local and cloud data.
     */
    @Override
    public long reload() {
        if (this.changeObserver.isDirty()) {
            this.dataVersion = MediaObject.nextVersionNumber();
            this.cachedCount = -1;
            this.imageBucketIds = null;
            this.videoBucketIds = null;
            this.imageBucketIdsByName.clear();
            this.videoBucketIdsByName.clear();
        }
        return this.dataVersion;
    }

    public int getItemCount() {
        return getMediaItemCount();
    }

    public int getAlbumType() {
        return -1;
    }

    /**
     * Keeps only the segment after the last separator; for example "a/b/Album" gives "Album".
     */
    private static void addBaseName(List<String>akbums, String s) {
        akbums.add(s.substring(s.lastIndexOf(File.separator)+1));
    }

    /**
     * Emits one "?," per album regardless of its value, and getAllSelection trims the final comma.
     */
    private static void appendPlaceholder(final StringBuilder builder, String s) {
        builder.append("?,");
    }
}
