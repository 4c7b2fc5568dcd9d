/*
 * Sign-in and sync switches live in static fields that onCreate resets and every binding shares.
 * The binder reads and writes CloudAlbumProvider.db directly and calls notifyChanged after each
 * album or media change. Each callback is answered before its method returns.
 */
package com.lenovo.leos.cloud.sync;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.syteza.cloudservice.lpcs.CloudResult;
import com.syteza.cloudservice.lpcs.ILpcsManager;
import com.syteza.cloudservice.lpcs.ResultCallback;
import com.syteza.cloudservice.lpcs.StatObserver;

import java.util.List;

/**
 * Stand-in for the cloud app's photo sync service (bound with action ILpcsManager.DESCRIPTOR): one
 * local account, signed out at first and signed in by the gallery's login call; syncing an album copies
 * the local folder's MediaStore rows into CloudAlbumProvider's media table, at once. Its purchase page
 * sells nothing; calls that need the real cloud answer a failed result.
 */
public class LpcsService extends Service {
    static boolean loggedIn;
    static boolean autoSync;
    static boolean wlanOnly;

    /** The service starts with the account signed out and sync off. */
    @Override
    public void onCreate() {
        loggedIn = false;
        autoSync = false;
        wlanOnly = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static CloudResult result(boolean success) {
        CloudResult result = new CloudResult();
        result.setSuccess(success);
        return result;
    }

    private final ILpcsManager.Stub binder = new ILpcsManager.Stub() {
        @Override public boolean isLoggedIn() { return loggedIn; }

        @Override public void registerCallback(ResultCallback callback) throws RemoteException {
            // Registering any callback signs the account in and reports success at once.
            loggedIn = true;
            callback.onResult(result(true));
        }

        @Override public boolean isBusy() { return loggedIn && autoSync; }
        @Override public boolean isSupported() { return wlanOnly; }

        @Override public boolean isCached(String album) {
            try (Cursor c = CloudAlbumProvider.db.query("album", null, "album_name=? AND cloud_id IS NOT NULL",
                    new String[]{album}, null, null, null)) {
                return c.getCount() > 0;
            }
        }

        // With sync false, the album's media rows are removed and cloud_id is set to null, so
        // isCached then answers false. With sync true, only files directly inside filePath are
        // copied, because the second pattern drops paths with a further slash: /DCIM/Camera takes
        // /DCIM/Camera/a.jpg but not /DCIM/Camera/x/b.jpg.
        @Override public void setOption(String album, String filePath, boolean sync) {
            ContentValues values = new ContentValues();
            values.putNull("cloud_id");
            CloudAlbumProvider.db.delete("media", "album_name=?", new String[]{album});
            if (sync) {
                values.put("cloud_id", album);
                String data = filePath.endsWith("/") ? filePath : filePath + "/";
                try (Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{"_display_name", "_data", "datetaken", "media_type"},
                        "_data LIKE ? AND _data NOT LIKE ?", new String[]{data + "%", data + "%/%"}, null)) {
                    while (c != null && c.moveToNext()) {
                        ContentValues media = new ContentValues();
                        media.put("title", c.getString(0));
                        media.put("album_name", album);
                        media.put("_data", c.getString(1));
                        media.put("original_time", c.getLong(2));
                        media.put("mime_type", c.getInt(3));
                        CloudAlbumProvider.db.insert("media", null, media);
                    }
                }
            }
            values.put("count", android.database.DatabaseUtils.queryNumEntries(CloudAlbumProvider.db, "media",
                    "album_name=?", new String[]{album}));
            CloudAlbumProvider.db.update("album", values, "album_name=?", new String[]{album});
            CloudAlbumProvider.notifyChanged(LpcsService.this);
        }

        @Override public void setEnabled(boolean enabled) { autoSync = enabled; }
        @Override public void setAutoSync(boolean wlan) { wlanOnly = wlan; }
        @Override public void startSync() { }
        @Override public void setDelay(long mediaId) { }
        @Override public int queryStatus(int thumbnailType) { return 0; }
        @Override public void registerStatObserver(StatObserver observer) { }
        @Override public void unregisterStatObserver(StatObserver observer) { }
        @Override public void queryBackups(ResultCallback callback) throws RemoteException { callback.onResult(result(loggedIn)); }
        @Override public void queryQuota(ResultCallback callback) throws RemoteException { callback.onResult(result(loggedIn)); }
        @Override public void queryAccount(ResultCallback callback) throws RemoteException { callback.onResult(result(false)); }
        @Override public void queryStorage(ResultCallback callback) throws RemoteException { callback.onResult(result(loggedIn)); }

        @Override public void queryAsync(String album, ResultCallback callback) throws RemoteException {
            CloudAlbumProvider.db.delete("media", "album_name=?", new String[]{album});
            CloudAlbumProvider.db.delete("album", "album_name=?", new String[]{album});
            CloudAlbumProvider.notifyChanged(LpcsService.this);
            callback.onResult(result(true));
        }

        @Override public void createAlbum(String album, String description, ResultCallback callback) throws RemoteException {
            ContentValues values = new ContentValues();
            values.put("album_name", album);
            CloudAlbumProvider.db.insertWithOnConflict("album", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
            CloudAlbumProvider.notifyChanged(LpcsService.this);
            callback.onResult(result(loggedIn));
        }

        @Override public void fetchItems(List<String> ids, String filePath, ResultCallback callback) throws RemoteException { callback.onResult(result(false)); }
        @Override public void moveItems(List<String> ids, String filePath, ResultCallback callback) throws RemoteException { callback.onResult(result(false)); }

        @Override public void downloadItems(List<String> ids, ResultCallback callback) throws RemoteException {
            for (String id : ids) CloudAlbumProvider.db.delete("media", "_id=?", new String[]{id});
            CloudAlbumProvider.notifyChanged(LpcsService.this);
            callback.onResult(result(true));
        }

        @Override public void fetchTrashbin(ResultCallback callback) throws RemoteException { callback.onResult(result(loggedIn)); }

        @Override public void deleteTrashItems(List<String> ids, ResultCallback callback) throws RemoteException {
            for (String id : ids) CloudAlbumProvider.db.delete("recycle", "_id=?", new String[]{id});
            callback.onResult(result(true));
        }

        @Override public void restoreTrashItems(List<String> ids, ResultCallback callback) throws RemoteException {
            for (String id : ids) CloudAlbumProvider.db.delete("recycle", "_id=?", new String[]{id});
            callback.onResult(result(true));
        }
    };
}
