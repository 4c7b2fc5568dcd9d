/*
 * Serves a gallery's own SQLite tables (groups, group memberships, whites, face detect,
 * best-select, video edit, shadow videos, trash files) and a local_media table that mirrors
 * MediaStore image rows. query, insertInTransaction, updateInTransaction and deleteInTransaction
 * turn each URI into a UriMatcher code and send it to a per-table helper that writes through
 * mDatabase. A MediaStore ContentObserver, a FileObserver on the camera and screenshot folders and
 * a background HandlerThread keep local_media current. A change to a single item goes to
 * syncLocalMediaItem as message 2, and any other change starts a full SyncTask. onCreate must set
 * sInstance, the file observer and the update thread before it registers the observers. Shared
 * flags such as mNeedSync, mMediaDeleted and mPendingSync are later consumed by onResumeSync and
 * registerMediaObserver.
 */
package com.motorola.cn.gallery.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudUtils;

import album.LocalVideo;
import album.MediaObject;

import app.albumcache.CloudHelper;

import checks.Assertions;
import imaging.BitmapUtils;

import app.group.ActivityStateUtils;
import app.group.Constants;
import app.group.FileTimeParser;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import app.group.Logger;
import app.group.WidgetUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryProvider2 extends TransactionProvider {
    /**
     * Set in onCreate and returned by getInstance; the observer registration and sync code call
     * sInstance.getContext(), so none of it may run before onCreate has assigned this.
     */
    private static GalleryProvider2 sInstance;
    /**
     * Created on the first registerMediaObserver call and reused afterwards, so unregistering and
     * registering again use the same observer object.
     */
    private LocalMediaObserver mMediaObserver;
    /**
     * Receives sync completions that LocalMediaObserver forwards, but only while mNotifyEnabled is
     * true.
     */
    private SyncCallback mSyncListener;
    private LocalGroupObserver mGroupObserver;
    private FileObserver mFileObserver;
    /**
     * Shared scratch buffer for insertGroup, insertGroupMembership, insertWhite, insertTrashFile
     * and insertLocalMedia; each one clears it before putAll so keys from an earlier insert never
     * reach the next table.
     */
    private ContentValues mReusableValues = new ContentValues();
    /**
     * Gate counter used by tryStartSync: 0 means no gated SyncTask is running, and resetSyncCount
     * puts it back to 0 when doInBackground ends.
     */
    private static Integer sSyncCount = 0;
    /**
     * When false, the next tryStartSync returns false and sets this back to true, so exactly one
     * gated sync is skipped.
     */
    private static boolean sSyncEnabled = true;
    /**
     * Decides whether an observer-triggered sync completion reaches mSyncListener; the completion
     * callback sets it back to true, so setting it false mutes only one notification.
     */
    private boolean mNotifyEnabled = true;
    private SharedPreferences mPrefs;
    /**
     * Read by registerMediaObserver: if true at registration a full sync starts and the flag is
     * cleared; unregisterObservers also clears it.
     */
    private boolean mPendingSync = false;
    /**
     * Set by a FileObserver CREATE event and cleared by every LocalMediaObserver change; if it is
     * still set when onResumeSync runs, a full sync starts.
     */
    private boolean mNeedSync = false;
    /**
     * Set when MediaStore reports a change that is not a self change, or when purgeTrashedFile or
     * removeMediaByPath deletes a row; onResumeSync then calls requestRefresh.
     */
    private boolean mMediaDeleted = false;
    private boolean mNewItemPending = false;
    /**
     * Last URI delivered to LocalMediaObserver; the file observer only logs it.
     */
    private Uri mChangedUri;
    /**
     * Delay before purgeTrashedFile runs for a file moved into trash: enableTrashDelay sets 20 ms,
     * and onResumeSync sets 0, which makes trash handling run at once on the observer thread.
     */
    private long mTrashDelayMs;
    /**
     * Comma-prefixed ids (",12,15") that syncLocalMediaItem appends after each insert; a full
     * SyncTask clears it at start and removeMissingMedia adds it to the keep list, so rows
     * inserted one by one during a full pass are not pruned.
     */
    StringBuilder mSyncedIds = new StringBuilder();
    private boolean mPendingRefresh = false;
    private boolean mWidgetDirty = false;
    /**
     * volatile so that a value set on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile boolean mSkipDocumentCache = false;
    /**
     * Bound to mUpdateThread's looper in startUpdateThread; null until then, which is why
     * LocalGroupObserver checks for null before posting.
     */
    private Handler mUpdateHandler;
    /**
     * Runs syncLocalMediaItem messages, delayed trash purges and the debounced widget refresh in
     * the background.
     */
    private HandlerThread mUpdateThread = new HandlerThread("UpdateLocalMedia");

    /**
     * TransactionProvider calls this to get its helper; initDatabase later casts
     * getDatabaseHelper() back to GalleryDatabaseHelper, so the two must stay the same type.
     */
    @Override
    protected GalleryDatabaseHelper createDatabaseHelper(Context context) {
        return new GalleryDatabaseHelper(context);
    }

    private static final String AUTHORITY = "com.motorola.cn.gallery.provider";

    /**
     * Several switches match these codes by their numeric literals (10000, 20000, 30000, 40000)
     * rather than by the constants, so renumbering a constant means updating those literals too.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int CODE_GROUPS = 10000;
    private static final int CODE_GROUPS_ID = 10001;
    private static final int CODE_GROUPS_VISIBLE = 10002;
    private static final int CODE_GROUPS_VISIBLE_ID = 10003;
    private static final int CODE_GROUPS_MEMBERS_FILTER = 10005;
    private static final int CODE_GROUPS_PHOTO = 10006;

    private static final int CODE_MEMBERSHIP = 20000;
    private static final int CODE_MEMBERSHIP_TYPE = 20001;
    private static final int CODE_MEMBERSHIP_PHOTO = 20002;

    private static final int CODE_WHITES = 30000;
    private static final int CODE_WHITES_ID = 30001;

    private static final int CODE_FACE_DETECT = 40000;
    private static final int CODE_CS_BEST_SELECT = 50000;
    private static final int CODE_VIDEO_EDIT = 60000;
    private static final int CODE_VIDEO_BEST_SELECT = 70000;

    private static final int CODE_SHADOW_VIDEOS = 90000;
    private static final int CODE_CALCULATE_MEDIA_COUNT = 90001;
    private static final int CODE_TRASH_FILES = 90002;
    private static final int CODE_TRASH_FILE_ID = 90003;

    private static final int CODE_LOCAL_ALBUM_AND_PATH = 90100;
    private static final int CODE_ALBUM_AND_AUTO_SYNC = 90200;
    private static final int CODE_LOCAL_MEDIA = 100000;

    static {

        // In UriMatcher patterns, "#" matches one all-digit segment and "*" matches any single
        // segment; the codes below are what the CRUD switches compare against.
        sUriMatcher.addURI(AUTHORITY, "groups", CODE_GROUPS);

        sUriMatcher.addURI(AUTHORITY, "groups/#", CODE_GROUPS_ID);

        // Matches groups/group_id/<digits>/membersfilter/<text>; none of query, insert, update or
        // delete has a case for this code.
        sUriMatcher.addURI(AUTHORITY, "groups/group_id/#/membersfilter/*",
                CODE_GROUPS_MEMBERS_FILTER);

        sUriMatcher.addURI(AUTHORITY, "groups_visible", CODE_GROUPS_VISIBLE);

        sUriMatcher.addURI(AUTHORITY, "groups_visible/#",
                CODE_GROUPS_VISIBLE_ID);

        sUriMatcher
                .addURI(AUTHORITY, "groups_photo/#", CODE_GROUPS_PHOTO);

        // Used for membership query, insert, update and delete; insert also handles system-group
        // logic keyed on system_id.
        sUriMatcher.addURI(AUTHORITY, "groupmemberships/",
                CODE_MEMBERSHIP);

        // Matches groupmemberships/<digits>/<any>, for example groupmemberships/3/image.
        sUriMatcher.addURI(AUTHORITY, "groupmemberships/#/*",
                CODE_MEMBERSHIP_TYPE);

        // Query on this path reads the same membership view as the plain membership path but with
        // DISTINCT.
        sUriMatcher.addURI(AUTHORITY, "groupmemberships/photos",
                CODE_MEMBERSHIP_PHOTO);

        sUriMatcher.addURI(AUTHORITY, "whites", CODE_WHITES);

        sUriMatcher.addURI(AUTHORITY, "whites/#", CODE_WHITES_ID);

        sUriMatcher.addURI(AUTHORITY, "facedetect",
                CODE_FACE_DETECT);
        sUriMatcher.addURI(AUTHORITY, "csbestselect",
                CODE_CS_BEST_SELECT);
        sUriMatcher.addURI(AUTHORITY, "video_edit",
                CODE_VIDEO_EDIT);
        sUriMatcher.addURI(AUTHORITY,
                "video_best_select",
                CODE_VIDEO_BEST_SELECT);
        // The path segment comes from the contract's table-name constant, so the URI path and the
        // table name stay identical.
        sUriMatcher.addURI(AUTHORITY, GalleryContract.ShadowVideosContract.shadowVideoTable,
                CODE_SHADOW_VIDEOS);
        // The trailing number is a MediaStore bucket id; query answers this path from MediaStore,
        // not from the local database.
        sUriMatcher.addURI(AUTHORITY, "calculate/#",
                CODE_CALCULATE_MEDIA_COUNT);
        sUriMatcher.addURI(AUTHORITY, "trash_files", CODE_TRASH_FILES);
        sUriMatcher.addURI(AUTHORITY, "trash_files/#", CODE_TRASH_FILE_ID);

        sUriMatcher.addURI(AUTHORITY, "local_album_and_path", CODE_LOCAL_ALBUM_AND_PATH);

        // Only updateInTransaction handles this path, and it just forwards a change notification
        // for the URI.
        sUriMatcher.addURI(AUTHORITY, "album_auto_sync_changed_uri", CODE_ALBUM_AND_AUTO_SYNC);

        // Local mirror of MediaStore images, written by SyncTask and syncLocalMediaItem through
        // the ContentResolver.
        sUriMatcher.addURI(AUTHORITY, "local_media",
                CODE_LOCAL_MEDIA);

    }

    /**
     * SQL aggregate used by getMediaItemCount; the cursor it yields has exactly one row and one
     * column.
     */
    private static final String[] COUNT_PROJECTION = {"count(_id)",};
    /**
     * Identity column maps for SQLiteQueryBuilder: a requested column that is not a key makes the
     * query throw IllegalArgumentException, and a null projection selects every value in the map.
     */
    private static final HashMap<String, String> GROUP_PROJECTION_MAP;
    private static final HashMap<String, String> LOCAL_MEDIA_PROJECTION_MAP;
    private static final HashMap<String, String> GROUP_MEMBERSHIP_PROJECTION_MAP;
    private static final HashMap<String, String> WHITE_PROJECTION_MAP;
    private static final HashMap<String, String> FACE_DETECT_PROJECTION_MAP;
    private static final HashMap<String, String> CS_BEST_SELECT_PROJECTION_MAP;
    private static final HashMap<String, String> VIDEO_EDIT_PROJECTION_MAP;

    private static final HashMap<String, String> VIDEO_BEST_SELECT_PROJECTION_MAP;
    private static final HashMap<String, String> CALCULATE_PROJECTION_MAP;
    private static final HashMap<String, String> TRASH_FILES_PROJECTION_MAP;
    static {
        GROUP_PROJECTION_MAP = new HashMap<String, String>();
        GROUP_PROJECTION_MAP.put("_id", "_id");
        GROUP_PROJECTION_MAP.put("title", "title");
        GROUP_PROJECTION_MAP.put("title_res", "title_res");
        GROUP_PROJECTION_MAP.put("notes", "notes");
        GROUP_PROJECTION_MAP.put("system_id", "system_id");
        GROUP_PROJECTION_MAP.put("group_visible", "group_visible");
        GROUP_PROJECTION_MAP.put("group_is_read_only", "group_is_read_only");
        GROUP_PROJECTION_MAP.put("is_white", "is_white");

        // Holds the columns SyncTask and syncLocalMediaItem copy from MediaStore; any new copied
        // column also needs an entry here to be readable.
        LOCAL_MEDIA_PROJECTION_MAP = new HashMap<String, String>();
        LOCAL_MEDIA_PROJECTION_MAP.put("_id", "_id");
        LOCAL_MEDIA_PROJECTION_MAP.put("title", "title");
        LOCAL_MEDIA_PROJECTION_MAP.put("mime_type", "mime_type");
        LOCAL_MEDIA_PROJECTION_MAP.put("latitude", "latitude");
        LOCAL_MEDIA_PROJECTION_MAP.put("longitude", "longitude");
        LOCAL_MEDIA_PROJECTION_MAP.put("date_added", "date_added");
        LOCAL_MEDIA_PROJECTION_MAP.put("date_modified", "date_modified");
        LOCAL_MEDIA_PROJECTION_MAP.put("_data", "_data");
        LOCAL_MEDIA_PROJECTION_MAP.put("orientation", "orientation");
        LOCAL_MEDIA_PROJECTION_MAP.put("bucket_id", "bucket_id");
        LOCAL_MEDIA_PROJECTION_MAP.put("_size", "_size");
        LOCAL_MEDIA_PROJECTION_MAP.put("width", "width");
        LOCAL_MEDIA_PROJECTION_MAP.put("height", "height");
        LOCAL_MEDIA_PROJECTION_MAP.put("description", "description");
        LOCAL_MEDIA_PROJECTION_MAP.put("volume_name", "volume_name");
        LOCAL_MEDIA_PROJECTION_MAP.put("_display_name", "_display_name");
        LOCAL_MEDIA_PROJECTION_MAP.put("datetaken", "datetaken");
        LOCAL_MEDIA_PROJECTION_MAP.put("bucket_display_name", "bucket_display_name");
        LOCAL_MEDIA_PROJECTION_MAP.put("relative_path", "relative_path");

        GROUP_MEMBERSHIP_PROJECTION_MAP = new HashMap<String, String>();
        GROUP_MEMBERSHIP_PROJECTION_MAP.put("_id", "_id");
        GROUP_MEMBERSHIP_PROJECTION_MAP.put("media_id", "media_id");
        GROUP_MEMBERSHIP_PROJECTION_MAP.put("path", "path");
        GROUP_MEMBERSHIP_PROJECTION_MAP.put("group_id", "group_id");
        GROUP_MEMBERSHIP_PROJECTION_MAP.put("type", "type");

        WHITE_PROJECTION_MAP = new HashMap<String, String>();
        WHITE_PROJECTION_MAP.put("_id", "_id");
        WHITE_PROJECTION_MAP.put("bucket_id", "bucket_id");
        WHITE_PROJECTION_MAP.put("bucket_name", "bucket_name");
        WHITE_PROJECTION_MAP.put("display_name", "display_name");
        WHITE_PROJECTION_MAP.put("path", "path");
        WHITE_PROJECTION_MAP.put("read_only", "read_only");
        WHITE_PROJECTION_MAP.put("is_exist", "is_exist");
        WHITE_PROJECTION_MAP.put("is_white", "is_white");
        WHITE_PROJECTION_MAP.put("from_lesafe", "from_lesafe");

        FACE_DETECT_PROJECTION_MAP = new HashMap<String, String>();
        FACE_DETECT_PROJECTION_MAP.put("_id", "_id");
        FACE_DETECT_PROJECTION_MAP.put("image_item_key", "image_item_key");

        CS_BEST_SELECT_PROJECTION_MAP = new HashMap<String, String>();
        CS_BEST_SELECT_PROJECTION_MAP.put("_id", "_id");
        CS_BEST_SELECT_PROJECTION_MAP.put("items_path", "items_path");
        CS_BEST_SELECT_PROJECTION_MAP.put("best_choice", "best_choice");

        VIDEO_EDIT_PROJECTION_MAP = new HashMap<String, String>();
        VIDEO_EDIT_PROJECTION_MAP.put("_id", "_id");
        VIDEO_EDIT_PROJECTION_MAP.put("_data", "_data");
        VIDEO_EDIT_PROJECTION_MAP.put("media_type", "media_type");
        VIDEO_EDIT_PROJECTION_MAP.put("key", "key");
        VIDEO_EDIT_PROJECTION_MAP.put("mult", "mult");
        VIDEO_EDIT_PROJECTION_MAP.put("startUs", "startUs");
        VIDEO_EDIT_PROJECTION_MAP.put("endUs", "endUs");
        VIDEO_EDIT_PROJECTION_MAP.put("param1", "param1");
        VIDEO_EDIT_PROJECTION_MAP.put("param2", "param2");
        VIDEO_EDIT_PROJECTION_MAP.put("param3", "param3");

        VIDEO_BEST_SELECT_PROJECTION_MAP = new HashMap<String, String>();
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("_id", "_id");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("_data", "_data");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("media_type", "media_type");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("key", "key");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("frame_info", "frame_info");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("param1", "param1");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("param2", "param2");
        VIDEO_BEST_SELECT_PROJECTION_MAP.put("param3", "param3");

        // Used for the shadow video table query; its keys match the columns insertMediaFile writes
        // (_data, media_type, size, modify_data).
        CALCULATE_PROJECTION_MAP = new HashMap<String, String>();
        CALCULATE_PROJECTION_MAP.put("_id", "_id");
        CALCULATE_PROJECTION_MAP.put("_data", "_data");
        CALCULATE_PROJECTION_MAP.put("media_type", "media_type");
        CALCULATE_PROJECTION_MAP.put("size", "size");
        CALCULATE_PROJECTION_MAP.put("modify_data", "modify_data");

        // Columns of a trashed item; rows arrive through the trash_files URI with values supplied
        // by the caller.
        TRASH_FILES_PROJECTION_MAP = new HashMap<String, String>();
        TRASH_FILES_PROJECTION_MAP.put("_id", "_id");
        TRASH_FILES_PROJECTION_MAP.put("title", "title");
        TRASH_FILES_PROJECTION_MAP.put("old_full_path", "old_full_path");
        TRASH_FILES_PROJECTION_MAP.put("old_relative_path", "old_relative_path");
        TRASH_FILES_PROJECTION_MAP.put("is_cloud_file", "is_cloud_file");
        TRASH_FILES_PROJECTION_MAP.put("downloaded_cloud_origin_file", "downloaded_cloud_origin_file");
        TRASH_FILES_PROJECTION_MAP.put("cloud_file_unique_id", "cloud_file_unique_id");
        TRASH_FILES_PROJECTION_MAP.put("delete_time_stamp", "delete_time_stamp");
        TRASH_FILES_PROJECTION_MAP.put("is_continuous_image", "is_continuous_image");
        TRASH_FILES_PROJECTION_MAP.put("continuous_image_folder_name", "continuous_image_folder_name");
        TRASH_FILES_PROJECTION_MAP.put("media_file_width", "media_file_width");
        TRASH_FILES_PROJECTION_MAP.put("media_file_height", "media_file_height");
        TRASH_FILES_PROJECTION_MAP.put("media_file_rotation", "media_file_rotation");
    }

    private GalleryDatabaseHelper mDbHelper;
    /**
     * Kept as a single instance so LocalGroupObserver can remove a pending post by identity before
     * posting again, which debounces bursts of changes.
     */
    private Runnable mRefreshWidgetsRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("GalleryProvider2", " refreshAllWidgets");
            WidgetUpdater.refreshAllWidgets(GalleryAppImpl.getInstance());
        }
    };

    /**
     * Must be called only once, because starting a HandlerThread twice throws; getLooper blocks
     * until the thread's looper exists, so the handler is never bound to a null looper.
     */
    private void startUpdateThread() {
        mUpdateThread.start();
        mUpdateHandler = new Handler(mUpdateThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 2 is sent by LocalMediaObserver with the MediaStore id boxed as an
                    // Integer in obj.
                    case 2:
                        syncLocalMediaItem((Integer) msg.obj);
                        break;
                    default:
                        Logger.warn("GalleryProvider2", "unknown msg");
                        break;
                }
            }
        };
    }

    /**
     * Watches the two folders non-recursively; fileName is relative to the folder that raised the
     * event, and callbacks run on FileObserver's own thread, not on the main or update thread.
     */
    private void initFileObserver() {
        List<File> list = new ArrayList<File>();
        list.add(new File(GroupUtils.cameraDir));
        list.add(new File(GroupUtils.screenshotsDir));
        mFileObserver = new FileObserver(list) {
            @Override
            public void onEvent(int event, String fileName) {
                // Every event is ignored until hasCtaPermission passes, so nothing below runs
                // without it.
                if (!GalleryUtils.hasCtaPermission(getContext()) ) {
                    Log.d("GalleryProvider2"," cta permission not allow");
                    return;
                }
                // A new file only marks the provider as needing a sync; onResumeSync does the work
                // unless a MediaStore change comes first and clears mNeedSync.
                if (event == FileObserver.CREATE) {
                    mNewItemPending = false;
                    setNeedSync(true);
                    Logger.debug("GalleryProvider2",
                            " |createNewItemCacheTask |initObserver |event == FileObserver.CREATE = " + (event == FileObserver.CREATE)
                                    + " |---1 : " + fileName);
                }
                if (event == FileObserver.DELETE) {
                    removeMediaByPath(fileName);
                    Logger.debug("GalleryProvider2",
                            " |createNewItemCacheTask |initObserver |event == FileObserver.DELETE = " + (event == FileObserver.DELETE) + " |---1 : "
                                    + fileName);
                }
                // Only MOVED_TO outside desktop mode is handled here; MediaStore renames trashed
                // files with a ".trashed" prefix, which is how trash moves are told apart from
                // newly saved media.
                if (!GalleryAppImpl.getInstance().isDesktopMode() && event == FileObserver.MOVED_TO) {
                    if (!TextUtils.isEmpty(fileName) && fileName.startsWith(".trashed")) {
                        // With a delay set the purge runs later on the update thread; otherwise it
                        // runs immediately on the observer thread, and purgeTrashedFile is
                        // synchronized for that reason.
                        if (mTrashDelayMs > 0) {
                            mUpdateHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    purgeTrashedFile(fileName);
                                }
                            }, mTrashDelayMs);
                        } else {
                            purgeTrashedFile(fileName);
                        }
                    } else {
                        Logger.debug("GalleryProvider2",
                                " |createNewItemCacheTask |initObserver |event == FileObserver.MOVED_TO = "
                                + (event == FileObserver.MOVED_TO)
                                + " |---2 : "
                                + fileName);
                        // Visible .mp4 files are processed only when no gallery activity is
                        // running, always using the camera folder as the path prefix.
                        if (fileName.endsWith(".mp4") && !fileName.startsWith(".") && !ActivityStateUtils.isRunning()) {
                            BitmapUtils.processVideo(GroupUtils.cameraDir + fileName,
                                    true);
                        }
                        // Hidden names are skipped. Names starting with MTXX are added to the
                        // pending paths 2000 ms later on the main looper. Burst frames are skipped
                        // except the cover: "IMG_BURST000_COVER.jpg" is added and
                        // "IMG_BURST001.jpg" is not.
                        if (GalleryUtils.isMediaFileName(fileName) && !fileName.startsWith(".")) {
                            Logger.debug("GalleryProvider2", " |createNewItemCacheTask |onChange |uri = " + mChangedUri + " |---3");
                            if (fileName.startsWith("MTXX")) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GalleryAppImpl.getInstance().addPendingPath(fileName);
                                    }
                                }, 2000);
                            } else if (!fileName.contains("_BURST") || fileName.contains("_BURST000_COVER")) {
                                GalleryAppImpl.getInstance().addPendingPath(fileName);
                            }
                        }
                    }
                }
                // A finished write to a visible "_DOC.jpg" file sets mNewItemPending and queues
                // the path; names starting with ".pending" are still being written and are
                // ignored.
                if (event == FileObserver.MODIFY) {
                    Logger.debug("GalleryProvider2",
                            " |createNewItemCacheTask |initObserver |event == FileObserver.MODIFY = " + (event == FileObserver.MODIFY) + " |---1 : "
                                    + fileName);
                    if (!fileName.startsWith(".pending") && fileName.endsWith("_DOC.jpg")) {
                        mNewItemPending = true;
                        GalleryAppImpl.getInstance().addPendingPath(fileName);
                    }
                }
            }
        };
    }

    /**
     * mDbHelper must be set before ensureSystemGroup, because that call goes through query(),
     * which reads mDbHelper; mDatabase is the field TransactionProvider's helpers write to.
     */
    private boolean initDatabase() {
        Logger.debug("GalleryProvider2", "initialize");
        mDbHelper = (GalleryDatabaseHelper) getDatabaseHelper();
        mDatabase = mDbHelper.getWritableDatabase();
        ensureSystemGroup();
        return true;
    }

    /**
     * Order matters: mPrefs before anything calls isDatabaseCreated, sInstance before the register
     * methods call sInstance.getContext(), initFileObserver before registerMediaObserver starts
     * watching, and the update thread before observers post to it. If the database fails to open,
     * false is returned but the observers stay registered.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sInstance = this;
        Logger.debug("GalleryProvider2", "onCreate!!");
        initFileObserver();
        startUpdateThread();
        registerMediaObserver();
        registerGroupObserver();
        try {
            return initDatabase();
        } catch (RuntimeException e) {
            Logger.errorWithCause("GalleryProvider2",
                    "Cannot start provider", e);
        }
        return false;
    }

    /**
     * A null Handler makes onChange run on the thread that delivers the notification;
     * notifyForDescendants is true, so any URI under the memberships URI triggers it.
     */
    public void registerGroupObserver() {
        if (mGroupObserver == null) {
            mGroupObserver = new LocalGroupObserver(null);
        }
        sInstance.getContext().getContentResolver()
                .registerContentObserver(GalleryContract.GroupMembershipsContract.groupMembershipsUri, true, mGroupObserver);
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one (onCreate's thread does). It also starts the file observer and runs any sync
     * that was deferred with setPendingSync.
     */
    public void registerMediaObserver() {
        if (mMediaObserver == null) {
            mMediaObserver = new LocalMediaObserver(new Handler());
        }
        sInstance.getContext().getContentResolver()
                .registerContentObserver(Media.EXTERNAL_CONTENT_URI, true,
                        mMediaObserver);
        mFileObserver.startWatching();
        if (mPendingSync) {
            mPendingSync = false;
            startSync(null);
        }
    }

    /**
     * Unmatched URIs throw before any SQL runs. The calculate and album-path cases return cursors
     * from elsewhere without the notification URI that queryWithBuilder sets, and they ignore
     * projection, selection and limit.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        // The limit comes from the URI's "limit" query parameter and is null when absent or
        // rejected, which means no LIMIT clause.
        String limit = sanitizeLimit(uri);
        switch (sUriMatcher.match(uri)) {
            default:
                throw new IllegalArgumentException(mDbHelper.describeUri(uri));
            case 10000:
            case 10002:
                qb.setDistinct(false);
                qb.setTables(mDbHelper.groupsViewName());
                qb.setProjectionMap(GROUP_PROJECTION_MAP);
                break;
            case 10001:
            case 10003:
                qb.setDistinct(false);
                qb.setTables(mDbHelper.groupsViewName());
                qb.setProjectionMap(GROUP_PROJECTION_MAP);
                // appendWhere puts "_id=?" ahead of the caller's selection in the final SQL, so
                // the id must be the first argument: groups/7 with selection "title=?" and args
                // ["A"] gives WHERE (_id=?) AND (title=?) with ["7","A"].
                selectionArgs = prependToArgs(selectionArgs,
                        uri.getLastPathSegment());
                qb.appendWhere("_id=?");
                break;
            case CODE_MEMBERSHIP:
                qb.setDistinct(false);
                qb.setTables(mDbHelper.groupMembershipsViewName());
                qb.setProjectionMap(GROUP_MEMBERSHIP_PROJECTION_MAP);
                break;
            case 30000:
                qb.setDistinct(false);
                qb.setTables(mDbHelper.whitesViewName());
                qb.setProjectionMap(WHITE_PROJECTION_MAP);
                break;
            // setDistinct is not called here, so the builder's default of non-distinct applies.
            case CODE_FACE_DETECT:
                qb.setTables("facedetect");
                qb.setProjectionMap(FACE_DETECT_PROJECTION_MAP);
                break;
            case CODE_CS_BEST_SELECT:
                qb.setDistinct(true);
                qb.setTables("csbestselect");
                qb.setProjectionMap(CS_BEST_SELECT_PROJECTION_MAP);
                break;
            case CODE_VIDEO_EDIT:
                qb.setDistinct(true);
                qb.setTables("video_edit");
                qb.setProjectionMap(VIDEO_EDIT_PROJECTION_MAP);
                break;

            case CODE_VIDEO_BEST_SELECT: {
                qb.setDistinct(true);
                qb.setTables("video_best_select");
                qb.setProjectionMap(VIDEO_BEST_SELECT_PROJECTION_MAP);
                break;
            }
            case CODE_SHADOW_VIDEOS: {
                qb.setDistinct(true);
                qb.setTables(GalleryDatabaseHelper.ShadowVideoTable.tableName);
                qb.setProjectionMap(CALCULATE_PROJECTION_MAP);
                break;
            }
            case CODE_CALCULATE_MEDIA_COUNT: {
                // ContentUris.parseId reads the last segment; calculate/5 queries MediaStore
                // images whose bucket_id is 5 and whose size is above 0, returning only the size
                // column.
                long bucketId = ContentUris.parseId(uri);
                ContentResolver contentResolver = getContext()
                        .getContentResolver();
                Uri imageUri = Media.EXTERNAL_CONTENT_URI;
                String[] projection2 = new String[]{Images.ImageColumns.SIZE};
                String selections = Images.ImageColumns.BUCKET_ID + " = ? and " + Images.ImageColumns.SIZE + " >0 ";
                String[] selectionArgs2 = new String[]{String.valueOf(bucketId)};
                return contentResolver.query(imageUri, projection2,
                        selections, selectionArgs2, null);
            }
            case CODE_TRASH_FILES: {
                qb.setDistinct(true);
                qb.setTables("trash_files");
                qb.setProjectionMap(TRASH_FILES_PROJECTION_MAP);
                break;
            }
            case CODE_TRASH_FILE_ID: {
                qb.setDistinct(true);
                qb.setTables("trash_files");
                qb.setProjectionMap(TRASH_FILES_PROJECTION_MAP);
                // Same id-first argument rule as the group-by-id case: trash_files/9 prepends "9"
                // before any caller arguments.
                selectionArgs = prependToArgs(selectionArgs, uri.getLastPathSegment());
                qb.appendWhere("_id=?");
                break;
            }
            case CODE_MEMBERSHIP_PHOTO:
                qb.setDistinct(true);
                qb.setTables(mDbHelper.groupMembershipsViewName());
                qb.setProjectionMap(GROUP_MEMBERSHIP_PROJECTION_MAP);
                break;
            case CODE_LOCAL_ALBUM_AND_PATH:
                // Answered entirely by CloudUtils; no local table or builder is used.
                return CloudUtils.getAlbumAndPathForSetting(getContext());
            case CODE_LOCAL_MEDIA:
                qb.setDistinct(false);
                qb.setTables(mDbHelper.localMediaViewName());
                qb.setProjectionMap(LOCAL_MEDIA_PROJECTION_MAP);
                return queryWithBuilder(db, qb,
                        projection, selection, selectionArgs, sortOrder,
                        groupBy, limit);
        }

        return queryWithBuilder(db, qb, projection, selection,
                selectionArgs, sortOrder, groupBy, limit);
    }

    /**
     * Stops the MediaStore observer and the file observer and drops any deferred sync; the group
     * observer stays registered.
     */
    public void unregisterObservers() {
        if (mMediaObserver != null) {
            sInstance.getContext().getContentResolver()
                    .unregisterContentObserver(mMediaObserver);
        }
        mFileObserver.stopWatching();
        mPendingSync = false;
    }

    /**
     * An SQLException is logged and null is returned, so callers must handle a null cursor; the
     * checks in insertGroupMembership and insertSystemGroupMembership treat null as "no row
     * found".
     */
    private Cursor queryWithBuilder(SQLiteDatabase db, SQLiteQueryBuilder qb,
                                    String[] projection, String selection, String[] selectionArgs,
                                    String sortOrder, String groupBy, String limit) {
        Cursor c = null;
        try {
            c = qb.query(db, projection, selection, selectionArgs,
                    groupBy, null, sortOrder, limit);
        } catch (SQLException e) {
            Logger.error("GalleryProvider2",
                    ("query, selection = " + selection + ", cursor = " + c));
            Logger.error("GalleryProvider2",
                    "query, e = " + e);
        }

        if (c != null) {
            // Every builder-based result watches GalleryContract.contentUri, so notifyMediaChanged
            // refreshes all of them at once.
            c.setNotificationUri(getContext().getContentResolver(), GalleryContract.contentUri);
        }
        return c;
    }

    /**
     * Returns null whenever the id is 0 or less: an unmatched URI, a duplicate membership (0), a
     * failed SQLite insert (-1), or any facedetect insert, since insertFaceDetect returns no id
     * and id stays 0.
     */
    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        Logger.debug("GalleryProvider2", "insertInTransaction, uri = " + uri);
        long id = 0L;
        switch (sUriMatcher.match(uri)) {
            case 10000:
                id = insertGroup(values);
                break;

            // system_id 4 is refused silently; otherwise only 1, 2, 3, 10 or values above 1000
            // pass. For example 5 is refused with a log line and 1001 is accepted. Without a
            // system_id, the system path returns -1 and the caller's own group_id is used.
            case 20000:
                Integer systemId = values
                        .getAsInteger("system_id");
                if (systemId != null) {
                    if (systemId == 4) {
                        return null;
                    }
                    if (systemId != 1
                            && systemId != 3
                            && systemId != 2
                            && systemId != 10
                            && systemId <= 1000) {
                        Logger.error("GalleryProvider2",
                                "invalid systemId");
                        return null;
                    }
                }
                Logger.debug("GalleryProvider2", "values " + values);

                // If the system path yields no id (no system_id, a duplicate, or a missing shadow
                // file), the row is retried as a plain membership using the values as given.
                id = insertSystemGroupMembership(uri, values);
                if (id <= 0) {
                    id = insertGroupMembership(uri, values);
                }
                break;
            case 30000:
                id = insertWhite(values);
                break;
            case CODE_FACE_DETECT:
                insertFaceDetect(values);
                break;
            case CODE_CS_BEST_SELECT:
                id = insertCsBestSelect(values);
                break;
            case CODE_VIDEO_EDIT:
                id = insertVideoEdit(values);
                break;

            case CODE_VIDEO_BEST_SELECT:
                id = insertVideoBestSelect(values);
                break;
            case CODE_LOCAL_MEDIA:
                id = insertLocalMedia(values);
                break;
            case CODE_TRASH_FILES:
                id = insertTrashFile(values);
                break;
            default:
                break;
        }
        if (id <= 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * The "_id" null-column hack lets an empty ContentValues still insert a row;
     * SQLiteDatabase.insert returns -1 on failure.
     */
    private long insertGroup(ContentValues values) {
        mReusableValues.clear();
        mReusableValues.putAll(values);
        long groupId = mDatabase.insert("groups", "_id", mReusableValues);
        Logger.debug("GalleryProvider2", "insertGroup, groupId = " + groupId);
        return groupId;
    }

    /**
     * Marks the group read-only; for system ids above 1000, getTypeName returns null, so the title
     * is null.
     */
    public long createSystemGroup(String title, int systemId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("system_id", systemId);
        values.put("group_is_read_only", 1);
        return insertGroup(values);
    }

    /**
     * Finds or creates the group for the system_id, then adds the membership. "type" must be
     * present because it is unboxed into an int, and a "mult" present but not convertible to an
     * integer would fail the same way.
     */
    private long insertSystemGroupMembership(Uri uri, ContentValues values) {
        Integer systemId = values.getAsInteger("system_id");
        Long systemGroupId = -1L;
        if (systemId == null) {
            return systemGroupId;
        }

        // Goes through this provider's query with the groups URI, so it reads the groups view and
        // takes the first matching _id.
        Cursor cursor = query(
                GalleryContract.GroupsContract.groupsUri,
                new String[]{"_id"},
                "system_id=?",
                new String[]{String.valueOf(systemId)},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                systemGroupId = cursor.getLong(0);
            }
            cursor.close();
        }

        String title = getTypeName(systemId);
        String path = values.getAsString("path");
        int mediaType = values
                .getAsInteger("type");
        // For type 19 this block only logs whether the video object exists; it does not change
        // what is inserted.
        if (mediaType == 19) {
            Logger.debug("GalleryProvider2", "insert screenRecord video ");
            if (values.containsKey("media_id")) {
                int id = values.getAsInteger("media_id");
                if (LocalVideo.ITEM_PATH.getChild(id).getObject() != null) {
                    Logger.debug("GalleryProvider2", "video obj exist");
                }
            }
        }
        // mult 4 becomes 1, and any other value is halved with integer division: 2 and 3 become 1,
        // 8 becomes 4, and a missing mult stays 0.
        int multValue = 0;
        if (values.containsKey("mult")) {
            multValue = values.getAsInteger("mult");
            if (multValue == 4) {
                multValue = 1;
            } else {
                multValue = multValue / 2;
            }
        }
        // An existing system group is looked up by its systemId only.

        if (systemGroupId > 0) {
            Logger.debug(
                    "GalleryProvider2",
                    "group exist groupId = " + systemGroupId + ", systemId = "
                            + systemId + ", title = " + title + " media_type = "
                            + mediaType + ", not need insert system group.");
        } else {
            systemGroupId = createSystemGroup(title, systemId);
            Logger.debug(
                    "GalleryProvider2",
                    "group not exist create new groupId = " + systemGroupId
                            + ", systemId = " + systemId + ", title = "
                            + title + " media_type = " + mediaType
                            + ", need insert system group.");
        }

        // Type 10 also writes a video_edit row for the same path with startUs and endUs set to -1
        // and the converted mult.
        if (mediaType == 10) {
            ContentValues video_editIngvalues = new ContentValues();
            video_editIngvalues.put("_data", path);
            video_editIngvalues
                    .put("startUs", -1);
            video_editIngvalues.put("endUs", -1);
            video_editIngvalues.put("mult",
                    multValue);
            video_editIngvalues.put("media_type", mediaType);
            insertVideoEdit(video_editIngvalues);
        }
        // Returns the membership id, or the shadow-file row id for shadow media types.
        return insertMembershipOrMediaFile(uri, path, systemGroupId, mediaType,
                systemId);
    }

    /**
     * Adds a membership unless the type is 18 or 19 and systemId is 2 or 10: type 19 with systemId
     * 2 is skipped, type 19 with systemId 1 is inserted, and type 10 is always inserted.
     */
    private long insertMembershipOrMediaFile(Uri uri, String path,
                                             long groupId, int mediaType, int systemId) {
        long insertMemberShipId = 0;
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("group_id", groupId);
        values.put("type", mediaType);
        if (mediaType != 18 && mediaType != 19
                || (mediaType == 18 || mediaType == 19)
                && systemId != 2
                && systemId != 10) {
            insertMemberShipId = insertGroupMembership(uri, values);
        }
        // For shadow types the file row id replaces the membership id, so a missing file (-1)
        // makes the whole insert report null even if the membership row was written.
        if (MediaObject.isShadowMediaType(mediaType)) {
            insertMemberShipId = insertMediaFile(path, mediaType);
        }
        return insertMemberShipId;
    }

    /**
     * Only ids 1, 2, 3, 4 and 10 have names; any other id returns null.
     */
    private String getTypeName(int systemId) {
        switch (systemId) {
            case 1:
                return "Favorite";
            case 2:
                return "Video";
            case 3:
                return "Self";
            case 4:
                return "Pano";
            case 10:
                return "Picture";
            default:
                break;
        }

        return null;
    }

    /**
     * Returns 0 for an empty path, a missing group_id, or an existing row with the same path and
     * group_id, so memberships stay unique per path and group.
     */
    private long insertGroupMembership(Uri uri, ContentValues values) {
        String path = values.getAsString("path");
        if (path == null || TextUtils.isEmpty(path)) {
            Logger.debug(
                    "GalleryProvider2",
                    "insertGroupMemberShip, path = " + path);
            return 0;
        }

        Long groupId = values.getAsLong("group_id");
        if (groupId == null) {
            Logger.debug(
                    "GalleryProvider2",
                    "insertGroupMemberShip, group_id = null!!");
            return 0;
        }

        StringBuilder selection = new StringBuilder()
                .append("path").append("=?")
                .append(" AND ").append("group_id")
                .append("=?");
        // The duplicate check queries the URI passed in, which is expected to match the membership
        // code; if that query fails and returns null, the check is skipped and the insert goes
        // ahead.
        Cursor cursor = query(uri, new String[]{"_id"},
                selection.toString(), new String[]{path, String.valueOf(groupId)},
                null);
        if (cursor != null) {
            boolean exist = cursor.moveToFirst();
            cursor.close();
            if (exist) {
                return 0;
            }
        }
        mReusableValues.clear();
        mReusableValues.putAll(values);
        long groupMembershipId = mDatabase.insert("groupmemberships",
                "_id", mReusableValues);
        Logger.debug("GalleryProvider2",
                "insertGroupMemberShip, id = " + groupMembershipId);
        return groupMembershipId;
    }

    private long insertWhite(ContentValues values) {
        mReusableValues.clear();
        mReusableValues.putAll(values);
        long whiteId = mDatabase.insert("whites", "_id",
                mReusableValues);
        Logger.debug("GalleryProvider2",
                "insertWhite, whiteId = " + whiteId);
        return whiteId;
    }

    /**
     * Unlike the other inserts, the caller's ContentValues is passed straight to SQLite without
     * copying into mReusableValues.
     */
    private long insertVideoEdit(ContentValues values) {
        long videoEditId = mDatabase.insert("video_edit",
                "_id", values);
        Logger.debug("GalleryProvider2", "videoEdit id = " + videoEditId);
        return videoEditId;
    }

    private long insertVideoBestSelect(ContentValues values) {
        long videoBestSelectId = mDatabase.insert(
                "video_best_select",
                "_id", values);
        Logger.debug("GalleryProvider2",
                "videoBestSelect id = " + videoBestSelectId);
        return videoBestSelectId;
    }

    private void insertFaceDetect(ContentValues values) {
        long faceId = mDatabase.insert(
                "facedetect", "_id",
                values);
        Logger.info("GalleryProvider2",
                "insertFaceDetect,id = " + faceId);
    }

    private long insertCsBestSelect(ContentValues values) {
        long id = mDatabase.insert(
                "csbestselect",
                "_id", values);
        Logger.debug("GalleryProvider2",
                "insertCsBestSelect,id = " + id);
        return id;
    }

    /**
     * Only regular files are recorded, with File.length and File.lastModified (milliseconds); a
     * missing path or a directory returns -1 and nothing is written.
     */
    private long insertMediaFile(String key, int type) {
        File file = new File(key);
        long rowId = -1;
        if (file.isFile()) {
            long fileSize = file.length();
            long modifyData = file.lastModified();
            ContentValues values = new ContentValues();
            values.put("_data", key);
            values.put("media_type", type);
            values.put("size", fileSize);
            values.put("modify_data", modifyData);
            rowId = mDatabase.insert(GalleryDatabaseHelper.ShadowVideoTable.tableName,
                    "_id", values);
        }
        return rowId;
    }

    private long insertTrashFile(ContentValues values) {
        mReusableValues.clear();
        mReusableValues.putAll(values);
        long trashId = mDatabase.insert("trash_files", "_id", mReusableValues);
        Logger.debug("GalleryProvider2", "insertTrash, Id = " + trashId);
        return trashId;
    }

    /**
     * The sync code supplies _id equal to the MediaStore id, which is how later lookups by _id
     * match rows across the two sources.
     */
    private long insertLocalMedia(ContentValues values) {
        mReusableValues.clear();
        mReusableValues.putAll(values);
        long groupId = mDatabase.insert("local_media", "_id", mReusableValues);
        Logger.debug("GalleryProvider2", "insertGroup, groupId = " + groupId);
        return groupId;
    }


    /**
     * Fires the same notification as notifyMediaChanged(false); onResumeSync calls it after
     * deletions.
     */
    @Override
    protected void requestRefresh() {
        notifyMediaChanged(false);
    }

    /**
     * Nothing is sent until the database-created preference is true; the preference defaults to
     * true when it was never written.
     */
    protected void notifyMediaChanged(boolean selfChange) {
        if (isDatabaseCreated()) {
            getContext().getContentResolver().notifyChange(GalleryContract.contentUri, null,
                    selfChange);
        }
    }

    /**
     * Sends change notifications for MediaStore images and for local_media without touching any
     * data.
     */
    public void notifyMediaUris() {
        getContext().getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null, false);
        getContext().getContentResolver().notifyChange(GalleryContract.LocalMediaContract.localMediaUri, null, false);
    }

    /**
     * Turns any number of markWidgetDirty calls into one notification and clears the flag
     * afterwards.
     */
    public void flushWidgetUpdate() {
        if (mWidgetDirty) {
            notifyMediaChanged(false);
            mWidgetDirty = false;
        }
    }

    /**
     * LocalGroupObserver watches the memberships URI with descendants, so this call also schedules
     * its debounced widget refresh.
     */
    @Override
    protected void notifyUriChanged() {
        getContext().getContentResolver().notifyChange(GalleryContract.GroupsContract.groupsUri,
                null, false);
        getContext().getContentResolver().notifyChange(
                GalleryContract.GroupMembershipsContract.groupMembershipsUri, null, false);
    }

    /**
     * Only four codes have a MIME type; every other URI, including the id paths, returns null.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case 10000:
                return "vnd.android.cursor.dir/group";
            case 20000:
                return "vnd.android.cursor.dir/groupmemberships";
            case 30000:
                return "vnd.android.cursor.dir/whites";
            case 40000:
                return "vnd.android.cursor.dir/facedetect";
        }
        return null;
    }

    /**
     * Unmatched URIs and codes without a case delete nothing and return 0.
     */
    @Override
    protected int deleteInTransaction(Uri uri, String selection,
                                      String[] selectionArgs) {
        Logger.debug("GalleryProvider2", "deleteInTransaction, uri = " + uri);
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case 10001:
                long groupId = ContentUris.parseId(uri);
                String systemId = null;
                // Reads system_id through the same groups/<id> URI, so the id-first lookup
                // applies; the default group (system_id 1) is never deleted and 0 is returned.
                Cursor cursor = query(uri,
                        new String[]{"system_id"}, null, null,
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        systemId = cursor.getString(0);
                    }
                    cursor.close();
                }
                if (systemId != null && isDefaultGroup(Integer.valueOf(systemId))) {
                    return 0;
                }

                // The caller's selection is appended with AND after the id test, for example "_id
                // = 5 AND title=?".
                StringBuilder sb = new StringBuilder(BaseColumns._ID + " = ")
                        .append(groupId);
                if (!TextUtils.isEmpty(selection)) {
                    sb.append(" AND ").append(selection);
                }
                count = deleteGroup(groupId, sb.toString(), selectionArgs);
                break;

            case CODE_MEMBERSHIP:
                count = deleteGroupMemberships(selection, selectionArgs);
                break;

            case 30000:
                count = deleteWhites(selection, selectionArgs);
                break;
            case CODE_VIDEO_EDIT:
                count = deleteVideoEdit(selection, selectionArgs);
                break;
            case CODE_VIDEO_BEST_SELECT:
                count = deleteVideoBestSelect(selection, selectionArgs);
                break;
            case CODE_SHADOW_VIDEOS:
                count = deleteMediaFiles(selection, selectionArgs);
                break;
            case CODE_TRASH_FILES:
                count = deleteTrashFiles(selection, selectionArgs);
                break;
            case CODE_LOCAL_MEDIA:
                count = deleteLocalMedia(selection, selectionArgs);
                break;
            default:
                break;
        }

        return count;
    }

    private int deleteTrashFiles(String selection, String[] selectionArgs) {
        return mDatabase.delete("trash_files", selection, selectionArgs);
    }

    private int deleteMediaFiles(String selection, String[] selectionArgs) {
        return mDatabase.delete(GalleryDatabaseHelper.ShadowVideoTable.tableName, selection, selectionArgs);
    }

    private int deleteVideoBestSelect(String selection, String[] selectionArgs) {
        return mDatabase.delete(
                "video_best_select", selection,
                selectionArgs);
    }

    private int deleteVideoEdit(String selection, String[] selectionArgs) {
        return mDatabase.delete("video_edit", selection,
                selectionArgs);
    }

    private int deleteWhites(String selection, String[] selectionArgs) {
        return mDatabase.delete("whites", selection, selectionArgs);
    }

    private int deleteGroupMemberships(String selection,
                                       String[] selectionArgs) {
        return mDatabase.delete("groupmemberships", selection,
                selectionArgs);
    }

    private int deleteLocalMedia(String selection,
                                 String[] selectionArgs) {
        int count = mDatabase.delete("local_media", selection,
                selectionArgs);
        Logger.debug("GalleryProvider2", "deleteLocalMedia count " + count);

        return count;
    }

    /**
     * Memberships are removed only when at least one group row was deleted, and only for this
     * groupId.
     */
    private int deleteGroup(long groupId, String selection,
                            String[] selectionArgs) {
        int count = mDatabase.delete("groups", selection, selectionArgs);
        if (count > 0) {
            mDatabase.delete("groupmemberships",
                    "group_id = " + groupId, null);
        }
        return count;
    }

    /**
     * Only codes with a case update anything; groups/<id> and others return 0, and the auto-sync
     * path updates nothing and only notifies its own URI.
     */
    @Override
    protected int updateInTransaction(Uri uri, ContentValues values,
                                      String selection, String[] selectionArgs) {
        Logger.debug("GalleryProvider2", "updateInTransaction, uri = " + uri);
        long groupId = 0L;
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            default:
                break;
            case 10000:
                count = updateGroups(values, selection, selectionArgs);
                break;

            case CODE_MEMBERSHIP:
                count = updateGroupMemberships(values, selection, selectionArgs);
                break;
            case 30000:
                count = updateWhites(values, selection, selectionArgs);
                break;
            // Updates the white row with the id from whites/<id>, combined with any caller
            // selection, for example "_id = 3 AND read_only=0".
            case 30001:
                groupId = ContentUris.parseId(uri);
                StringBuilder sb = new StringBuilder(BaseColumns._ID + " = ")
                        .append(groupId);
                if (!TextUtils.isEmpty(selection)) {
                    sb.append(" AND ").append(selection);
                }
                count = updateWhites(values, sb.toString(), selectionArgs);
                break;
            case CODE_VIDEO_EDIT:
                count = updateVideoEdit(values, selection, selectionArgs);
                break;

            case CODE_VIDEO_BEST_SELECT:
                count = updateVideoBestSelect(values, selection, selectionArgs);
                break;

            case CODE_TRASH_FILES:
                count = updateTrashFiles(values, selection, selectionArgs);
                break;
            case CODE_ALBUM_AND_AUTO_SYNC:
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CODE_LOCAL_MEDIA:
                count = updateLocalMedia(values, selection, selectionArgs);
                break;
        }

        return count;
    }

    private int updateTrashFiles(ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update("trash_files", values, selection, selectionArgs);
    }

    private int updateVideoEdit(ContentValues values, String selection,
                                String[] selectionArgs) {
        return mDatabase.update("video_edit", values,
                selection, selectionArgs);
    }

    private int updateVideoBestSelect(ContentValues values, String selection,
                                      String[] selectionArgs) {
        return mDatabase.update(
                "video_best_select", values,
                selection, selectionArgs);
    }

    private int updateLocalMedia(ContentValues values, String selection,
                                      String[] selectionArgs) {
        return mDatabase.update(
                "local_media", values,
                selection, selectionArgs);
    }

    private int updateWhites(ContentValues values, String selection,
                             String[] selectionArgs) {
        return mDatabase.update("whites", values, selection,
                selectionArgs);
    }

    private int updateGroups(ContentValues values, String selection,
                             String[] selectionArgs) {
        return mDatabase.update("groups", values, selection,
                selectionArgs);
    }

    private int updateGroupMemberships(ContentValues values,
                                       String selection, String[] selectionArgs) {
        return mDatabase.update("groupmemberships", values,
                selection, selectionArgs);
    }

    /**
     * The preference key must match the one setDatabaseCreated writes exactly; a missing key reads
     * as true.
     */
    public boolean isDatabaseCreated() {
        return mPrefs.getBoolean("datebase_created", true);
    }

    /**
     * place is the SyncTask's mPlace: -1 for a full pass, or a positive row cap.
     */
    public interface SyncCallback {
        void onSyncComplete(int place);
    }

    /**
     * Copies MediaStore image rows into the local media table.
     */
    private class SyncTask extends AsyncTask<SyncCallback, Void, Void> {
        /**
         * -1 processes every MediaStore row and prunes missing ones; a positive n processes at
         * most the n newest rows; 1 together with a positive mTargetId processes only that id.
         */
        private int mPlace;
        /**
         * -1 means no specific item; only values above 0 switch the query to a single id.
         */
        private int mTargetId;

        SyncTask(int place) {
            mPlace = place;
            mTargetId = -1;
        }

        SyncTask(int place, int id) {
            mPlace = place;
            mTargetId = id;
        }

        /**
         * Releases the gate taken in tryStartSync; SilentSyncTask overrides it to do nothing
         * because it never takes the gate.
         */
        protected void resetSyncCount() {
            sSyncCount = 0;
        }

        /**
         * Runs on an AsyncTask worker. It copies new MediaStore rows into local_media, refreshes
         * rows that changed, prunes rows that are gone on a full pass, releases the gate and then
         * invokes the callback. If the gate refuses, it returns before the callback.
         */
        @Override
        protected Void doInBackground(SyncCallback... params) {
            Logger.debug("GalleryProvider2",
                    "updateLocalMediaSyncTask run with iPlace : " + mPlace);
            if (!tryStartSync()) {
                return null;
            }
            StringBuilder selection = new StringBuilder();
            ContentValues values = new ContentValues();

            SyncCallback listener = null;
            if (params != null && params.length > 0) {
                listener = params[0];
            }
            // Cleared before the scan so the keep list built later holds only ids inserted during
            // this run.
            mSyncedIds.setLength(0);
            Cursor cursor = null;
            Cursor local = null;
            try {
                ContentResolver resolver = sInstance.getContext().getContentResolver();
                // For a target id absent from MediaStore, the local row is deleted at once; the
                // loop then sees an empty cursor and does nothing more.
                if (mPlace == 1 && mTargetId > 0) {
                    cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null,
                            BaseColumns._ID + "=?",
                            new String[]{Integer.toString(mTargetId)}, null);
                    if (cursor != null && cursor.getCount() == 0) {
                        resolver.delete(
                                GalleryContract.LocalMediaContract.localMediaUri,
                                BaseColumns._ID + " in (" + mTargetId + ")", null);
                    }
                } else {
                    // Newest first, so a positive mPlace such as 28 covers the 28 most recently
                    // added images.
                    cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null,
                            null, null, "_id DESC");
                }
                int counter = 0;
                // The loop stops when rows run out or, for a positive mPlace, once counter reaches
                // it; a null cursor skips the loop.
                while (cursor != null && cursor.moveToNext()
                        && (mPlace == -1 || counter < mPlace)) {
                    values.clear();
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Ids are recorded before the empty-path check, so on a full pass rows without
                    // a path are still kept during pruning. Ids 9, 7, 4 give "9,7,4".
                    if (mPlace == -1) {
                        selection.append(counter != 0 ? "," + Integer.toString(id)
                                : Integer.toString(id));
                    }
                    String dataMediaStore = cursor
                            .getString(cursor.getColumnIndex(Media.DATA));
                    // A row without a file path is logged and skipped but still counts toward the
                    // mPlace cap.
                    if (TextUtils.isEmpty(dataMediaStore)) {
                        Logger.debug("GalleryProvider2",
                                "id : " + id + " title: " + cursor.getString(cursor.getColumnIndex(Media.TITLE)) + " diaplay_name: " +
                                cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)) + " bucket_diaplay_name: " + cursor.getString(
                                cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)) + " relative_path: " + cursor.getString(cursor.getColumnIndex(Media.RELATIVE_PATH)) +
                                " bucket_id: " + cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID)));
                        counter++;
                        continue;
                    }
                    local = resolver.query(
                            GalleryContract.LocalMediaContract.localMediaUri, null,
                            BaseColumns._ID + "=?",
                            new String[]{Integer.toString(id)}, null);
                    // No local row yet: the row is built from MediaStore, correcting date_modified
                    // and filling in a missing width or height from the file.
                    if (local.getCount() == 0) { // insert
                        long date_ModifiedMediaStore = cursor
                                .getLong(cursor.getColumnIndex(Media.DATE_MODIFIED));
                        String date_taken = cursor
                                .getString(cursor.getColumnIndex(Media.DATE_TAKEN));
                        long fileDateTimeMS = FileTimeParser.parseTime(dataMediaStore);
                        // The time parsed from the file path wins when it is non-zero and differs
                        // by more than 5: stored 1000 and parsed 1010 gives 1010, while parsed
                        // 1003 keeps 1000.
                        if (fileDateTimeMS != 0 && Math.abs(date_ModifiedMediaStore - fileDateTimeMS) > 5) {
                            date_ModifiedMediaStore = fileDateTimeMS;
                        }

                        String columnWidth = cursor
                                .getString(cursor.getColumnIndex(Media.WIDTH));
                        if (columnWidth == null) {
                            columnWidth = GalleryUtils.getImageWidth(dataMediaStore);
                        }
                        String columnHeight = cursor
                                .getString(cursor.getColumnIndex(Media.HEIGHT));
                        if (columnHeight == null) {
                            columnHeight = GalleryUtils.getImageHeight(dataMediaStore);
                        }
                        values.put(BaseColumns._ID, id);
                        values.put(Media.TITLE,
                                cursor.getString(cursor.getColumnIndex(Media.TITLE)));
                        values.put(Media.MIME_TYPE,
                                cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE)));
                        values.put(Media.LATITUDE,
                                cursor.getString(cursor.getColumnIndex(Media.LATITUDE)));
                        values.put(Media.LONGITUDE,
                                cursor.getString(cursor.getColumnIndex(Media.LONGITUDE)));
                        values.put(Media.DATE_TAKEN, date_taken);
                        values.put(Media.DATE_ADDED,
                                cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED)));
                        values.put(Media.DATE_MODIFIED, date_ModifiedMediaStore);
                        values.put(Media.DATA, dataMediaStore);
                        values.put(Media.ORIENTATION,
                                cursor.getString(cursor.getColumnIndex(Media.ORIENTATION)));
                        values.put(Media.BUCKET_ID,
                                cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID)));
                        values.put(Media.SIZE,
                                cursor.getString(cursor.getColumnIndex(Media.SIZE)));
                        values.put(Media.WIDTH, columnWidth);
                        values.put(Media.HEIGHT, columnHeight);
                        values.put(Media.DESCRIPTION,
                                cursor.getString(cursor.getColumnIndex("description")));
                        values.put(Media.VOLUME_NAME,
                                cursor.getString(cursor.getColumnIndex(Media.VOLUME_NAME)));
                        values.put(Media.DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)));
                        values.put(Media.BUCKET_DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                        values.put(Media.RELATIVE_PATH, cursor.getString(cursor.getColumnIndex(Media.RELATIVE_PATH)));
                        // Written through the ContentResolver rather than mDatabase directly,
                        // keeping the MediaStore _id.
                        resolver.insert(GalleryContract.LocalMediaContract.localMediaUri, values);
                    } else {
                        try {
                            local.moveToFirst();
                            long localData = local.getLong(local.getColumnIndex(Media.DATE_MODIFIED));
                            long dateMediaStore = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED));
                            // The date and orientation are refreshed only for a targeted sync, a
                            // local date of 0, or a recent camera burst item; values was cleared
                            // at the top of the loop, so only these two columns are written.
                            if (mPlace == 1 || localData == 0
                                    || isRecentBurstItem(localData, dateMediaStore, cursor.getInt(cursor.getColumnIndex(Media.BUCKET_ID)))) {
                                String orientationMediaStore = cursor.getString(cursor.getColumnIndex(Media.ORIENTATION));
                                String orientationLocal = local.getString(local.getColumnIndex(Media.ORIENTATION));
                                if (dateMediaStore != localData
                                        || !TextUtils.isEmpty(orientationMediaStore) && !orientationMediaStore.equals(orientationLocal)) {
                                    values.put(Media.DATE_MODIFIED, dateMediaStore);
                                    values.put(Media.ORIENTATION, orientationMediaStore);
                                    resolver.update(
                                            GalleryContract.LocalMediaContract.localMediaUri, values, BaseColumns._ID + "=?",
                                            new String[]{Integer.toString(id)});
                                }
                            }
                            String localMediaStoreSize = local.getString(local.getColumnIndex(Media.SIZE));
                            String mediaStoreSize = cursor.getString(cursor.getColumnIndex(Media.SIZE));
                            String localDataPath = local.getString(local.getColumnIndex(Media.DATA));
                            String localOrientation = local.getString(local.getColumnIndex(Media.ORIENTATION));
                            String mediaStoreOrientation = cursor.getString(cursor.getColumnIndex(Media.ORIENTATION));
                            String localWidth = local.getString(local.getColumnIndex(Media.WIDTH));
                            String mediaStoreWidth = cursor.getString(cursor.getColumnIndex(Media.WIDTH));
                            String localHeight = local.getString(local.getColumnIndex(Media.HEIGHT));
                            String mediaStoreHeight = cursor.getString(cursor.getColumnIndex(Media.HEIGHT));
                            // A full refresh happens when the sizes differ or the local size is
                            // null or "0", or when the path, orientation, width or height differ
                            // where MediaStore has a value. An empty MediaStore width never counts
                            // as a change. Any date or orientation put above is written again.
                            if (!(localMediaStoreSize != null && mediaStoreSize != null
                                    && !localMediaStoreSize.equals("0") && localMediaStoreSize.equals(mediaStoreSize)
                                    && (TextUtils.isEmpty(localDataPath) || localDataPath.equals(dataMediaStore))
                                    && (TextUtils.isEmpty(mediaStoreOrientation) || mediaStoreOrientation.equals(localOrientation))
                                    && (TextUtils.isEmpty(mediaStoreWidth) || mediaStoreWidth.equals(localWidth))
                                    && (TextUtils.isEmpty(mediaStoreHeight) || mediaStoreHeight.equals(localHeight)))) {
                                values.put(Media.DATE_TAKEN, cursor.getString(cursor.getColumnIndex(Media.DATE_TAKEN)));
                                values.put(Media.ORIENTATION, mediaStoreOrientation);
                                values.put(Media.BUCKET_ID, cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID)));
                                values.put(Media.SIZE, mediaStoreSize);
                                values.put(Media.DATA, dataMediaStore);
                                values.put(Media.RELATIVE_PATH, cursor.getString(cursor.getColumnIndex(Media.RELATIVE_PATH)));
                                values.put(Media.BUCKET_DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                                values.put(Media.WIDTH, cursor.getString(cursor.getColumnIndex(Media.WIDTH)));
                                values.put(Media.HEIGHT, cursor.getString(cursor.getColumnIndex(Media.HEIGHT)));
                                values.put(Media.DISPLAY_NAME, cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)));
                                resolver.update(GalleryContract.LocalMediaContract.localMediaUri, values, BaseColumns._ID + "=?",
                                        new String[]{Integer.toString(id)});
                            }
                        } catch (Exception e) {
                            Logger.debug("GalleryProvider2",
                                    "update fail id : " + id + " :  dataMediaStore : " + dataMediaStore);
                            e.printStackTrace();
                        }
                    }
                    counter++;
                    // Each per-row local cursor is closed here; the finally block closes the last
                    // one again if the loop ends early.
                    local.close();
                }
                // Runs only after the whole loop, so it sees every id collected in selection.
                removeMissingMedia(resolver, selection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (local != null) {
                    local.close();
                }
            }

            resetSyncCount();
            if (listener != null) {
                listener.onSyncComplete(mPlace);
            }

            Logger.debug("GalleryProvider2", "updateLocalMediaSyncTask finish");
            return null;
        }


        /**
         * Deletes local rows whose id is not in the keep list, and only on a full pass. If
         * MediaStore gave no rows and mSyncedIds is empty, the list is empty and SQLite's "NOT IN
         * ()" is true for every row, so all local rows are deleted.
         */
        protected void removeMissingMedia(ContentResolver resolver,
                                          StringBuilder selection) {
            try {
                if (mPlace == -1) {
                    int length = mSyncedIds.length();
                    if (length > 0) {
                        // mSyncedIds starts with a comma: with selection empty, ",12,15" becomes
                        // "12,15"; with selection "9,7", the result is "9,7,12,15".
                        selection.append(selection.length() == 0 ? mSyncedIds
                                .substring(1, length) : mSyncedIds.toString());
                    }
                    Cursor cursor = resolver.query(
                            GalleryContract.LocalMediaContract.localMediaUri, null, BaseColumns._ID
                                    + " not in (" + selection.toString() + ")",
                            null, null);
                    try {
                        // Each row about to be deleted is logged before the delete runs.
                        while (cursor.moveToNext()) {
                            Logger.debug("GalleryProvider2", "TRASH task -> updateLocalMediaSyncTask -> item = "
                                    + cursor.getString(cursor.getColumnIndex(Media.TITLE))
                                    + " , id = "
                                    + cursor.getInt(cursor.getColumnIndex(Media._ID))
                                    + "-> delete task come from 3rd APP!");
                        }

                        int count = resolver
                                .delete(GalleryContract.LocalMediaContract.localMediaUri,
                                        BaseColumns._ID + " not in ("
                                                + selection.toString() + ")", null);
                        Logger
                                .debug("GalleryProvider2",
                                        "TRASH task -> updateLocalMediaSyncTask -> delete count = "
                                                + count);
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A disabled state is consumed once and refuses this sync. A non-zero counter refuses as
         * well. Otherwise the counter is checked again and raised inside the lock, so only one
         * gated sync runs until resetSyncCount.
         */
        protected boolean tryStartSync() {
            if (!sSyncEnabled) {
                sSyncEnabled = true;
                return false;
            } else if (sSyncCount > 0) {
                Logger.info("GalleryProvider2",
                        "update Local Media SyncTask mSyncMediaTable no equal 0");
                return false;
            } else {
                synchronized (sSyncCount) {
                    if (sSyncCount <= 0) {
                        ++sSyncCount;
                    } else {
                        Logger
                                .info("GalleryProvider2",
                                        "update Local Media SyncTask mSyncMediaTable no equal 0");
                        return false;
                    }
                }
                return true;
            }
        }

    }

    /**
     * Skips the gate, the counter reset and the pruning, so it can run alongside a gated sync and
     * never deletes rows it did not check.
     */
    private class SilentSyncTask extends SyncTask {
        public SilentSyncTask(int place, int targetId) {
            super(place, targetId);
        }

        @Override
        protected void resetSyncCount() {
        }

        @Override
        protected boolean tryStartSync() {
            return true;
        }

        @Override
        protected void removeMissingMedia(ContentResolver resolver,
                                          StringBuilder selection) {
        }

    }

    /**
     * AsyncTask.execute uses the serial executor, so gated syncs started here queue one after
     * another.
     */
    public void startSync(SyncCallback listener) {
        new SyncTask(-1).execute(listener);
    }

    /**
     * The id comes from the URI's last segment. A null URI or a non-numeric segment leaves it at
     * -1, which fails the id test in doInBackground, so the newest MediaStore row is processed
     * instead.
     */
    public void startSilentSync(Uri uri, SyncCallback listener) {
        String uriPath = uri != null ? uri.getLastPathSegment() : "";
        int id = -1;
        try {
            id = Integer.parseInt(uriPath);
        } catch (NumberFormatException e) {
        }
        // Runs on the thread pool rather than the serial executor, so it is not queued behind full
        // syncs.
        new SilentSyncTask(1, id).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, listener);
    }

    /**
     * The argument is passed as the target id with place fixed at 1, so exactly that MediaStore id
     * is synced.
     */
    public void startSyncAt(SyncCallback listener, int place) {
        new SyncTask(1, place).execute(listener);
    }

    /**
     * Processes only the 28 newest MediaStore rows, and since place is not -1 it prunes nothing.
     */
    public void startFullSync(SyncCallback listener) {
        new SyncTask(28).execute(listener);
    }

    /**
     * The callback sets the created flag only after a completed pass; if the gate refuses, the
     * callback never runs and the flag stays as it was. The callback runs on the AsyncTask worker
     * thread.
     */
    public void startInitialSync() {
        new SyncTask(-1).execute(new SyncCallback() {
            @Override
            public void onSyncComplete(int place) {
                setDatabaseCreated(true);
                notifyMediaChanged(false);
            }
        });
    }

    /**
     * Null until onCreate has run.
     */
    public static GalleryProvider2 getInstance() {
        return sInstance;
    }

    public void setNotifyEnabled(boolean enabled) {
        mNotifyEnabled = enabled;
    }

    public void setNewItemPending(boolean newItemPending) {
        mNewItemPending = newItemPending;
    }

    public boolean isNewItemPendingFlag() {
        return mNewItemPending;
    }

    public void setPendingSync(boolean pendingSync) {
        mPendingSync = pendingSync;
    }

    public void setNeedSync(boolean needSync) {
        mNeedSync = needSync;
    }

    /**
     * commit writes the preference synchronously before returning.
     */
    public void setDatabaseCreated(boolean created) {
        Logger.debug("GalleryProvider2", "setDataBaseCreated : " + created);
        mPrefs.edit().putBoolean("datebase_created", created).commit();
    }

    /**
     * The new value goes first: args ["A"] and prepend "7" give ["7","A"], and null args give
     * ["7"].
     */
    private String[] prependToArgs(String[] args, String prepend) {
        if (args == null) {
            return new String[]{prepend,};
        }
        String[] newArgs = new String[args.length + 1];
        newArgs[0] = prepend;
        System.arraycopy(args, 0, newArgs, 1, args.length);
        return newArgs;
    }

    // A limit may be a single count or a comma separated list of numbers.
    private String sanitizeLimit(Uri uri) {
        // A string whose comma-separated parts all parse as int is returned unchanged, such as
        // "20" or "10,20". Otherwise the whole string is parsed, so "abc" throws and yields null.
        String limit = getQueryParameter(uri, "limit");
        if (limit == null) {
            return null;
        }
        try {
            String[] parts = limit.split(",");
            if (parts != null && parts.length > 0) {
                boolean allNumeric = true;
                for (String part : parts) {
                    try {
                        Integer.parseInt(part);
                    } catch (Exception e) {
                        allNumeric = false;
                        break;
                    }
                }
                if (allNumeric) {
                    return limit;
                }
            }
            int value = Integer.parseInt(limit);
            if (value < 0) {
                Logger.warn("GalleryProvider2", "Invalid limit parameter: " + limit);
                return null;
            }
            return String.valueOf(value);
        } catch (NumberFormatException e) {
            Logger.warn("GalleryProvider2", "Invalid limit parameter: " + limit);
            return null;
        }
    }

    /**
     * Scans the raw encoded query instead of splitting it into parameters, then URL-decodes the
     * value found.
     */
    static String getQueryParameter(Uri uri, String key) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        int queryLength = query.length();
        int keyLength = key.length();
        int searchOptFound = 0;

        // skip occurrences of the key that are not followed by '='
        do {
            // For "limitx=1&limit=5", the first hit is followed by 'x', so the search resumes past
            // it and returns "5"; a key at the very end of the query returns null.
            int index = query.indexOf(key, searchOptFound);
            if (index == -1) {
                return null;
            }
            searchOptFound = index + keyLength;
            if (searchOptFound == queryLength) {
                return null;
            }
        } while (query.charAt(searchOptFound) != '=');
        searchOptFound++;
        // The value runs to the next '&' or to the end: "limit=20&x=1" gives "20".
        int ampersandIndex = query.indexOf('&', searchOptFound);
        String value;
        if (ampersandIndex == -1) {
            value = query.substring(searchOptFound);
        } else {
            value = query.substring(searchOptFound, ampersandIndex);
        }
        return Uri.decode(value);
    }

    /**
     * Debounces membership changes: each change cancels the pending widget refresh and posts it
     * again 200 ms later on the update thread, so a burst produces one refresh.
     */
    private class LocalGroupObserver extends ContentObserver {
        public LocalGroupObserver(Handler handler) {
            super(handler);
        }

        @Override
        public synchronized void onChange(boolean selfChange, Uri uri) {
            Logger.debug("GalleryProvider2",
                    "LocalGroupSyncNotifier onchange -> uri = " + uri);
            if (mUpdateHandler != null) {
                if (mUpdateHandler.hasCallbacks(mRefreshWidgetsRunnable)) {
                    mUpdateHandler.removeCallbacks(mRefreshWidgetsRunnable);
                }
                mUpdateHandler.postDelayed(mRefreshWidgetsRunnable, 200);
            }
        }

    }

    /**
     * Routes MediaStore image changes: a URI ending in a positive item id goes to the update
     * thread for a single-row sync, and anything else starts a full gated sync.
     */
    private class LocalMediaObserver extends ContentObserver {
        public LocalMediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public synchronized void onChange(final boolean selfChange, final Uri uri) {
            if (!GalleryUtils.hasCtaPermission(getContext())) {
                Log.d("GalleryProvider2"," cta permission not allow,not sync media data");
                return;
            }
            Logger.debug("GalleryProvider2",
                    "TRASH task -> LocalMediaSyncNotifier onchange -> uri = " + uri);
            // Clearing mNeedSync here means a file CREATE already covered by this MediaStore
            // change does not cause another sync on resume.
            mMediaDeleted = !selfChange;
            mChangedUri = uri;
            setNeedSync(false);
            if (uri != null) {
                String strUri = uri.toString();
                try {
                    if (!TextUtils.isEmpty(strUri)
                            && strUri
                            .startsWith(Media.EXTERNAL_CONTENT_URI.toString())) {
                        // ".../images/media/42" becomes "42" and is sent as message 2. The bare
                        // ".../images/media" is left unchanged, so parseInt throws, the error is
                        // logged, and control falls through to a full sync.
                        String idStr = strUri.replace(
                                Media.EXTERNAL_CONTENT_URI.toString() + "/", "");
                        if (!TextUtils.isEmpty(idStr)
                                && Integer.parseInt(idStr) > 0) {
                            Logger
                                    .debug("GalleryProvider2",
                                            "TRASH task -> LocalMediaSyncNotifier updateLocalMedia -> id = "
                                                    + idStr);
                            mUpdateHandler.sendMessage(mUpdateHandler
                                    .obtainMessage(2,
                                            Integer.parseInt(idStr)));
                            // The finally block below still logs before this return takes effect.
                            return;
                        }
                    }
                } catch (Throwable e) {
                    Logger.error("GalleryProvider2", "error_uri : " + uri);
                } finally {
                    Logger.debug(
                            "GalleryProvider2",
                            "strUri : "
                                    + uri.toString()
                                    + " MediaUri : "
                                    + Media.EXTERNAL_CONTENT_URI);
                }
            }
            // The completion is forwarded only while mNotifyEnabled, then notifications are turned
            // back on for the next sync.
            GalleryProvider2.getInstance().startSync(
                    new SyncCallback() {

                        @Override
                        public void onSyncComplete(int place) {
                            if (mSyncListener != null && mNotifyEnabled) {
                                mSyncListener.onSyncComplete(place);
                            }
                            mNotifyEnabled = true;
                        }
                    });
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        mPendingRefresh = pendingRefresh;
    }

    public void markWidgetDirty() {
        mWidgetDirty = true;
    }

    /** While set, the next document JPEG is not served from the thumbnail cache. */
    public void setSkipDocumentCache(boolean skip) {
        mSkipDocumentCache = skip;
    }

    public boolean isSkipDocumentCache() {
        return mSkipDocumentCache;
    }

    public boolean isPendingRefresh() {
        return mPendingRefresh;
    }

    /**
     * True only for the camera bucket when the MediaStore date is newer by 1 to 3599 date_modified
     * units: local 1000 and MediaStore 1500 is true, while 1000 or 5000 is false.
     */
    private boolean isRecentBurstItem(long localLastDateModified, long columnLastDateModified, int buckId) {
        if (Constants.CAMERA_BUCKET_ID == buckId) {
            long subTime = columnLastDateModified-localLastDateModified;
            if (subTime < 3600L && subTime > 0L ) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only system_id 1, named "Favorite" by getTypeName, is protected from deletion.
     */
    private boolean isDefaultGroup(long systemId) {
        return systemId == 1;
    }

    public void enableTrashDelay() {
        mTrashDelayMs = 20L;
    }

    /**
     * Turns off the trash delay, refreshes observers if something was deleted, and runs a deferred
     * full sync once before clearing its flag.
     */
    public void onResumeSync() {
        mTrashDelayMs = 0;
        if (mMediaDeleted) {
            requestRefresh();
        }
        if (mNeedSync) {
            startSync(null);
            mNeedSync = false;
        }
    }

    /**
     * Ensures a "Favorite" group with system_id 1 exists. A null cursor or a failed lookup leaves
     * favoritesId at -1, so the group is created.
     */
    private void ensureSystemGroup() {
        long favoritesId = -1;
        try (Cursor c = query(GalleryContract.GroupsContract.groupsUri,
                new String[]{"_id"},
                "system_id=?",
                new String[]{String.valueOf(1)},
                null)) {
            if (c != null) {
                if (c.moveToFirst()) {
                    favoritesId = c.getLong(0);
                } else {
                    favoritesId = -1;
                }
            }
        } catch (Exception e) {
            // a failed lookup leaves the group treated as missing
        }

        if (favoritesId == -1) {
            createSystemGroup(getTypeName(1), 1);
        }
    }

    /**
     * Finds the trashed MediaStore row by its full path (camera folder plus file name) and deletes
     * the local_media row with the same _id; only the first match is used. QUERY_ARG_MATCH_TRASHED
     * with MATCH_ONLY limits the query to trashed rows.
     */
    private synchronized void purgeTrashedFile(String uri) {
        Cursor cursor = null;
        try {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    MediaColumns.DATA + "=?");
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    new String[]{GroupUtils.cameraDir + uri});
            ContentResolver resolver = GalleryAppImpl.getInstance().getContentResolver();
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID}, queryArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = resolver.delete(
                        GalleryContract.LocalMediaContract.localMediaUri,
                        BaseColumns._ID + " in (" + cursor.getString(0) + ")", null);
                if (count > 0) {
                    mMediaDeleted = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The file is already gone, so the id is looked up in local_media by its stored _data path
     * rather than in MediaStore.
     */
    private synchronized void removeMediaByPath(String uri) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = GalleryAppImpl.getInstance().getContentResolver();
            cursor = resolver.query(GalleryContract.LocalMediaContract.localMediaUri,
                    new String[]{BaseColumns._ID}, MediaColumns.DATA + "=?",
                    new String[]{GroupUtils.cameraDir + uri}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int c = resolver.delete(GalleryContract.LocalMediaContract.localMediaUri,
                        BaseColumns._ID + " in (" + cursor.getString(0) + ")", null);
                if (c > 0) {
                    mMediaDeleted = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs on the update thread for one MediaStore id. A missing item deletes the local row, a new
     * item is inserted, and a known item is refreshed with the same tests SyncTask uses, without
     * SyncTask's targeted-sync shortcut.
     */
    private synchronized void syncLocalMediaItem(int id) {
        Cursor bigCursor = null;
        Cursor items = null;
        String dataMediaStore = "";
        ContentValues values = new ContentValues();
        try {
            ContentResolver resolver = sInstance.getContext().getContentResolver();
            // An id of 0 or less leaves the cursor null, so the method returns without deleting
            // anything.
            if (id > 0) {
                bigCursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
                        null, BaseColumns._ID + "=?",
                        new String[]{Integer.toString(id)},
                        null);
            }
            if (bigCursor == null || !bigCursor.moveToNext()) {
                if (bigCursor != null) {
                    Logger.debug("GalleryProvider2", "TRASH task -> LocalMediaSyncNotifier delete -> uri = " + id);
                    // When the id is gone from MediaStore, its local row is deleted; if no row was
                    // deleted, permission state and both counts are logged for diagnosis.
                    int i = resolver.delete(GalleryContract.LocalMediaContract.localMediaUri, BaseColumns._ID + " in (" + id + ")", null);
                    if (i == 0) {
                        Logger.debug("GalleryProvider2", "isAllGrantedWithContext : " + CloudHelper.hasPermissions(getContext()));
                        Logger.debug("GalleryProvider2", "isExStorageManager : " + (GalleryUtils.isSdkAtLeast(30) && CloudHelper.getInstance().hasAllFilesAccess()));
                        getMediaItemCount(false);
                        getMediaItemCount(true);
                    } else if (GalleryAppImpl.getInstance().isFirstRunFlag()) {
                        GalleryUtils.onFirstRunMediaChanged();
                    }
                }
                return;
            }
            int itemId = bigCursor.getInt(bigCursor.getColumnIndex(Media._ID));
            dataMediaStore = bigCursor.getString(bigCursor.getColumnIndex(Media.DATA));
            // A row without a path is only logged; both branches below need a non-empty path, so
            // nothing is written for it.
            if (TextUtils.isEmpty(dataMediaStore)) {
                Logger.debug("GalleryProvider2", "id : " + itemId + " title: " + bigCursor.getString(bigCursor.getColumnIndex(Media.TITLE)) + " diaplay_name: " +
                        bigCursor.getString(bigCursor.getColumnIndex(Media.DISPLAY_NAME)) + " bucket_diaplay_name: " + bigCursor.getString(
                        bigCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)) + " relative_path: " + bigCursor.getString(bigCursor.getColumnIndex(Media.RELATIVE_PATH)) +
                        " bucket_id: " + bigCursor.getString(bigCursor.getColumnIndex(Media.BUCKET_ID)));
            }
            items = resolver.query(GalleryContract.LocalMediaContract.localMediaUri,
                    null, BaseColumns._ID + "=?",
                    new String[]{Integer.toString(itemId)}, null);
            if (items != null && !TextUtils.isEmpty(dataMediaStore) && items.getCount() == 0) { // insert
                long date_ModifiedMediaStore = bigCursor.getLong(bigCursor.getColumnIndex(Media.DATE_MODIFIED));
                long fileDateTimeMS = FileTimeParser.parseTime(dataMediaStore);
                if (fileDateTimeMS != 0 && Math.abs(date_ModifiedMediaStore - fileDateTimeMS) > 5) {
                    date_ModifiedMediaStore = fileDateTimeMS;
                }
                String date_taken = bigCursor.getString(bigCursor.getColumnIndex(Media.DATE_TAKEN));
                //Remove date_taken that isn't processed
                if (!TextUtils.isEmpty(date_taken) && GalleryAppImpl.getInstance().getPendingPaths().contains(dataMediaStore)) {
                    date_taken = "";
                }
                String columnWidth = bigCursor.getString(bigCursor.getColumnIndex(Media.WIDTH));
                if (columnWidth == null) {
                    columnWidth = GalleryUtils.getImageWidth(dataMediaStore);
                }
                String columnHeight = bigCursor.getString(bigCursor.getColumnIndex(Media.HEIGHT));
                if (columnHeight == null) {
                    columnHeight = GalleryUtils.getImageHeight(dataMediaStore);
                }
                values.put(BaseColumns._ID, itemId);
                values.put(Media.TITLE,bigCursor.getString(bigCursor.getColumnIndex(Media.TITLE)));
                values.put(Media.MIME_TYPE,bigCursor.getString(bigCursor.getColumnIndex(Media.MIME_TYPE)));
                values.put(Media.LATITUDE,bigCursor.getString(bigCursor.getColumnIndex(Media.LATITUDE)));
                values.put(Media.LONGITUDE,bigCursor.getString(bigCursor.getColumnIndex(Media.LONGITUDE)));
                values.put(Media.DATE_TAKEN, date_taken);
                values.put(Media.DATE_ADDED,bigCursor.getString(bigCursor.getColumnIndex(Media.DATE_ADDED)));
                values.put(Media.DATE_MODIFIED, date_ModifiedMediaStore);
                values.put(Media.DATA, dataMediaStore);
                values.put(Media.ORIENTATION,bigCursor.getString(bigCursor.getColumnIndex(Media.ORIENTATION)));
                values.put(Media.BUCKET_ID,bigCursor.getString(bigCursor.getColumnIndex(Media.BUCKET_ID)));
                values.put(Media.SIZE,bigCursor.getString(bigCursor.getColumnIndex(Media.SIZE)));
                values.put(Media.WIDTH, columnWidth);
                values.put(Media.HEIGHT, columnHeight);
                values.put(Media.DESCRIPTION,bigCursor.getString(bigCursor.getColumnIndex("description")));
                values.put(Media.VOLUME_NAME, bigCursor.getString(bigCursor.getColumnIndex(Media.VOLUME_NAME)));
                values.put(Media.DISPLAY_NAME, bigCursor.getString(bigCursor.getColumnIndex(Media.DISPLAY_NAME)));
                values.put(Media.BUCKET_DISPLAY_NAME, bigCursor.getString(bigCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                values.put(Media.RELATIVE_PATH, bigCursor.getString(bigCursor.getColumnIndex(Media.RELATIVE_PATH)));
                Logger.debug("GalleryProvider2", "TRASH task -> LocalMediaSyncNotifier insert -> uri = " + itemId);
                resolver.insert(GalleryContract.LocalMediaContract.localMediaUri, values);
                // The id is recorded so a concurrent full SyncTask keeps this row when it prunes.
                mSyncedIds.append("," + Integer.toString(itemId));
                if (GalleryAppImpl.getInstance().isFirstRunFlag()) {
                    GalleryUtils.onFirstRunMediaChanged();
                }
            } else if (items != null && !TextUtils.isEmpty(dataMediaStore) && items.moveToFirst()) {
                long dataLocalDateModified = items.getLong(items.getColumnIndex(Media.DATE_MODIFIED));
                long dataMediaStoreDateModified = bigCursor.getLong(bigCursor.getColumnIndex(Media.DATE_MODIFIED));
                if (dataLocalDateModified == 0 || isRecentBurstItem(dataLocalDateModified, dataMediaStoreDateModified, bigCursor.getInt(bigCursor.getColumnIndex(Media.BUCKET_ID)))) {
                    String orientationMediaStore = bigCursor.getString(bigCursor.getColumnIndex(Media.ORIENTATION));
                    String orientationLocal = items.getString(items.getColumnIndex(Media.ORIENTATION));
                    if (dataMediaStoreDateModified != dataLocalDateModified
                            || !TextUtils.isEmpty(orientationMediaStore) && !orientationMediaStore.equals(orientationLocal)) {
                        values.put(Media.DATE_MODIFIED, dataMediaStoreDateModified);
                        values.put(Media.ORIENTATION, orientationMediaStore);
                        resolver.update(GalleryContract.LocalMediaContract.localMediaUri, values, BaseColumns._ID + "=?",
                                new String[]{Integer.toString(itemId)});
                    }
                }
                String localMediaStoreSize = items.getString(items.getColumnIndex(Media.SIZE));
                String mediaStoreSize = bigCursor.getString(bigCursor.getColumnIndex(Media.SIZE));
                String localData = items.getString(items.getColumnIndex(Media.DATA));
                String localOrientation = items.getString(items.getColumnIndex(Media.ORIENTATION));
                String mediaStoreOrientation = bigCursor.getString(bigCursor.getColumnIndex(Media.ORIENTATION));
                String localWidth = items.getString(items.getColumnIndex(Media.WIDTH));
                String mediaStoreWidth = bigCursor.getString(bigCursor.getColumnIndex(Media.WIDTH));
                String localHeight = items.getString(items.getColumnIndex(Media.HEIGHT));
                String mediaStoreHeight = bigCursor.getString(bigCursor.getColumnIndex(Media.HEIGHT));
                if (!(localMediaStoreSize != null && mediaStoreSize != null
                        && !localMediaStoreSize.equals("0") && localMediaStoreSize.equals(mediaStoreSize)
                        && (TextUtils.isEmpty(localData) || localData.equals(dataMediaStore))
                        && (TextUtils.isEmpty(mediaStoreOrientation) || mediaStoreOrientation.equals(localOrientation))
                        && (TextUtils.isEmpty(mediaStoreWidth) || mediaStoreWidth.equals(localWidth))
                        && (TextUtils.isEmpty(mediaStoreHeight) || mediaStoreHeight.equals(localHeight)))) {
                    String date_taken = bigCursor.getString(bigCursor.getColumnIndex(Media.DATE_TAKEN));
                    // The pending-path rule also applies on refresh, clearing date_taken for paths
                    // that have not been processed yet.
                    if (!TextUtils.isEmpty(date_taken) && GalleryAppImpl.getInstance().getPendingPaths().contains(dataMediaStore)) {
                        date_taken = "";
                    }
                    values.put(Media.DATE_TAKEN, date_taken);
                    values.put(Media.ORIENTATION, mediaStoreOrientation);
                    values.put(Media.BUCKET_ID, bigCursor.getString(bigCursor.getColumnIndex(Media.BUCKET_ID)));
                    values.put(Media.SIZE, mediaStoreSize);
                    values.put(Media.DATA, dataMediaStore);
                    values.put(Media.RELATIVE_PATH, bigCursor.getString(bigCursor.getColumnIndex(Media.RELATIVE_PATH)));
                    values.put(Media.BUCKET_DISPLAY_NAME, bigCursor.getString(bigCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                    values.put(Media.WIDTH, bigCursor.getString(bigCursor.getColumnIndex(Media.WIDTH)));
                    values.put(Media.HEIGHT, bigCursor.getString(bigCursor.getColumnIndex(Media.HEIGHT)));
                    values.put(Media.DISPLAY_NAME, bigCursor.getString(bigCursor.getColumnIndex(Media.DISPLAY_NAME)));
                    Logger.debug("GalleryProvider2", "TRASH task -> LocalMediaSyncNotifier update -> uri = " + id);
                    resolver.update(GalleryContract.LocalMediaContract.localMediaUri, values, BaseColumns._ID + "=?",
                            new String[]{Integer.toString(itemId)});
                }
            }
        } catch (Exception e) {
            Logger.debug("GalleryProvider2",
                    "TRASH task -> LocalMediaSyncNotifier exception -> uri = " + id
                            + " dataMediaStore : " + dataMediaStore);
            e.printStackTrace();
        } finally {
            if (bigCursor != null) {
                bigCursor.close();
            }
            if (items != null) {
                items.close();
            }
        }
    }

    /**
     * Returns the count(_id) of local_media or of MediaStore images; a null cursor or any
     * exception, including a failed assertion, leaves the result at 0. syncLocalMediaItem calls it
     * only for the logged values.
     */
    public int getMediaItemCount(boolean bLocal) {
        int result = 0;
        try (Cursor countCursor = getContext().getContentResolver().query(
                bLocal ? GalleryContract.LocalMediaContract.localMediaUri : Media.EXTERNAL_CONTENT_URI,
                COUNT_PROJECTION,
                null,
                null,
                null)) {
            if (countCursor != null) {
                Assertions.assertTrue(countCursor.moveToNext());
                result = countCursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.debug("GalleryProvider2", "getMediaItemCount : " + e);
        }
        Logger.debug("GalleryProvider2", "getMediaItemCount : " + result + " bLocal : " + bLocal);
        return result;
    }
}
