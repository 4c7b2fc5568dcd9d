/*
 * Creates and migrates the gallery SQLite database at schema version 8, and builds a log
 * description of a Uri and its calling process. onCreate makes every table directly, then builds
 * each view through a helper that drops the view before recreating it. onUpgrade adds only the
 * tables missing for the old version, and onDowngrade drops all tables and rebuilds. It shares a
 * created flag with GalleryProvider2: create and upgrades from below 8 clear it, and onOpen, which
 * the framework runs after either, reads it to choose between an initial sync and an ordinary
 * sync.
 */
package com.motorola.cn.gallery.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;

import app.group.Logger;

public class GalleryDatabaseHelper extends SQLiteOpenHelper
{
    private Context context;

    /**
     * This constructor is package-private. The file name and version 8 passed to super decide
     * whether the framework calls onCreate, onUpgrade or onDowngrade.
     */
    GalleryDatabaseHelper(Context context)
    {
        super(context, "gallery.db", null, 8);
        this.context = context;
    }

    /**
     * The create methods for the groups, group memberships, whites and local media views use these
     * names in both the DROP and the CREATE statements, so both always target the same view.
     */
    public String groupsViewName()
    {
        return "view_groups";
    }

    public String groupMembershipsViewName()
    {
        return "view_groupmemberships";
    }

    public String whitesViewName()
    {
        return "view_whites";
    }

    public String localMediaViewName() { return  "view_local_media"; };

    /**
     * Exposes the contract's shadow video table name, so the table created here matches the name
     * that shadowVideoUri was built from.
     */
    public interface ShadowVideoTable{
        String tableName = GalleryContract.ShadowVideosContract.shadowVideoTable;
    }

    private void createGroupsView(SQLiteDatabase db) {
        // Dropping first lets the view be rebuilt on an existing database without an "already
        // exists" error; every view helper follows this pattern.
        db.execSQL("DROP VIEW IF EXISTS " + groupsViewName() + ";");
        db.execSQL("CREATE VIEW " + groupsViewName() + " AS " +
                "SELECT " + "groups" + "._id AS _id," +
                "title,title_res,notes,system_id,group_visible,auto_add,group_is_read_only,is_white" +
                " FROM " + "groups " + ";");
    }

