/*
 * Preloads gallery media in the background. A start request lists the media buckets and moves a
 * fixed set of priority buckets to the front. It then queries each bucket's images and then its
 * videos, and puts every resulting item onto two blocking queues. Two consumer threads each drain
 * one queue and run that item's requestImage job with their own mode, while a single worker turns
 * URIs from new-picture requests into items on the same two queues. PreLoadTaskManager keeps the
 * shared flags running, paused and loading, plus a lock used for pause and resume signalling. A
 * full bucket scan starts only when thirty minutes have passed since the time last written to
 * shared preferences.
 */
package com.motorola.cn.gallery.app.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import album.BucketHelper;
import album.BucketHelper.BucketEntry;
import album.DataManager;
import album.ImageItem;
import album.ImageItem2;
import album.LocalVideo;
import album.MediaSet;
import album.Path2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.group.Constants;
import app.group.Logger;
import app.group.ThreadPool;
import app.group.ThreadPool.Job;
import app.group.ThreadPool.JobContext;

import core.GalleryApp;

public class GalleryPreLoadService extends Service {
    static final String TAG = "GalleryPreLoadService";
    public static final String ACTION_PRELOAD_START = "com.motorola.cn.gallery.service.start";
    public static final String ACTION_STOP_SERVICE = "com.motorola.cn.gallery.service.stop";
    public static final String ACTION_LOAD_NEW_TASK = "com.motorola.cn.gallery.service.task";
    public static final String ACTION_NEW_PICTURE = "com.android.camera.NEW_PICTURE";
    public static final String ACTION_HARDWARE_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";

    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    private static final long LOAD_INTERVAL = 1000 * 60 * 30;
    private static final String LOAD_SP_FILE = "preload_file";
    private static final String LOAD_SP_KEY_TIME = "last_load_time";

    private GalleryApp application;
    private PreLoadTaskManager taskManager;
    private final boolean ready = true;
    private PreLoadBinder binder;

    private static final String[] MEDIA_PROJECTION = new String[]{
            "_id", "title", "mime_type",
            "latitude", "longitude", "datetaken",
            "date_added", "date_modified", "_data",
            "duration",
            "bucket_id",
            "_size", "resolution"
    };

    /**
     * Returns the binder made in onCreate; PreLoadBinder declares no members, so a bound client
     * gets nothing it can call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind service");
        return binder;
    }

    public class PreLoadBinder extends Binder {
    }

    /**
     * The gap is measured in either direction. With no stored value the default 0 makes it
     * expired. For example, a stored 1,000,000 and a current 1,900,000 differ by 900,000, which is
     * less than 1,800,000, so the result is false.
     */
    private boolean isTimeExpired() {
        SharedPreferences preferences = getSharedPreferences(LOAD_SP_FILE, MODE_PRIVATE);
        boolean expired = true;
        if (preferences != null) {
            long lastTime = preferences.getLong(LOAD_SP_KEY_TIME, 0);
            expired = (Math.abs(System.currentTimeMillis() - lastTime) >= LOAD_INTERVAL);
        }
        Log.i(TAG, "isTimeExpired " + expired);

        return expired;
    }


    /**
     * Called from the load task's finally block, so a time is written whether the scan finished or
     * stopped early; commit writes synchronously on that worker thread.
     */
    private void recordLoadTime() {
        SharedPreferences preferences = getSharedPreferences(LOAD_SP_FILE, MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit()
                    .putLong(LOAD_SP_KEY_TIME, System.currentTimeMillis()).commit();
        }
    }

