/*
 * Static helpers that connect the gallery to an external cloud album service reached through
 * content providers and a CloudManager binder. Most methods use the platform check in GalleryUtils
 * to choose one of two provider URIs, query album or media rows, and pass the results to
 * CloudManager for copy, move, delete, thumbnail download or per-album sync paths. The set of
 * auto-sync albums drives the per-day counts, the bulk thumbnail download and the sync path setup,
 * and the same system album names and fixed storage paths come up in several of them. One shared
 * atomic flag lets only one runSyncAllPic pass run at a time, and isRunningSyncAll reads it; apart
 * from that the class keeps only a preference for the initial tip.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.database.GalleryContract;

import album.AlbumNameCache;
import album.BucketHelper;
import album.BurstAlbum;
import album.GroupBucketHelper;
import album.ItemSource;
import album.MediaObject;
import album.VideoItem;

import app.album.LocalTimeMergeAlbum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;

import lesafe.LesafeFilter;

import core.GalleryApp;

import com.syteza.cloudservice.lpcs.ILpcsManager;

public class CloudUtils {
    /**
     * Notification URI built as a child of the gallery contract's content URI, for signalling
     * changes to album auto-sync settings.
     */
    public static final Uri ALBUM_AUTO_SYNC_CHANGED_URI = Uri.withAppendedPath(GalleryContract.contentUri, "album_auto_sync_changed_uri");
    /**
     * Default shared-preferences key read by getShowInitTip and written by setShowInitTip.
     */
    private static final String PREF_KEY_SHOW_INIT_TIP = "pref_key_show_init_tip";
    private static final String TAG = "CloudUtils";
    /**
     * Process-wide guard for runSyncAllPic: set by a successful compareAndSet at its start, reset
     * on every return path, and read by isRunningSyncAll.
     */
    private static AtomicBoolean mIsDownloading = new AtomicBoolean(false);

    /**
     * Copies or moves cloud images, given as id strings, into the cloud album that matches a local
     * group title; a negative groupId means the camera album. If no cloud album with that title
     * exists (id -1) and the user is logged in, the album is created first. Without a login
     * nothing happens. Empty input or an empty group title also returns at once.
     */
    public static void batchCopy2Album(GalleryApp app, List<String> cloudImages, int groupId, boolean isMove, Handler handler) {
        if (cloudImages == null || cloudImages.size() <= 0) {
            return;
        }
        String title = null;
        if (groupId >= 0) {
            title = GroupUtils.getGroupTitleById(app.getContentResolver(), groupId);
        } else {
            title = "Camera";
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Any value of 0 or less means "not found", because getCloudAlbumIdByName returns -1 on a
        // miss or an error.
        long cloudAlbumId2 = getCloudAlbumIdByName(app.getContext(), title);
        Logger.debug(TAG, "batchCopy2Album target cloudAlbumId:" + cloudAlbumId2 + "  cloudImages.size():" + cloudImages.size());
        if (cloudAlbumId2 > 0) {
            if (isMove) {
                app.getCloudManager().cutCloudImages(cloudImages, String.valueOf(cloudAlbumId2));
            } else {
                app.getCloudManager().copyCloudImages(cloudImages, String.valueOf(cloudAlbumId2));
            }
        } else if (app.getCloudManager().isLogin()) {
            final String finalTitle = title;
            final boolean finalIsMove = isMove;
            // The new album's id is not known until the service has created it, so the callback
            // looks the title up again and then does the transfer on a fresh thread, off whatever
            // thread runs the callback.
            app.getCloudManager().createCloudAlbum(title, new Runnable() {
                @Override
                public void run() {
                    new Thread() {
                        @Override
                        public void run() {
                            long cloudAid = getCloudAlbumIdByName(app.getContext(), finalTitle);
                            if (finalIsMove) {
                                app.getCloudManager().cutCloudImages(cloudImages, String.valueOf(cloudAid));
                            } else {
                                app.getCloudManager().copyCloudImages(cloudImages, String.valueOf(cloudAid));
                            }
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * Counts auto-synced cloud media per local calendar day for the timeline. It gives an empty
     * list unless the user is logged in, auto sync is allowed and at least one of the four system
     * albums is set to auto sync. Titles in the hidden and readyRemove buckets are left out, and
     * so are titles whose first getMaxTitleLength characters match a separate bucket key. Each row
     * becomes a TimeBucket whose start is the start of the day of the earliest original_time in
     * that group. Rows are ordered newest day first, and any failure returns whatever has been
     * collected so far.
     */
    public static ArrayList<LocalTimeMergeAlbum.TimeBucket> getTimeEntryCount(GalleryApp app, ArrayList<LocalTimeMergeAlbum.TimeBucket> hidden, ArrayList<LocalTimeMergeAlbum.TimeBucket> readyRemove, BucketHelper.BucketEntry[] separateBuckets) {
        String quotedKey;
        ArrayList<LocalTimeMergeAlbum.TimeBucket> ret = new ArrayList<>();
        if (!app.getCloudManager().isLogin()) {
            return ret;
        }
        if (!app.getCloudManager().isAutoSyncAllowed()) {
            return ret;
        }
        ArrayList<String> sync = new ArrayList<>();
        if (app.getCloudManager().isAlbumAutoSync("Camera")) {
            sync.add("Camera");
        }
        if (app.getCloudManager().isAlbumAutoSync("Screenshots")) {
            sync.add("Screenshots");
        }
        if (app.getCloudManager().isAlbumAutoSync("Screenrecord")) {
            sync.add("Screenrecord");
        }
        if (app.getCloudManager().isAlbumAutoSync("Highlight")) {
            sync.add("Highlight");
        }
        if (sync.isEmpty()) {
            return ret;
        }
        ContentResolver resolver = app.getContentResolver();
        boolean hiddenOrNoneSync = false;
        // The NOT IN clause is added only when there is something to exclude. Building the list
        // below with no entries would leave just ")", because setLength drops the opening "(".
        if (!hidden.isEmpty() || !readyRemove.isEmpty()) {
            hiddenOrNoneSync = true;
        }
        StringBuilder displayNames = new StringBuilder();
        displayNames.append("(");
        Iterator it = hidden.iterator();
        while (it.hasNext()) {
            LocalTimeMergeAlbum.TimeBucket entry = (LocalTimeMergeAlbum.TimeBucket) it.next();
            // A bucket can hold several comma-separated display names, and each one is quoted
            // separately. Single quotes are doubled so a name like O'Neil becomes 'O''Neil' in the
            // SQL literal.
            for (String displayNameSet : entry.displayNames.split(",")) {
                displayNames.append("'").append(displayNameSet.replace("'", "''")).append("',");
            }
        }
        Iterator it2 = readyRemove.iterator();
        while (it2.hasNext()) {
            LocalTimeMergeAlbum.TimeBucket entry2 = (LocalTimeMergeAlbum.TimeBucket) it2.next();
            for (String displayNameSet2 : entry2.displayNames.split(",")) {
                displayNames.append("'").append(displayNameSet2.replace("'", "''")).append("',");
            }
        }
        // Drops the trailing comma after the last quoted name, so ('a','b',) becomes ('a','b').
        displayNames.setLength(displayNames.length() - 1);
        displayNames.append(")");
        Logger.debug(TAG, "displaynames sb:" + displayNames.toString());
        int i = 0;
        boolean isSeparateGroupNotEmpty2 = separateBuckets != null && separateBuckets.length != 0;
        StringBuilder sb = new StringBuilder();
        sb.append(" (");
        if (separateBuckets != null) {
            while (i < separateBuckets.length) {
                String bucketKey = separateBuckets[i].bucketKey;
                // Keys are cut to the same length that the selection later applies to titles with
                // substr. With a maximum of 10, a key "HolidayPhotos2020" is compared as
                // "HolidayPho".
                if (!TextUtils.isEmpty(bucketKey) && bucketKey.length() >= GalleryUtils.getMaxTitleLength()) {
                    bucketKey = bucketKey.substring(0, GalleryUtils.getMaxTitleLength());
                }
                String escapedKey = bucketKey != null ? bucketKey.replace("'", "''") : null;
                // Only the last key goes without a trailing comma, so the list reads
                // ('k1','k2','k3' ).
                if (i == separateBuckets.length - 1) {
                    quotedKey = "'" + escapedKey + "'";
                } else {
                    quotedKey = "'" + escapedKey + "',";
                }
                sb.append(quotedKey);
                i++;
            }
        }
        sb.append(" )");
        String treeTime = "date(original_time/1000,'unixepoch', 'localtime')";
        // Each result row is the local date string, the row count for that date, and the earliest
        // original_time in milliseconds. The loop below reads columns 1 and 2.
        String[] projection = {treeTime, "count(*)", "min(original_time)"};
        StringBuilder selectionSb = new StringBuilder();
        // The four album_name placeholders always need four bound values. The leading (1) keeps
        // the clause valid as a base for the AND parts that follow.
        selectionSb.append("(1) and (album_name=? OR album_name=? OR album_name=? OR album_name=?)");
        if (hiddenOrNoneSync) {
            selectionSb.append(" AND title NOT IN " + displayNames.toString());
        }
        if (isSeparateGroupNotEmpty2) {
            selectionSb.append(" AND  (substr(title,1," + GalleryUtils.getMaxTitleLength() + ")) not in " + sb.toString());
        }
        // The GROUP BY is appended to the selection text because ContentResolver.query has no
        // separate grouping argument. That makes one row per local day.
        selectionSb.append(" group by (" + treeTime + ")");
        String albumName = sync.get(0);
        String arg = "Camera";
        // Albums that are not synced are filled with the first synced name so that all four slots
        // are bound. If only Screenshots is synced, the arguments are Screenshots four times; if
        // Camera and Highlight are synced, they are Camera, Camera, Camera, Highlight.
        String[] selectionArgs = {sync.contains("Camera") ? arg : albumName, sync.contains("Screenshots") ? "Screenshots" : albumName, sync.contains("Screenrecord") ? "Screenrecord" : albumName, sync.contains("Highlight") ? "Highlight" : albumName};
        String orderBySqlStr = treeTime + " desc";
        try {
            Cursor cursor = resolver.query(GalleryUtils.isLenovoPlatform(app.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, projection, selectionSb.toString(), selectionArgs, orderBySqlStr);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(1);
                        long time = cursor.getLong(2);
                        // original_time is in milliseconds, as the /1000 in treeTime shows.
                        // getStartOfDay turns the earliest time of that day into the bucket start.
                        LocalTimeMergeAlbum.TimeBucket entry3 = new LocalTimeMergeAlbum.TimeBucket(ItemSource.getStartOfDay(time), count);
                        ret.add(entry3);
                    }
                }
            } catch (Throwable th) {
                // Closes the cursor before rethrowing and attaches any close error as suppressed,
                // as try-with-resources would. The outer catch then logs the error and returns the
                // partial list.
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            if (cursor != null) {
                cursor.close();
            }
            return ret;
        } catch (Throwable ex) {
            Logger.error(TAG, "getTimeEntryCount CloudUtils", ex);
            return ret;
        }
    }

    /**
     * Linear search by bucket id that gives the first matching entry, or null when the array is
     * null or nothing matches.
     */
    private static BucketHelper.BucketEntry findBucket(BucketHelper.BucketEntry[] entries, int bucketId) {
        if (entries == null) {
            return null;
        }
        for (BucketHelper.BucketEntry entry : entries) {
            if (entry.bucketId == bucketId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Walks every cloud media row that belongs to an auto-sync cloud album and requests its
     * smaller thumbnail one by one, reporting progress to CloudManager. Only one pass runs at a
     * time: a second caller returns at once while the flag is set. The walk stops early if the
     * dialog activity is null or finishing, or if login or permission for auto sync is lost.
     * notifyDownloadThumbnailFinish then receives true for such an early stop and false when the
     * cursor was used up.
     */
    public static void runSyncAllPic(GalleryApp app, int total, Activity activityForDialog) {
        String[] columns;
        if (!mIsDownloading.compareAndSet(false, true)) {
            Logger.debug(TAG, "syncall is syncing, return");
            return;
        }
        Logger.debug(TAG, "syncall start");
        long timeStart = System.currentTimeMillis();
        ContentResolver mResolver = app.getContentResolver();
        List<Integer> autoSyncCloudAlbums = getAutoSyncCloudAlbumCloudIds(app);
        if (autoSyncCloudAlbums.size() <= 0) {
            mIsDownloading.set(false);
            Logger.debug(TAG, "syncall no auto sync albums return");
            return;
        }
        StringBuilder selectionSb = new StringBuilder();
        selectionSb.append("album_cloud_id").append(" in (");
        // The selection becomes album_cloud_id in (id1,id2,...) over the cloud ids collected from
        // the album table.
        GroupBucketHelper.appendIds(selectionSb, autoSyncCloudAlbums);
        selectionSb.append(")");
        columns = new String[]{"_id", "title", "album_name", "mime_type"};
        Cursor cloudCursor = mResolver.query(GalleryUtils.isLenovoPlatform(app.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, columns, selectionSb.toString(), null, null);
        if (cloudCursor == null) {
            Logger.warn(TAG, "runSyncAllPic, query fail");
            mIsDownloading.set(false);
            return;
        }
        app.getCloudManager().notifyDownloadThumbnailStart();
        isWifiConnectivity(app.getContext());
        int syncTotal = cloudCursor.getCount();
        Logger.debug(TAG, "syncall sync total:" + syncTotal);
        int count = 0;
        // Stays true only when the loop is left before the last item.
        boolean interrupted = true;
        Uri cloudUri = Uri.parse(GalleryUtils.isLenovoPlatform(app.getContext()) ? "content://com.lenovo.leos.cloud.sync.CloudAlbum/media" : "content://com.syteza.cloudservice.CloudAlbum/media");
        while (true) {
            if (!cloudCursor.moveToNext()) {
                interrupted = false;
                break;
            }
            long id = cloudCursor.getLong(0);
            String title = cloudCursor.getString(1);
            // Thumbnail URI is the media URI plus the row id, with thumbnail_type set to the
            // ordinal of SMALLER_THUMBNAIL.
            Uri thumbnailUri = ContentUris.appendId(cloudUri.buildUpon(), id).appendQueryParameter("thumbnail_type", String.valueOf(ThumbnailType.SMALLER_THUMBNAIL.ordinal())).build();
            // Requesting the small thumbnail from the cloud provider
            try {
                // The descriptor is opened and closed at once, with no data read. The open call is
                // the thumbnail request itself.
                ParcelFileDescriptor pfd = mResolver.openFileDescriptor(thumbnailUri, "r", null);
                if (pfd != null) {
                    pfd.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed row is skipped without counting it, so count and the progress figures
                // cover only rows whose descriptor opened.
                continue;
            }
            if (activityForDialog == null || activityForDialog.isFinishing() || !app.getCloudManager().isLogin() || !app.getCloudManager().isAutoSyncAllowed()) {
                Logger.debug(TAG, "syncall syncing break");
                break;
            }
            Logger.debug(TAG, "syncall syncing:" + title);
            // Progress is computed before the increment, so the first report is 0. With 20 rows
            // the sixth successful row reports 5*100/20 = 25. syncTotal cannot be 0 here, because
            // an empty cursor leaves the loop before this point.
            app.getCloudManager().notifyDownloadThumbnailProgress((count * 100) / syncTotal, total);
            count++;
        }
        cloudCursor.close();
        app.getCloudManager().notifyDownloadThumbnailFinish(interrupted);
        Logger.debug(TAG, "syncall finish took:" + (System.currentTimeMillis() - timeStart) + "  count:" + count);
        mIsDownloading.set(false);
    }

    /**
     * True when any active network exists, whatever its type or whether it is actually connected;
     * false when the ConnectivityManager service is missing.
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            return connectivityManager.getActiveNetworkInfo() != null;
        }
        return false;
    }

    /**
     * True only when the active network is of type TYPE_WIFI. No service or no active network
     * gives false.
     */
    public static boolean isWifiConnectivity(Context context) {
        ConnectivityManager netManager = null;
        netManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (netManager != null) {
            NetworkInfo networkInfo = netManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return false;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names of albums in the cloud album table whose auto sync CloudManager reports as on, in
     * cursor order. A null cursor gives an empty list.
     */
    public static List<String> getAutoSyncCloudAlbums(GalleryApp context) {
        List<String> albums = new ArrayList<>();
        Uri albumUri = Uri.parse(GalleryUtils.isLenovoPlatform(context.getContext()) ? "content://com.lenovo.leos.cloud.sync.CloudAlbum/album" : "content://com.syteza.cloudservice.CloudAlbum/album");
        Cursor cursor = albumUri != null ? context.getContentResolver().query(albumUri, new String[]{"album_name", "count"}, null, null, null) : null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String albumName = cursor.getString(0);
                if (context.getCloudManager().isAlbumAutoSync(albumName)) {
                    Logger.debug(TAG, "auto sync on cloudAlbum " + albumName);
                    albums.add(albumName);
                }
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * Same filter as getAutoSyncCloudAlbums, but returns the cloud_id column (index 2) of each
     * auto-sync album. runSyncAllPic uses these ids in its media selection.
     */
    public static List<Integer> getAutoSyncCloudAlbumCloudIds(GalleryApp context) {
        List<Integer> albums = new ArrayList<>();
        Uri albumUri = Uri.parse(GalleryUtils.isLenovoPlatform(context.getContext()) ? "content://com.lenovo.leos.cloud.sync.CloudAlbum/album" : "content://com.syteza.cloudservice.CloudAlbum/album");
        Cursor cursor = albumUri != null ? context.getContentResolver().query(albumUri, new String[]{"album_name", "count", "cloud_id"}, null, null, null) : null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String albumName = cursor.getString(0);
                int cloudId = cursor.getInt(2);
                if (context.getCloudManager().isAlbumAutoSync(albumName)) {
                    Logger.debug(TAG, "auto sync on cloudAlbum " + albumName);
                    albums.add(Integer.valueOf(cloudId));
                }
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * True when the user is not logged in, when the query fails or returns no cursor, or when no
     * cloud media row has this album_name. False only when at least one row exists.
     */
    public static boolean isCloudAlbumEmpty(GalleryApp context, String albumName) {
        if (!context.getCloudManager().isLogin()) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalleryUtils.isLenovoPlatform(context.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, new String[]{"_id"}, "album_name=?", new String[]{albumName}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
            cursor.close();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return true;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Shows a snackbar over the current activity's android.R.id.content view saying there is not
     * enough cloud space for the recycle bin. Duration 0 is Snackbar.LENGTH_LONG. The action
     * button opens the cloud service's recycle space error page through a deep link. errorMsg is
     * appended unencoded as the requiredSpace query value, so it should already be URI-safe.
     */
    public static void startRecycleSpaceErrorActivity(final Context context, final String errorMsg) {
        int resId = context.getResources().getIdentifier("content", "id", "android");
        Snackbar snack = Snackbar.make(GalleryAppImpl.getInstance().getCurrentActivity().findViewById(resId), R.string.cloud_space_not_enough_for_recycle, 0);
        snack.setActionTextColor(context.getColor(R.color.right_text_color));
        snack.setTextColor(context.getColor(R.color.text_title_zui));
        snack.getView().setBackground(context.getDrawable(R.drawable.snack_round_background));
        snack.setAction(R.string.cloud_backup_space_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb;
                String str;
                Intent intent = new Intent();
                if (GalleryUtils.isLenovoPlatform(context)) {
                    sb = new StringBuilder();
                    str = "lesync://ptn/recycle_space_error.do?requiredSpace=";
                } else {
                    sb = new StringBuilder();
                    str = "lecloudsrv://ptn/recycle_space_error.do?requiredSpace=";
                }
                sb.append(str);
                sb.append(errorMsg);
                intent.setData(Uri.parse(sb.toString()));
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the captured context may not be an activity. A
                // missing handler for the link is only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        snack.show();
    }

    /**
     * Opens the cloud service's restore space error page through a deep link chosen by the
     * platform check. NEW_TASK allows a non-activity context, and ActivityNotFoundException or any
     * other failure is only logged.
     */
    public static void startSpaceErrorActivity(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(GalleryUtils.isLenovoPlatform(context) ? "lesync://ptn/restore_space_error.do" : "lecloudsrv://ptn/restore_space_error.do"));
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not start an activity. When the current activity is a GalleryActivity it asks that
     * activity's cloud tip controller to refresh with code 2; errorMsg is not used.
     */
    public static void startBackupSpaceErrorActivity(Context context, String errorMsg) {
        Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
        if (activity != null && (activity instanceof GalleryActivity)) {
            GalleryActivity galleryActivity = (GalleryActivity) activity;
            galleryActivity.getCloudTipController().refresh(2, null);
        }
    }

    /**
     * Looks up the first cloud media row with this album name and title and, if found, asks
     * CloudManager to delete it by id. Returns true when a positive id was found and deletion was
     * requested; the result of the deletion is not awaited. The id is read from the first column
     * of VideoItem.PROJECTION, and a query error counts as not found.
     */
    public static boolean deleteCloudFileIfExist(GalleryApp app, String albumName, String fileName) {
        Logger.debug(TAG, "cloudtest deleteCloudFileIfExist albumName:" + albumName + "  imageName:" + fileName);
        boolean deleted = true;
        long findId = -1;
        Cursor cursor = null;
        try {
            cursor = app.getContentResolver().query(GalleryUtils.isLenovoPlatform(app.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, VideoItem.PROJECTION, "album_name=? AND title=?", new String[]{albumName, fileName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                findId = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        Logger.debug(TAG, "cloudtest deleteCloudFileIfExist id:" + findId);
        if (findId > 0) {
            List<String> cloudImages = new ArrayList<>();
            cloudImages.add(String.valueOf(findId));
            app.getCloudManager().deleteCloudImage(cloudImages, null);
        }
        if (findId <= 0) {
            deleted = false;
        }
        return deleted;
    }

    public static boolean isRunningSyncAll() {
        return mIsDownloading.get();
    }

    /**
     * Returns the _id of the first cloud album row whose album_name equals title, or -1 when there
     * is none or the query fails. Callers treat any value of 0 or less as missing.
     */
    public static long getCloudAlbumIdByName(Context context, String title) {
        Cursor cursor = null;
        long findId = -1;
        try {
            cursor = context.getContentResolver().query(GalleryUtils.isLenovoPlatform(context) ? CloudManager.DEFAULT_MOTO_CLOUD_ALBUM_URI : CloudManager.DEFAULT_ZUI_CLOUD_ALBUM_URI, new String[]{"_id"}, "album_name=?", new String[]{title}, null);
            if (cursor != null && cursor.moveToFirst()) {
                findId = cursor.getLong(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return findId;
    }

    /**
     * Defaults to true, so the tip counts as pending until setShowInitTip stores false.
     */
    public static boolean getShowInitTip(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_SHOW_INIT_TIP, true);
    }

    public static void setShowInitTip(Context context, boolean show) {
        // apply() writes asynchronously, so a read right after this call in the same process still
        // sees the new value from memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_SHOW_INIT_TIP, show).apply();
    }

    /**
     * Tells the cloud service, through the binder manager, which local folder each auto-sync cloud
     * album syncs with. It does nothing unless auto sync is on. Paths are resolved in this order:
     * the fixed system path, then the custom group's folder, then a local bucket with the same
     * name. If none applies, a new group row and folder are created under galleryGroupDir. A
     * RemoteException on one album is logged and the loop moves on to the next.
     */
    public static void initAutoSyncCloudAlbumPath(GalleryApp app) {
        CloudManager cloudManager = app.getCloudManager();
        if (!cloudManager.isAutoSyncOn()) {
            return;
        }
        ILpcsManager manager = cloudManager.getiBinder();
        ContentResolver resolver = app.getContentResolver();
        List<String> autoSyncCloudAlbums = getAutoSyncCloudAlbums(app);
        List<String> customGroupNames = GroupUtils.getCustomGroupNames(app.getContext());
        Logger.debug(TAG, "localCustomAlbums.size:" + customGroupNames.size());
        BucketHelper.BucketEntry[] separateBuckets = null;
        BucketHelper.BucketEntry[] bucketEntries = BucketHelper.getAllBuckets(null, resolver, 6);
        if (bucketEntries != null && bucketEntries.length > 0) {
            // Buckets go through the Lesafe filter before matching. If no buckets come back,
            // separateBuckets stays null and findEntryWithName returns null for every album.
            separateBuckets = LesafeFilter.filterLesafeItems(resolver, bucketEntries);
            for (BucketHelper.BucketEntry entry : separateBuckets) {
                Logger.debug(TAG, "entry.path:" + entry.name);
            }
        }
        for (String albumName : autoSyncCloudAlbums) {
            try {
                if (isSystemAlbum(albumName)) {
                    manager.setOption(albumName, getSystemAlbumPath(albumName), true);
                    Logger.debug(TAG, "init test, setup system album:" + albumName + "  path:" + getSystemAlbumPath(albumName));
                } else if (customGroupNames.contains(albumName)) {
                    String path = GroupUtils.getGroupFolderPath(albumName);
                    // A custom group without a resolvable folder path is left unregistered rather
                    // than given an empty path.
                    if (!TextUtils.isEmpty(path)) {
                        manager.setOption(albumName, path, true);
                    }
                    Logger.debug(TAG, "init test, setup local custom album:" + albumName);
                } else {
                    BucketHelper.BucketEntry entry2 = findEntryWithName(albumName, separateBuckets);
                    if (entry2 != null) {
                        manager.setOption(albumName, entry2.path, true);
                        Logger.debug(TAG, "init test, setup local other album:" + entry2.path);
                    } else if (GroupBucketHelper.insertGroup(resolver, albumName) != null) {
                        GroupUtils.makeGroupDir(albumName);
                        manager.setOption(albumName, GroupUtils.galleryGroupDir + albumName, true);
                        Logger.debug(TAG, "init test, create and setup local custom album:" + albumName);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first bucket whose name equals albumName exactly (case-sensitive), or null for a
     * null or empty array or no match.
     */
    public static BucketHelper.BucketEntry findEntryWithName(String albumName, BucketHelper.BucketEntry[] bucketEntries) {
        if (bucketEntries == null || bucketEntries.length <= 0) {
            return null;
        }
        for (BucketHelper.BucketEntry entry : bucketEntries) {
            if (entry.name.equals(albumName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Lists the names of all cloud albums with a non-empty name, or an empty list when not logged
     * in. If nonEmptyAlbums is not null, names whose count is above 0 and system album names are
     * also added to it, so a system album with zero items still counts as non-empty.
     */
    public static List<String> getAllCloudAlbums(GalleryApp app, List<String> nonEmptyAlbums) {
        List<String> albums = new ArrayList<>();
        if (!app.getCloudManager().isLogin()) {
            return albums;
        }
        Uri albumUri = Uri.parse(GalleryUtils.isLenovoPlatform(app.getContext()) ? "content://com.lenovo.leos.cloud.sync.CloudAlbum/album" : "content://com.syteza.cloudservice.CloudAlbum/album");
        Cursor cursor = albumUri != null ? app.getContentResolver().query(albumUri, new String[]{"album_name", "count"}, null, null, null) : null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String albumName = cursor.getString(0);
                if (!TextUtils.isEmpty(albumName)) {
                    albums.add(albumName);
                    if ((cursor.getInt(1) > 0 || isSystemAlbum(albumName)) && nonEmptyAlbums != null) {
                        nonEmptyAlbums.add(albumName);
                    }
                }
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * Exact, case-sensitive membership test against GroupUtils.systemAlbumNames.
     */
    public static boolean isSystemAlbum(String albumName) {
        for (String name : GroupUtils.systemAlbumNames) {
            if (name.equals(albumName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps known system album names to localized string resources. bluetooth and any unknown name
     * come back unchanged, so the result is always usable as a display name.
     */
    public static String getLocalizedSystemAlbumName(Resources resource, String albumName) {
        int id;
        if ("Camera".equals(albumName)) {
            id = R.string.cloud_sync_list_camera_name;
        } else if ("Screenshots".equals(albumName)) {
            id = R.string.folder_screenshot;
        } else if ("Screenrecord".equals(albumName)) {
            id = R.string.folder_screens_recorder;
        } else if ("bluetooth".equals(albumName)) {
            return albumName;
        } else if ("Highlight".equals(albumName)) {
            id = R.string.foler_highlight;
        } else if ("Download".equals(albumName)) {
            id = R.string.folder_download;
        } else if ("WeiXin".equals(albumName)) {
            id = R.string.albums_wechat;
        } else if ("weibo".equals(albumName)) {
            id = R.string.albums_weibo;
        } else if ("QQ_Images".equals(albumName)) {
            id = R.string.albums_qq;
        } else {
            return albumName;
        }
        return resource.getString(id);
    }

    /**
     * Fixed folder for each known system album under the external storage root, for example Camera
     * gives <root>/DCIM/Camera. Names not listed here, including Download, give an empty string.
     */
    public static String getSystemAlbumPath(String albumName) {
        String str = "";
        if ("Camera".equals(albumName)) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(Environment.getExternalStorageDirectory().toString());
            sb3.append("/");
            sb3.append("DCIM/Camera");
            str = sb3.toString();
        } else if ("Screenshots".equals(albumName)) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append(Environment.getExternalStorageDirectory().toString());
            sb4.append("/");
            sb4.append("Pictures/Screenshots");
            str = sb4.toString();
        } else if ("Screenrecord".equals(albumName)) {
            StringBuilder sb5 = new StringBuilder();
            sb5.append(Environment.getExternalStorageDirectory().toString());
            sb5.append("/");
            sb5.append("Movies/Screenrecord");
            str = sb5.toString();
        } else if ("bluetooth".equals(albumName)) {
            StringBuilder sb6 = new StringBuilder();
            sb6.append(Environment.getExternalStorageDirectory().toString());
            sb6.append("/");
            sb6.append("bluetooth");
            str = sb6.toString();
        } else if ("Highlight".equals(albumName)) {
            StringBuilder sb7 = new StringBuilder();
            sb7.append(Environment.getExternalStorageDirectory().toString());
            sb7.append("/");
            sb7.append("Movies/Highlight");
            str = sb7.toString();
        } else if ("WeiXin".equals(albumName)) {
            StringBuilder sb8 = new StringBuilder();
            sb8.append(Environment.getExternalStorageDirectory().toString());
            sb8.append("/");
            sb8.append("Pictures/WeiXin");
            str = sb8.toString();
        } else if ("weibo".equals(albumName)) {
            StringBuilder sb9 = new StringBuilder();
            sb9.append(Environment.getExternalStorageDirectory().toString());
            sb9.append("/");
            sb9.append("Pictures/weibo");
            str = sb9.toString();
        } else if ("QQ_Images".equals(albumName)) {
            StringBuilder sb10 = new StringBuilder();
            sb10.append(Environment.getExternalStorageDirectory().toString());
            sb10.append("/");
            sb10.append("Tencent/QQ_Images");
            str = sb10.toString();
        }
        return str;
    }

    /**
     * Returns the albums with system albums first, in the order of GroupUtils.systemAlbumNames,
     * and the rest sorted by display name. A null, empty or one-item list is returned as is;
     * otherwise a new list is built.
     */
    public static List<CloudSettingFragment.AlbumEntry> sortCloudAlbum(final Resources resource, List<CloudSettingFragment.AlbumEntry> albums) {
        if (albums == null || albums.size() == 0 || albums.size() == 1) {
            return albums;
        }
        CloudSettingFragment.AlbumEntry[] entries = albums.toArray(new CloudSettingFragment.AlbumEntry[0]);
        // System albums are moved to the front in their fixed order
        int insertLeft = 0;
        // For each system name in turn, every remaining entry with that name is swapped into the
        // next front slot. Example: [X, Screenshots, Camera] with system order Camera, Screenshots
        // becomes [Camera, Screenshots, X] after two swaps.
        for (String systemName : GroupUtils.systemAlbumNames) {
            int i = insertLeft;
            while (true) {
                int i2 = i;
                if (i2 >= entries.length) {
                    break;
                }
                if (systemName.equals(entries[i2].name)) {
                    CloudSettingFragment.AlbumEntry insert = entries[insertLeft];
                    entries[insertLeft] = entries[i2];
                    entries[i2] = insert;
                    insertLeft++;
                }
                i = i2 + 1;
            }
        }
        // When at most one non-system entry is left there is nothing to sort.
        if (insertLeft >= entries.length - 1) {
            return Arrays.stream(entries).collect(Collectors.toList());
        }
        final AlbumNameCache cache = AlbumNameCache.getInstance();
        // Only the tail after the system block is sorted. Each side uses its cached rename when
        // that is not empty, and otherwise its localized system name or raw name. Plain compareTo
        // is case-sensitive and ignores locale.
        Arrays.sort(entries, insertLeft, entries.length, new Comparator<CloudSettingFragment.AlbumEntry>() {

            @Override
            public int compare(CloudSettingFragment.AlbumEntry entry1, CloudSettingFragment.AlbumEntry entry2) {
                String name1 = getLocalizedSystemAlbumName(resource, entry1.name);
                String cachedName1 = cache.getRename(entry1.bucketId);
                if (!cachedName1.isEmpty()) {
                    name1 = cachedName1;
                }
                String name2 = getLocalizedSystemAlbumName(resource, entry2.name);
                String cachedName2 = cache.getRename(entry2.bucketId);
                if (!cachedName2.isEmpty()) {
                    name2 = cachedName2;
                }
                return name1.compareTo(name2);
            }
        });
        return Arrays.stream(entries).collect(Collectors.toList());
    }

    /**
     * Names of cloud albums with a count above 0 whose auto sync is on. Empty when not logged in
     * or when auto sync is not allowed.
     */
    public static List<String> getAllNoneEmptyAutoSyncOnCloudAlbums(GalleryApp app) {
        List<String> albums = new ArrayList<>();
        if (!app.getCloudManager().isLogin()) {
            return albums;
        }
        if (!app.getCloudManager().isAutoSyncAllowed()) {
            return albums;
        }
        Cursor cursor = app.getContentResolver().query(GalleryUtils.isLenovoPlatform(app.getContext()) ? CloudManager.DEFAULT_MOTO_CLOUD_ALBUM_URI : CloudManager.DEFAULT_ZUI_CLOUD_ALBUM_URI, new String[]{"album_name", "count"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String albumName = cursor.getString(0);
                if (cursor.getInt(1) > 0) {
                    if (app.getCloudManager().isAlbumAutoSync(albumName)) {
                        albums.add(albumName);
                    }
                }
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * Ids of every cloud media row whose title matches exactly, across all albums. A query error
     * is logged and returns the ids gathered so far.
     */
    public static List<Integer> getCloudContinuousFileId(Context context, String title) {
        List<Integer> findIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(GalleryUtils.isLenovoPlatform(context) ? CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI : CloudManager.DEFAULT_ZUI_CLOUD_MEDIA_URI, new String[]{"_id"}, "title =? ", new String[]{title}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    findIds.add(Integer.valueOf(cursor.getInt(0)));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return findIds;
    }

    /**
     * For burst albums only, finds the cloud copies of the burst frames by file name and asks
     * CloudManager to delete them all in one call. Any other MediaObject is ignored.
     */
    public static void deleteCloudContinuousIfExist(AbstractGalleryActivity activity, MediaObject object) {
        List<Integer> ids = new ArrayList<>();
        if (object instanceof BurstAlbum) {
            ArrayList<String> backupPaths = ((BurstAlbum) object).getPaths();
            if (backupPaths != null) {
                // The first path is the burst cover and is kept
                for (int i = 1; i < backupPaths.size(); i++) {
                    // The file name is the last path segment. A path without "/" splits into one
                    // piece and is skipped.
                    String[] split = backupPaths.get(i).split("/");
                    if (split.length > 1) {
                        // Matching is by title alone, so a cloud file with the same name in
                        // another album is also deleted.
                        ids.addAll(getCloudContinuousFileId(activity, split[split.length - 1]));
                    }
                }
            }
            List<String> cloudImages = new ArrayList<>();
            for (int i2 = 0; i2 < ids.size(); i2++) {
                cloudImages.add(String.valueOf(ids.get(i2)));
            }
            if (cloudImages.size() > 0) {
                Logger.info(TAG, "total delete cloud continuous count " + cloudImages.size());
                activity.getCloudManager().deleteCloudImage(cloudImages, null);
            }
        }
    }

    /**
     * True when either of the two cloud service packages named here is installed.
     */
    public static boolean isCloudServiceExist(Context context) {
        return GalleryUtils.isPackageInstalled(context, "com.lenovo.leos.cloud.sync") || GalleryUtils.isPackageInstalled(context, "com.syteza.cloudservice");
    }

    /**
     * Builds a two-column cursor (name, path) for the settings screen that maps each album to its
     * local folder. It combines cloud albums that are non-empty or system albums, local buckets
     * not already covered, and every system album except Highlight. Rows come in HashMap iteration
     * order, so callers must sort them if order matters.
     */
    public static Cursor getAlbumAndPathForSetting(Context c) {
        Logger.debug(TAG, "getAlbumAndPathForSetting");
        List<String> localCustomAlbums = GroupUtils.getCustomGroupNames(c);
        ContentResolver resolver = c.getContentResolver();
        Map<String, String> albumPathMap = new HashMap<>();
        BucketHelper.BucketEntry[] otherLocalAlbums = BucketHelper.getAllBuckets(null, resolver, 6);
        if (otherLocalAlbums != null && otherLocalAlbums.length > 0) {
            otherLocalAlbums = LesafeFilter.filterLesafeItems(resolver, otherLocalAlbums);
        }
        BucketHelper.BucketEntry[] separateBuckets = otherLocalAlbums;
        List<String> allClouds = new ArrayList<>();
        Uri albumUri = Uri.parse(GalleryUtils.isLenovoPlatform(c) ? "content://com.lenovo.leos.cloud.sync.CloudAlbum/album" : "content://com.syteza.cloudservice.CloudAlbum/album");
        Cursor cursor = albumUri != null ? resolver.query(albumUri, new String[]{"album_name", "count"}, null, null, null) : null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String albumName = cursor.getString(0);
                if (cursor.getInt(1) > 0 || isSystemAlbum(albumName)) {
                    allClouds.add(albumName);
                }
            }
            cursor.close();
        }
        for (String albumName : allClouds) {
            Logger.debug(TAG, "cloudalbum:" + albumName);
            String path = "";
            // The path for a cloud album is resolved as: the fixed system path, then the custom
            // group folder, then a matching local bucket, and finally galleryGroupDir plus the
            // name, so it is never left empty.
            if (isSystemAlbum(albumName)) {
                path = getSystemAlbumPath(albumName);
            } else {
                if (localCustomAlbums.contains(albumName)) {
                    path = GroupUtils.getGroupFolderPath(albumName);
                }
                if (TextUtils.isEmpty(path)) {
                    BucketHelper.BucketEntry entry2 = findEntryWithName(albumName, separateBuckets);
                    if (entry2 != null) {
                        path = entry2.path;
                    }
                }
                if (TextUtils.isEmpty(path)) {
                    path = GroupUtils.galleryGroupDir + albumName;
                }
            }
            albumPathMap.put(albumName, path);
        }
        if (!(separateBuckets == null || separateBuckets.length <= 0)) {
            for (BucketHelper.BucketEntry entry3 : separateBuckets) {
                Logger.debug(TAG, "entry.path:" + entry3.path);
                // Buckets whose name is already a listed cloud album are skipped, so the
                // cloud-side path above wins.
                if (!allClouds.contains(entry3.name)) {
                    if (TextUtils.isEmpty(entry3.name)) {
                        Logger.debug(TAG, "bucket name empty, skip");
                    } else {
                        String localPath;
                        if (isSystemAlbum(entry3.name)) {
                            localPath = getSystemAlbumPath(entry3.name);
                        } else {
                            boolean isLocalCustom;
                            if (localCustomAlbums.contains(entry3.name)) {
                                localPath = GroupUtils.getGroupFolderPath(entry3.name);
                                isLocalCustom = true;
                            } else {
                                localPath = entry3.path;
                                isLocalCustom = false;
                            }
                            // Among local buckets that share a name, the first ordinary bucket
                            // keeps its path. A custom group name always writes its group folder,
                            // replacing an earlier bucket's path.
                            if (albumPathMap.containsKey(entry3.name) && !isLocalCustom) {
                                continue;
                            }
                        }
                        albumPathMap.put(entry3.name, localPath);
                    }
                }
            }
        }
        // Adds the remaining system albums with their fixed paths so they always appear; Highlight
        // is added only when it came from the cloud or from a local bucket.
        for (String systemAlbumName : GroupUtils.systemAlbumNames) {
            if (!systemAlbumName.equals("Highlight") && !albumPathMap.containsKey(systemAlbumName)) {
                albumPathMap.put(systemAlbumName, getSystemAlbumPath(systemAlbumName));
            }
        }
        String[] columns = {"name", "path"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        for (Map.Entry<String, String> entry : albumPathMap.entrySet()) {
            matrixCursor.addRow(new Object[]{entry.getKey(), entry.getValue()});
        }
        Logger.debug(TAG, "getAlbumAndPathForSetting cursor count:" + matrixCursor.getCount());
        return matrixCursor;
    }
}
