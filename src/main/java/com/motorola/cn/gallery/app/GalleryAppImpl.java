/*
 * Process-wide Application that doubles as a service locator: it lazily builds and hands out
 * shared executors, caches, stores and clients, and keeps UI, scan and search state that other
 * components set and read. onCreate does only light setup: it tracks the current activity,
 * resolves the removable-storage root and then defers heavy startup through postIdleCheck to
 * mainHandler. That handler runs initServices and then finishLoad, which wakes any handler
 * registered through setLoadFinishHandler. When the SEARCH feature is on, media-store changes are
 * debounced onto a background HandlerThread. There, each refresh syncs locations, checks category
 * records, may request a multimodal sync and then notifies registered CategoryUpdatedCallbacks.
 * Lazy objects are built under one of two monitors: `lock` for the cloud session, image cache and
 * thumbnail loader, and the instance itself for executors, sorters, data and download caches.
 */
package com.motorola.cn.gallery.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.sdk.NvsStreamingContext;
import com.motorola.cn.gallery.app.search.CategoryClassifyWorker;
import com.motorola.cn.gallery.app.search.LocationQueryWorker;
import com.motorola.cn.gallery.app.search.MultiModalSearchManager;
import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.CloudTipLayoutController;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.ui.GalleryWidget2x2;
import com.motorola.cn.gallery.ui.GalleryWidget4x2;
import com.motorola.cn.gallery.ui.GalleryWidget4x3;
import com.motorola.multimodal.common.model.ScanStatus;

import readyfor.ReadyForClient;
import album.DataManager;
import album.DownloadCache;
import album.ThumbnailLoader;
import app.activity.ActivityTrackerHolder;
import app.compat.SystemUtils;
import album.BucketSorter;
import app.group.Constants;
import app.group.GalleryAppHolder;
import app.group.GalleryUtils;
import app.group.Logger;
import app.group.ThreadPool;
import app.label.LabelInfo;
import app.localmedia.LocationDataManager;
import cache.CloudSession;
import cache.ImageCache;
import category.CategoryStore;
import callback.RecordCheckCallback;
import app.checkin.CheckinClient;
import app.checkin.CheckinStore;
import debug.DebugMonitor;
import startup.StartupManager;
import core.GalleryApp;
import base.LocalFileIndex;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * The constructor publishes the instance before onCreate, so the static holders below and
 * getInstance callers can use it as soon as Android has built the Application.
 */
public class GalleryAppImpl extends Application implements GalleryApp {
    private static final String TAG = "GalleryApp";

    /**
     * Null until the Application constructor has run; the holder classes read it during their
     * class initialization.
     */
    private static GalleryAppImpl instance;
    private boolean initialized;

    private CloudSession cloudSession;

    /**
     * Guards creation and release of cloudSession, imageCache and thumbnailLoader, separately from
     * the instance monitor that the synchronized getters use.
     */
    private Object lock = new Object();
    /**
     * Null until startTagLog; appendTagLog and closeTagLog do nothing while it is null, and
     * getTagLog returns "".
     */
    private StringBuilder tagLog;
    /**
     * Set on activity create and resume and cleared on destroy by the lifecycle callbacks
     * registered in onCreate, so it may be null, for example before any activity opens or after
     * the tracked one is destroyed.
     */
    private Activity currentActivity;

    private ThreadPool defaultExecutor;
    private ThreadPool cloudExecutor;
    private ThreadPool fgExecutor;

    private int orientationCache = -1;
    private int displayCache = -1;

    /**
     * Static and shared by every caller; each access synchronizes on the set itself rather than on
     * the app.
     */
    private static HashSet<String> activePaths = new HashSet<>();
    private String currentQuery;
    private Bitmap cachedBitmap;
    private boolean widgetsEnabled = false;

    private boolean tipVisible = false;
    /**
     * Weak, so that holding the last created gallery activity here does not keep it in memory;
     * getCloudTipLayout reads through it.
     */
    private WeakReference<AbstractGalleryActivity> tipActivity;
    private CloudManager cloudManager;
    private StorageManager storageManager;
    private boolean locationEnabled = false;

    /**
     * Created in onCreate with the no-argument Handler constructor, which binds it to the calling
     * thread's looper, here the main thread.
     */
    private Handler mainHandler;
    private Handler mainThreadHandler;
    private boolean deviceFlagX = false;
    private boolean desktopFlag = false;

