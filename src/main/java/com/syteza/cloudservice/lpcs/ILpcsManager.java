package com.syteza.cloudservice.lpcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the cloud app's photo sync service (LPCS), as the gallery calls it. The
 * service lives in the cloud app; CloudServiceConnection binds it and hands it to CloudManager.
 */
public interface ILpcsManager extends IInterface {

    /**
     * Both sides must use this exact name, or binder calls will not match.
     */
    String DESCRIPTOR = "com.syteza.cloudservice.lpcs.ILpcsManager";

    /**
     * Returns true while an account is signed in to the cloud app.
     */
    boolean isLoggedIn() throws RemoteException;

    /** Opens the cloud app's sign-in; the callback reports whether it succeeded. */
    void registerCallback(ResultCallback callback) throws RemoteException;

    /** Whether auto sync is on. */
    boolean isBusy() throws RemoteException;

    /** Whether sync runs on WLAN only. */
    boolean isSupported() throws RemoteException;

    /** Whether the album at this cloud path syncs automatically. */
    boolean isCached(String albumCloudPath) throws RemoteException;

    /** Turns auto sync of one album (cloud path, local folder) on or off. */
    void setOption(String albumCloudPath, String filePath, boolean sync) throws RemoteException;

    /** Turns auto sync on or off. */
    void setEnabled(boolean enabled) throws RemoteException;

    /** Turns WLAN-only sync on or off. */
    void setAutoSync(boolean wlanOnly) throws RemoteException;

    /** Opens the cloud app's storage purchase page. */
    void startSync() throws RemoteException;

    /** Downloads the original of one cloud media item. */
    void setDelay(long mediaId) throws RemoteException;

    /** Number of thumbnails of this ThumbnailType ordinal still to download. */
    int queryStatus(int thumbnailType) throws RemoteException;

    /**
     * The observer is held by the service until it is unregistered with the same object.
     */
    void registerStatObserver(StatObserver observer) throws RemoteException;

    void unregisterStatObserver(StatObserver observer) throws RemoteException;

    /** Fetches the cloud albums. */
    void queryBackups(ResultCallback callback) throws RemoteException;

    /** Fetches the cloud media. */
    void queryQuota(ResultCallback callback) throws RemoteException;

    /** Space used and total, as "used,total" in the result's extra. */
    void queryAccount(ResultCallback callback) throws RemoteException;

    /** Starts a sync now. */
    void queryStorage(ResultCallback callback) throws RemoteException;

    /** Deletes the cloud album at this path. */
    void queryAsync(String albumCloudPath, ResultCallback callback) throws RemoteException;

    /**
     * The result comes once through the callback.
     */
    void createAlbum(String albumCloudPath, String description, ResultCallback callback) throws RemoteException;

    /** Copies cloud media into a local folder. */
    void fetchItems(List<String> mediaIds, String filePath, ResultCallback callback) throws RemoteException;

    /** Moves cloud media into a local folder. */
    void moveItems(List<String> mediaIds, String filePath, ResultCallback callback) throws RemoteException;

    /** Deletes cloud media. */
    void downloadItems(List<String> mediaIds, ResultCallback callback) throws RemoteException;

    /** Refreshes the cloud recycle bin (read afterwards from its recycle/media provider path). */
    void fetchTrashbin(ResultCallback callback) throws RemoteException;

    /**
     * The result of the delete comes once through the callback.
     */
    void deleteTrashItems(List<String> trashIds, ResultCallback callback) throws RemoteException;

    /**
     * The result of the restore comes once through the callback.
     */
    void restoreTrashItems(List<String> trashIds, ResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILpcsManager {

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's binder as this interface, or null when there is none. */
        public static ILpcsManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process has no local interface, so this returns null for it.
            // Only an in-process stub is returned.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILpcsManager ? (ILpcsManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }
    }
}
