package app.group;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Environment;

import com.motorola.cn.gallery.R;

import java.util.Locale;

/**
 * Bucket ids of the folders that the album lists treat specially. A bucket id is MediaStore's:
 * the hash of the folder's lower-cased path.
 */
public class Constants {
    /**
     * Read once at class load, so every id below is fixed for the life of the process.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().toString();

    /**
     * Ids are String hash codes of the lower-cased path, so two folders could share one, and
     * getBucketName would then name them alike.
     */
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
     * The folders that the photo timeline shows besides the SD card's camera: the first is the
     * camera's, which the timeline pairs with the SD card's for burst shots.
     */
    public static final int SPECIAL_BUCKET_1 = CAMERA_BUCKET_ID;
    /**
     * These are aliases; changing a base id above changes them too.
     */
    public static final int SPECIAL_BUCKET_2 = SCREENRECORD_BUCKET_ID;
    public static final int SPECIAL_BUCKET_3 = PANORAMA_BUCKET_ID;
    public static final int SPECIAL_BUCKET_4 = CONTINUOUS_BUCKET_ID;
    public static final int SPECIAL_BUCKET_5 = SCREENSHOTS_BUCKET_ID;

    /**
     * The folders that the "more albums" page puts first, after bluetooth, and otherwise leaves
     * out unless the user sorted them in.
     */
    public static final int PINNED_BUCKET_ID = TENCENT_BUCKET_ID;
    /**
     * Aliases of the ids above, in the order the page uses.
     */
    public static final int SECOND_PINNED_BUCKET_ID = WEIBO_BUCKET_ID;
    public static final int RESERVED_BUCKET_ID = SOGOU_BUCKET_ID;
    public static final int SECOND_RESERVED_BUCKET_ID = DOWNLOAD_BUCKET_ID;

    /**
     * The folders that the album sort puts after the virtual albums by default, and those it puts
     * first among the other albums.
     */
    public static final int SYSTEM_BUCKET_PRIMARY = CAMERA_BUCKET_ID;
    /**
     * Aliases; the primary and secondary system folders are the camera and the screenshots.
     */
    public static final int SYSTEM_BUCKET_SECONDARY = SCREENSHOTS_BUCKET_ID;
    public static final int OTHER_BUCKET_PRIMARY = SCREENRECORD_BUCKET_ID;
    public static final int OTHER_BUCKET_SECONDARY = WEIXIN_BUCKET_ID;
    public static final int OTHER_BUCKET_TERTIARY = DOWNLOAD_BUCKET_ID;

    /**
     * The bucket id that the albums with no folder (all files, photos, videos, favorites) share.
     */
    public static final int VIRTUAL_ALBUM_ID = 0;
    // The media type that the merged sets ("all photos / all videos") report.
    public static final int SPECIAL_TYPE = 1;

    /**
     * The child id, under the secure set, of the album that the lock-screen camera's shots are
     * gathered in.
     */
    public static final int SECURE_ALBUM_ID = 0;

    /**
     * The subtype of a screen recording; it is saved back with media type 19.
     */
    public static final int SUBTYPE_SCREEN_RECORD = 19;

    /**
     * Not final: setSdCardRoot recomputes these two once the card's root is known.
     */
    public static int SD_CAMERA_BUCKET_ID = bucketId("/DCIM/Camera");
    public static int SD_PANORAMA_BUCKET_ID = bucketId("/DCIM/Camera/Panorama");

    private Constants() {
    }

    /**
     * Locale.ROOT keeps the lower-casing, and so the id, the same whatever the user's language.
     */
    private static int bucketId(String path) {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Sets the root of the removable card (null when there is none), on which the SD camera and
     * panorama folders lie.
     */
    public static synchronized void setSdCardRoot(String root) {
        // With a null root the folder paths are hashed with no root in front, as in the initial
        // values.
        String base = root == null ? "" : root;
        SD_CAMERA_BUCKET_ID = bucketId(base + "/DCIM/Camera");
        SD_PANORAMA_BUCKET_ID = bucketId(base + "/DCIM/Camera/Panorama");
    }

    /**
     * The name shown for a bucket: the translated name of the system folders, else the folder's
     * own name.
     */
    public static String getBucketName(Resources res, int bucketId, ContentResolver resolver, String defaultName) {
        int id;
        // The camera folder on the card is shown under the same name as the main one.
        if (bucketId == CAMERA_BUCKET_ID || bucketId == SD_CAMERA_BUCKET_ID) {
            id = R.string.cloud_sync_list_camera_name;
        } else if (bucketId == SCREENSHOTS_BUCKET_ID) {
            id = R.string.folder_screenshot;
        } else if (bucketId == SCREENRECORD_BUCKET_ID) {
            id = R.string.folder_screens_recorder;
        } else if (bucketId == HIGHLIGHT_BUCKET_ID) {
            id = R.string.foler_highlight;
        } else if (bucketId == DOWNLOAD_BUCKET_ID) {
            id = R.string.folder_download;
        } else if (bucketId == WEIXIN_BUCKET_ID) {
            id = R.string.albums_wechat;
        } else if (bucketId == WEIBO_BUCKET_ID) {
            id = R.string.albums_weibo;
        } else if (bucketId == TENCENT_BUCKET_ID) {
            id = R.string.albums_qq;
        } else {
            // Every other bucket, the card's panorama folder included, keeps the name it was
            // given.
            return defaultName;
        }
        return res.getString(id);
    }
}
