package album;

import android.net.Uri;

/**
 * Anything DataManager hands out for a path: a media set or a media item. Each object carries a
 * data version that moves on whenever its content changes.
 */
public abstract class MediaObject {
    public static final long INVALID_DATA_VERSION = -1;

    // Media types: 2 an image, 4 a video, 6 both. The rest are special items kept in the shadow
    // video table: 6 a subtype image, 8 a burst image, 10 a slow-motion video, 11 a micro video,
    // 18 a cloud item and 19 a panorama video.
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;
    public static final int MEDIA_TYPE_ALL = 6;

    /**
     * Shared by every object and changed only inside the synchronized nextVersionNumber.
     */
    private static long sVersionSerial = 0;

    protected final Path2 mPath;
    protected long dataVersion;
    private int cacheFlag;

    public MediaObject(Path2 path, long version) {
        path.setObject(this);
        mPath = path;
        dataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        // Pre-increment: the first call returns 1, so a handed-out version is never 0 or
        // INVALID_DATA_VERSION.
        return ++sVersionSerial;
    }

    public static int getTypeFromString(String s) {
        if ("all".equals(s)) {
            return MEDIA_TYPE_ALL;
        }
        if ("image".equals(s)) {
            return MEDIA_TYPE_IMAGE;
        }
        if ("video".equals(s)) {
            return MEDIA_TYPE_VIDEO;
        }
        // Any other string, null included, throws.
        throw new IllegalArgumentException(s);
    }

    public static boolean isShadowMediaType(int type) {
        // 6 is both MEDIA_TYPE_ALL and the subtype-image type, so a value of 6 counts as shadow
        // here.
        return type == 6 || type == 8 || type == 10 || type == 11 || type == 18 || type == 19;
    }

    /** A video or a special item type: stored as "path-type" keys rather than by path alone. */
    public static boolean isMediaType(int type) {
        // False for images (2) and for the base media type 1; true for 6, because 6 is a shadow
        // type.
        return type == MEDIA_TYPE_VIDEO || isShadowMediaType(type);
    }

    public static boolean isGroupableType(int type) {
        return isMediaType(type);
    }

    public Path2 getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return dataVersion;
    }

    public int getSupportedOperations() {
        return 0;
    }

    public void delete() {
        throw new UnsupportedOperationException();
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException();
    }

    public int getMediaType() {
        // 1 is none of image, video or all, so an object that does not override this matches no
        // media type.
        return 1;
    }

    public int getBucketId() {
        return 0;
    }

    public String getFilePath() {
        return null;
    }

    public boolean isSet() {
        return false;
    }

    public boolean isAlbum() {
        return isSet();
    }

    public boolean fromCloud() {
        return false;
    }

    public int getCacheFlag() {
        return cacheFlag;
    }

    public void setCacheFlag(int flag) {
        cacheFlag = flag;
    }
}
