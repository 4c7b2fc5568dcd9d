/*
 * Wraps a bound remote cloud-album service (ILpcsManager) for the gallery. Most public methods
 * first check that the binder is present, then make one AIDL call and hand the outcome back
 * through a Runnable, a listener or a return value; RemoteException is printed rather than
 * rethrown. The constructor starts binding, setIBinder later supplies the proxy and tells the
 * connection monitors. A StatObserver is registered with the service when the first
 * SyncStatListener joins and removed when the last leaves; it maps service states to the
 * SYNC_STATE_* numbers and passes them, with locally raised thumbnail and download events, to
 * every listener under the CloudManager lock.
 */
package com.motorola.cn.gallery.cloud;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.syteza.cloudservice.lpcs.ILpcsManager;
import com.syteza.cloudservice.lpcs.CloudResult;
import com.syteza.cloudservice.lpcs.ResultCallback;
import com.syteza.cloudservice.lpcs.StatObserver;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.group.Logger;
import app.group.ToastUtil;

import core.GalleryApp;

public class CloudManager {
    public static final String MOTO_CLOUD_PACKAGE_NAME = "com.lenovo.leos.cloud.sync";
    private static final String TAG = "CloudManager";
    public static Uri DEFAULT_MOTO_CLOUD_MEDIA_URI = Uri.parse("content://" + MOTO_CLOUD_PACKAGE_NAME +".CloudAlbum" + "/media");
    public static Uri DEFAULT_MOTO_CLOUD_ALBUM_URI = Uri.parse("content://" + MOTO_CLOUD_PACKAGE_NAME +".CloudAlbum" + "/album");
    /**
     * Read by isSecurity: the int in the first column of the first row is kept in mSecurityState
     * and compared with LPCSStat ordinals.
     */
    public static Uri DEFAULT_MOTO_CLOUD_ENVIROMENT_URI = Uri.parse("content://" + MOTO_CLOUD_PACKAGE_NAME +".CloudAlbum" + "/environment");

    public static Uri DEFAULT_ZUI_CLOUD_MEDIA_URI = Uri.parse("content://com.syteza.cloudservice.CloudAlbum/media");
    public static Uri DEFAULT_ZUI_CLOUD_ALBUM_URI = Uri.parse("content://com.syteza.cloudservice.CloudAlbum/album");

    /**
     * SYNC_STATE_UPLOAD shares the value 0 with SYNC_STATE_INIT, and SYNC_STATE_DOWNLOAD shares 1
     * with SYNC_STATE_LOGINED_BUT_AUTO_SYNC_OFF, so a listener cannot tell these apart by the
     * number alone.
     */
    public static final int SYNC_STATE_INIT = 0;
    public static final int SYNC_STATE_UPLOAD = 0;
    public static final int SYNC_STATE_LOGINED_BUT_AUTO_SYNC_OFF = 1;
    public static final int SYNC_STATE_LOGINED_BUT_NO_SPACE = 2;
    public static final int SYNC_STATE_LOGINED_BUT_NO_NETWORK = 3;
    public static final int SYNC_STATE_LOGINED = 4;
    public static final int SYNC_STATE_START_DOWNLOAD_THUMBNAIL = 5;
    public static final int SYNC_STATE_DOWNLOADING_THUMBNAIL = 6;
    public static final int SYNC_STATE_DOWNLOAD_THUMBNAIL_FINISH = 7;
    public static final int SYNC_STATE_START_SYNC = 8;
    public static final int SYNC_STATE_UPLOADING_LOCAL_FILE = 9;
    public static final int SYNC_STATE_UPLOAD_LOCAL_FILE_FINISH = 10;
    public static final int SYNC_STATE_DOWNLOADING_ORIGIN_FILE = 11;
    public static final int SYNC_STATE_DOWNLOAD_ORIGIN_FILE_FINISH = 12;
    public static final int SYNC_STATE_DOWNLOAD = 1;
    public static final int SYNC_STATE_SECURITY = 13;
    public static final int SYNC_STATE_DOWNLOAD_ORIGIN_FILE_START = 14;