    /**
     * The manager and binder are created here, before any onStartCommand, which stops the service
     * when taskManager is null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "service create");
        application = (GalleryApp) getApplication();
        taskManager = new PreLoadTaskManager();
        binder = new PreLoadBinder();
    }

    /**
     * stopTasks also shuts down both executors and calls the application's onPreloadStopped.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "GalleryPreLoadService destory");
        super.onDestroy();
        binder = null;
        taskManager.stopTasks();
    }

    /**
     * Dispatches on the intent action, ignoring case. The start command result is whatever the
     * base class returns, or 0 if an exception is thrown first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = 0;
        try {
            result = super.onStartCommand(intent, flags, startId);


            if (taskManager == null) {
                Log.e(TAG, "Process is null");
                stopSelf();
                return result;
            }
            if (intent == null) {
                Log.e(TAG, "onStartCommand intent is null");
                stopSelf();
            }
            String action = intent.getAction();
            if (action.equalsIgnoreCase(ACTION_PRELOAD_START)) {
                taskManager.startLoad();
            } else if (action.equalsIgnoreCase(ACTION_STOP_SERVICE)) {
                taskManager.stopTasks();
            } else if (action.equalsIgnoreCase(ACTION_LOAD_NEW_TASK)) {
                // A load-new-task request without data is ignored.
                Uri uri = intent.getData();
                if (uri != null) {
                    taskManager.addNewTask(uri);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onStartCommand exception ");
        }
        return result;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "unBind service");
        return super.onUnbind(intent);
    }

    /**
     * Owns the preload threads and queues. Its synchronized methods (stopTasks, addNewTask,
     * startLoad, getCancelListener) share the manager's monitor, so starting, stopping and adding
     * requests never overlap.
     */
    class PreLoadTaskManager {
        private ExecutorService loadExecutor;
        private ExecutorService consumeExecutor;
        /**
         * Set by startTasks and cleared by stopTasks. Every loop checks it through
         * isStopRequested, and jobs check it through cancelListener.isCancelled.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        private AtomicBoolean paused = new AtomicBoolean(false);//执行控制信号量
        /**
         * True while a bucket scan has been submitted and has not finished, so startLoad does not
         * submit a second scan.
         */
        private AtomicBoolean loading = new AtomicBoolean(false);
        /**
         * Monitor that paused threads wait on in waitIfPaused. Each place that clears paused, or
         * stops or starts tasks, calls notifyAll on it.
         */
        private Object lock = new Object();
        /**
         * Each item is put on both this queue and itemQueueAux, so each of the two consumers sees
         * every item once.
         */
        private LinkedBlockingQueue<ImageItem2> itemQueue =
                new LinkedBlockingQueue<ImageItem2>();
        private LinkedBlockingQueue<ImageItem2> itemQueueAux =
                new LinkedBlockingQueue<ImageItem2>();
        /**
         * Content URIs from addNewTask, taken one at a time by the add-task worker.
         */
        private LinkedBlockingQueue<Uri> uriQueue =
                new LinkedBlockingQueue<Uri>();
        /**
         * Shared JobContext passed to getAllBuckets and to every requestImage job; it reports
         * cancelled as soon as running is cleared.
         */
        private JobContext cancelListener;

        PreLoadTaskManager() {
            // Builds the cancel context up front, so it is non-null before any task reads the
            // field.
            getCancelListener();
        }

        /**
         * New executors are made on every start. The four-thread pool runs both consumers and,
         * when requested, the scan, and the single-thread pool runs the URI worker.
         */
        private void startTasks(boolean loadDataTask) {
            try {
                loadExecutor = Executors.newFixedThreadPool(4);
                consumeExecutor = Executors.newFixedThreadPool(1);
                running.compareAndSet(false, true);
                paused.compareAndSet(true, false);
                // Wakes any thread still waiting from an earlier pause now that paused is false.
                synchronized (lock) {
                    lock.notifyAll();
                }
                loadExecutor.submit(createConsumerTask(2));
                loadExecutor.submit(createConsumerTask(1));
                consumeExecutor.submit(createAddTaskRunnable());
                // A start from addNewTask passes false, so a new picture only processes its own
                // URI and not a full scan.
                if (loadDataTask && isTimeExpired()) {
                    // The camera media set is reloaded before loading is marked and the scan is
                    // submitted.
                    initDataSource();
                    loading.compareAndSet(false, true);
                    loadExecutor.submit(createLoadDataTask());
                }
            } catch (Exception e) {
                Log.e(TAG, "startTask exception ", e);
            }
        }

        /**
         * Flags are cleared before notifyAll, so woken threads see running false in
         * isStopRequested and leave. shutdownNow then interrupts threads blocked in take, poll or
         * put.
         */
        private synchronized void stopTasks() {
            if (loading != null) {
                loading.compareAndSet(true, false);
            }
            if (running != null) {
                running.compareAndSet(true, false);
            }

            if (paused != null) {
                paused.compareAndSet(true, false);
            }

            synchronized (lock) {
                lock.notifyAll();
            }
            if (itemQueue != null) {
                itemQueue.clear();
            }
            if (itemQueueAux != null) {
                itemQueueAux.clear();
            }
            if (uriQueue != null) {
                uriQueue.clear();
            }

            // Both executors are null if startTasks never ran, for example when the service is
            // destroyed after only a stop request.
            if (loadExecutor != null) {
                loadExecutor.shutdownNow();
            }
            if (consumeExecutor != null) {
                consumeExecutor.shutdownNow();
            }

            ((GalleryApp) GalleryPreLoadService.this
                    .getApplication()).onPreloadStopped();
        }

