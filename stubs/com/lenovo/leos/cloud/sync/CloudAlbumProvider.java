package com.lenovo.leos.cloud.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the cloud app's CloudAlbum provider (authority com.lenovo.leos.cloud.sync.CloudAlbum):
 * the cloud albums ("album": _id, album_name, count, cloud_id), their synced media ("media": _id, title,
 * album_name, mime_type, original_time, album_cloud_id, _data), the recycle bin ("recycle/media": _id,
 * name, remain_days, deleted, deleted_time) and the account's state ("environment": an LPCSStat
 * ordinal). Kept in memory; LpcsService's binder writes it. Read-only to other apps.
 */
public class CloudAlbumProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lenovo.leos.cloud.sync.CloudAlbum";
    static final int STATE_INIT = 0;
    static final int STATE_LOGINED = 1;

    static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE album (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_name TEXT UNIQUE,"
                + " count INTEGER NOT NULL DEFAULT 0, cloud_id TEXT)");
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, album_name TEXT,"
                + " mime_type INTEGER, original_time INTEGER, album_cloud_id TEXT, _data TEXT)");
        db.execSQL("CREATE TABLE recycle (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " remain_days INTEGER, deleted INTEGER NOT NULL DEFAULT 0, deleted_time INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if ("/album".equals(path) || "/media".equals(path)) return path.substring(1);
        if ("/recycle/media".equals(path)) return "recycle";
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("/environment".equals(uri.getPath())) {
            MatrixCursor state = new MatrixCursor(new String[]{"state"});
            state.addRow(new Object[]{LpcsService.loggedIn ? STATE_LOGINED : STATE_INIT});
            return state;
        }
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Tells the app that albums and media changed. */
    static void notifyChanged(android.content.Context context) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/album"), null);
        context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/media"), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the cloud app's provider is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the cloud app's provider is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the cloud app's provider is read-only");
    }
}
