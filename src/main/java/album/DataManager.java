/*
 * Resolves gallery path strings into media objects and caches them on the static path tree. An
 * object is built only on first request, under LOCK, so concurrent lookups of one path get one
 * object. createMediaObject reads the path's segments and builds album sets, albums or single
 * items, querying MediaStore for an item's row or a bucket's display name. Content observers are
 * shared per URI through NotifyBroker, which passes each change on to weakly held ChangeNotifiers.
 * pause and resume switch every broker's registration with the content resolver off and on again.
 */
package album;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import core.GalleryApp;

/**
 * Turns media paths into media objects and keeps them: "/local/all", "/local/image" and
 * "/local/video" are LocalAlbumSets, "/local/.../more" their LocalAlbumSetMore,
 * "/local/image/<bucket id>" and "/local/video/<bucket id>" LocalAlbums, "/local/all/<bucket id>"
 * their MergeAlbum, and
 * "/local/image/item/<id>" and "/local/video/item/<id>" single items. It also owns the content
 * observers that the sets' ChangeNotifiers listen through.
 */
public class DataManager {
    /**
     * Guards the check-then-create in getMediaObject so two threads asking for the same path never
     * build two objects; it is static, like the path tree it guards.
     */
    public static final Object LOCK = new Object();

    /** Newest first: by date taken, then by path, later ids first. */
    public static final Comparator<MediaItem> ITEM_COMPARATOR = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem a, MediaItem b) {
            // b is compared before a, so a later date taken sorts first: with a at 1000 ms and b
            // at 2000 ms the result is positive, which puts b ahead of a.
            int result = Long.compare(b.getDateInMs(), a.getDateInMs());
            if (result != 0) {
                return result;
            }
            // Equal dates fall back to the ids, again reversed, so items taken in the same
            // millisecond still come out in a fixed order.
            return compareIds(b.getPath().getId(), a.getPath().getId());
        }
    };

    private final GalleryApp mApplication;
    /**
     * One broker per observed URI; registerChangeNotifier reuses it, so the content resolver holds
     * each URI only once. The map is also the monitor for mPaused.
     */
    private final HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<>();
    /**
     * True between pause and resume; while it is set, new brokers are stored but not registered,
     * and resume registers every stored broker.
     */
    private boolean mPaused;

    public DataManager(GalleryApp application) {
        mApplication = application;
        // The path tree is static: objects an earlier application instance made are not this one's.
        PathTree.ROOT.clearObjects();
    }

    /**
     * Reaches the application's DataManager from any context; the application context must be a
     * GalleryApp, or the cast throws ClassCastException.
     */
    public static DataManager from(Context context) {
        return ((GalleryApp) context.getApplicationContext()).getDataManager();
    }

    /**
     * Numeric ids compare as numbers, so "9" comes before "10"; if either id fails to parse, both
     * compare as strings, where "10" comes before "9".
     */
    private static int compareIds(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    public void init() {
    }

    /**
     * The path of the album set for a kind of media: 2 photos, 4 videos, 6 and 7 both; 10 and 18
     * the merged albums under the album set of both, whose child at the camera bucket id is the
     * camera album; 21 and 23 the "more albums" of both kinds and of photos.
     */
    public String getTopSetPath(int type) {
        switch (type) {
            case MediaObject.MEDIA_TYPE_IMAGE:
                return "/local/image";
            case MediaObject.MEDIA_TYPE_VIDEO:
                return "/local/video";
            case MediaObject.MEDIA_TYPE_ALL:
            case 7:
                return "/local/all";
            case 10:
            case 18:
                return "/local/all/merge";
            case 11:
                return "/local/secure";
            case 21:
                return "/local/all/more";
            case 23:
                return "/local/image/all/more";
            default:
                // Any other type throws, with the type as the exception message.
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    /** Stops telling the sets about media changes while the app is in the background. */
    public void pause() {
        synchronized (mNotifierMap) {
            // A repeated pause returns here, so each broker is unregistered only once.
            if (mPaused) {
                return;
            }
            mPaused = true;
            for (NotifyBroker broker : mNotifierMap.values()) {
                mApplication.getContentResolver().unregisterContentObserver(broker);
            }
        }
    }

    /** Listens again, and marks every set changed, since changes while paused went unseen. */
    public void resume() {
        synchronized (mNotifierMap) {
            if (!mPaused) {
                return;
            }
            mPaused = false;
            for (Map.Entry<Uri, NotifyBroker> entry : mNotifierMap.entrySet()) {
                // With notifyForDescendants true, changes to any URI below the key also reach the
                // broker.
                mApplication.getContentResolver().registerContentObserver(entry.getKey(), true, entry.getValue());
                // onChange runs directly, on the calling thread and while mNotifierMap is held,
                // without waiting for the resolver to report anything.
                entry.getValue().onChange(false);
            }
        }
    }

    public MediaObject peekMediaObject(Path2 path) {
        // Returns only an object already made; it never queries or builds, and gives null for a
        // path that has none yet.
        return path.getObject();
    }

    public MediaObject getMediaObject(String s) {
        return getMediaObject(Path2.fromString(s));
    }

    public MediaObject getMediaObject(Path2 path) {
        // The lock is held across lookup and creation. createMediaObject may call getMediaObject
        // again for the all-media set, which works because Java monitors are reentrant. A null
        // from createMediaObject is returned as is.
        synchronized (LOCK) {
            MediaObject obj = path.getObject();
            if (obj != null) {
                return obj;
            }
            return createMediaObject(path);
        }
    }

    public MediaObject getMediaObjectByPath(String s) {
        return getMediaObject(s);
    }

    /**
     * The item path of a MediaStore URI (content://media/<volume>/images|video/media/<id>, or
     * .../file/<id> with an image or video MIME type); null for any other URI.
     */
    public Path2 findPathByUri(Uri uri, String type) {
        // MediaStore.AUTHORITY is "media", so a URI of any other provider, and a null URI, give
        // null.
        if (uri == null || !MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        java.util.List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        String id = uri.getLastPathSegment();
        try {
            // The id is parsed only to reject a non-numeric last segment; the string itself
            // becomes the child's name.
            Long.parseLong(id);
        } catch (NumberFormatException e) {
            return null;
        }
        // The table is three segments back when the one before the id is "media", else two back:
        // [external, images, media, 42] gives "images", and [external, file, 42] gives "file".
        String table = segments.get(segments.size() - (segments.get(segments.size() - 2).equals("media") ? 3 : 2));
        // A "file" URI takes its table from the MIME type: "image/jpeg" maps to images and
        // "video/mp4" to video. Any other type, or a null type, keeps "file", and the method
        // returns null below.
        if ("file".equals(table) && type != null) {
            table = type.startsWith("image/") ? "images" : type.startsWith("video/") ? "video" : table;
        }
        if ("images".equals(table)) {
            return ImageItem.ITEM_PATH.getChild(id);
        }
        if ("video".equals(table)) {
            return LocalVideo.ITEM_PATH.getChild(id);
        }
        return null;
    }

    public Path2 findPathByUri(Uri uri) {
        return findPathByUri(uri, null);
    }

    /**
     * Marks the object at path changed, if one is loaded: a set is told to reload (at once when
     * reloadNow), an item gets a new data version.
     */
    public void update(Path2 path, boolean reloadNow) {
        // Only an object already loaded is touched; peek never creates one, so a path with no
        // object is left alone.
        MediaObject obj = peekMediaObject(path);
        if (obj instanceof MediaSet) {
            ((MediaSet) obj).invalidate();
            if (reloadNow) {
                ((MediaSet) obj).reload();
            }
        } else if (obj != null) {
            // An item has no reload; a fresh version number makes it differ from any version
            // recorded before.
            obj.dataVersion = MediaObject.nextVersionNumber();
        }
    }

    public MediaSet getMediaSet(String s) {
        // The cast throws ClassCastException when the path resolves to an item; a null object
        // passes through as null.
        return (MediaSet) getMediaObject(s);
    }

    public MediaSet getMediaSet(Path2 path) {
        return (MediaSet) getMediaObject(path);
    }

    public void delete(Path2 path) {
        // The path must resolve to an object; a path that createMediaObject does not recognise
        // yields null, and then a NullPointerException here and in the next two methods.
        getMediaObject(path).delete();
    }

    public Uri getContentUri(Path2 path) {
        return getMediaObject(path).getContentUri();
    }

    public int getMediaType(Path2 path) {
        return getMediaObject(path).getMediaType();
    }

    private MediaObject createMediaObject(Path2 path) {
        // The segments come without the leading slash: "/local/image/item/42" gives [local, image,
        // item, 42].
        String[] segments = path.split();
        if (segments.length < 2 || !"local".equals(segments[0])) {
            return null;
        }
        String kind = segments[1];
        if ("secure".equals(kind)) {
            // Only a three-segment secure path builds an item; "/local/secure" by itself gives
            // null.
            return segments.length == 3 ? new SecureAlbumItem(path, mApplication) : null;
        }
        boolean isImage = "image".equals(kind);
        // Two segments name a top set; any kind other than image, video or all gives null.
        if (segments.length == 2) {
            if (isImage || "video".equals(kind) || "all".equals(kind)) {
                return new LocalAlbumSet(path, mApplication);
            }
            return null;
        }
        if ("all".equals(kind) && segments.length == 3 && "albumsetadd".equals(segments[2])) {
            // The albums that AlbumSetAddPage lists to pick items from: every local album.
            return new LocalAlbumSet(path, mApplication);
        }
        // segments[2] exists here because two-segment paths returned above. This check and the
        // "albumsetadd" one come before the bucket parse below, which would throw
        // NumberFormatException on a word; "merge" matches at any depth.
        if ("all".equals(kind) && "merge".equals(segments[2])) {
            // The merged albums of both kinds: the album of every local item that the album set
            // of both builds in merged mode.
            return ((LocalAlbumSet) getMediaObject(LocalAlbumSet.allPath)).createAllFilesAlbum();
        }
        // "more" is matched on the last segment at any depth, so "/local/all/more" and
        // "/local/image/all/more" both end up here, with the type taken from the second segment.
        if (segments[segments.length - 1].equals("more")) {
            return new LocalAlbumSetMore(path, mApplication, MediaObject.getTypeFromString(kind));
        }
        if ("all".equals(kind) && segments.length == 3) {
            // A bucket's images and videos, merged as the album set of both builds the bucket's album.
            int bucketId = Integer.parseInt(segments[2]);
            // The name comes from the images table first. A bucket with no images gives an empty
            // name, so a folder holding only videos takes its name from the video table.
            String name = queryBucketName(true, bucketId);
            return ((LocalAlbumSet) getMediaObject(LocalAlbumSet.allPath)).createBucketMergeAlbum(bucketId,
                    name == null || name.isEmpty() ? queryBucketName(false, bucketId) : name);
        }
        // Past this point only image and video paths remain.
        if (!isImage && !"video".equals(kind)) {
            return null;
        }
        // "/local/video/item/42", for example, loads row 42 of the video table.
        if (segments.length == 4 && "item".equals(segments[2])) {
            return loadItem(path, isImage, segments[3]);
        }
        if (segments.length == 3) {
            // "/local/image/<bucket id>" builds the album, reading the bucket's name once, now,
            // from the matching table.
            int bucketId = Integer.parseInt(segments[2]);
            return new LocalAlbum(path, mApplication, bucketId, isImage,
                    queryBucketName(isImage, bucketId));
        }
        return null;
    }

    private MediaItem loadItem(Path2 path, boolean isImage, String id) {
        Uri uri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The row is looked up by _ID with a bound argument, through the projection whose column
        // order ImageItem2 reads by index.
        Cursor cursor = mApplication.getContentResolver().query(uri,
                isImage ? ImageItem.PROJECTION : LocalVideo.PROJECTION,
                MediaStore.MediaColumns._ID + "=?", new String[]{id}, null);
        // A null cursor and an empty result, such as a deleted row, both yield null.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return isImage ? new ImageItem(path, mApplication, cursor)
                    : new LocalVideo(path, mApplication, cursor);
        } finally {
            // The cursor is closed after the item has copied its fields, and on the early empty
            // return as well.
            cursor.close();
        }
    }

    private String queryBucketName(boolean isImage, int bucketId) {
        Uri uri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = mApplication.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.BUCKET_DISPLAY_NAME},
                MediaStore.MediaColumns.BUCKET_ID + "=?", new String[]{String.valueOf(bucketId)}, null);
        if (cursor == null) {
            // A missing cursor, or no matching row, yields the empty string, which
            // createMediaObject treats as an unnamed bucket.
            return "";
        }
        try {
            // Only the first matching row is read.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /** Tells notifier about every change under uri. */
    public void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker;
        // The broker is created under the map's lock, so two callers for one URI share one
        // observer; the notifier is added after that lock is released, under the broker's own
        // monitor.
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker();
                // While paused, the broker is only stored; resume registers it.
                if (!mPaused) {
                    mApplication.getContentResolver().registerContentObserver(uri, true, broker);
                }
                mNotifierMap.put(uri, broker);
            }
        }
        broker.registerNotifier(notifier);
    }

    /**
     * One ContentObserver per URI, passing each change on to every ChangeNotifier still alive.
     */
    private static class NotifyBroker extends ContentObserver {
        // Weak, so that a set nobody holds any more can go.
        private final WeakHashMap<ChangeNotifier, Object> mNotifiers = new WeakHashMap<>();

        NotifyBroker() {
            // With a null handler, onChange runs on the thread that delivers the change instead of
            // being posted to a looper.
            super(null);
        }

        synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public void onChange(boolean selfChange) {
            ArrayList<ChangeNotifier> notifiers;
            synchronized (this) {
                // The keys are copied under the lock and notified outside it, so a notifier that
                // registers during the loop, or is collected, cannot disturb the iteration.
                notifiers = new ArrayList<>(mNotifiers.keySet());
            }
            for (ChangeNotifier notifier : notifiers) {
                notifier.onChange(selfChange);
            }
        }
    }
}
