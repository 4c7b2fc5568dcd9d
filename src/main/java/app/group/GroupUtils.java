/*
 * Manages user-created groups of gallery media: their folders under two fixed group directories on
 * external storage, their rows in the app's groups and group-memberships tables, and the
 * MediaStore entries of files moved between them. batchCopyToGroup resolves a target folder from a
 * group title or a MediaStore bucket and hands off to batchCopyFiles, which checks free space,
 * copies or moves each file under a unique name, drops old MediaStore rows and asks the media
 * scanner to index the results. upgradeCustomGroups migrates members of custom groups into
 * per-group folders, rewrites paths held by other groups, removes duplicate groups and reports
 * progress through UpdateCallback. The remaining static helpers query or edit single rows and
 * folders, and two boolean preference flags are kept by small getters and setters.
 */
package app.group;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import album.AlbumNameCache;
import album.BucketAlbum;
import album.GroupBucketHelper;
import album.MediaSet;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.albumsort.AlbumSortManager;
import com.motorola.cn.gallery.cloud.CloudUtils;
import com.motorola.cn.gallery.database.GalleryContract;

import imaging.BitmapUtils;
import app.albumcache.CloudHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupUtils {
    /**
     * Built once at class load from the external storage root; the trailing separator lets a group
     * name be appended directly, as getGroupFolderPath does.
     */
    public static String cameraGroupDir = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "DCIM/Camera" + File.separator + "ZuiGalleryGroup" + File.separator;
    public static String galleryGroupDir = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Pictures" + File.separator + "GalleryGroup" + File.separator;

    /**
     * Holds the two directory strings as they were at class initialisation, so reassigning
     * cameraGroupDir or galleryGroupDir later does not change what hasGroupFolder scans.
     */
    public static final String[] groupDirs = new String[]{cameraGroupDir, galleryGroupDir};
    public static String cameraDir = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "DCIM/Camera" + File.separator;
    public static String screenshotsDir = Environment.getExternalStorageDirectory()
            .toString() + File.separator + "Pictures/Screenshots" + File.separator;
    public static final String[] systemAlbumNames = new String[]{"Camera", "Screenshots",
            "Screenrecord", "bluetooth", "Highlight", "WeiXin", "weibo"};

    /**
     * Copies or moves images and videos into destination and returns false only when the
     * free-space check fails; per-file copy or move failures are not reported. Both lists are
     * flattened into parallel arrays (source path, destination path, image flag) so one loop can
     * handle both kinds, and every destination path is passed to the media scanner at the end,
     * including entries skipped because source and destination match.
     */
    public static boolean batchCopyFiles(AbstractGalleryActivity galleryActivity, ArrayList<String> sources, ArrayList<String> videos,
                                         boolean isMove, String destination) {
        Logger.debug("GroupUtils","filetest image_ids size:" + sources.size() +
                "  video_ids:" + videos.size() + " isMove:" + isMove);
        // The three arrays share indices: images take slots 0 to sources.size()-1 and videos
        // follow them.
        String[] sPaths = new String[sources.size() + videos.size()];
        String[] dPaths = new String[sources.size() + videos.size()];
        boolean[] isImages = new boolean[sources.size() + videos.size()];
        int index = 0;
        long totalLength = 0;
        long maxLength = 0;

        String destinationFolderPath = destination;
        // One trailing slash is stripped so the join below never yields a double slash; cameraDir,
        // for instance, ends with a separator.
        if (destinationFolderPath.endsWith("/")) {
            destinationFolderPath = destinationFolderPath.substring(0, destinationFolderPath.length() - 1);
        }
        for (String imagePath : sources) {
            final String dPath = destinationFolderPath + "/" + getFileName(imagePath);
            final long length = FileOps.getFileLength(imagePath);
            totalLength += length;
            if (length > maxLength) {
                maxLength = length;
            }
            sPaths[index] = imagePath;
            dPaths[index] = dPath;
            isImages[index] = true;
            index++;
        }
        for (String videoPath : videos) {
            Logger.debug("GroupUtils","filetest filePath filePath:" + videoPath);
            int index1 = videoPath.lastIndexOf("-");
            int index2 = videoPath.lastIndexOf(".");
            // drop a "-suffix" that follows the extension
            String sourcePath = videoPath;
            // Example: "/DCIM/v.mp4-7" has its last "-" after the last ".", so the source becomes
            // "/DCIM/v.mp4"; "/DCIM/my-clip.mp4" keeps its name because the "-" comes before the
            // dot. The file length is still read from the unstripped path.
            if (index1 >= 0 && index1 > index2) {
                sourcePath = videoPath.substring(0, index1);
            }
            Logger.debug("GroupUtils","filetest filePath after:" + sourcePath);
            final String dPath = destinationFolderPath + "/" + getFileName(sourcePath);
            final long length = FileOps.getFileLength(videoPath);
            totalLength += length;
            if (length > maxLength) {
                maxLength = length;
            }
            sPaths[index] = sourcePath;
            dPaths[index] = dPath;
            isImages[index] = false;
            index++;
        }
        Logger.debug("GroupUtils","filetest total file length :" +
                totalLength + "  size:" + StorageUtils.formatSize(totalLength, true));
        // The 50 MiB margin is 52,428,800 bytes. A copy needs room for every file at once, while a
        // move only needs room for the largest one. Example: files of 10, 20 and 30 MB need 110 MB
        // free to copy but only 80 MB to move.
        if (!isMove && totalLength + 50 * 1024 * 1024 > StorageUtils.getAvailableSpace()) {
            Logger.warn("GroupUtils", "no enough available memory size, total file length:" +
                    totalLength + ", available length:" + StorageUtils.getAvailableSpace());
            return false;
        } else if (isMove && maxLength + 50 * 1024 * 1024 > StorageUtils.getAvailableSpace()) {
            Logger.warn("GroupUtils", "no enough available memory size, max file length:" +
                    maxLength + ", available length:" + StorageUtils.getAvailableSpace());
            return false;
        }

        for (int i = 0; i < sPaths.length; i++) {
            // A file whose destination equals its source is already in the folder and is left
            // untouched; otherwise the destination is first made unique so an existing file there
            // is not overwritten, apart from the cases makeUniqueFileName leaves alone.
            if (sPaths[i] == null || !sPaths[i].equals(dPaths[i])) {
                dPaths[i] = makeUniqueFileName(dPaths[i]);
                if (isMove) {
                    boolean moved;
                    // A path outside external storage on either side goes through moveFile; two
                    // paths both inside it are renamed in place.
                    if (FileOps.isOutsideExternalStorage(sPaths[i]) || FileOps.isOutsideExternalStorage(dPaths[i])) {
                        moved = FileOps.moveFile(sPaths[i], dPaths[i], true);
                    } else {
                        moved = FileOps.renameFile(sPaths[i], dPaths[i]);
                    }
                    // The old MediaStore row is removed only after a successful move. With
                    // all-files access moveFile keeps the source, and this delete removes it.
                    if (moved) {
                        deleteMediaFile(galleryActivity, sPaths[i], isImages[i]);
                    }
                } else {
                    // The copy result is not checked, so a failed copy still lets the method
                    // return true.
                    FileOps.copyFile(sPaths[i], dPaths[i], true);
                }
            }
        }
        // The scan runs asynchronously and creates MediaStore rows for the new files, so lookups
        // such as isInMediaStore may not see them right after this method returns.
        MediaScannerConnection.scanFile(galleryActivity.getContextForApp(), dPaths, null, null);
        return true;
    }
    /**
     * Rewrites originalFilePath to destinationFilePath only in membership rows of the given
     * groups, leaving the same path in other groups unchanged. An empty id list returns false
     * without touching the table; otherwise the result is true when at least one row changed.
     */
    public static boolean updateGroupFilePath(ContentResolver cr, String originalFilePath,
                                              String destinationFilePath, List<Integer> groupIds) {
        if (groupIds.size() <= 0) {
            return false;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("group_id");
        builder.append(" in (");
        GroupBucketHelper.appendIds(builder, groupIds);
        builder.append(")");
        String where = builder.toString() + " AND " + "path" + "=?";

        ContentValues contentValues = new ContentValues();
        contentValues.put("path", destinationFilePath);
        int rows = cr.update(GalleryContract.GroupMembershipsContract.groupMembershipsUri, contentValues, where,
                new String[]{originalFilePath});
        return rows > 0;
    }

    /**
     * Chooses the destination folder for groupId and delegates to batchCopyFiles. groupId is first
     * looked up as a row of the groups table; if that yields no title, the same number is treated
     * as a MediaStore bucket id and the folder of the bucket's first image, or failing that its
     * first video, is used. Any exception is caught and printed, after which the elapsed time is
     * still logged; the early returns skip that log.
     */
    public static void batchCopyToGroup(AbstractGalleryActivity galleryActivity, ContentResolver cr, ArrayList<String> sources, ArrayList<String> videos,
                                        int groupId, boolean isMove) {
        String destinationGroupName = null;
        // A negative id is never looked up, so the title stays null and the bucket branch below
        // runs.
        if (groupId >= 0) {
            destinationGroupName = getGroupTitleById(cr, groupId);
        }

        long start = System.currentTimeMillis();
        try {
            String destinationFolderPath = cameraDir;
            if (TextUtils.isEmpty(destinationGroupName)) {
                // Only the first row's file path is returned, so the folder is obtained by cutting
                // it at its last slash.
                String imagesBucketPath = getImageBucketPath(cr, groupId);
                String videosBucketPath = null;
                if (TextUtils.isEmpty(imagesBucketPath)) {
                    videosBucketPath = getVideoBucketPath(cr, groupId);
                }
                if (!TextUtils.isEmpty(imagesBucketPath) && (imagesBucketPath.lastIndexOf("/") >= 0)) {
                    destinationFolderPath = imagesBucketPath.substring(0, imagesBucketPath.lastIndexOf("/"));
                } else if (!TextUtils.isEmpty(videosBucketPath) && videosBucketPath.lastIndexOf("/") >= 0) {
                    destinationFolderPath = videosBucketPath.substring(0, videosBucketPath.lastIndexOf("/"));
                } else {
                    // the camera album and -1 keep the camera folder
                    if (groupId != Constants.CAMERA_BUCKET_ID) {
                        if (groupId == Constants.SCREENRECORD_BUCKET_ID) {
                            destinationFolderPath = Environment.getExternalStorageDirectory().toString() + "/" +
                                    Environment.DIRECTORY_MOVIES + "/" + "Screenrecord";
                        } else if (groupId == Constants.SCREENSHOTS_BUCKET_ID) {
                            destinationFolderPath = Environment.getExternalStorageDirectory().toString() + "/" +
                                    Environment.DIRECTORY_PICTURES + "/" + Environment.DIRECTORY_SCREENSHOTS;
                        } else if (groupId != -1) {
                            // An empty bucket that matches none of the known system buckets gives
                            // no folder to copy into, so nothing is copied.
                            return;
                        }
                    }
                    // The chosen system folder may not exist yet; mkdir creates only the last
                    // level, so its parent must already exist.
                    File destinationCameraFolder = new File(destinationFolderPath);
                    if (!destinationCameraFolder.exists()) {
                        destinationCameraFolder.mkdir();
                    }
                }
            } else {
                if (groupId >= 0) {
                    // getGroupFolderPath returns "" when neither group folder exists, so the
                    // folder is created under the gallery root first.
                    destinationFolderPath = getGroupFolderPath(destinationGroupName);
                    if (TextUtils.isEmpty(destinationFolderPath) && makeGroupDir(destinationGroupName)) {
                        destinationFolderPath = getGroupFolderPath(destinationGroupName);
                    }
                    // If the group folder still cannot be found or made, the files stay where they
                    // are.
                    if (TextUtils.isEmpty(destinationFolderPath)) {
                        return;
                    }
                }
            }

            // A false result means the free-space check failed and nothing was copied or moved.
            if (!batchCopyFiles(galleryActivity, sources, videos, isMove, destinationFolderPath)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.warn("GroupUtils", "filetest batchCopy2Group time spent  :"
                + (System.currentTimeMillis() - start));
    }

    /**
     * Returns the path unchanged when nothing exists there, when it contains "BURST", or when it
     * has no dot; otherwise a millisecond timestamp is inserted before the last dot. Example: an
     * existing "/x/IMG.jpg" becomes "/x/IMG_<current millis>.jpg". The new name is not checked
     * again for existence.
     */
    private static String makeUniqueFileName(String destinationFilePath) {
        File destinationFile = new File(destinationFilePath);
        if (!destinationFile.exists()) {
            return destinationFilePath;
        }
        if (destinationFilePath.indexOf("BURST") != -1) {
            return destinationFilePath;
        }
        int index = destinationFilePath.lastIndexOf('.');
        if (index == -1) {
            return destinationFilePath;
        } else {
            String ext = destinationFilePath.substring(index);
            String newPrefix = destinationFilePath.substring(0, index);
            return newPrefix + "_" + System.currentTimeMillis() + ext;
        }
    }

    /**
     * Chooses the images or video table from the file name and reports true only when exactly one
     * row has this path; zero rows, duplicate rows or a failed query all give false.
     */
    private static boolean isInMediaStore(ContentResolver cr, String filePath) {
        int count = 0;
        final boolean isImage = GalleryUtils.isImageFileName(filePath);
        Uri FILE_MEDIA_STORE_URI = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = null;
        try {
            c = cr.query(FILE_MEDIA_STORE_URI, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
            count = c.getCount();
        } catch (Exception e) {
            Logger.debug("GroupUtils","getItemInMediaStore : " + e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return count == 1;
    }

    /**
     * getGroupFolderPath returns an empty string when neither candidate exists, and a File built
     * from an empty path does not exist, so a missing folder yields false.
     */
    public static boolean groupFolderExists(String groupName) {
        String folderPath = getGroupFolderPath(groupName);
        File file = new File(folderPath);
        return file.exists();
    }

    /**
     * Returns the _id of the first row whose title equals title exactly, or -1 when there is none
     * or the query throws.
     */
    public static int getGroupIdByTitle(ContentResolver contentResolver, String title) {
        Cursor cursor = null;
        int result = -1;
        try {
            cursor = contentResolver.query(GalleryContract.GroupsContract.groupsUri, new String[]{"_id"},
                    "title" + " = ?", new String[]{title}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Removes the group row by appending groupId to the groups URI; the number of deleted rows is
     * only logged, so a missing group causes no error.
     */
    public static void deleteGroup(ContentResolver contentResolver, final long groupId) {

        int count = contentResolver.delete(ContentUris.withAppendedId(GalleryContract.GroupsContract.groupsUri, groupId), null, null);
        Logger.warn("GroupUtils", "filetest deleteGroupByName count:" + count);
    }

    /**
     * Resolves the folder through getGroupFolderPath, so the camera-side folder is chosen when
     * both exist, deletes it, and then drops the album-sort entry keyed by that same path.
     */
    public static void deleteGroupFolder(ContentResolver contentResolver, String groupName) {
        String path = getGroupFolderPath(groupName);
        FileOps.deleteDirectory(path);
        Logger.warn("GroupUtils", "filetest group folder deleted:" + groupName);

        AlbumSortManager.getInstance().deleteGroupAlbum(path);
    }

    /**
     * Finds the group whose folder's bucket id equals albumId. When nothing matches, or the table
     * is empty, null is returned.
     */
    public static String findGroupTitleByAlbumId(ContentResolver resolver, int albumId) {
        String name = null;
        try (Cursor query = resolver.query(GalleryContract.GroupsContract.groupsUri, new String[]{"title"},
                null, null,
                null)) {
            if (query == null) {
                return null;
            }
            // Rows are scanned in the provider's order and the first match wins; a title whose
            // folder exists under neither group directory yields an empty path and is skipped.
            while (query.moveToNext()) {
                String title = query.getString(0);
                String temp = getGroupFolderPath(title);
                if (!TextUtils.isEmpty(temp) && albumId == GalleryUtils.getBucketId(temp)) {
                    name = title;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns the album's name, replaced by a user rename from AlbumNameCache when one is stored
     * for its bucket id; a null mediaSet gives an empty string.
     */
    public static String getDisplayName(MediaSet mediaSet) {
        if (mediaSet == null) {
            return "";
        }
        String title = mediaSet.getName();
        AlbumNameCache cache = AlbumNameCache.getInstance();
        int bucketId = mediaSet.getBucketId();
        // A BucketAlbum without a valid bucket id takes the id derived from its group folder path,
        // so a rename stored under that folder's id is still found.
        if ((mediaSet instanceof BucketAlbum) && !mediaSet.isBucketIdValid()) {
            bucketId = GalleryUtils.getBucketId(getGroupFolderPath(mediaSet.getName()));
        }
        if (cache.hasRename(bucketId)) {
            title = cache.getRename(bucketId);
        }
        return title;
    }

    /**
     * Collects names from column 1 of groups whose column 2 is empty; rows with a value there are
     * left out. The list is empty when the table is empty or the query fails.
     */
    public static List<String> getCustomGroupNames(Context context) {
        List<String> customGroups = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(GalleryContract.GroupsContract.groupsUri,
                    GroupBucketHelper.groupColumns, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    String openid = cursor.getString(2);
                    Logger.debug("GroupUtils", "getCustomGroups, entry name = " + name);
                    if (TextUtils.isEmpty(openid)) {
                        customGroups.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customGroups;
    }

    /**
     * Returns content URIs for every row with this path. If the query returns no cursor, the list
     * is empty. The cursor is closed before returning.
     */
    private static List<Uri> getUrisForPath(ContentResolver cr, boolean isImage, String path) {
        String where = MediaStore.MediaColumns.DATA + " =? ";
        List<Uri> uris = new ArrayList<>();
        Cursor query = cr.query(
                isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                where,
                new String[]{path},
                null);
        if (query != null) {
            while (query.moveToNext()) {
                // Each row with the same path in the chosen table adds its own URI, so duplicate
                // rows are all included.
                final int id = query.getInt(0);
                uris.add(ContentUris.withAppendedId(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
            }
            query.close();
        }
        return uris;
    }

    /**
     * Removes the MediaStore row for filePath from the images or video table. On API level R and
     * later without all-files access, the app may not delete other apps' media directly, so a
     * system delete request is launched for the user to confirm; its result returns to the
     * activity with request code 0, and context must be an Activity because it is cast. Otherwise
     * the row is deleted at once by its DATA path.
     */
    private static void deleteMediaFile(Context context, final String filePath, final boolean isImage) {
        if (GalleryUtils.isSdkAtLeast(Build.VERSION_CODES.R) && !CloudHelper.getInstance().hasAllFilesAccess()) {
            List<Uri> uris = new ArrayList<>();
            uris = getUrisForPath(context.getContentResolver(), isImage, filePath);
            PendingIntent pi = MediaStore.createDeleteRequest(context.getContentResolver(), uris);
            try {
                ((Activity) context).startIntentSenderForResult(pi.getIntentSender(), 0 /* requestCode */,
                        null /* fillIntent */, 0 /* flagsMask */, 0 /* flagsValues */, 0 /* extraFlags */);
            } catch (IntentSender.SendIntentException e1) {
                Logger.warn("SendIntentException = ", e1.getMessage());
            }
        } else {
            // The single placeholder in the IN clause is bound to filePath, so only rows with
            // exactly this path are deleted.
            final String WHERE = MediaStore.MediaColumns.DATA + " in " + ("(?)");
            context.getContentResolver().delete(
                    isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    WHERE, new String[]{filePath});
        }
    }

    /**
     * Deletes one membership row by its _id; the number is placed in the selection text rather
     * than bound as an argument.
     */
    private static void deleteFileRecord(ContentResolver cr, final int id) {
        final String WHERE = "_id" + "=" + id;

        cr.delete(GalleryContract.GroupMembershipsContract.groupMembershipsUri, WHERE, null);
    }

    /**
     * One membership row gathered by upgradeCustomGroups: its row id, file path, group id, type
     * code and the file length measured when the row was read. Fields are package-private and set
     * only by the constructor.
     */
    public static class MediaFileInfo {
        int rowId;
        String path;
        int groupId;
        int type;
        long size;

        public MediaFileInfo(int rowId, String path, int groupId, int type, long size) {
            this.rowId = rowId;
            this.path = path;
            this.groupId = groupId;
            this.type = type;
            this.size = size;
        }
    }

    /**
     * Returns the text after the last slash, or an empty string when there is no slash. Example:
     * "/a/b.jpg" gives "b.jpg" and "/a/b/" gives "".
     */
    public static String getLastPathSegment(String path) {
        final int last = path.lastIndexOf("/");
        final int size = path.length();
        if ((last < 0) || (size <= 0)) {
            return "";
        }
        return path.substring(last + 1, size);
    }

    /**
     * Looks for groupName under the camera group directory first and then under the gallery group
     * directory, returning the first that exists; nothing is created, and an empty string means
     * neither exists.
     */
    public static String getGroupFolderPath(String groupName) {
        String groupFolderPath1 = cameraGroupDir + groupName;
        String groupFolderPath2 = galleryGroupDir + groupName;
        String result = "";
        File file1 = new File(groupFolderPath1);
        File file2 = new File(groupFolderPath2);
        if (file1.exists()) {
            result = groupFolderPath1;
        } else if (file2.exists()) {
            result = groupFolderPath2;
        }
        return result;
    }

    /**
     * Returns -1 unless filePath lies inside one of the two group directories; only then is the id
     * looked up, and by groupName rather than by the path. A failed or empty lookup also gives -1.
     */
    public static long getGroupIdForPath(ContentResolver cr, String groupName, String filePath) {
        long groupId = -1;
        if (filePath == null || (!filePath.contains("DCIM/Camera" + File.separator + "ZuiGalleryGroup" + File.separator)
                && !filePath.contains("Pictures" + File.separator + "GalleryGroup" + File.separator))) {
            return groupId;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(GalleryContract.GroupsContract.groupsUri, new String[]{"_id"},
                    "title" + " = ?", new String[]{groupName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupId;
    }

    /**
     * Returns the full file path of the first image in MediaStore bucket bucketId, not its folder;
     * null when the bucket has no images or the query fails.
     */
    public static String getImageBucketPath(ContentResolver cr, int bucketId) {
        String imageBucketPath = null;
        Cursor imageCursor = null;
        try {
            imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, "bucket_id = ?",
                    new String[]{String.valueOf(bucketId)}, null);
            if (imageCursor != null && imageCursor.moveToFirst()) {
                imageBucketPath = imageCursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
        return imageBucketPath;
    }

    /**
     * Works like getImageBucketPath on the video table; the Images DATA constant names the same
     * column as the video one.
     */
    public static String getVideoBucketPath(ContentResolver cr, int bucketId) {
        String videoBucketPath = null;
        Cursor videoCursor = null;

        try {
            videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, "bucket_id = ?",
                    new String[]{String.valueOf(bucketId)}, null);

            if (videoCursor != null && videoCursor.moveToFirst()) {
                videoBucketPath = videoCursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videoCursor != null) {
                videoCursor.close();
            }
        }

        return videoBucketPath;
    }

    /**
     * Returns the title of the group with this _id, or null when none exists or the query throws.
     */
    public static String getGroupTitleById(ContentResolver cr, int groupId) {
        String groupTitle = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(GalleryContract.GroupsContract.groupsUri, new String[]{"title"},
                    "_id" + " = ?", new String[]{String.valueOf(groupId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupTitle = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupTitle;
    }

    /**
     * Gathers distinct member paths across the given groups in first-seen order; an empty id list
     * returns an empty list without querying. A path held by several groups appears once.
     */
    private static List<String> getFilePathsInGroups(ContentResolver cr, List<Integer> groupIds) {
        List<String> filePaths = new ArrayList<>();

        if (groupIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("group_id");
            builder.append(" in (");
            GroupBucketHelper.appendIds(builder, groupIds);
            builder.append(")");
            String where = builder.toString();

            Cursor cursor = null;
            try {
                cursor = cr.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                        new String[]{"path"}, where, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(0);

                        if (!filePaths.contains(filePath)) {
                            filePaths.add(filePath);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return filePaths;
    }

    /**
     * Compares titles case-insensitively by lower-casing both sides, the argument with Locale.US;
     * any match returns true, and a failed query returns false so the name is treated as free.
     */
    public static boolean isGroupNameTaken(ContentResolver cr, String name) {
        Cursor cursor = null;
        try {
            cursor = cr.query(GalleryContract.GroupsContract.groupsUri,
                    new String[]{"_id"},
                    "lower(" + "title" + ") = ?",
                    new String[]{name.toLowerCase(Locale.US)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Example: "/a/b.jpg" gives "b.jpg"; a path without a slash is returned whole because
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Proposes a new title of the form name_N. Titles starting with name and a literal underscore
     * are read newest _id first, and the first one in which name_<digits> appears sets N to those
     * digits plus one. Example: for "Trip" with rows "Trip_3" (newest) and "Trip_7", the result is
     * "Trip_4", since the newest row decides rather than the largest number. No usable match gives
     * "name_1", and a failed query returns name unchanged.
     */
    public static String getRenamedDupName(ContentResolver cr, String name) {
        // With ESCAPE '/', "/_" is a literal underscore and "%" matches any remainder, so
        // "Trip/_%" matches "Trip_" and "Trip_2" but not "Trips".
        final String queryArgument = name + "/_%";
        final String query = "title" + " like ? " + "ESCAPE '/' ";
        String reName = name;
        try (Cursor groups = cr.query(GalleryContract.GroupsContract.groupsUri,
                new String[]{"title"},
                query,
                new String[]{queryArgument},
                "_id" + " DESC")
        ) {
            if (groups == null || groups.getCount() == 0) {
                reName = name + "_1";
            } else {
                Pattern pattern = Pattern.compile(Pattern.quote(name) + "_(?<id>\\d+)");
                boolean isFound = false;
                while (groups.moveToNext()) {
                    final String dupName = groups.getString(0);
                    // find is used rather than matches, so a title like "Trip_2b" still yields 2.
                    Matcher matcher = pattern.matcher(dupName);
                    if (matcher.find()) {
                        final String id = matcher.group("id");
                        if (null == id) {
                            continue;
                        }
                        try {
                            // Digits too large for an int throw here; that title is logged and
                            // skipped, and the scan continues with older rows.
                            reName = name + "_" + (Integer.parseInt(id) + 1);
                            isFound = true;
                            break;
                        } catch (NumberFormatException e) {
                            Logger.warn("GroupUtils", "getRenamedDupName " + id + " is not valid number");
                        }
                    }
                }
                if (!isFound) {
                    reName = name + "_" + 1;
                }
            }
        } catch (Exception e) {
            Logger.warn("GroupUtils", "getRenamedDupName " + e.toString());
        }
        return reName;
    }

    /**
     * Builds a content URI on the volume named in the file's MediaStore row, choosing the images
     * or video table from the file name; the first row wins if several share the path, and null is
     * returned when none exists or the query fails.
     */
    public static Uri getMediaStoreUri(ContentResolver cr, String filePath) {
        Uri uri = null;
        final boolean isImage = GalleryUtils.isImageFileName(filePath);
        Uri FILE_MEDIA_STORE_URI = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = null;
        try {
            c = cr.query(FILE_MEDIA_STORE_URI, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.VOLUME_NAME},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
            if (c.moveToNext()) {
                uri = isImage ? MediaStore.Images.Media.getContentUri(c.getString(2), c.getLong(1)) :
                        MediaStore.Video.Media.getContentUri(c.getString(2), c.getLong(1));
            }
        } catch (Exception e) {
            Logger.debug("GroupUtils","getItemInMediaStore : " + e);
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return uri;
    }

    /**
     * Creates the group folder, with any missing parents, always under the gallery group
     * directory; true when it was created or already is a directory, so a plain file at that path
     * gives false.
     */
    public static boolean makeGroupDir(String groupName) {
        String filePath = galleryGroupDir + groupName;
        boolean result = false;
        Logger.warn("GroupUtils", "filetest makeGroupDir filePath:" + filePath);
        try {
            File newFile = new File(filePath);
            if(newFile.mkdirs()||newFile.isDirectory()) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("GroupUtils", "filetest result e:" + e);
        }
        return result;
    }

    /**
     * Points every membership row with originalFilePath at destinationFilePath, in all groups at
     * once; an empty destination returns false without updating, and the result is true when at
     * least one row changed.
     */
    public static boolean updateFilePath(ContentResolver cr, String originalFilePath, String destinationFilePath) {
        if (TextUtils.isEmpty(destinationFilePath)) {
            return false;
        }

        if(!TextUtils.isEmpty(destinationFilePath)){
            String where = "path" + "=?";

            ContentValues contentValues = new ContentValues();
            contentValues.put("path", destinationFilePath);
            int rows = cr.update(GalleryContract.GroupMembershipsContract.groupMembershipsUri, contentValues, where,
                    new String[]{originalFilePath});
            return rows > 0;
        }

        return false;
    }

    /**
     * Counts a group folder as empty when it cannot be listed, holds nothing, or holds one entry
     * with no single matching MediaStore row; names beginning with ".trashed" are not counted. Two
     * or more entries make it non-empty. A missing folder resolves to an empty path, which cannot
     * be listed, so it also counts as empty.
     */
    public static boolean isGroupFolderEmpty(String groupName) {
        String groupFolderPath = getGroupFolderPath(groupName);

        File groupFolder = new File(groupFolderPath);
        File[] files = groupFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name == null || !name.startsWith(".trashed"));
            }
        });

        if (files == null) {
            return true;
        } else if (files.length == 1) {
            String filename = files[0].getAbsolutePath();
            return !isInMediaStore(GalleryAppImpl.getInstance().getContentResolver(), filename);
        } else {
            return files.length <= 0;
        }
    }

    /**
     * Progress hooks for upgradeCustomGroups: onStart once work is found, onFinish when it ends or
     * when there was nothing to do, and onNoSpace instead of onFinish when the overall space check
     * fails.
     */
    public interface UpdateCallback {
        void onStart();

        void onFinish();

        void onNoSpace();
    }

    /**
     * Moves members of custom groups into per-group folders under the gallery group directory.
     * Groups with an empty column 2 count as custom; those CloudUtils.isSystemAlbum accepts are
     * only queued for deletion. Groups whose column 2 holds 1, 2 or 10 are collected so paths they
     * hold can be rewritten after a move. When isUpgraded is true the overall space check is
     * skipped, though each file is still checked.
     */
    public static void upgradeCustomGroups(Context context, boolean isUpgraded, UpdateCallback callback) {
        ContentResolver cr = context.getContentResolver();
        HashMap<Integer, String> groupDirs = new HashMap<>();
        List<Integer> allCustomGroupIds = new ArrayList<>();
        List<Integer> duplicateCustomGroupIds = new ArrayList<>();
        List<Integer> virtualGroupIds = new ArrayList<>();

        Cursor groupsCursor = null;
        try {
            groupsCursor = cr.query(GalleryContract.GroupsContract.groupsUri,
                    GroupBucketHelper.groupColumns, null, null, null);
            if (groupsCursor != null && groupsCursor.getCount() > 0) {
                while (groupsCursor.moveToNext()) {
                    int id = groupsCursor.getInt(0);
                    String name = groupsCursor.getString(1);
                    String openid = groupsCursor.getString(2);
                    Logger.debug("GroupUtils", "loadGroupBucketEntriesFromGroupTable, entry name = " + name +
                            ", entry id = " + id);
                    if (TextUtils.isEmpty(openid)) {
                        if (CloudUtils.isSystemAlbum(name)) {
                            duplicateCustomGroupIds.add(id);
                            continue;
                        }
                        // containsValue finds a name seen on an earlier row, so only the second
                        // and later rows with that name are queued for deletion; their id still
                        // goes into groupDirs and the migration list, so their files move too.
                        if (groupDirs.containsValue(name)) {
                            duplicateCustomGroupIds.add(id);
                        }
                        groupDirs.put(id, name);
                        allCustomGroupIds.add(id);
                    } else {
                        if (openid.equals(String.valueOf(1)) ||
                                openid.equals(String.valueOf(2)) ||
                                openid.equals(String.valueOf(10))) {
                            virtualGroupIds.add(id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
        // With no custom groups and nothing to delete, onFinish is called without onStart.
        if (allCustomGroupIds.size() <= 0 && duplicateCustomGroupIds.size() <= 0) {
            Logger.warn("GroupUtils", "no custom groups, no need to upgrade");
            if (callback != null) {
                callback.onFinish();
            }
            return;
        } else if (callback != null) {
            Logger.debug("GroupUtils", "update start");
            callback.onStart();
        }
        long start = System.currentTimeMillis();
        Logger.debug("GroupUtils", "update allCustomGroupIds.size():" + allCustomGroupIds.size());
        Logger.debug("GroupUtils", "update virtualGroupIds.size():" + virtualGroupIds.size());
        List<MediaFileInfo> customFiles = new ArrayList<>();
        long maxFileLength = 0L;
        StringBuilder builder = new StringBuilder();
        builder.append("group_id");
        builder.append(" in (");
        GroupBucketHelper.appendIds(builder, allCustomGroupIds);
        builder.append(")");
        String where = builder.toString();

        Cursor cursor = null;
        try {
            cursor = cr.query(GalleryContract.GroupMembershipsContract.groupMembershipsUri,
                    new String[]{"_id",
                            "path",
                            "group_id",
                            "type"}, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String filePath = cursor.getString(1);
                    int groupId = cursor.getInt(2);
                    int type = cursor.getInt(3);
                    // Lengths are read now so the largest can drive the space check below and each
                    // file can be tested again before it moves.
                    long length = FileOps.getFileLength(filePath);
                    if (length > maxFileLength) {
                        maxFileLength = length;
                    }
                    customFiles.add(new MediaFileInfo(id, filePath,
                            groupId, type, length));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug("GroupUtils", "update customFiles.size():" + customFiles.size());
        // Unless isUpgraded, room for the largest file plus the 50 MiB margin is required before
        // anything moves; on failure only onNoSpace is called and nothing has changed.
        if (!isUpgraded && maxFileLength + 50 * 1024 * 1024 > StorageUtils.getAvailableSpace()) {
            Logger.warn("GroupUtils", "no enough available memory size, maxFileLength:" +
                    maxFileLength + ", available length:" + StorageUtils.getAvailableSpace());
            if (callback != null) {
                callback.onNoSpace();
            }
            return;
        }

        List<String> virtualFilePaths = getFilePathsInGroups(cr, virtualGroupIds);
        Logger.debug("GroupUtils", "update virtualFilePaths.size():" + virtualFilePaths.size());

        List<String> desFileList = new ArrayList<>();
        for (MediaFileInfo fileInfo : customFiles) {
            // Free space is read again for each file, so a file that no longer fits is skipped
            // while the rest continue; its membership row is kept.
            if (fileInfo.size + 50 * 1024 * 1024 > StorageUtils.getAvailableSpace()) {
                Logger.warn("GroupUtils", "skip large file:" + fileInfo.path);
                continue;
            }
            // The folder is named from the title stored for the row's group, so members of groups
            // sharing a title land in the same folder.
            String groupFolder = galleryGroupDir + groupDirs.get(fileInfo.groupId);
            final String destinationFilePath = groupFolder + "/" + GroupUtils.getFileName(fileInfo.path);
            // After a successful rename the old MediaStore row is dropped, the destination is
            // queued for scanning, any virtual-group row for the old path is rewritten, and this
            // membership row is deleted. A failed rename changes nothing but a log line.
            if (FileOps.renameFile(fileInfo.path, destinationFilePath)) {
                deleteMediaFile(context, fileInfo.path, fileInfo.type == 2);
                desFileList.add(destinationFilePath);
                if (virtualFilePaths.contains(fileInfo.path)) {
                    if (updateGroupFilePath(cr, fileInfo.path, destinationFilePath, virtualGroupIds)) {
                        // Once rewritten, the old path is removed from the list so it is not
                        // updated a second time.
                        virtualFilePaths.remove(fileInfo.path);
                    }
                }
                deleteFileRecord(cr, fileInfo.rowId);
            } else {
                Logger.warn("GroupUtils", "update move file failed from:" + fileInfo.path +
                        "; to:" + destinationFilePath);
            }
        }
        Logger.debug("GroupUtils", "update desFileList.size():" + desFileList.size());
        if (desFileList.size() > 0) {
            // Only moved files are scanned, so skipped or failed ones keep their old MediaStore
            // rows.
            MediaScannerConnection.scanFile(context, desFileList.toArray(new String[desFileList.size()]), null, null);
        }

        Logger.debug("GroupUtils", "update duplicateCustomGroupIds.size():" + duplicateCustomGroupIds.size());
        // Queued groups are removed only after the moves, so duplicate-named groups' members have
        // already been handled; a system-named group's members were never read.
        if (duplicateCustomGroupIds.size() > 0) {
            for (Integer id : duplicateCustomGroupIds) {
                GroupUtils.deleteGroup(cr, id);
            }
        }
        Logger.debug("GroupUtils", "update finish, took:" + (System.currentTimeMillis() - start));
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Checks both group directories for a direct subfolder whose name equals name ignoring case;
     * plain files with that name do not count.
     */
    public static boolean hasGroupFolder(String name) {
        for (String groupDir : groupDirs) {
            File file = new File(groupDir);
            if (file.exists()) {
                final File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File dir = files[i];
                        if (dir.isDirectory()
                                && dir.getName().equalsIgnoreCase(name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void setGroupUpdated(Context context, boolean isUpgraded) {
        // commit writes synchronously; its boolean result is not used.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("group_updated", isUpgraded).commit();
    }

    public static boolean isGroupUpdated(Context context) {
        // Defaults to false when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("group_updated", false);
    }

    public static void setCloudTrashRecovery(Context context, boolean hasRecovery) {
        // Stored with a synchronous commit under its own key, separate from the group flag.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("has_cloud_trash_recovery", hasRecovery).commit();
    }

    public static boolean hasCloudTrashRecovery(Context context) {
        // Defaults to false when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("has_cloud_trash_recovery", false);
    }

    /**
     * Whether the cloud service keeps the album of this name in sync with the cloud.
     */
    public static boolean isAutoSyncAlbum(ContentResolver cr, String name) {
        // Only the album name is passed on; the answer comes from the app's cloud manager.
        return GalleryAppImpl.getInstance().getCloudManager().isAlbumAutoSync(name);
    }
}