    private ContentObserver mediaObserver;
    /**
     * Runs on searchThread; stays null unless startMediaObserver has run, which needs SEARCH
     * enabled and the deferred start to have happened.
     */
    private Handler categoryHandler;
    private int launchCount = 0;
    private boolean connected = false;
    private boolean pendingFlag = false;
    private boolean landscapeFlag = false;
    private ArrayList<String> categoryList = new ArrayList();
    private int scanProgress = 0;
    private boolean searchFlag = false;
    private boolean scanRunningFlag = false;
    /**
     * Constructed with the app but only started in startMediaObserver.
     */
    private HandlerThread searchThread;
    private boolean firstRunFlag = true;
    /**
     * Not synchronized; getPendingPaths hands out this same list, so callers share and mutate it
     * directly.
     */
    private ArrayList<String> pendingPaths = new ArrayList();
    private DataManager dataManager;
    private int displayRotation = 0;
    private DownloadCache downloadCache;
    /**
     * Read and written only inside synchronized methods; the listener itself is held weakly.
     */
    private WeakReference<MultiModalSearchManager.ScanUpdateListener> searchCallbackRef;
    private volatile boolean mediaChanged = false;
    /**
     * Used as a weak set: values are null and keys drop out once a callback is no longer
     * referenced elsewhere; guarded by the instance monitor.
     */
    private WeakHashMap<CategoryUpdatedCallback, Object> callbacks = new WeakHashMap<>();
    private LocalFileIndex localFileIndex;
    private ReadyForClient readyForClient;

    public enum ScanMode {
        LOCAL,
        MULTIMODAL,
        INVALID
    }

    /**
     * Stays INVALID until setScanMode is called, for example by rescanAfterPhotoDeleted.
     */
    private ScanMode scanMode = ScanMode.INVALID;
    /**
     * Null until startScanLog; see startScanLog and closeScanLog for the bracketed format it
     * builds.
     */
    private StringBuilder scanLog;
    private ImageCache imageCache;
    /**
     * Volatile so the double-checked locking in getThumbnailLoader publishes a fully built loader
     * to readers that skip the lock.
     */
    private volatile ThumbnailLoader thumbnailLoader;
    /**
     * Volatile because isLoadFinished reads it without the monitor that finishLoad writes it
     * under.
     */
    private volatile boolean loadFinished = false;
    /**
     * One-shot: finishLoad clears it after sending its message.
     */
    private Handler loadFinishHandler;
    /**
     * Written only by checkImmediateScanningStatus and read by the background task in
     * rescanAfterPhotoDeleted.
     */
    private boolean scanningNow = false;
    private CustomOrientationListener orientationListener;
    private BucketSorter bucketSorter;

    /**
     * Initialization-on-demand holder: the CategoryStore is created on the first getCategoryStore
     * call, and JVM class initialization makes that happen once, with concurrent first callers
     * blocking until it completes.
     */
    static class ServiceHolder {
        public static CategoryStore instance;

        static {
            instance = CategoryStore.create(GalleryAppImpl.getInstance(), false);
        }
    }

    /**
     * Same lazy-holder pattern: the ScanModuleHolder is built on the first getScanModuleHolder
     * call.
     */
    static class ModuleHolder {
        public static ScanModuleHolder instance = new ScanModuleHolder(GalleryAppImpl.getInstance());
    }

    /**
     * Lazy holder behind isFeatureEnabled; other code in this class uses the static
     * FeatureFlags.isEnabled instead.
     */
    static class FeatureHolder {
        public static FeatureFlags instance = new FeatureFlags(GalleryAppImpl.getInstance());
    }

    /**
     * Runs before onCreate; the search thread is only constructed here, since starting it belongs
     * to startMediaObserver.
     */
    public GalleryAppImpl() {
        searchThread = new HandlerThread("SearchActivity");
        setInstance(this);
    }

    private void setInstance(GalleryAppImpl app) {
        instance = app;
    }

    public static GalleryAppImpl getInstance() {
        return instance;
    }

