/*
 * Wraps a bound multimodal image-search service and its scan content provider behind one
 * process-wide client. The constructor reads the installed service's version, and that number
 * picks the path: below 2, scan progress is read from provider cursors when a content observer
 * fires on a background handler; from 2, the service pushes real-time status once registered; from
 * 3, index rebuilds are allowed. onBindResult records the connection state, and search, sync,
 * rebuild and scan registration call the service only when it is CONNECTED, otherwise reporting
 * error 501 to the SearchCallback. Service results arrive through the ServiceCallback methods and
 * are forwarded to the registered SearchCallback or ScanCallback.
 */
package imagesearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.motorola.multimodal.common.model.Image;
import com.motorola.multimodal.common.model.RealTimeScanStatusParam;
import com.motorola.multimodal.common.model.RealTimeScanStatusResult;
import com.motorola.multimodal.common.model.ScanStatus;
import com.motorola.multimodal.common.model.SearchResult;
import com.motorola.multimodal.common.model.SyncDataParam;
import com.motorola.multimodal.common.model.TextToImgSearchParam;
import com.motorola.multimodal.common.model.TextToImgSearchResult;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionHelper;
import app.multimodal.MultimodalConnectionState;
import service.MultimodalService;
import callback.ServiceCallback;
import provider.ScanContract;
import provider.ScanObserver;
import search.SearchAccuracy;
import app.group.Logger;

public class MultimodalClient implements ServiceCallback, Handler.Callback {

    private final static String TAG = MultimodalClient.class.getSimpleName();
    private final static Uri SCAN_URI = ScanContract.URIS.scanUri();
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed client to
     * other threads.
     */
    private static volatile MultimodalClient instance;
    private final MultimodalService service;
    private final Context context;
    /**
     * Null until the first onBindResult; every service call below goes ahead only when this equals
     * CONNECTED.
     */
    private MultimodalConnectionState connectionState = null;