        /**
         * The URI is queued before any start, so a freshly started worker finds it waiting. If
         * nothing is running, tasks start without a bucket scan.
         */
        private synchronized void addNewTask(Uri uri) {
            Log.i(TAG, "add new task");
            uriQueue.add(uri);
            if (running.get()) {
                if (paused.get()) {
                    Log.v(TAG, "current task is running but pasued need resume");
                    paused.compareAndSet(true, false);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } else {
                    Log.i(TAG, "task is running");
                }
            } else {
                startTasks(false);
            }

        }

        /**
         * The cursor must already be on a row, and its first column is read as the media id. The
         * item already attached to that path is reused; otherwise an ImageItem or LocalVideo is
         * built from the current row.
         */
        private ImageItem2 createItem(Cursor cursor, boolean isImage) {
            ImageItem2 item = null;
            Path2 path = (isImage) ? ImageItem.ITEM_PATH.getChild(cursor.getInt(0)) :
                    LocalVideo.ITEM_PATH.getChild(cursor.getInt(0));
            if (path.getObject() != null) {
                item = (ImageItem2) path.getObject();
            } else {
                if (isImage) {
                    Logger.log("kugoubug", "5");
                    item = new ImageItem(path,
                            application, cursor);
                } else {
                    item = new LocalVideo(path,
                            application, cursor);
                }

            }
            return item;
        }

