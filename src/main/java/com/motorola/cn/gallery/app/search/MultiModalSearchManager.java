/*
 * Wraps a bound multimodal image search service as a lazily created singleton that exists only
 * once the service package has been found installed. Text searches block the caller on a shared
 * lock until the service's paged callbacks have delivered every page, then turn the collected
 * image ids into one album. Scan progress arrives through a scan callback that estimates the
 * minutes left, reports them to the app's listener, and marks the scan done when parsed equals
 * total or when updates stop arriving. The atomic scanning and syncing flags coordinate running
 * scans with sync requests, while static flags record support, signature mismatch and index
 * rebuilds.
 */
package com.motorola.cn.gallery.app.search;

import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.multimodal.common.model.ScanStatus;
import com.motorola.multimodal.common.model.SearchResult;

import app.compat.SystemUtils;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.ToastUtil;
import app.label.Album;
import category.ImageRecord;
import imagesearch.MultimodalClient;
import app.multimodal.MultimodalConnectionState;
import search.SearchAccuracy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiModalSearchManager {
    /**
     * Read once at class load; true only when the system property is exactly "true".
     */
    public static final boolean mergeEnabled =  "true".equals(SystemUtils.getSystemProperty("gallery.multimodal.merge"));
    private static boolean supported;
    /**
     * Set by rebuildIndex and cleared by startScan or clearIndexRebuilt; while it is set, a
     * finished scan does not persist the scanned flag through the scan callback or getScanStatus.
     */
    private static boolean indexRebuilt = false;
    /**
     * Set when binding throws SecurityException, which makes isSearchEnabled false; nothing here
     * clears it.
     */
    private static boolean signatureMismatch;

    private final int timeoutMessage = 0;
    private MultimodalConnectionState connectionState;

    // Fires when scan updates stop arriving; the scan is then treated as finished.
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == timeoutMessage) {
                GalleryUtils.setSearchMultimodalScanned();
                Logger.d("MultiModalSearchManager", "handleMessage setMultimodalScanned");
                scanCompleted = true;
                // While a triggered sync is running, scanning is left set because the sync task
                // clears it itself after requesting the sync.
                if (!syncing.get()) {
                    scanning.set(false);
                }
                Logger.d("MultiModalSearchManager", "scan update timeout, force stop Scanning");
            }
        }
    };

    /**
     * INSTANCE is created on the first access to this holder, which happens only through
     * getInstance once supported is true.
     */
    private static class SingletonHolder {
        private static MultiModalSearchManager INSTANCE = new MultiModalSearchManager();
    }

    /**
     * Field initializers, including searchCallback and scanCallback declared further down, have
     * all run before this body, so the callbacks registered here are not null.
     */
    private MultiModalSearchManager() {
        service = MultimodalClient.getInstance(GalleryAppImpl.getInstance());
        service.setCallback(searchCallback);
        service.registerScanListener(scanCallback);
        // Marked pending before binding so that checkBinding waits for this bind instead of
        // starting another; onBindResult or a SecurityException clears it.
        bindPending = true;
        try {
            service.bindToService();
        } catch (SecurityException se) {
            signatureMismatch = true;
            bindPending = false;
            // Posted to the main looper because the first getInstance call, which runs this
            // constructor, may come from a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToast(GalleryAppImpl.getInstance(), R.string.signalture_not_match);

                }
            });
            Logger.w("MultiModalSearchManager", "gallery signatures is not the same with multimodal service");
        }
    }

    public static void clearIndexRebuilt() {
        indexRebuilt = false;
    }

    public interface ScanUpdateListener {
        void onScanUpdate(int p, int total, long timeLeft);
    }

    private MultimodalClient service;
    private final int maxBindRetries = 2;
    private Object lock = new Object();
    private boolean bindPending = false;
    private List<SearchResult> searchResults = new ArrayList<>();
    private String searchQuery;
    private int nextPage = 1;
    private boolean scanCompleted = false;
    private long scanStartTime = -1;
    private long lastParsedCount = 0;

    /**
     * Returns true only when connected. If not connected, it starts a bind unless one is pending,
     * then waits on lock until onBindResult calls notifyAll; wait releases lock so the callback
     * can enter. A bind result other than CONNECTED therefore gives false, as does a
     * SecurityException, which returns at once.
     */
    private boolean checkBinding() {
        synchronized (lock) {
            Logger.d("MultiModalSearchManager", "checkBinding mConnectionState: " + connectionState);
            if (connectionState != MultimodalConnectionState.CONNECTED) {
                if (!bindPending) {
                    bindPending = true;
                    try {
                        service.bindToService();
                    } catch (SecurityException se) {
                        signatureMismatch = true;
                        bindPending = false;
                        Logger.w("MultiModalSearchManager", "gallery signatures is not the same with multimodal service");
                        return false;
                    }
                }
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
        return connectionState == MultimodalConnectionState.CONNECTED ? true : false;
    }

    /**
     * Sets supported only when the service package is installed, then calls getInstance so the
     * singleton is created and binding starts; until this succeeds getInstance returns null.
     */
    public static void checkSupport() {
        try {
            Logger.d("MultiModalSearchManager", "checkMultiModelSupport begin");
            GalleryAppImpl.getInstance().getPackageManager().getPackageInfo("com.motorola.multimodal", 0);
            supported = true;
            Logger.d("MultiModalSearchManager", "checkMultiModelSupport end");
            getInstance();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("MultiModalSearchManager", "com.motorola.multimodal does not exist");
        }

    }

    /**
     * Callers must handle null, returned whenever checkSupport has not found the service package.
     */
    public static MultiModalSearchManager getInstance() {
        return supported ? SingletonHolder.INSTANCE : null;
    }

    public static boolean isIndexRebuilt() {
        return indexRebuilt;
    }

    public static boolean isSearchEnabled() {
        return FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCHTAB) && supported && !signatureMismatch;
    }

    public boolean refreshScanCompleted() {
        // Reloads the cached flag from the persisted value in GalleryUtils and returns it.
        return  scanCompleted = GalleryUtils.isSearchMultimodalScanned();
    }

    /** Whether multimodal search is switched on for the system, as the service reports it. */
    public boolean isSystemEnabled() {
        return getMultimodalStatus();
    }

    public boolean getMultimodalStatus() {
        boolean status = false;
        // Any exception from the service is logged and reported as false.
        try {
            status = service.getMultimodalStatus();
        } catch (Exception e) {
            Logger.e("MultiModalSearchManager", "getMultimodalStatus " + e.toString());
        }
        return status;
    }

    public boolean isServiceReady() {
        return service.isServiceReady();
    }

    public void rebuildIndex() {
        try {
            service.rebuildIndex();
        } catch (Exception e) {
            Logger.e("MultiModalSearchManager", "rebuildIndex " + e.toString());
        }
        // Set even when the service call throws.
        indexRebuilt = true;
    }

    /**
     * Synchronized on the manager so only one search at a time uses searchQuery, nextPage and
     * searchResults. After the bind check it starts the first request and waits on lock until
     * onSearchResult wakes it after the last page or a failed page request. Results become one
     * album named by the query; an image id of 42 gives EXTERNAL_CONTENT_URI with /42 appended. An
     * unbound service or no results gives an empty list.
     */
    public synchronized List<Album> searchTextToImage(String query) {
        List<Album> albumList = new ArrayList<>();
        if (!checkBinding()) {
            return albumList;
        }

        synchronized (lock) {
            searchQuery = query;
            // The first request carries no page number; the callback then requests pages from
            // nextPage. With hasNext true and totalPageCount 2, pages 1 and 2 are requested,
            // nextPage ends at 3 and the waiter is woken.
            nextPage = 1;
            try {
                service.searchTextToImageWithAccuracy(query, SearchAccuracy.ACCURACY_DEFAULT);
                lock.wait();
            } catch (InterruptedException ie) {
            } catch (Exception e) {
                Logger.e("MultiModalSearchManager", "searchTextToImage " + e.toString());
            }

            if (searchResults.size() > 0) {
                Album album = new Album(query);
                album.setTitle(query);
                albumList.add(album);
                for (SearchResult result : searchResults) {
                    album.addItem(new ImageRecord(result.imageId, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, result.imageId)));
                }
                Logger.d("MultiModalSearchManager", "search " + query + " result size " + searchResults.size());
                // Cleared so the next search does not start with these results.
                searchResults.clear();
            }
        }
        return albumList;
    }

    private MultimodalClient.SearchCallback searchCallback = new MultimodalClient.SearchCallback() {
        @Override
        public void onError(int error) {
            Logger.e("MultiModalSearchManager", "onSearchError " + error);
        }

        @Override
        public void onSearchResult(int error, List<SearchResult> result, String searchId, boolean hasNext, int totalPageCount) {
            Logger.d("MultiModalSearchManager", "onSearchFinished " + error + " size: " + result.size() + " searchId: "
                + searchId + " hasNextPage: " + hasNext + " pageCount: " + totalPageCount);
            // Pages accumulate here across callbacks until searchTextToImage reads and clears
            // them.
            searchResults.addAll(result);

            if (hasNext && nextPage <= totalPageCount) {
                try {
                    service.searchTextToImage(searchQuery, searchId, nextPage++);
                } catch (Exception e) {
                    // A failed page request wakes the waiter with only the pages gathered so far.
                    Logger.e("MultiModalSearchManager", "getPage " + e.toString());
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            } else {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onBindResult(MultimodalConnectionState state) {
            synchronized (lock) {
                // UNKNOWN is ignored, so waiters keep waiting and the bind stays pending.
                if (state != MultimodalConnectionState.UNKNOWN) {
                    connectionState = state;
                    Logger.d("MultiModalSearchManager", "onBindResult " + connectionState);
                    bindPending = false;
                    lock.notifyAll();
                }
            }
        }
    };

    /**
     * True from startScan until the scan completes, the update timeout fires or the sync task
     * finishes; waitForStopped polls it.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * True while a triggered sync is stopping the running scan; it blocks further sync requests.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);

    public void startScan(Activity activity) {
        try {
            // Resets the baseline so the first onScanUpdate measures its interval from now, and
            // clears indexRebuilt so this scan's completion persists the scanned flag.
            scanStartTime = System.currentTimeMillis();
            lastParsedCount = 0;
            scanCompleted = false;
            scanning.set(true);
            indexRebuilt = false;
            Logger.d("MultiModalSearchManager", "startScan");
            service.startOrStopScan(true, activity);
        } catch (Exception e) {
            // No scan was started (e.g. no activity to ask the permission from), so none is waited for.
            scanning.set(false);
            Logger.e("MultiModalSearchManager", "startStopScan " + e.toString());
        }
    }

    /**
     * Blocks the calling thread, polling every 200 ms, until scanning becomes false.
     */
    public void waitForStopped() {
        Logger.d("MultiModalSearchManager", "Multimodal waitForStopped begin");
        while(scanning.get()) {
            try {
                Thread.sleep(200);
            }
            catch (InterruptedException ex) {
            }
        }
        Logger.d("MultiModalSearchManager", "Multimodal waitForStopped end");
    }

    /**
     * Returns without action when unbound or while a sync is already in progress. When no scan is
     * running or the request was not triggered, the given paths are sent directly; otherwise the
     * scan is stopped and the sync is left to a background task.
     */
    public synchronized void sendSyncDataRequest(List<Integer> paths, boolean isTriggered) {
        if (!checkBinding() || syncing.get()) return;
        try {
            if (!scanning.get() || !isTriggered ) {
                service.sendSyncDataRequest(paths);
            } else {
                syncing.set(true);
                service.startOrStopScan(false, GalleryAppImpl.getInstance().getCurrentActivity());
                // Wait off the caller's thread until the running scan has stopped, then sync everything.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The scan may have finished before the task runs; then only syncing is
                        // cleared.
                        if(scanning.get()) {
                            ScanStatus status;
                            // Polls the service every 200 ms; no status counts as stopped.
                            // scanning is cleared only after syncData, so waitForStopped returns
                            // only once the sync has been requested.
                            while((status = service.getScanStatus()) != null && status.getRunning()) {
                                try {
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                }
                            }
                            Logger.d("MultiModalSearchManager","immediately scanning stopped, " + (status == null ? "no status" : status.getParsedImage() + " / " + status.getTotalImage()));
                            service.sendSyncDataRequest(null);
                            scanning.set(false);
                        }
                        syncing.set(false);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Logger.e("MultiModalSearchManager", "sendSyncDataRequest " + e.toString());
        }
        Logger.d("MultiModalSearchManager", "sendSyncDataRequest end");
    }

    private MultimodalClient.ScanCallback scanCallback = new MultimodalClient.ScanCallback() {
        // Takes the average milliseconds per image. When p equals total the scan counts as
        // complete and no further progress is reported. For averageTime 300, total 1000 and p 800,
        // 300 × 200 / 60000.0 is 1.0, so 1 minute is reported as left.
        private void reportProgress(int total, int p, long averageTime) {
            if (total == p) {
                // A scan that finishes during a sync or after a rebuild does not persist the
                // scanned flag here.
                if(!syncing.get() && !indexRebuilt) {
                    GalleryUtils.setSearchMultimodalScanned();
                    Logger.d("MultiModalSearchManager", "notifyUpdate setMultimodalScanned");
                }
                scanCompleted = true;
                if (!syncing.get()) {
                    scanning.set(false);
                }
            }
            ScanUpdateListener callback = GalleryAppImpl.getInstance().getSearchCallback();
            String logInfo;
            if(!scanCompleted && callback != null) {
                int left = (int) Math.ceil(averageTime * (total - p) / 60000.0);
                callback.onScanUpdate(total, p, left);
                logInfo = "notifyUpdate " + total + " / " + p;
            } else {
                logInfo = "not call onScanUpdate, callback: " + callback + " mScanCompleted: " + scanCompleted + " " + p + " / " + total;
            }
            Logger.d("MultiModalSearchManager", logInfo);
        }

        @Override
        public void onScanStatus(ScanStatus status) {
            // A stopped scan uses the parsed count as total, so it counts as complete: stopped at
            // 500 of 800 gives 500 / 500.
            int total = status.getRunning() ? status.getTotalImage() : status.getParsedImage();
            int parsed = status.getParsedImage();

            reportProgress(total, parsed, status.getParseTime());
        }

        @Override
        public void onScanUpdate(int total, int parsed) {
            long scanTime = System.currentTimeMillis();
            timeoutHandler.removeMessages(timeoutMessage);
            timeoutHandler.sendMessageDelayed(Message.obtain(timeoutHandler, timeoutMessage), (scanTime - scanStartTime) * 2);
            // The -1 baseline means startScan has not run yet, so no rate can be computed.
            if (scanStartTime != -1) {
                // Milliseconds per image since the last update; 4000 ms over 20 newly parsed
                // images gives 200. An unchanged count uses 1, avoiding a division by zero.
                long diff = parsed != lastParsedCount ? (scanTime - scanStartTime) / (parsed - lastParsedCount) : 1;
                reportProgress(total, parsed, diff);
            }
            scanStartTime = scanTime;
            lastParsedCount = parsed;
        }
    };

    /**
     * Returns the service's status and, when it shows a nonzero total fully parsed with no rebuild
     * pending, persists the scanned flag if it is not already set; a zero total is not counted as
     * a finished scan.
     */
    public ScanStatus getScanStatus() {
        ScanStatus status = service.getScanStatus();
        if (status != null && status.getTotalImage() == status.getParsedImage() && status.getTotalImage() != 0
                && !GalleryUtils.isSearchMultimodalScanned() && !indexRebuilt) {
            GalleryUtils.setSearchMultimodalScanned();
            Logger.d("MultiModalSearchManager", "getScanStatusSync setMultimodalScanned");
        }
        return status;
    }
}