    /**
     * Computed once in the constructor and never refreshed; 1 when the package is missing or its
     * version name cannot be parsed.
     */
    private int serviceVersion;
    /**
     * Set once by registerScanListener, after which further calls only log.
     */
    private boolean registered;
    private SearchCallback callback;
    private ScanCallback scanCallback;
    /**
     * The thread, handler and observer are created lazily, and only for services below version 2,
     * where scan progress is detected through provider change notifications.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private ScanObserver scanObserver;

    public static MultimodalClient getInstance(Context context) {
        if (instance == null) {
            synchronized (MultimodalClient.class) {
                if (instance == null) {
                    // Stores the application context so the singleton does not keep alive
                    // whichever Activity first asked for it.
                    instance = new MultimodalClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private MultimodalClient(Context context) {
        this.context = context;
        service = new MultimodalService(context);
        // Read once here, so every later version check uses the value the service package had when
        // the client was created.
        serviceVersion = queryServiceVersion();
    }

    private int queryServiceVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.motorola.multimodal", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "queryServiceVersion NameNotFoundException");
        }
        // Any failure below leaves this default of 1, which selects the cursor-polling scan path.
        int version = 1;
        if (packageInfo != null) {
            Logger.info(TAG, "service versionName: " + packageInfo.versionName);
            String[] splits = packageInfo.versionName.split("\\.");
            if (splits.length == 3) {
                try {
                    int minor = Integer.parseInt(splits[1]);
                    int build = Integer.parseInt(splits[2]);
                    // A minor of 2 or more becomes the version itself, so "1.3.0" gives 3. With
                    // minor 0 or 1 only the build decides: "1.1.17" gives 2, "1.1.16" stays 1.
                    // Names without exactly three dot-separated parts keep 1.
                    if (minor >= 2) {
                        version = minor;
                    } else if (build >= 17) {
                        // build 17 or above is v2
                        version = 2;
                    }
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "queryServiceVersion NumberFormatException");
                }
            }
        }
        return version;
    }

    /**
     * Turns every row of the images table into an Image built from its id column. Returns an empty
     * list for an empty table, and null when the resolver returns no cursor or the query throws.
     */
    private List<Image> queryImagesById(Context context) {
        Uri uri = ScanContract.URIS.imagesUri();

        Cursor c = null;
        try {
            c = context.getApplicationContext().getContentResolver().query(uri, null, null, null);
            if (null == c) {
                return null;
            }
            List<Image> images = new ArrayList<>();
            final int idColumn = c.getColumnIndex("id");
            while (c.moveToNext()) {
                int id = c.getInt(idColumn);
                Image image = new Image(id);
                images.add(image);
            }
            return images;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return and the exception path, so the cursor
            // is always released.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Same walk as queryImagesById but over the scan table, reading image_id; getScanStatus uses
     * its size as the parsed count.
     */
    private List<Image> queryImagesByImageId(Context context) {
        Uri uri = ScanContract.URIS.scanUri();

        Cursor c = null;
        try {
            c = context.getApplicationContext().getContentResolver().query(uri, null, null, null);
            if (null == c) {
                return null;
            }
            final int idColumn = c.getColumnIndex("image_id");
            List<Image> images = new ArrayList<>();
            while (c.moveToNext()) {
                int id = c.getInt(idColumn);
                Image image = new Image(id);
                images.add(image);
            }
            return images;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Override
    public void onBindResult(MultimodalConnectionState state) {
        Logger.debug(TAG, "onBindResult : " + state);
        // Stored before forwarding so that isServiceReady and the CONNECTED checks already see the
        // new state while the caller's callback runs.
        this.connectionState = state;
        if (callback != null) {
            callback.onBindResult(state);
        }
    }

    @Override
    public void onSearchResult(TextToImgSearchResult result) {
        List<SearchResult> searchResult = result.getSearchResult();
        Logger.debug(TAG, "onSearchResult size: " + searchResult.size() +
                " ,searchId: " + result.getSearchId() + ", page count: " + result.getResultPageCount());
        if (callback != null) {
            // Paging data is passed on unchanged; the caller can hand searchId and the next page
            // number back to searchTextToImage.
            callback.onSearchResult(result.getRetCode(), searchResult, result.getSearchId(),
                    result.getHasNextPage(), result.getResultPageCount());
        }
    }

    @Override
    public void onRealTimeStatusResult(RealTimeScanStatusResult result) {
        Logger.debug(TAG, "onRealTimeStatusResult: " + result);
        if (scanCallback != null) {
            // The pushed result is repackaged and delivered through onScanStatus; onScanUpdate is
            // fed only by the version-1 observer path.
            ScanStatus status = new ScanStatus(result.isRunning(), result.getTotalCount(),
                    result.getParsedCount(), result.getPartedTime());
            Logger.debug(TAG, "notify scanUpdate: " + status);
            scanCallback.onScanStatus(status);
        }
    }

    public boolean bindToService() {
        Logger.debug(TAG, "bindToService");
        // Binding is asynchronous: false means a bind was started and the outcome will arrive
        // later through onBindResult. When already connected, the callback is told at once and
        // true is returned.
        if (connectionState != MultimodalConnectionState.CONNECTED) {
            service.bind(this, false, null);
            return false;
        }
        Logger.debug(TAG, "service already connected");
        if (callback != null) {
            callback.onBindResult(connectionState);
        }
        return true;
    }

    public boolean isServiceReady() {
        return connectionState == MultimodalConnectionState.CONNECTED;
    }

    public boolean checkServicePermission(Context context) {
        Logger.debug(TAG, "checkServicePermission");
        // Below API 33 the service permission is always reported as missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Logger.warn(TAG, "not support api lower than 33");
            return false;
        }

        boolean hasPermission = PermissionHelper.hasPermission(context, PermissionHelper.TARGET,
                "com.motorola.multimodal");
        return hasPermission;
    }

    /**
     * Launches the service's permission screen for a result. When requestScan is set, the extras
     * ask it to start a scan with the given limit once permission is granted.
     */
    private void requestPermissionsForService(Activity activity, boolean requestScan, int scanLimit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Logger.warn(TAG, "not support api lower than 33");
            return;
        }
        Intent intent = PermissionHelper.buildIntent(PermissionHelper.TARGET);
        if (requestScan) {
            intent.putExtra("extra_launch_scan", true);
            intent.putExtra("PARSE_LIMIT", scanLimit);
        }

        if (intent != null) {
            Logger.debug(TAG, "requestPermissionsForService start activity");
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Asks the provider directly rather than the bound service, so it works without a connection.
     * A missing bundle is treated as enabled.
     */
    public boolean getMultimodalStatus() {
        Bundle result = context.getContentResolver().call(ScanContract.AUTHORITY_URI, "multi_modal_enable",
                "", null);
        if (result != null) {
            boolean ret = result.getBoolean("result");
            return ret;
        } else {
            Logger.warn(TAG, "getMultimodalStatus bundle is null");
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only message code 10 is acted on: the status is re-read from the provider on the handler
        // thread and passed on as two counts. Returning false lets the Handler's own handleMessage
        // run afterwards, as Handler.Callback specifies.
        switch (message.what) {
            case 10:
                Logger.debug(TAG, "handle scan status change message");
                ScanStatus status = getScanStatus();
                if (scanCallback != null && status != null) {
                    Logger.debug(TAG, "notify scan update: " + status);
                    scanCallback.onScanUpdate(status.getTotalImage(), status.getParsedImage());
                }
                break;
        }
        return false;
    }

    public ScanStatus getScanStatus() {
        ScanStatus status = null;
        // Before version 2 the status is derived from two table counts and is never marked
        // running. For example, 50 image rows and 60 scan rows give total 50 and parsed 50,
        // because parsed is capped at total.
        if (serviceVersion < 2) {
            List<Image> all = queryImagesById(context);
            List<Image> ids = queryImagesByImageId(context);
            if (all != null) {
                int total = all.size();
                int parsed = ids == null ? 0 : ids.size();
                if (parsed >= total) {
                    parsed = total;
                }
                status = new ScanStatus(false, total, parsed, 1200L);
            }
        } else {
            // From version 2 the provider supplies a ready ScanStatus; this returns null if the
            // call yields no bundle.
            Bundle result = context.getContentResolver().call(ScanContract.AUTHORITY_URI, "query_scan_status",
                    "", null);
            if (result != null) {
                // The Bundle must be given a class loader that can see ScanStatus before
                // getParcelable can rebuild the object.
                result.setClassLoader(ScanStatus.class.getClassLoader());
                status = result.getParcelable("scan_status");
            }
        }
        return status;
    }

    public boolean isRebuildIndexSupported() {
        return serviceVersion >= 3;
    }

    /**
     * Below version 3 this returns silently without calling SearchCallback.onError; only the
     * not-connected case reports 501.
     */
    public void rebuildIndex() {
        if (serviceVersion < 3) {
            Logger.info(TAG, "do not support rebuild index");
            return;
        }
        Logger.info(TAG, "rebuildIndex : " + context.getPackageName());
        if (connectionState == MultimodalConnectionState.CONNECTED) {
            // Sync type 3 with an empty id list, unlike the type 1 used by sendSyncDataRequest.
            SyncDataParam syncDataParam = new SyncDataParam(context.getPackageName(), 3, new ArrayList<>());
            service.sync(syncDataParam);
        } else {
            Logger.warn(TAG, "rebuildIndex, service is not connected");
            if (callback != null) {
                callback.onError(501);
            }
        }
    }

    /**
     * For version 2 and above this only stores the callback; pushed updates need
     * registerScanCallback, which startOrStopScanWithLimit calls when starting a scan.
     */
    public void registerScanListener(ScanCallback callback) {
        if (registered) {
            Logger.debug(TAG, "already registered listener");
        } else {
            if (serviceVersion < 2) {
                Logger.warn(TAG, "Service version is less than V2");
                if (handlerThread == null) {
                    handlerThread = new HandlerThread(TAG);
                    handlerThread.start();
                }
                if (handler == null) {
                    handler = new Handler(handlerThread.getLooper(), this);
                }
                if (scanObserver == null) {
                    scanObserver = new ScanObserver(handler);
                }
                // notifyForDescendants is false, so only changes reported on the scan URI itself
                // trigger the observer.
                context.getContentResolver().registerContentObserver(SCAN_URI, false, scanObserver);
            }
            this.scanCallback = callback;
            registered = true;
            Logger.debug(TAG, "registered scan listener");
        }
    }

    /**
     * Asks the service to push real-time scan status for this package. It needs version 2 and a
     * live connection.
     */
    private void registerScanCallback() throws RemoteException {
        if (serviceVersion < 2) {
            Logger.warn(TAG, "Service version is too low, please update service app");
            return;
        }
        Logger.debug(TAG, "regScanCallback : " + context.getPackageName());
        if (connectionState == MultimodalConnectionState.CONNECTED) {
            RealTimeScanStatusParam param = new RealTimeScanStatusParam(context.getPackageName());
            service.register(param);
        } else {
            Logger.warn(TAG, "regScanCallback, service is not connected");
            if (callback != null) {
                callback.onError(501);
            }
        }
    }

    private void unregisterScanCallback() throws RemoteException {
        if (serviceVersion < 2) {
            Logger.warn(TAG, "Service version is too low, please update service app");
            return;
        }
        Logger.debug(TAG, "unregScanCallback : " + context.getPackageName());
        if (connectionState == MultimodalConnectionState.CONNECTED) {
            RealTimeScanStatusParam param = new RealTimeScanStatusParam(context.getPackageName());
            service.unregister(param);
        } else {
            Logger.warn(TAG, "unregScanCallback, service is not connected");
            if (callback != null) {
                callback.onError(501);
            }
        }
    }

    /**
     * Continues or pages a search using the default accuracy settings. The content type -1 is
     * passed unchanged to the search parameters.
     */
    public void searchTextToImage(String keyword, String searchId, int nextPage) throws RemoteException {
        SearchAccuracy def = SearchAccuracy.ACCURACY_DEFAULT;
        sendTextToImageSearch(keyword, def.getAccuracy(), def.getMinScore(), def.getMaxScore(), -1, searchId, nextPage);
    }

    public void sendTextToImageSearch(String keyword, float acc, float minScore, float maxScore, int contentType,
                                      String searchId, int page) throws RemoteException {
        Logger.debug(TAG, "searchTextToImage : " + keyword);

        if (connectionState == MultimodalConnectionState.CONNECTED) {
            TextToImgSearchParam textToImgSearchParam =
                    new TextToImgSearchParam(keyword, "", acc, minScore, maxScore, searchId, page, contentType);
            service.search(textToImgSearchParam);
        } else {
            Logger.warn(TAG, "searchTextToImage, service is not connected");
            if (callback != null) {
                callback.onError(501);
            }
        }
    }

    /**
     * Starts a fresh search with caller-chosen accuracy: no searchId and page 0.
     */
    public void searchTextToImageWithAccuracy(String keyword, SearchAccuracy accuracy) throws RemoteException {
        sendTextToImageSearch(keyword, accuracy.getAccuracy(), accuracy.getMinScore(), accuracy.getMaxScore(), -1, null, 0);
    }

    public void sendSyncDataRequest(List<Integer> imageIds) {
        Logger.debug(TAG, "sendSyncDataRequest : " + context.getPackageName());
        if (connectionState == MultimodalConnectionState.CONNECTED) {
            if (imageIds != null && imageIds.size() > 0) {
                // send the ids in chunks of 20000
                for (int i = 0; i <= imageIds.size() / 20000; i++) {
                    SyncDataParam syncDataParam = new SyncDataParam(context.getPackageName(), 1,
                            imageIds.subList(i * 20000,
                                    imageIds.size() < (i + 1) * 20000
                                            ? imageIds.size() : (i + 1) * 20000));
                    service.sync(syncDataParam);
                }
            } else {
                // A null or empty list still sends one type-1 sync with no ids, then logs a
                // warning.
                SyncDataParam syncDataParam = new SyncDataParam(context.getPackageName(), 1,
                        new ArrayList<>());
                service.sync(syncDataParam);
                Logger.warn(TAG, "sendSyncDataRequest, imageIds is null or empty");
            }
        } else {
            Logger.warn(TAG, "sendSyncDataRequest, service is not connected");
            if (callback != null) {
                callback.onError(501);
            }
        }
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    public void startOrStopScan(boolean on, Activity activity) throws RemoteException {
        // Limit 0 is forwarded unchanged to the service and the permission screen.
        startOrStopScanWithLimit(on, activity, 0);
    }

    public void startOrStopScanWithLimit(boolean on, Activity activity, int limit) throws RemoteException {
        // Real-time status registration is changed before the permission check, so it happens even
        // when the scan itself is deferred to the permission screen.
        if (serviceVersion >= 2) {
            if (on) {
                registerScanCallback();
            } else {
                unregisterScanCallback();
            }
        }
        // Starting without permission opens the permission screen instead of calling the service;
        // stopping always goes straight to the service.
        if (on && !checkServicePermission(activity.getApplicationContext())) {
            requestPermissionsForService(activity, true, limit);
        } else {
            Logger.debug(TAG, "startStopScan : " + on + " limit: " + limit);
            service.startOrStop(on, limit);
        }
    }

    /**
     * Both methods default to no-ops, so an implementer overrides only the path its service
     * version uses: onScanUpdate for the observer path, onScanStatus for pushed status.
     */
    public interface ScanCallback {
        default void onScanUpdate(int total, int parsed) {
        }

        default void onScanStatus(ScanStatus status) {
        }
    }

    /**
     * Every method has an empty default, so callers override only the events they need; onError
     * receives 501 when a call is made without a connection.
     */
    public interface SearchCallback {
        default void onSearchResult(int retCode, List<SearchResult> searchResult, String searchId,
                                    boolean hasNextPage, int totalPage) {
        }

        default void onError(int code) {

        }

        default void onBindResult(MultimodalConnectionState state) {

        }
    }
}