    /**
     * Keys of the extras bundles handed to listeners: progress and total for the thumbnail and
     * original-file progress events, is_suspended for the thumbnail finish event.
     */
    public static String BUNDLE_KEY_PROGRESS = "progress";
    public static String BUNDLE_KEY_TOTAL = "total";
    public static String BUNDLE_KEY_IS_SUSPENDED = "is_suspended";

    /**
     * Minimum gap in milliseconds between two environment queries in isSecurity: 300000 ms is five
     * minutes.
     */
    public static final int SYNC_STATE_QUERY_INTERVALS = 300000;

    /**
     * Wall-clock time of the last environment query; because it starts at 0, the first isSecurity
     * call without the cache always queries.
     */
    private long mLastQueryTime;
    /**
     * At least one integer digit and at most two decimals, so 1.5, 976.5625 and 0.9918 come out as
     * "1.5", "976.56" and "0.99".
     */
    private static final DecimalFormat FILE_SIZE_FORMAT = new DecimalFormat("#0.##");
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Every isBinded check tests only this field, so each service call returns early until
     * setIBinder sets it.
     */
    private ILpcsManager lpcsManager = null;

    /**
     * Used as a set of listeners: each value is null and the keys are held weakly, so a listener
     * that is otherwise unreachable drops out of the map without being unregistered.
     */
    private WeakHashMap<SyncStatListener, Object> mListeners = new WeakHashMap<>();

    private GalleryApp mApplication;

    /**
     * Last state mapped by getLocalizedState from a service callback; isAutoSyncOn reads it to
     * refuse auto sync in the security state.
     */
    private int mCurrentState = SYNC_STATE_INIT;

    /**
     * LPCSStat ordinal last read from the environment provider; it keeps its old value when a
     * query fails or returns no row.
     */
    private int mSecurityState = LPCSStat.STATE_INIT.ordinal();