        private Runnable createLoadDataTask() {
            return new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any failure here propagates out of run after the finally block below has
                        // cleared loading.
                        BucketEntry[] allBuckets = BucketHelper.getAllBuckets(cancelListener,
                                application.getContentResolver(),
                                6);
                        if (isStopRequested()) {
                            return;
                        }
                        waitIfPaused();

                        // Reorders allBuckets in place; the returned list is not used.
                        sortBuckets(allBuckets);

                        if (isStopRequested()) {
                            return;
                        }
                        waitIfPaused();

                        // With no buckets nothing is queried, but the finally block still clears
                        // loading and records the load time.
                        if (allBuckets != null && allBuckets.length > 0) {
                            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver resolver = application.getContentResolver();
                            Cursor cursor = null;
                            // For each bucket, images are queried before videos, both sorted
                            // newest datetaken first, with ties broken by higher id.
                            for (BucketEntry entry : allBuckets) {
                                if (isStopRequested()) {
                                    return;
                                }
                                waitIfPaused();
                                Log.i(TAG, "parse  folder " + entry.name);
                                try {
                                    cursor =
                                            resolver.query(
                                                    imageUri,
                                                    ImageItem.PROJECTION,
                                                    "bucket_id = ?",
                                                    new String[]{String.valueOf(entry.bucketId)},
                                                    "datetaken DESC, _id DESC");
                                    if (isStopRequested()) {
                                        return;
                                    }
                                    waitIfPaused();
                                    if (cursor == null) {
                                        Log.w(TAG, "query image AlbumSet item is null for: "
                                                + entry.name);
                                    } else {
                                        if (cursor.moveToFirst()) {
                                            do {
                                                ImageItem2 item = createItem(cursor, true);
                                                if (isStopRequested()) {
                                                    return;
                                                }
                                                waitIfPaused();

                                                if (item != null) {
                                                    // put on these unbounded queues does not wait for
                                                    // space, but it throws InterruptedException once
                                                    // shutdownNow has interrupted this thread.
                                                    itemQueue.put(item);
                                                    itemQueueAux.put(item);
                                                }
                                            } while (cursor.moveToNext());
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    // Interruption ends the whole bucket loop, not just this
                                    // bucket, after the finally block closes the cursor.
                                    break;
                                } finally {
                                    // The same cursor variable serves both queries, so each one is
                                    // closed in its own finally block before the next query
                                    // reassigns it.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                                if (isStopRequested()) {
                                    return;
                                }
                                waitIfPaused();
                                try {
                                    cursor =
                                            resolver.query(
                                                    videoUri,
                                                    LocalVideo.PROJECTION,
                                                    "bucket_id = ?",
                                                    new String[]{String.valueOf(entry.bucketId)},
                                                    "datetaken DESC, _id DESC");
                                    if (cursor == null) {
                                        Log.w(TAG, "query video AlbumSet item is null for: "
                                                + entry.name);
                                    } else {
                                        if (cursor.moveToFirst()) {
                                            do {
                                                ImageItem2 item = createItem(cursor, false);

                                                if (isStopRequested()) {
                                                    return;
                                                }
                                                waitIfPaused();

                                                if (item != null) {
                                                    itemQueue.put(item);
                                                    itemQueueAux.put(item);
                                                }
                                            } while (cursor.moveToNext());
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    break;
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        }

                    } finally {
                        // Runs on every exit, including the early returns, so a stopped scan still
                        // counts as a load for the thirty-minute interval.
                        loading.compareAndSet(true, false);
                        recordLoadTime();
                        Log.e(TAG, "loadData task finished");
                    }
                }
            };
        }

        /**
         * The loop rechecks paused after each wakeup because notifyAll is also sent by stopTasks
         * and startTasks. An interrupt ends the wait at once and leaves the decision to the
         * caller's next stop check.
         */
        private void waitIfPaused() {
            while (paused.get()) {
                synchronized (lock) {

                    try {
                        Log.e(TAG, "thread need pause");
                        lock.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "thread pause interrupted");
                        return;
                    }

                }
                Log.e(TAG, "thread pause resume ");
            }
        }

        /**
         * Interruption comes from shutdownNow, and a cleared running flag comes from stopTasks.
         */
        private boolean isStopRequested() {
            return !running.get() || Thread.currentThread().isInterrupted();
        }

        /**
         * Blocks on the URI queue and turns each URI's first row into an image item for both
         * queues. Any exception, including the interruption of take on shutdown or a failing
         * query, ends this worker.
         */
        private Runnable createAddTaskRunnable() {
            return new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = application.getContentResolver();
                    Cursor cursor = null;
                    while (true) {
                        try {
                            Uri uri = uriQueue.take();
                            if (uri != null) {
                                try {
                                    cursor =
                                            resolver.query(
                                                    uri,
                                                    ImageItem.PROJECTION,
                                                    null, null, null);
                                    if (cursor != null) {
                                        // On a fresh cursor moveToNext moves to the first row; any
                                        // further rows are ignored.
                                        if (cursor.moveToNext()) {
                                            ImageItem2 item = createItem(cursor, true);
                                            if (item != null) {
                                                itemQueue.put(item);
                                                itemQueueAux.put(item);
                                            }
                                        }
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, " add newTask data thread  interrupted ");
                            break;
                        }
                    }
                }
            };
        }

        /**
         * Mode 1 drains itemQueueAux and mode 2 drains itemQueue. If a queue stays empty for five
         * seconds, the loop ends and the consumer asks the service to stop itself.
         */
        private Runnable createConsumerTask(final int value) {
            final int mode = value;
            return new Runnable() {
                @Override
                public void run() {
                    LinkedBlockingQueue<ImageItem2> queue = (mode == 1) ? itemQueueAux : itemQueue;
                    try {
                        ImageItem2 item = null;
                        while ((item =
                                queue.poll(5, TimeUnit.SECONDS)) != null) {
                            if (isStopRequested()) {
                                return;
                            }
                            waitIfPaused();
                            // requestImage returns a job that runs synchronously on this thread
                            // with the shared cancel context, so the next item is polled only
                            // after it finishes.
                            Log.i(TAG, mode + " consume data " + item.filePath);
                            (mode == 1 ? item.requestImage(mode) : item.requestImage(mode))
                                    .run(cancelListener);

                            if (isStopRequested()) {
                                return;
                            }

                            waitIfPaused();
                        }
                        Log.e(TAG, "wait for 5 sec no data coming, stop service");
                    } catch (Exception e) {
                        Log.e(TAG, mode + " consume data thread  interrupted ");

                    }

                    // Reached after an idle timeout or an exception. A return on a stop request
                    // skips it, because stopTasks is already stopping the work.
                    stopSelf();
                }
            };
        }

        // Moves the priority buckets to the front of the array in place; the returned list stays empty.
        private List<BucketEntry> sortBuckets(BucketEntry[] allBuckets) {
            List<BucketEntry> result = new ArrayList<BucketEntry>();
            int priorityCount = 0;
            // The checks run in a fixed order, and each bucket found goes to index priorityCount.
            // For example, [A, B, CAM, C] becomes [CAM, A, B, C] with priorityCount 1, so the next
            // match goes to index 1.
            int pos =
                    indexOfBucket(allBuckets, Constants.CAMERA_BUCKET_ID);
            if (pos > -1) {
                moveElement(allBuckets, priorityCount++, pos);
            }

            pos = indexOfBucket(allBuckets, Constants.SD_CAMERA_BUCKET_ID);
            if (pos != -1) {
                moveElement(allBuckets, priorityCount++, pos);
            }

            pos = indexOfBucket(allBuckets, Constants.TENCENT_BUCKET_ID);
            if (pos != -1) {
                moveElement(allBuckets, priorityCount++, pos);
            }

            pos = indexOfBucket(allBuckets, Constants.SOGOU_BUCKET_ID);
            if (pos != -1) {
                moveElement(allBuckets, priorityCount++, pos);
            }

            pos = indexOfBucket(allBuckets, Constants.WEIXIN_BUCKET_ID);
            if (pos != -1) {
                moveElement(allBuckets, priorityCount++, pos);
            }
            return result;
        }

        /**
         * Takes data[src], shifts data[dst..src-1] one place right, and puts the taken element at
         * dst. This needs dst <= src, and dst == src changes nothing. For example, [a, b, c, d]
         * with dst 1 and src 3 becomes [a, d, b, c].
         */
        private <T> void moveElement(T[] data, int dst, int src) {
            T temp = data[src];
            for (int i = src; i > dst; --i) {
                data[i] = data[i - 1];
            }
            data[dst] = temp;
        }

        /**
         * Returns the first index whose bucketId matches, or -1 when the array is null or has no
         * match.
         */
        private int indexOfBucket(BucketEntry[] allBuckets, int bucketId) {
            if (allBuckets == null) {
                return -1;
            }
            int size = allBuckets.length;
            for (int l = 0; l < size; l++) {
                if (allBuckets[l].bucketId == bucketId) {
                    return l;
                }
            }
            return -1;
        }

        /**
         * Lazily builds the single shared context. isCancelled follows the running flag, the
         * cancel listener passed in is ignored, and setMode always returns false.
         */
        private synchronized JobContext getCancelListener() {
            if (cancelListener == null) {
                cancelListener = new JobContext() {
                    @Override
                    public boolean isCancelled() {
                        return !running.get();
                    }

                    @Override
                    public void setCancelListener(ThreadPool.CancelListener listener) {

                    }

                    @Override
                    public boolean setMode(int loadingTypeBits) {
                        return false;
                    }
                };
            }
            return cancelListener;
        }

        /**
         * Reloads the media set at the camera bucket child of the top-level set path, if the data
         * manager finds one.
         */
        private void initDataSource() {
            Log.i(TAG, "start init dataSource");
            if (application != null) {
                DataManager dataManager = application.getDataManager();
                MediaSet mediaSet = dataManager.getMediaSet(Path2.fromString(dataManager
                        .getTopSetPath(10)).getChild(
                        Constants.CAMERA_BUCKET_ID));
                if (mediaSet != null) {
                    mediaSet.reload();
                }
            }

        }

        /**
         * While running, this either resumes a pause or submits a fresh scan onto the existing
         * load executor. For example, if a new-picture broadcast started the consumers and a start
         * request comes forty minutes after the last recorded scan, loading is false and the time
         * has expired, so a scan is submitted. When not running, startTasks(true) starts
         * everything and checks expiry itself.
         */
        private synchronized void startLoad() {
            if (running.get()) {
                if (paused.get()) {
                    Log.e(TAG, "current is running but pasued need resume");
                    paused.compareAndSet(true, false);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } else if (!loading.get() && isTimeExpired()) {
                    Log.e(TAG, "start loadDataTask");
                    loading.compareAndSet(false, true);
                    loadExecutor.submit(createLoadDataTask());
                } else {
                    Log.e(TAG, "task is running");
                }

            } else {
                startTasks(true);
            }
        }
    }
}