    /**
     * With the widget feature on, all three widget providers are enabled; otherwise all three are
     * disabled. The arguments 1 and 2 are PackageManager's enabled and disabled states, and the
     * trailing 1 is DONT_KILL_APP, so the change does not stop the process.
     */
    private void setWidgetsEnabled() {
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.SHOWWIDGET)) {
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, GalleryWidget2x2.class), 1, 1);
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, GalleryWidget4x2.class), 1, 1);
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, GalleryWidget4x3.class), 1, 1);
            return;
        }
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, GalleryWidget2x2.class), 2, 1);
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, GalleryWidget4x2.class), 2, 1);
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, GalleryWidget4x3.class), 2, 1);
    }

    /**
     * Called once on the main thread from mainHandler after the deferred start fires. Without
     * SEARCH no workers, category store warm-up or media observer are set up, and
     * getCategoryHandler then returns null; check-in, SDK init and widget state run either way.
     */
    private void initServices() {
        reportCheckin();
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCH)) {
            // Idle is required unless the system property is exactly "true"; an unset property
            // keeps the idle constraint.
            boolean useIdle = !"true".equals(SystemUtils.getSystemProperty("gallery.classify.no.idle"));
            Logger.debug(TAG, "useIdle " + useIdle);
            registerLocationWorker(useIdle);
            registerClassifyWorker(useIdle);
            // Forces the CategoryStore holder to initialize on a pool thread rather than the main
            // thread; if the first refresh on searchThread gets there first, one of them waits on
            // the class initialization.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    MultiModalSearchManager.checkSupport();
                    Logger.debug(TAG, "start");
                    getCategoryStore();
                    Logger.debug(GalleryAppImpl.TAG, "end");
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            startMediaObserver();
        } else {
            Logger.debug(TAG, "search does not support");
        }
        // Both SDK contexts are initialized from the same license asset, whether or not search is
        // enabled.
        NvsStreamingContext.init(getContext(), "assets:/badf60a79ed90e09cb9945f649e69117.lic", 4);
        NvsEffectSdkContext.init(getContext(), "assets:/badf60a79ed90e09cb9945f649e69117.lic", 0);
        setWidgetsEnabled();
    }

    /**
     * Must run only once, since starting a HandlerThread a second time throws
     * IllegalThreadStateException.
     */
    private void startMediaObserver() {
        searchThread.start();
        this.categoryHandler = new Handler(this.searchThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 2 is the category-refresh request, the only one this handler acts on;
                // anything else is just logged.
                if (msg.what != 2) {
                    Logger.info(GalleryAppImpl.TAG, "unknown msg");
                } else {
                    CategoryStore categoryStore = getInstance().getCategoryStore();
                    Logger.debug(GalleryAppImpl.TAG, "processing MSG_CATEGORY_REFRESH");
                    boolean isMultiModelSupport = false;
                    // Location sync runs on the pool while checkRecords runs on this thread; the
                    // latch makes the refresh wait for both before notifying anyone.
                    final CountDownLatch latch = new CountDownLatch(1);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... unused) {
                            Logger.debug(GalleryAppImpl.TAG, "location updateMedias start");
                            LocationDataManager.getInstance().syncMediaLocations();
                            Logger.debug(GalleryAppImpl.TAG, "location updateMedias end");
                            latch.countDown();
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    try {
                        Logger.debug(GalleryAppImpl.TAG, "categoryRecordCheck start");
                        categoryStore.checkRecords(new RecordCheckCallback() {
                            @Override
                            public void onCheckComplete(List<LabelInfo> removed) {
                                Logger.debug(GalleryAppImpl.TAG, "categoryRecordCheck complete, removed " + removed.size());
                            }
                        });
                    } catch (Exception e2) {
                        Logger.error(GalleryAppImpl.TAG, "categoryRecordCheck exception", e2);
                        return;
                    }
                    Log.d(GalleryAppImpl.TAG, "categoryRecordCheck end");
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Logger.error(GalleryAppImpl.TAG, "categoryRecordCheck interrupt");
                    }
                    Logger.debug(GalleryAppImpl.TAG, "notify Category updated");
                    if (MultiModalSearchManager.isSearchEnabled() && GalleryUtils.isMultiModalSupported()) {
                        isMultiModelSupport = true;
                    }
                    Logger.debug(GalleryAppImpl.TAG, "isMultiModelSupport " + isMultiModelSupport);
                    if (isMultiModelSupport) {
                        MultiModalSearchManager.getInstance().sendSyncDataRequest(null, false);
                    }
                    // Copying under the app monitor lets callbacks run without holding it, and
                    // keeps addCallback or removeCallback calls made during notification from
                    // disturbing the iteration. The callbacks run on searchThread, not the main
                    // thread.
                    WeakHashMap<CategoryUpdatedCallback, Object> temp = new WeakHashMap<>();
                    synchronized (GalleryAppImpl.this) {
                        temp.putAll(callbacks);
                    }
                    Logger.debug(GalleryAppImpl.TAG, "CategoryUpdatedCallback");
                    temp.forEach(new BiConsumer<CategoryUpdatedCallback, Object>() {
                        @Override
                        public void accept(CategoryUpdatedCallback callback, Object obj) {
                            callback.onCategoryUpdated();
                        }
                    });
                }
            }
        };
        Logger.debug(TAG, "request MSG_CATEGORY_REFRESH");
        // Queues one refresh straight away, so categories are checked once at startup even if no
        // media changes arrive.
        this.categoryHandler.sendEmptyMessage(2);
        // Bound to categoryHandler, so onChange runs on searchThread and never overlaps a refresh
        // that is being handled.
        this.mediaObserver = new ContentObserver(this.categoryHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Without the CTA permission, media changes are ignored and no refresh is
                // scheduled.
                if (!GalleryUtils.hasCtaPermission(getInstance().getContext())) {
                    Log.d(GalleryAppImpl.TAG, " GalleryAppImpl cta permission not allow ");
                    return;
                }
                GalleryAppImpl.this.mediaChanged = true;
                Logger.debug(GalleryAppImpl.TAG, "media onchange");
                // Removing the pending refresh before rescheduling it debounces bursts: changes at
                // 0, 400 and 900 ms give a single refresh at about 1900 ms, one second after the
                // last change.
                GalleryAppImpl.this.categoryHandler.removeMessages(2);
                GalleryAppImpl.this.categoryHandler.sendEmptyMessageDelayed(2, 1000);
            }
        };
        // Passing true also reports changes to individual item URIs under the images and video
        // collections.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this.mediaObserver);
    }

    /**
     * Loads and initializes the AsyncTask class on the main thread during onCreate, before any
     * background code touches it.
     */
    private void preloadAsyncTask() {
        try {
            Class.forName(AsyncTask.class.getName());
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Returns the path of a removable, mounted volume, or null when none qualifies or any step
     * throws. The first such volume that has DCIM/Camera ends the search; otherwise the last
     * accepted path wins. For example, with volumes A without DCIM/Camera and B with it, B is
     * returned. It relies on storageManager, which onCreate sets first, and it queries the system
     * on every call.
     */
    @TargetApi(24)
    private String findExternalSdCardPath() {
        long ms = System.currentTimeMillis();
        String externalSDCardPath = null;
        try {
            List<StorageVolume> svList = this.storageManager.getStorageVolumes();
            if (svList != null && svList.size() > 0) {
                Iterator it = svList.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    StorageVolume sv = (StorageVolume) it.next();
                    if (sv.isRemovable() && "mounted".equalsIgnoreCase(sv.getState())) {
                        // API 30 and up gives the path through getDirectory; older releases reach
                        // the hidden getPath method by reflection.
                        String svPath = GalleryUtils.isSdkAtLeast(30) ? sv.getDirectory().getPath() : (String) sv.getClass().getMethod("getPath").invoke(sv, new Object[0]);
                        String internalPath = Environment.getExternalStorageDirectory().getPath();
                        // A volume whose path equals primary external storage is not taken as the
                        // SD card.
                        if (svPath == null || svPath.equals(internalPath)) {
                            Logger.error(TAG, "externalSDCard path equal internalPath");
                        } else {
                            externalSDCardPath = svPath;
                        }
                        String dcimPath = externalSDCardPath + File.separator + "DCIM/Camera" + File.separator;
                        if (new File(dcimPath).exists()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "query ext sdcard spend time " + (System.currentTimeMillis() - ms));
        return externalSDCardPath;
    }

    /**
     * Schedules the check-in upload and sets the tag and version on the shared check-in prefs.
     */
    private void reportCheckin() {
        CheckinStore.instance.scheduleUpload(this, 24L);
        CheckinClient.Prefs prefs = CheckinClient.instance;
        prefs.setTag("MOTO_GALLERY");
        prefs.setVersion("0.2");
        Logger.debug(TAG, " |CheckinPrefsUsageStats |CHECK_IN_VERSION = 0.2 |CHECK_IN_TAG = MOTO_GALLERY");
    }

    /**
     * Daily classify job that needs charging and, unless switched off, an idle device. REPLACE
     * means each app start swaps in this request, and WorkManager then restarts the periodic
     * schedule.
     */
    private void registerClassifyWorker(boolean useIdle) {
        Constraints constraints = new Constraints.Builder().setRequiresCharging(true).setRequiresDeviceIdle(useIdle).build();
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(CategoryClassifyWorker.class, 1, TimeUnit.DAYS).setConstraints(constraints).build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        Logger.debug(TAG, "register worker " + workManager.enqueueUniquePeriodicWork("classify photos", ExistingPeriodicWorkPolicy.REPLACE, workRequest).getState());
    }

    /**
     * Daily location job that also needs a network. KEEP leaves an already enqueued schedule
     * untouched, so registering again on each launch does not reset it.
     */
    private void registerLocationWorker(boolean useIdle) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresCharging(true).setRequiresDeviceIdle(useIdle).build();
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(LocationQueryWorker.class, 1, TimeUnit.DAYS).setConstraints(constraints).build();
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        Logger.debug(TAG, "register worker " + workManager.enqueueUniquePeriodicWork("query photo location", ExistingPeriodicWorkPolicy.KEEP, workRequest).getState());
    }

    /**
     * Ignored until startScanLog has created the builder.
     */
    public void appendScanLog(String log) {
        if (this.scanLog != null) {
            this.scanLog.append(log);
        }
    }

    public void setScanRunningFlag(boolean isScanRunningFlag) {
        this.scanRunningFlag = isScanRunningFlag;
    }

    public void appendTagLog(String log) {
        if (this.tagLog != null) {
            this.tagLog.append(log);
        }
    }

    public void setDeviceFlagX(boolean deviceFlagX) {
        this.deviceFlagX = deviceFlagX;
    }

    /**
     * Resets the flag, then marks scanning if the location or classify worker is running, or
     * failing that, if multimodal search is on and its status reports running.
     * rescanAfterPhotoDeleted reads the result, so callers run this first to refresh it.
     */
    public void checkImmediateScanningStatus() {
        this.scanningNow = false;
        Logger.debug(TAG, "checkImmediateScanningStatus");
        ScanStatus status;
        if (LocationQueryWorker.isOnceRunning() || CategoryClassifyWorker.isRunning()) {
            this.scanningNow = true;
            Logger.debug(TAG, "checkImmediateScanningStatus category or location running");
        } else if (MultiModalSearchManager.isSearchEnabled() && GalleryUtils.isMultiModalSupported()
                && (status = MultiModalSearchManager.getInstance().getScanStatus()) != null && status.getRunning()) {
            this.scanningNow = true;
            Logger.debug(TAG, "checkImmediateScanningStatus multimodal running");
        }
    }

    public void setTipVisible(boolean tipVisible) {
        this.tipVisible = tipVisible;
    }

    public synchronized void clearSearchCallback() {
        this.searchCallbackRef = null;
    }

    public void setDesktopFlag(boolean desktopFlag) {
        this.desktopFlag = desktopFlag;
    }

    /**
     * With items appended as "a," and "b,", "(a,b," becomes "(a,b)". With nothing appended the
     * builder is just "(", its length is not over 1, and the result is "()".
     */
    public void closeScanLog() {
        if (this.scanLog != null) {
            if (this.scanLog.length() > 1) {
                this.scanLog.deleteCharAt(this.scanLog.length() - 1);
            }
            this.scanLog.append(")");
        }
    }

    public void setCategoryList(ArrayList<String> modelStringClassType) {
        this.categoryList = modelStringClassType;
    }

    public void closeTagLog() {
        if (this.tagLog != null) {
            if (this.tagLog.length() > 1) {
                this.tagLog.deleteCharAt(this.tagLog.length() - 1);
            }
            this.tagLog.append(")");
        }
    }

    public void setCurrentQuery(String query) {
        this.currentQuery = query;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setFirstRunFlag(boolean isFirstRunFlag) {
        this.firstRunFlag = isFirstRunFlag;
    }

    /**
     * Lazy and unsynchronized; returns null while READYFOR is off and no client exists, and once
     * created the client is kept even if the feature is later off.
     */
    public ReadyForClient getReadyForClient() {
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR) && this.readyForClient == null) {
            this.readyForClient = new ReadyForClient(this);
        }
        return this.readyForClient;
    }

    /**
     * The first call builds the CategoryStore through the holder and blocks until that is done.
     */
    public CategoryStore getCategoryStore() {
        return ServiceHolder.instance;
    }

    /**
     * Null unless startMediaObserver has run.
     */
    public Handler getCategoryHandler() {
        return this.categoryHandler;
    }

    public void setLandscapeFlag(boolean landscapeFlag) {
        this.landscapeFlag = landscapeFlag;
    }

    public ArrayList<String> getPendingPaths() {
        return this.pendingPaths;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public ScanModuleHolder getScanModuleHolder() {
        return ModuleHolder.instance;
    }

    public void setSearchFlag(boolean searchFlag) {
        this.searchFlag = searchFlag;
    }

    public ArrayList<String> getCategoryList() {
        return this.categoryList;
    }

    public void clearConnected() {
        this.connected = false;
    }

    public String getCurrentQuery() {
        return this.currentQuery;
    }

    /**
     * Built on first call under the instance monitor; a separate pool from the default and cloud
     * executors.
     */
    public synchronized ThreadPool getFgExecutor() {
        if (fgExecutor == null) {
            fgExecutor = new ThreadPool(1, 1, "fg");
        }
        return fgExecutor;
    }

    public synchronized void setSearchCallback(MultiModalSearchManager.ScanUpdateListener callback) {
        this.searchCallbackRef = new WeakReference<>(callback);
    }

    public void setCachedBitmap(Bitmap bmp) {
        this.cachedBitmap = bmp;
    }

    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }

    /**
     * Creation happens under the instance monitor, so concurrent first callers end up sharing a
     * single index.
     */
    public LocalFileIndex getLocalFileIndex() {
        synchronized (this) {
            if (this.localFileIndex == null) {
                this.localFileIndex = new LocalFileIndex(this);
            }
        }
        return this.localFileIndex;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public ScanMode getScanMode() {
        return this.scanMode;
    }

    public boolean isFeatureEnabled(FeatureFlags.Feature feature) {
        return FeatureHolder.instance.isEnabled(feature);
    }

    /**
     * Null when no listener was set, it was cleared, or the listener has been garbage collected.
     */
    public synchronized MultiModalSearchManager.ScanUpdateListener getSearchCallback() {
        return this.searchCallbackRef != null ? this.searchCallbackRef.get() : null;
    }

    public Bitmap getCachedBitmap() {
        return this.cachedBitmap;
    }

    public int getDisplayRotation() {
        return this.displayRotation;
    }

    /**
     * Returns "" before startScanLog has ever run.
     */
    public String getScanLog() {
        return this.scanLog != null ? this.scanLog.toString() : "";
    }

    public String getTagLog() {
        return this.tagLog != null ? this.tagLog.toString() : "";
    }

    public int getScanProgress() {
        return this.scanProgress;
    }

    /**
     * The thumbnails are decoded; with no gallery screen open, the image cache file handle is
     * let go until a screen asks for it again.
     */
    @Override
    public void onPreloadStopped() {
        // The release is skipped while any activity is tracked; getImageCache builds a new cache
        // on its next call.
        if (this.currentActivity == null) {
            releaseImageCache();
        }
    }

    @Override
    public synchronized BucketSorter getBucketSorter() {
        if (this.bucketSorter == null) {
            this.bucketSorter = new BucketSorter();
        }
        return this.bucketSorter;
    }

    /**
     * Follows the device's rotation and, on foldables, its posture.
     */
    public synchronized CustomOrientationListener getFoldStateManager() {
        // Created once on first call under the instance monitor.
        if (this.orientationListener == null) {
            this.orientationListener = new CustomOrientationListener(this);
        }
        return this.orientationListener;
    }

    /** Sends message 1 after a second, or as soon as the queue goes idle within that second. */
    public void postIdleCheck(Handler handler) {
        // The idle handler goes on the calling thread's queue, so this must run on a looper
        // thread; onCreate calls it on the main thread. Idle at 300 ms sends message 1 at once,
        // and mainHandler removes the still-pending delayed copy when it handles it. A first idle
        // at 1200 ms sends nothing, because the delayed message already went at 1000 ms.
        final long startTime = SystemClock.uptimeMillis();
        handler.sendEmptyMessageDelayed(1, 1000);
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (SystemClock.uptimeMillis() - startTime < 1000) {
                    handler.sendEmptyMessage(1);
                }
                // Returning false unregisters the idle handler after its first run.
                return false;
            }
        });
    }

    @Override
    public synchronized ThreadPool getDefaultExecutor() {
        if (this.defaultExecutor == null) {
            this.defaultExecutor = new ThreadPool("default");
        }
        return this.defaultExecutor;
    }

    @Override
    public CloudSession getCloudSession() {
        synchronized (this.lock) {
            if (this.cloudSession == null) {
                this.cloudSession = new CloudSession(getContext());
            }
            return this.cloudSession;
        }
    }

    @Override
    public Context getContext() {
        // The Application itself serves as the context handed to the objects built here.
        return this;
    }

    /**
     * Starting again discards whatever was logged before.
     */
    public void startScanLog() {
        this.scanLog = new StringBuilder();
        this.scanLog.append("(");
    }

    @Override
    public void releaseImageCache() {
        // Shares `lock` with getImageCache, so creation and release do not interleave.
        synchronized (this.lock) {
            if (this.imageCache != null) {
                this.imageCache.release();
                this.imageCache = null;
            }
        }
    }

    public void startTagLog() {
        this.tagLog = new StringBuilder();
        this.tagLog.append("(");
    }

    /**
     * Lazily built like the default executor, but as a separate "cloud" pool.
     */
    @Override
    public synchronized ThreadPool getCloudExecutor() {
        if (this.cloudExecutor == null) {
            this.cloudExecutor = new ThreadPool("cloud");
        }
        return this.cloudExecutor;
    }

    @Override
    public CloudManager getCloudManager() {
        // Lazy and not synchronized, unlike the other getters.
        if (this.cloudManager == null) {
            this.cloudManager = new CloudManager(this);
        }
        return this.cloudManager;
    }

    public boolean isLandscapeFlag() {
        return this.landscapeFlag;
    }

    @Override
    public ImageCache getImageCache() {
        synchronized (this.lock) {
            if (this.imageCache == null) {
                this.imageCache = new ImageCache(getContext());
            }
            return this.imageCache;
        }
    }

    public boolean isScanRunningFlag() {
        return this.scanRunningFlag;
    }

    @Override
    public CloudTipLayoutController getCloudTipLayout() {
        // Null until an AbstractGalleryActivity has been created, or once the weakly held activity
        // has been collected.
        if (this.tipActivity != null && this.tipActivity.get() != null) {
            return this.tipActivity.get().getCloudTipController();
        }
        return null;
    }

    public boolean isDeviceFlagX() {
        return this.deviceFlagX;
    }

    @Override
    public ThumbnailLoader getThumbnailLoader() {
        // Double-checked locking: the unlocked read avoids the monitor once the loader exists, and
        // the second check under `lock` stops two threads from both building one.
        if (this.thumbnailLoader == null) {
            synchronized (this.lock) {
                if (this.thumbnailLoader == null) {
                    this.thumbnailLoader = new ThumbnailLoader(this);
                }
            }
        }
        return this.thumbnailLoader;
    }

    public boolean isTipVisible() {
        return this.tipVisible;
    }

    @Override
    public synchronized DownloadCache getDownloadCache() {
        // If the directory cannot be created, this throws and the field stays null, so the next
        // call tries again. 67108864 is 64 × 1024 × 1024.
        if (this.downloadCache == null) {
            File dir = new File(getExternalCacheDir(), "download");
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            if (dir.isDirectory()) {
                this.downloadCache = new DownloadCache(this, dir, 67108864);
            } else {
                throw new RuntimeException("fail to create: " + dir.getAbsolutePath());
            }
        }
        return this.downloadCache;
    }

    public boolean isDesktopMode() {
        // With no tracked activity, API 30 and up skips the display lookup and answers false.
        // Older releases test bit 64 of the default display's flags. With an activity, the answer
        // comes from its display's name.
        if (this.currentActivity == null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int displayFlags = 0;
            Display display = GalleryUtils.isSdkAtLeast(30) ? null : wm.getDefaultDisplay();
            if (display != null) {
                displayFlags = display.getFlags();
            }
            if ((displayFlags & 64) != 0) {
                return true;
            }
            return false;
        }
        return this.currentActivity.getDisplay().getName().contains("DesktopMode");
    }

    @Override
    public synchronized DataManager getDataManager() {
        if (this.dataManager == null) {
            this.dataManager = new DataManager(this);
            this.dataManager.init();
        }
        return this.dataManager;
    }

    public boolean isDesktopFlag() {
        return this.desktopFlag;
    }

    @Override
    public void releaseCloudSession() {
        synchronized (this.lock) {
            if (this.cloudSession != null) {
                this.cloudSession.release();
                this.cloudSession = null;
            }
        }
    }

    public boolean isFirstRunFlag() {
        return this.firstRunFlag;
    }

    @Override
    public String getExternalSdCardPath() {
        return findExternalSdCardPath();
    }

    public boolean isDisplayRotationSet() {
        return this.initialized;
    }

    @Override
    public void flushFilterCache() {
        // Does nothing when no FilterPreviewHolder instance exists.
        if (FilterPreviewHolder.getInstance() != null) {
            FilterPreviewHolder.getInstance().flush();
        }
    }

    public boolean isLandscape() {
        // The value 2 is Configuration.ORIENTATION_LANDSCAPE.
        return getResources().getConfiguration().orientation == 2;
    }

    public boolean isPathPending(String path) {
        synchronized (activePaths) {
            if (activePaths.contains(path)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugMonitor.isEnabled()) {
            DebugMonitor.install(this);
        }
        ActivityTrackerHolder.install(this);
        preloadAsyncTask();
        GalleryUtils.initDisplayConfig(this);
        StartupManager.initialize(this);
        this.mainThreadHandler = new Handler(getMainLooper());
        this.storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        Constants.setSdCardRoot(findExternalSdCardPath());
        GalleryAppHolder.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on both create and resume, so it follows the most recently created or
                // resumed activity. It is cleared when that activity is destroyed.
                GalleryAppImpl.this.currentActivity = activity;
                // Opened from a home-screen widget: that widget's album (system id + 1000) is the
                // one that "add to widget" and "move out" act on.
                int widgetId = activity.getIntent() == null ? 0
                        : activity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                // An absent extra yields 0, so only a real widget id is passed on to
                // setScanProgress.
                if (widgetId > 0) {
                    setScanProgress(widgetId);
                }
                if (activity instanceof AbstractGalleryActivity) {
                    GalleryAppImpl.this.tipActivity = new WeakReference<>((AbstractGalleryActivity) activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GalleryAppImpl.this.currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the tracked one; the field then
                // stays null until another activity is created or resumed.
                if (GalleryAppImpl.this.currentActivity == activity) {
                    GalleryAppImpl.this.currentActivity = null;
                }
            }
        });
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // postIdleCheck can deliver message 1 twice, once from the idle handler and once
                // delayed. Removing the queued copy first makes initServices and finishLoad run
                // only once.
                if (msg.what == 1) {
                    GalleryAppImpl.this.mainHandler.removeMessages(1);
                    GalleryAppImpl.this.initServices();
                    GalleryAppImpl.this.finishLoad();
                }
            }
        };
        postIdleCheck(this.mainHandler);
    }

    @Override
    public void onTerminate() {
        NvsEffectSdkContext.close();
        // Unregisters only under the same feature check that decided whether the observer was
        // registered.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.SEARCH)) {
            getContentResolver().unregisterContentObserver(this.mediaObserver);
        }
        super.onTerminate();
    }

    /**
     * The connect step runs only when the feature is on, a client already exists, it reports
     * connected and no connection was made yet; connected then stays true until clearConnected. On
     * a first call with no client, nothing connects, the client is created and bound, and false
     * comes back; a later call can connect.
     */
    public boolean connectReadyFor() {
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.READYFOR)) {
            ReadyForClient client = this.readyForClient;
            if (client != null && client.isReadyForConnected() && !this.connected) {
                try {
                    this.readyForClient.connect();
                    this.connected = true;
                } catch (Exception e) {
                    Logger.error(TAG, " |READYFOR |isReadyForConnected |exception = " + e.toString() + " |");
                }
            }
        }
        // Runs whether or not the feature check passed; with no client there is nothing to bind.
        ReadyForClient readyFor = getReadyForClient();
        if (readyFor == null) {
            return this.connected;
        }
        // Remote files are bound on every call that finds a client, whether or not it is
        // connected.
        boolean bindReadyForRemoteFiles = readyFor.bindRemoteFiles();
        StringBuilder sb = new StringBuilder();
        sb.append(" |READYFOR |isReadyForConnected = ");
        sb.append(readyFor.isReadyForConnected());
        sb.append(" |bindReadyForRemoteFiles = ");
        sb.append(bindReadyForRemoteFiles);
        sb.append(" |bConnected = ");
        sb.append(this.connected);
        sb.append(" |");
        Logger.debug(TAG, sb.toString());
        return this.connected;
    }

    public boolean isLocationEnabled() {
        return this.locationEnabled;
    }

    public boolean isPendingFlag() {
        return this.pendingFlag;
    }

    public boolean isSearchFlag() {
        return this.searchFlag;
    }

    public synchronized void addCallback(CategoryUpdatedCallback cb) {
        // A callback is never added twice, and because keys are weak it drops out once
        // unreferenced even without removeCallback.
        if (!this.callbacks.containsKey(cb)) {
            this.callbacks.put(cb, null);
        }
    }

    public synchronized void removeCallback(CategoryUpdatedCallback cb) {
        this.callbacks.remove(cb);
    }

    public void addPendingPath(String path) {
        // Linear search over the list keeps each path in it only once.
        if (!this.pendingPaths.contains(path)) {
            this.pendingPaths.add(path);
        }
    }

    public void removePathPending(String path) {
        synchronized (activePaths) {
            activePaths.remove(path);
        }
    }

    public void addPathPending(String path) {
        synchronized (activePaths) {
            activePaths.add(path);
        }
    }

    /**
     * Does nothing unless the last checkImmediateScanningStatus saw a scan running. Otherwise it
     * waits for the location and classify workers to stop, starts both again once, and restarts
     * the multimodal scan when supported. It then records MULTIMODAL or LOCAL as the scan mode,
     * all on a pool thread.
     */
    public void rescanAfterPhotoDeleted() {
        Logger.debug(TAG, "rescanAfterPhotoDeleted");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                if (!GalleryAppImpl.this.scanningNow) {
                    Logger.debug(GalleryAppImpl.TAG, "scanning is not running");
                    return null;
                }
                LocationQueryWorker.waitForStopped();
                CategoryClassifyWorker.waitForStopped();
                LocationQueryWorker.startOnceWorker();
                CategoryClassifyWorker.classifyOnce(null);
                Logger.debug(GalleryAppImpl.TAG, "restart scan after deleting");
                if (MultiModalSearchManager.isSearchEnabled() && GalleryUtils.isMultiModalSupported()) {
                    MultiModalSearchManager.getInstance().waitForStopped();
                    // The tracked activity is passed as it is at this moment, which may be null.
                    MultiModalSearchManager.getInstance().startScan(GalleryAppImpl.this.currentActivity);
                    GalleryAppImpl.this.setScanMode(ScanMode.MULTIMODAL);
                } else {
                    GalleryAppImpl.this.setScanMode(ScanMode.LOCAL);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Whether the deferred start (initServices) has run.
     */
    public boolean isLoadFinished() {
        return this.loadFinished;
    }

    /**
     * The handler gets message 1 once the deferred start has run; at once when it already has.
     */
    public synchronized void setLoadFinishHandler(Handler handler) {
        this.loadFinishHandler = handler;
        if (this.loadFinished && handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs under the same monitor as setLoadFinishHandler, so a handler registered around the same
     * time is notified either here or by the setter; clearing it makes the notification one-shot.
     */
    private synchronized void finishLoad() {
        this.loadFinished = true;
        if (this.loadFinishHandler != null) {
            this.loadFinishHandler.sendEmptyMessage(1);
            this.loadFinishHandler = null;
        }
    }

    /**
     * The app fills the screen: it does not run in a desktop window.
     */
    public boolean isFullScreenMode() {
        return !isDesktopMode();
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setScanProgress(int progress) {
        this.scanProgress = progress;
    }

    /**
     * Invoked on searchThread after each completed category refresh, not on the main thread.
     */
    public interface CategoryUpdatedCallback {
        void onCategoryUpdated();
    }
}