    /**
     * The anonymous LPCSStatObserver handles the service callbacks, and getILPCSStatObserver
     * yields the StatObserver that is passed to registerStatObserver and unregisterStatObserver.
     */
    private StatObserver observeSync = new LPCSStatObserver(){
        @Override
        public synchronized void onStatChange(int state, Bundle extras) {
            // The state is stored before the START_SYNC check, so isAutoSyncOn sees the syncing
            // state even though listeners are not told of it.
            mCurrentState = getLocalizedState(state);
            if (mCurrentState == SYNC_STATE_START_SYNC) {
                return;
            }
            // The iteration of mListeners locks the CloudManager, the same lock that register,
            // unregister and the notify methods hold.
            synchronized (CloudManager.this) {
            final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
            while (iterator.hasNext()) {
                SyncStatListener listener = iterator.next();
                // Listeners get the mapped state, while the text names the raw service state; a
                // listener that registers or unregisters from inside this call changes the map
                // during iteration, which the WeakHashMap iterator rejects with
                // ConcurrentModificationException.
                listener.onSyncStatChanged("sync stat changed:  " + LPCSStat.value(state),
                        mCurrentState, null);
            }
            }
        }

        @Override
        public synchronized void onSyncEnd(boolean result, String msg, Bundle extras) {
            // Bundle.getInt yields 0 for a missing key, so extras without a task type are treated
            // as an upload end.
            int taskType = extras.getInt("key_task_task_type");
            int success = extras.getInt("key_success_task");
            int fail = extras.getInt("key_failed_task");
            int total = extras.getInt("key_total_task");
            synchronized (CloudManager.this) {
            // Task type 0 is reported as SYNC_STATE_UPLOAD_LOCAL_FILE_FINISH and 1 as
            // SYNC_STATE_DOWNLOAD_ORIGIN_FILE_FINISH; any other type reaches no listener. The
            // service's own extras are passed on unchanged.
            if (taskType == 0) {
                final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
                while (iterator.hasNext()) {
                    SyncStatListener listener = iterator.next();
                    listener.onSyncStatChanged("sync sync end success:  " + result
                            + "   msg:" + msg  + (taskType == 0 ? "上传" : "下载") + "success:"
                            + success + " failed:" + fail + "  total:" + total,
                            SYNC_STATE_UPLOAD_LOCAL_FILE_FINISH, extras);
                }
            } else if (taskType == 1) {
                final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
                while (iterator.hasNext()) {
                    SyncStatListener listener = iterator.next();
                    listener.onSyncStatChanged("sync sync end success:  " + result
                            + "   msg:" + msg  + (taskType == 0 ? "上传" : "下载") + "success:"
                            + success + " failed:" + fail + "  total:" + total,
                            SYNC_STATE_DOWNLOAD_ORIGIN_FILE_FINISH, extras);
                }
            }
            }
        }

        @Override
        public synchronized void onSyncProgress(int type, int progress, Bundle extras) {
            int taskType = extras.getInt("key_task_task_type");
            String uuid = extras.getString("key_uuid");
            String result = extras.getString("key_task_result");
            int total = extras.getInt("key_total_task");
            // Listeners get a fresh bundle holding only progress and total, not the service
            // extras; uuid and result appear only in the text.
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY_PROGRESS, progress);
            bundle.putInt(BUNDLE_KEY_TOTAL, total);
            synchronized (CloudManager.this) {
            final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
            while (iterator.hasNext()) {
                SyncStatListener listener = iterator.next();
                // Every progress event is reported as SYNC_STATE_DOWNLOADING_ORIGIN_FILE, whatever
                // the task type.
                listener.onSyncStatChanged("sync progress totalcount:" + total + "  progress:"
                        + progress + ((taskType == 0 ? "上传" : "下载")) + " uuid:" + uuid
                        + " result:" + result, SYNC_STATE_DOWNLOADING_ORIGIN_FILE, bundle);
            }
            }
        }
    }.getILPCSStatObserver();

    /**
     * Only starts the bind; until setIBinder receives the binder, isBinded stays false and the
     * service methods return early or give their default values.
     */
    public CloudManager(GalleryApp application) {
        mApplication = application;
        CloudServiceConnection.bind(application.getContext(), this);
    }
    /**
     * Lets a caller block on an asynchronous binder callback: the callback sets success and calls
     * customNotify, and the death recipient wakes the waiter with success false if the service
     * process dies. The description is used only in log lines.
     */
    public static class CloudSyncObject {
        private String description;
        public CloudSyncObject(String description) {
            this.description = description;
        }

        private Object syncObj = new Object();
        private boolean success = false;
        /**
         * Set under syncObj before notify, so a notify that arrives before customWait is not lost
         * and spurious wakeups loop back into wait.
         */
        private boolean notified = false;
        public void customNotify() {
            synchronized (syncObj) {
                notified = true;
                syncObj.notify();
            }
        }
        /**
         * This waits with no timeout until customNotify (or the death of the remote process) has
         * happened, also when that came before the wait; an interrupt is logged and the wait ends
         * early.
         */
        public void customWait() {
            synchronized (syncObj) {
                try {
                    while (!notified) {
                        syncObj.wait();
                    }
                } catch (InterruptedException e) {
                    Logger.error("CloudManager", description + " InterruptedException");
                }
            }
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        /**
         * Sets notified before notifying, so a waiter in customWait leaves its loop when the
         * remote process dies.
         */
        private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                synchronized (syncObj) {
                    notified = true;
                    syncObj.notify();
                }
                success = false;
            }
        };

        public void linkToDeath(IBinder iBinder) {
            if (iBinder != null) {
                try {
                    // Binder.linkToDeath throws RemoteException when the remote process is already
                    // dead; the recipient is then not linked and only the callback can end the
                    // wait.
                    iBinder.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    Logger.error("CloudManager", description + " linkToDeath RemoteException");
                }
            }
        }

        public void unLinkToDeath(IBinder iBinder) {
            if (iBinder != null) {
                iBinder.unlinkToDeath(deathRecipient, 0);
            }
        }
    }

    public interface SpaceUsedInfoListener {
        void onSpaceUsedInfo(String spaceUsedInfo);
    }

    /**
     * Picks the unit from the base-1024 logarithm and divides by that power, e.g. 1536 bytes gives
     * log ratio 1.06, so group 1 and "1.5 KB"; zero and negative sizes give "0B".
     */
    public static String formatFileSize(long sizeInBytes) {
        if (sizeInBytes <= 0) {
            return "0B";
        }

        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        double fileSize = (double) sizeInBytes / Math.pow(1024, digitGroups);

        // Values of 1000 or more move to the next unit: 1040000 bytes gives 1015.625 KB, which is
        // divided again to "0.99 MB".
        return fileSize < 1000 ? FILE_SIZE_FORMAT.format(fileSize) + " " + UNITS[digitGroups]
                : FILE_SIZE_FORMAT.format(fileSize / 1024) + " " + UNITS[digitGroups + 1];
    }

    /**
     * State is one of the SYNC_STATE_* numbers, result is log-style text, and extras is null for
     * events that carry no numbers.
     */
    public interface SyncStatListener {
        void onSyncStatChanged(String result, int state, Bundle extras);
    }

    /**
     * Maps an LPCSStat ordinal to a local SYNC_STATE_* number; unmatched ordinals become
     * SYNC_STATE_INIT (0).
     */
    private static int getLocalizedState(int state) {
        Logger.debug(TAG, "cloudState : " + state);
        // The security state is checked first and also shows a toast each time it is reported, not
        // only on a change.
        if (state == LPCSStat.STATE_SECURITY.ordinal()) {
            ToastUtil.showToast(GalleryAppImpl.getInstance().getContext(), R.string.leyun_state_security);
            return SYNC_STATE_SECURITY;
        }
        if (state == LPCSStat.STATE_NET_BROKEN.ordinal()) {
            return SYNC_STATE_LOGINED_BUT_NO_NETWORK;
        } else if (state == LPCSStat.STATE_LOGINED.ordinal()) {
            return SYNC_STATE_LOGINED;
        } else if (state == LPCSStat.STATE_AUTO_SYNC_CLOSE.ordinal()) {
            return SYNC_STATE_LOGINED_BUT_AUTO_SYNC_OFF;
        } else if (state == LPCSStat.STATE_SYNCING.ordinal()) {
            return SYNC_STATE_START_SYNC;
        } else if (state == LPCSStat.STATE_NO_SPACE.ordinal()) {
            return SYNC_STATE_LOGINED_BUT_NO_SPACE;
        }
        return SYNC_STATE_INIT;
    }

    /**
     * Does nothing when unbound; it is called only from registerSyncListener, and setIBinder does
     * not repeat it, so the observer reaches the service only if a first listener joins after
     * binding.
     */
    private void registerStatChange() {
        if (lpcsManager != null) {
            try {
                lpcsManager.registerStatObserver(observeSync);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the toast only when the argument is false, that is when isSecurity found the security
     * state; posting to the main looper lets it be called from any thread.
     */
    private void showStateSecurity(boolean security) {
        if (!security) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(GalleryAppImpl.getInstance().getContext(), R.string.leyun_state_security);
                }
            });
        }
    }

    private void unRegisterStatChange() {
        if (lpcsManager != null) {
            try {
                lpcsManager.unregisterStatObserver(observeSync);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the service to fetch the given media ids into filePath; on failure with error code
     * "11", which the log names as the no-space result, it opens the backup-space error activity
     * with the service message.
     */
    public void copyCloudImages(List<String> mediaIds, String filePath) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.fetchItems(mediaIds, filePath, new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    Logger.debug(TAG, "copyCloudImages result:" + lpcsResult);
                    if (!lpcsResult.isSuccess() && ("11".equals(lpcsResult.getErrCode()))) {
                        String errMsg = lpcsResult.getErrMsg();
                        Logger.error(TAG, "copyCloudImages errorCode: ResultCode.RESULT_ERROR_NO_SPACE, errMsg:" + errMsg);
                        CloudUtils.startBackupSpaceErrorActivity(mApplication.getContext(), errMsg);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the album with an empty second argument and runs successRunnable only when the
     * result reports success.
     */
    public void createCloudAlbum(final String currentCloudAlbumPath, final Runnable successRunnable) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.createAlbum(currentCloudAlbumPath, "", new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    if (lpcsResult.isSuccess()) {
                        if (successRunnable != null) {
                            successRunnable.run();
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the items without waiting; the result is only logged.
     */
    public void cutCloudImages(List<String> mediaIds, String filePath) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.moveItems(mediaIds, filePath, new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    Logger.debug(TAG, "cutCloudImages result:" + lpcsResult);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking form of cutCloudImages: it waits with no timeout until the service answers or its
     * process dies.
     */
    public boolean cutCloudImagesSync(List<String> mediaIds, String filePath) {
        final CloudSyncObject syncObj = new CloudSyncObject("cutCloudImagesSync");

        if (!isBinded()) {
            return false;
        }

        try {
            // Linked before the call, so a death during moveItems still wakes the wait below.
            syncObj.linkToDeath(lpcsManager.asBinder());

            lpcsManager.moveItems(mediaIds, filePath, new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    Logger.debug(TAG, "cutCloudImagesSync result:" + lpcsResult + " count " + mediaIds.size());
                    // Any result counts as success here, even one whose isSuccess is false; true
                    // means the service answered.
                    syncObj.setSuccess(true);
                    syncObj.customNotify();
                }
            });
        } catch (RemoteException e) {
            Logger.error(TAG, "cutCloudImagesSync RemoteException");
            syncObj.unLinkToDeath(lpcsManager.asBinder());
            return false;
        }
        // Blocks the calling thread; the binder callback must arrive on another thread to end the
        // wait.
        syncObj.customWait();
        syncObj.unLinkToDeath(lpcsManager.asBinder());
        return syncObj.isSuccess();
    }

    /**
     * Calls queryAsync with the album path and runs successRunnable only when the result reports
     * success.
     */
    public void deleteCloudAlbum(final String cloudAlbumPath, final Runnable successRunnable) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.queryAsync(cloudAlbumPath, new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    if (lpcsResult.isSuccess()) {
                        if (successRunnable != null) {
                            successRunnable.run();
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls downloadItems with the media ids and runs the runnable on every result, successful or
     * not.
     */
    public void deleteCloudImage(List<String> mediaIds, final Runnable runnable) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.downloadItems(mediaIds, new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    Logger.error("CloudManager", "removePhoto result:" + lpcsResult.isSuccess());
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the id to setDelay; only if that returns does it tell listeners
     * SYNC_STATE_DOWNLOAD_ORIGIN_FILE_START and run startRunnable.
     */
    public void downloadOriginal(long id, final Runnable startRunnable, final Runnable fullSpaceRunnable) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.setDelay(id);
            notifyDownloadOriginFileStart();
            if (startRunnable != null) {
                startRunnable.run();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            // The full-space case is recognised only by the exact message "space unavailable";
            // other UnsupportedOperationExceptions are printed and neither runnable runs.
            if ("space unavailable".equals(e.getMessage())) {
                if (fullSpaceRunnable != null) {
                    fullSpaceRunnable.run();
                }
            } else {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            // setDelay threw before the notify step, so the runnable runs here but listeners get
            // no start event.
            e.printStackTrace();
            if (startRunnable != null) {
                startRunnable.run();
            }
        }
    }

    /**
     * Calls queryBackups and runs the runnable on any result, successful or not.
     */
    public void fetchCloudAlbums(final Runnable runnable) {
        if (!isBinded()) {
            return;
        }
        try {
            Logger.debug("CloudManager", "iBinder fetchCloudAlbums start");
            lpcsManager.queryBackups(new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    Logger.debug("CloudManager", "iBinder fetchCloudAlbums end");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls queryQuota and runs successRunnable on any result, despite its name.
     */
    public void fetchCloudMedias(final Runnable successRunnable) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.queryQuota(new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    if (successRunnable != null) {
                        successRunnable.run();
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's queryStatus answer for the LARGER_THUMBNAIL ordinal, or -1 when
     * unbound or the call fails.
     */
    public int getNeedDownloadThumbnailCount() {
        if (!isBinded()) {
            return -1;
        }

        try {
            return lpcsManager.queryStatus(ThumbnailType.LARGER_THUMBNAIL.ordinal());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Reports "used/total" formatted by formatFileSize, e.g. extra "1536&1073741824" gives "1.5
     * KB/1 GB". The listener is not called when it is null, the extra is empty, the split does not
     * give exactly two parts or a part is not a long.
     */
    public void getSpaceInfo(final SpaceUsedInfoListener listener) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.queryAccount(new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult result) {
                    Logger.debug(TAG, "fetchSpaceUsage result:" + result.isSuccess());
                    // Expected format: "<used>&<total>" in bytes
                    String spaceInfo = result.getExtra();
                    if (listener == null || TextUtils.isEmpty(spaceInfo)) return;
                    String[] spaceInfos = spaceInfo.split("&");
                    if (spaceInfos.length != 2) {
                        return;
                    }
                    try {
                        long used = Long.parseLong(spaceInfos[0]);
                        long total = Long.parseLong(spaceInfos[1]);
                        String usedStr = formatFileSize(used);
                        String totalStr = formatFileSize(total);
                        String spaceUsedInfo = usedStr + "/" + totalStr;
                        listener.onSpaceUsedInfo(spaceUsedInfo);
                    } catch (NumberFormatException e1) {
                        Logger.error(TAG, "fetchSpaceUsage parse long failed");
                    }
                }
            });
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the raw proxy, null while unbound.
     */
    public ILpcsManager getiBinder() {
        return lpcsManager;
    }

    /**
     * Returns the service's isCached answer for the path; false when unbound, on RemoteException
     * or on UnsupportedOperationException.
     */
    public boolean isAlbumAutoSync(String albumCloudPath) {
        if (!isBinded()) {
            return false;
        }
        try {
            return lpcsManager.isCached(albumCloudPath);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            return false;
        }
        return false;
    }

    /**
     * Allowed when auto sync is on and either WLAN-only is off or Wi-Fi is connected.
     */
    public boolean isAutoSyncAllowed() {
        if (!isAutoSyncOn()) {
            return false;
        }
        if (isWlanOnlyOn()) {
            if (CloudUtils.isWifiConnectivity(mApplication.getContext())) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike isAutoSyncAllowed, any network connection is enough here; the WLAN-only setting is
     * not checked.
     */
    public boolean isAutoSyncAllowedWithNet() {
        if (!isAutoSyncOn()) {
            return false;
        }
        return CloudUtils.isNetConnected(mApplication.getContext());
    }

    /**
     * True only when the service's isBusy answers true and the last mapped state is not
     * SYNC_STATE_SECURITY; any exception gives false.
     */
    public boolean isAutoSyncOn() {
        if (!isBinded()) {
            return false;
        }
        try {
            return lpcsManager.isBusy() && mCurrentState != SYNC_STATE_SECURITY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same test as isBinded.
     */
    public boolean isAvailable() {
        return isBinded();
    }

    public boolean isBinded() {
        return lpcsManager != null;
    }

    public boolean isLogin() {
        if (!isBinded()) {
            return false;
        }
        try {
            boolean loginSuccess = lpcsManager.isLoggedIn();
            Logger.debug(TAG, "iBinder.hasLogin() : " + loginSuccess);
            return loginSuccess;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * isSecurity runs only when logged in, so the environment query and the security toast happen
     * only for a logged-in account.
     */
    public boolean isLoginAndSecurity(boolean useCache) {
        if (!isBinded()) {
            return false;
        }

        try {
            boolean loginSuccess = lpcsManager.isLoggedIn();
            Logger.debug(TAG, "iBinder.hasLoginAndSecurity() : " + loginSuccess);
            return loginSuccess && isSecurity(useCache);
        } catch (Exception e) {
            Logger.debug(TAG, "iBinder call hasLogin fail");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only when the stored environment state equals the LPCSStat security ordinal;
     * with useCache, or within five minutes of the last query, the stored state is used without
     * querying.
     */
    public boolean isSecurity(boolean useCache) {
        boolean result = true;
        // Query the cloud environment at most once per interval, unless the cached state is requested
        if (useCache || System.currentTimeMillis() - mLastQueryTime < SYNC_STATE_QUERY_INTERVALS) {
            Logger.debug(TAG, "get environment state first" + mSecurityState);
            result = LPCSStat.STATE_SECURITY.ordinal() != mSecurityState;
            showStateSecurity(result);
            return result;
        }

        // The time is stored before the query, so a failed query also waits a full interval before
        // the next attempt.
        mLastQueryTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = GalleryAppImpl.getInstance().getContentResolver().query(
                    DEFAULT_MOTO_CLOUD_ENVIROMENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // An empty cursor or a caught Throwable leaves the previous state, which starts as
                // the STATE_INIT ordinal and so counts as not security.
                mSecurityState = cursor.getInt(0);
            }
        } catch (Throwable th) {
            Logger.debug(TAG, "get environment crash" + th.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.debug(TAG, "get environment state end" + mSecurityState);
        result = LPCSStat.STATE_SECURITY.ordinal() != mSecurityState;
        showStateSecurity(result);
        return result;
    }

    /**
     * Returns the service's isSupported answer, and true when unbound or on any exception, so
     * isAutoSyncAllowed then requires Wi-Fi.
     */
    public boolean isWlanOnlyOn() {
        if (!isBinded()) {
            return true;
        }
        try {
            return lpcsManager.isSupported();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Calls registerCallback and runs successRunnable only when the result reports success.
     */
    public void login(final Runnable successRunnable) {
        if (!isBinded()) {
            return;
        }
        try {
            Logger.debug("CloudManager", "iBinder login start");
            lpcsManager.registerCallback(new ResultCallback.ResultCallbackStub() {
                @Override
                public void onResult(CloudResult lpcsResult) {
                    Logger.debug("CloudManager", "iBinder login end : " + lpcsResult.isSuccess());
                    if (lpcsResult.isSuccess()) {
                        if (successRunnable != null) {
                            successRunnable.run();
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the three notify methods below hold the CloudManager lock, the same lock the
     * observer takes, so local and service events reach listeners one at a time.
     */
    public synchronized void notifyDownloadOriginFileStart() {
        final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
        while (iterator.hasNext()) {
            SyncStatListener listener = iterator.next();
            listener.onSyncStatChanged("sync stat changed:   Download Thumbnail Start",
                    SYNC_STATE_DOWNLOAD_ORIGIN_FILE_START, null);
        }
    }

    /**
     * The is_suspended flag goes in the bundle under BUNDLE_KEY_IS_SUSPENDED as well as in the
     * text.
     */
    public synchronized void notifyDownloadThumbnailFinish(boolean isSuspended) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_IS_SUSPENDED, isSuspended);
        final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
        while (iterator.hasNext()) {
            SyncStatListener listener = iterator.next();
            listener.onSyncStatChanged("sync stat changed:   Download Thumbnail Finish isSuspended:"
                            + isSuspended,
                    SYNC_STATE_DOWNLOAD_THUMBNAIL_FINISH, bundle);
        }
    }

    /**
     * progress and max are passed unchanged under BUNDLE_KEY_PROGRESS and BUNDLE_KEY_TOTAL.
     */
    public synchronized void notifyDownloadThumbnailProgress(int progress, int max) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_PROGRESS, progress);
        bundle.putInt(BUNDLE_KEY_TOTAL, max);
        final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
        while (iterator.hasNext()) {
            SyncStatListener listener = iterator.next();
            listener.onSyncStatChanged("sync stat changed:   Download Thumbnail Progress:"
                            + progress, SYNC_STATE_DOWNLOADING_THUMBNAIL, bundle);
        }
    }

    public synchronized void notifyDownloadThumbnailStart() {
        final Iterator<SyncStatListener> iterator = mListeners.keySet().iterator();
        while (iterator.hasNext()) {
            SyncStatListener listener = iterator.next();
            listener.onSyncStatChanged("sync stat changed:   Download Thumbnail Start",
                    SYNC_STATE_START_DOWNLOAD_THUMBNAIL, null);
        }
    }

    /**
     * Told only in setIBinder; a monitor added after that call is not told of the earlier
     * connection and must check isBinded itself. Access is not synchronized.
     */
    Set<CloudServiceConnectionMonitor> connectionMonitors = new HashSet<>();

    public void registerServiceMonitor(CloudServiceConnectionMonitor monitor) {
        connectionMonitors.add(monitor);
    }

    /**
     * The first listener registers the observer with the service; the size check happens before
     * the put, so only the empty-to-one step triggers it.
     */
    public synchronized void registerSyncListener(SyncStatListener listener) {
        if (mListeners.size() == 0) {
            registerStatChange();
        }
        mListeners.put(listener, null);
    }

    /**
     * Passes the path, file name and flag to the service's setOption;
     * UnsupportedOperationException is printed like RemoteException.
     */
    public void setAlbumAutoSync(String albumCloudPath, String fileName, boolean isSync) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.setOption(albumCloudPath, fileName, isSync);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Forwards the flag to the service's setEnabled.
     */
    public void setAutoSync(boolean autoSync) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.setEnabled(autoSync);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generated AIDL asInterface returns null for a null binder, which makes isBinded false again;
     * monitors get onServiceConnected on every call either way.
     */
    public void setIBinder(IBinder binder) {
        lpcsManager = ILpcsManager.Stub.asInterface(binder);

        for (CloudServiceConnectionMonitor connectionMonitor : connectionMonitors) {
            connectionMonitor.onServiceConnected();
        }
    }

    /**
     * Forwards the flag to the service's setAutoSync.
     */
    public void setWlanOnly(boolean wlanOnly) {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.setAutoSync(wlanOnly);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the service's startSync and nothing else.
     */
    public void showPurchasingPage() {
        if (!isBinded()) {
            return;
        }
        try {
            lpcsManager.startSync();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both checks already require binding, so the isBinded test only guards the call. On error
     * code "11" the space-error activity is started from the main thread.
     */
    public void tryForceSync() {
        if (isAutoSyncAllowedWithNet() && isAutoSyncAllowed() && isBinded()) {
            try {
                lpcsManager.queryStorage(new ResultCallback.ResultCallbackStub() {
                    @Override
                    public void onResult(CloudResult lpcsResult) {
                        Logger.debug(TAG, "tryForceSync result:" + lpcsResult);
                        if (!lpcsResult.isSuccess() && ("11".equals(lpcsResult.getErrCode()))) {
                            String errMsg = lpcsResult.getErrMsg();
                            Logger.error(TAG, "tryForceSync errorCode: ResultCode.RESULT_ERROR_NO_SPACE, errMsg:" + errMsg);
                            // Handed to the main thread, which needs no activity: none may be left
                            // when the quota error arrives.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    CloudUtils.startBackupSpaceErrorActivity(mApplication.getContext(), errMsg);
                                }
                            });
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void unregisterServiceMonitor(CloudServiceConnectionMonitor monitor) {
        connectionMonitors.remove(monitor);
    }

    /**
     * When this empties the map the observer is unregistered; WeakHashMap.size drops cleared
     * entries first, so listeners that were collected do not keep it registered.
     */
    public synchronized void unregisterSyncListener(SyncStatListener listener) {
        mListeners.remove(listener);
        if (mListeners.size() == 0) {
            unRegisterStatChange();
        }
    }

    /**
     * Package-private callback that setIBinder invokes on each registered monitor once the proxy
     * is set.
     */
    interface CloudServiceConnectionMonitor {
        void onServiceConnected();
    }
}
