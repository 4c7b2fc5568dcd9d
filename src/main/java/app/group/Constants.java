package app.group;

import android.os.Environment;

import java.util.Locale;

/**
 * Bucket ids of the folders that the album lists treat specially. A bucket id is MediaStore's:
 * the hash of the folder's lower-cased path.
 */
public class Constants {
    private static final String ROOT = Environment.getExternalStorageDirectory().toString();

    public static final int ROOT_BUCKET_ID = bucketId(ROOT);
    public static final int CAMERA_BUCKET_ID = bucketId(ROOT + "/DCIM/Camera");
    public static final int PANORAMA_BUCKET_ID = bucketId(ROOT + "/DCIM/Camera/Panorama");
    public static final int CONTINUOUS_BUCKET_ID = bucketId(ROOT + "/DCIM/Camera/Continuous_IMG");
    public static final int SCREENSHOTS_BUCKET_ID = bucketId(ROOT + "/Pictures/Screenshots");
    public static final int SCREENRECORD_BUCKET_ID = bucketId(ROOT + "/Movies/Screenrecord");
    public static final int HIGHLIGHT_BUCKET_ID = bucketId(ROOT + "/Movies/Highlight");
    public static final int BLUETOOTH_BUCKET_ID = bucketId(ROOT + "/bluetooth");
    public static final int DOWNLOAD_BUCKET_ID = bucketId(ROOT + "/Download");
    public static final int EDIT_BUCKET_ID = bucketId(ROOT + "/Pictures/Edited");
    public static final int WEIXIN_BUCKET_ID = bucketId(ROOT + "/Pictures/WeiXin");
    public static final int WEIBO_BUCKET_ID = bucketId(ROOT + "/Pictures/weibo");
    public static final int TENCENT_BUCKET_ID = bucketId(ROOT + "/Tencent/QQ_Images");
    public static final int SOGOU_BUCKET_ID = bucketId(ROOT + "/sogou/SGImage");

    /**
     * The app's own export folder, which is not listed as an album to sync to the cloud.
     */
    public static final int EXCLUDED_BUCKET_ID = bucketId(ROOT + "/Pictures/Gallery");

    /**
     * The folders that the photo timeline shows besides the camera's.
     */
    public static final int SPECIAL_BUCKET_1 = SCREENSHOTS_BUCKET_ID;
    public static final int SPECIAL_BUCKET_2 = SCREENRECORD_BUCKET_ID;
    public static final int SPECIAL_BUCKET_3 = PANORAMA_BUCKET_ID;
    public static final int SPECIAL_BUCKET_4 = CONTINUOUS_BUCKET_ID;
    public static final int SPECIAL_BUCKET_5 = HIGHLIGHT_BUCKET_ID;

    /**
     * The folders that the "more albums" page puts first, after bluetooth, and otherwise leaves
     * out unless the user sorted them in.
     */
    public static final int PINNED_BUCKET_ID = TENCENT_BUCKET_ID;
    public static final int SECOND_PINNED_BUCKET_ID = WEIBO_BUCKET_ID;
    public static final int RESERVED_BUCKET_ID = SOGOU_BUCKET_ID;
    public static final int SECOND_RESERVED_BUCKET_ID = DOWNLOAD_BUCKET_ID;

    /**
     * The folders that the album sort puts after the virtual albums by default, and those it puts
     * first among the other albums.
     */
    public static final int SYSTEM_BUCKET_PRIMARY = CAMERA_BUCKET_ID;
    public static final int SYSTEM_BUCKET_SECONDARY = SCREENSHOTS_BUCKET_ID;
    public static final int OTHER_BUCKET_PRIMARY = SCREENRECORD_BUCKET_ID;
    public static final int OTHER_BUCKET_SECONDARY = WEIXIN_BUCKET_ID;
    public static final int OTHER_BUCKET_TERTIARY = DOWNLOAD_BUCKET_ID;

    /**
     * The bucket id that the albums with no folder (all files, photos, videos, favorites) share.
     */
    public static final int VIRTUAL_ALBUM_ID = 0;

    public static int SD_CAMERA_BUCKET_ID = bucketId("/DCIM/Camera");
    public static int SD_PANORAMA_BUCKET_ID = bucketId("/DCIM/Camera/Panorama");

    private Constants() {
    }

    private static int bucketId(String path) {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Sets the root of the removable card (null when there is none), on which the SD camera and
     * panorama folders lie.
     */
    public static synchronized void setSdCardRoot(String root) {
        String base = root == null ? "" : root;
        SD_CAMERA_BUCKET_ID = bucketId(base + "/DCIM/Camera");
        SD_PANORAMA_BUCKET_ID = bucketId(base + "/DCIM/Camera/Panorama");
    }
}