    private void createWhitesView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS " + whitesViewName() + ";");
        db.execSQL("CREATE VIEW " + whitesViewName() + " AS " +
                "SELECT " + "whites" + "._id AS _id," +
                "bucket_id,bucket_name,display_name,path,read_only,is_exist,is_white,from_lesafe" +
                " FROM " + "whites" + ";");
    }

    private void createGroupMembershipsView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS " + groupMembershipsViewName() + ";");
        // This view leaves out the table's visible, param1 and param2 columns.
        db.execSQL("CREATE VIEW " + groupMembershipsViewName() + " AS " +
                "SELECT " + "groupmemberships" + "._id AS _id," + "media_id,path,group_id,type" +
                " FROM " + "groupmemberships" + ";");
    }

    private void createCsBestSelectView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS " + "view_csbestselect" + ";");
        db.execSQL("CREATE VIEW " + "view_csbestselect" + " AS " +
                "SELECT " + "csbestselect" + "._id AS _id," + "items_path,best_choice" +
                " FROM " + "csbestselect" + ";");
    }

    /**
     * This is a plain CREATE TABLE with no IF NOT EXISTS, so it fails if trash_files already
     * exists. Its only callers are onCreate and the upgrade path from 6 (or 5).
     */
    private void createTrashFilesTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + "trash_files" + " (");
        builder.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("title TEXT,");
        builder.append("old_full_path TEXT,");
        builder.append("old_relative_path TEXT,");
        // The flag and size columns are NOT NULL DEFAULT 0, so rows inserted without them read as
        // 0.
        builder.append("is_cloud_file INTEGER NOT NULL DEFAULT 0,");
        builder.append("downloaded_cloud_origin_file INTEGER NOT NULL DEFAULT 0,");
        builder.append("delete_time_stamp TEXT,");
        builder.append("continuous_image_folder_name TEXT,");
        builder.append("is_continuous_image INTEGER NOT NULL DEFAULT 0,");
        builder.append("media_file_width INTEGER NOT NULL DEFAULT 0,");
        builder.append("media_file_height INTEGER NOT NULL DEFAULT 0,");
        builder.append("media_file_rotation INTEGER NOT NULL DEFAULT 0,");
        builder.append("cloud_file_unique_id TEXT");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Also plain CREATE TABLE; only fresh creation and upgrades from versions 5 to 7 call it.
     */
    private void createLocalMediaTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + "local_media" + " (");
        builder.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append("title TEXT,");
        builder.append("mime_type TEXT,");
        builder.append("latitude INTEGER,");
        builder.append("longitude INTEGER,");
        builder.append("date_added INTEGER,");
        builder.append("_display_name TEXT,");
        builder.append("bucket_display_name TEXT,");
        builder.append("relative_path TEXT,");
        builder.append("delete_mark TEXT,");
        builder.append("datetaken INTEGER,");
        builder.append("date_modified INTEGER,");
        builder.append("_data TEXT,");
        builder.append("orientation INTEGER,");
        builder.append("bucket_id TEXT,");
        builder.append("_size INTEGER,");
        builder.append("width INTEGER,");
        builder.append("height INTEGER,");
        builder.append("description TEXT,");
        builder.append("volume_name TEXT");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Selects all twenty columns of local_media, listed in a different order from the table
     * definition.
     */
    private void createLocalMediaView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS " + localMediaViewName() + ";");
        db.execSQL("CREATE VIEW " + localMediaViewName() + " AS " +
                "SELECT " + "local_media" + "._id AS _id," +
                "title,mime_type,latitude,longitude,date_added,date_modified,datetaken,_data,_display_name,bucket_display_name,relative_path,delete_mark,orientation,bucket_id,_size,width,height,description,volume_name" +
                " FROM " + "local_media" + ";");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("GalleryDatabaseHelper", "onCreate!!");
        // Clearing the flag here is what makes the following onOpen start the initial sync instead
        // of an ordinary one.
        GalleryProvider2.getInstance().setDatabaseCreated(false);
        db.execSQL("CREATE TABLE groups (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "title_res TEXT," +
                "notes TEXT," +
                "system_id TEXT," +
                "group_visible INTEGER NOT NULL DEFAULT 1," +
                "group_is_read_only INTEGER NOT NULL DEFAULT 0," +
                "auto_add INTEGER NOT NULL DEFAULT 0," +
                "is_white INTEGER NOT NULL DEFAULT 1" +
                ");");
        db.execSQL("CREATE TABLE groupmemberships (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "media_id INTEGER," +
                "path TEXT," +
                "group_id INTEGER ," +
                "type INTEGER, " +
                "visible INTEGER default 1 , " +
                "param1 TEXT, " +
                "param2 TEXT" +
                ");");

        db.execSQL("CREATE TABLE whites (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bucket_id INTEGER," +
                "bucket_name TEXT," +
                "display_name TEXT," +
                "path TEXT," +
                "read_only INTEGER NOT NULL DEFAULT 0," +
                "is_exist INTEGER NOT NULL DEFAULT 0," +
                "is_white INTEGER NOT NULL DEFAULT 0," +
                "from_lesafe INTEGER NOT NULL DEFAULT 0" +
                ");");

        // Neither facedetect nor video_best_select gets a view here or a Uri in GalleryContract.
        db.execSQL("CREATE TABLE facedetect (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "image_item_key TEXT" +
                ");");

        db.execSQL("CREATE TABLE csbestselect (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "items_path TEXT," +
                "best_choice INTEGER" +
                ");");
        db.execSQL("CREATE TABLE video_edit(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_data TEXT NOT NULL," +
                "key TEXT ," +
                "mult INTEGER NOT NULL," +
                "startUs INTEGER NOT NULL," +
                "endUs INTEGER NOT NULL," +
                "media_type INTEGER," +
                "param1 TEXT," +
                "param2 TEXT," +
                "param3 TEXT" +
                ");");
        db.execSQL("CREATE TABLE video_best_select(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_data TEXT NOT NULL," +
                "key TEXT NOT NULL," +
                "frame_info TEXT NOT NULL," +
                "media_type INTEGER," +
                "param1 TEXT," +
                "param2 TEXT," +
                "param3 TEXT" +
                ");");

        db.execSQL("CREATE TABLE " + ShadowVideoTable.tableName + "(" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_data TEXT NOT NULL," +
                "media_type INTEGER NOT NULL," +
                "size INTEGER," +
                "modify_data INTEGER" +
                ");");
        // The views, trash_files and local_media are created last through the same helpers that
        // onUpgrade uses, so fresh and upgraded databases get identical definitions for them.
        createGroupsView(db);
        createGroupMembershipsView(db);
        createWhitesView(db);
        createCsBestSelectView(db);
        createTrashFilesTable(db);
        createLocalMediaTable(db);
        createLocalMediaView(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The constructor always passes version 8, so newVersion is 8 here and all ten tables are
        // dropped. Views are not dropped at this point, but onCreate's view helpers drop and
        // recreate them.
        if (newVersion == 8) {
            dropTable(db,"groups");
            dropTable(db,"groupmemberships");
            dropTable(db,"whites");
            dropTable(db,"facedetect");
            dropTable(db,"csbestselect");
            dropTable(db,"video_edit");
            dropTable(db,"video_best_select");
            dropTable(db,ShadowVideoTable.tableName);
            dropTable(db,"trash_files");
            dropTable(db,"local_media");
        }
        // Rebuilds the schema empty at version 8. Because onCreate also clears the created flag,
        // the next onOpen starts an initial sync.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // If the flag is false (cleared by onCreate or by an upgrade from below 8), this starts
        // the initial sync. Otherwise it runs an ordinary sync whose callback posts a change
        // notification.
        if (!GalleryProvider2.getInstance().isDatabaseCreated()) {
            GalleryProvider2.getInstance().startInitialSync();
        }else {
            GalleryProvider2.getInstance().startSync(new GalleryProvider2.SyncCallback() {
                @Override
                public void onSyncComplete(int result) {
                    // Posting to a Handler on the main Looper makes notifyMediaChanged(false) run
                    // on the main thread, whichever thread delivers onSyncComplete. The result
                    // code is ignored.
                    Handler handlerTemp = new Handler(Looper.getMainLooper());
                    handlerTemp.post(new Runnable() {
                        @Override
                        public void run() {
                            GalleryProvider2.getInstance().notifyMediaChanged(false);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("GalleryDatabaseHelper", "onUpgrade oldVersion " + oldVersion + " newVersion " + newVersion);
        // Any older version forces the initial sync on open, even a version below 5 whose schema
        // this method leaves unchanged.
        if (oldVersion < 8) {
            GalleryProvider2.getInstance().setDatabaseCreated(false);
        }
        // Version 5 gets the same steps as 6. For example, 5 becomes 6, trash_files is created,
        // the value becomes 7, then local_media and its view are created.
        if (oldVersion == 5) {
            oldVersion = 6;
        }
        // Steps run in sequence: from 6 trash_files is added, then from 7 the local media
        // table and view are added. An upgrade from 6 gets both.
        if (oldVersion == 6) {
            Logger.debug("GalleryDatabaseHelper", "create Table trash_files");
            createTrashFilesTable(db);
            oldVersion = 7;
        }
        if (oldVersion == 7) {
            createLocalMediaTable(db);
            createLocalMediaView(db);
        }
    }

    /**
     * Wraps a single DROP TABLE IF EXISTS in its own transaction, so a missing table is not an
     * error. The finally block ends the transaction even if execSQL throws, and in that case it
     * rolls back because the transaction was never marked successful.
     */
    protected void dropTable(SQLiteDatabase db, String table) {
        db.beginTransaction();
        try {
            db.execSQL("drop table if exists " + table);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Same as describeUriWithPrefix with no prefix.
     */
    public String describeUri(Uri uri) {
        return describeUriWithPrefix(null, uri);
    }

    public String describeUriWithPrefix(String prefix, Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        if (prefix != null) {
            stringBuilder.append(prefix).append("; ");
        }
        stringBuilder.append("URI: ").append(uri);
        PackageManager packageManager = this.context.getPackageManager();
        // Binder.getCallingUid returns the uid of the process making the current binder call, or
        // this process's own uid when no call is in progress.
        int uid = Binder.getCallingUid();
        stringBuilder.append(", calling user: ");
        // Falls back to the numeric uid when the package manager has no name for it.
        String userName = packageManager.getNameForUid(uid);
        if (userName != null) {
            stringBuilder.append(userName);
        } else {
            stringBuilder.append(uid);
        }
        String[] callingPackages = packageManager.getPackagesForUid(uid);
        // Several packages can share a uid. One package gives ", calling package:com.a", while two
        // give ", calling package is one of: [com.a, com.b]". When no package is known, nothing is
        // appended after the user.
        if (callingPackages != null && callingPackages.length > 0) {
            if (callingPackages.length == 1) {
                stringBuilder.append(", calling package:").append(callingPackages[0]);
            } else {
                stringBuilder.append(", calling package is one of: [");
                for (int i = 0; i < callingPackages.length; i++) {
                    if (i != 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(callingPackages[i]);
                }
                stringBuilder.append("]");
            }
        }
        return stringBuilder.toString();
    }
}
