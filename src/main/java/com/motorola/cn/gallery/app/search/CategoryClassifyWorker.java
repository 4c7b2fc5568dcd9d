/*
 * Classifies the device's gallery images into search categories, either as a WorkManager
 * foreground job (doWork) or on a dedicated thread (classifyOnce). Both paths build a
 * ClassifyTask, which queries MediaStore image ids, feeds them to the shared CategoryStore in
 * batches of 20, and waits for each batch to finish before starting the next. After the batches,
 * document images are recorded separately and the app-wide "classify started" flag is set. Two
 * static flags coordinate the paths: running marks an active once-run, so doWork defers with
 * retry; retryPending asks an active run to stop at the next batch boundary.
 */
package com.motorola.cn.gallery.app.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.compat.SystemUtils;
import app.group.GalleryUtils;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import category.CategoryStore;
import app.classify.ProgressListener;
import app.classify.ResultCode;
import app.classify.TaskType;
import callback.RecordCheckCallback;

import category.ImageRecord;

import app.label.LabelInfo;

public class CategoryClassifyWorker extends Worker {
    private static final String TAG = "CategoryClassifyWorker";
    /**
     * Set only around a classifyOnce run; while true, doWork defers and queryImages skips images
     * the store has already processed.
     */
    private static boolean running;
    /**
     * Raised by retryScanAfterDeleting and checked before every batch; cleared by runClassify and
     * by the classifyOnce thread on exit, and polled by waitForStopped.
     */
    private static AtomicBoolean retryPending = new AtomicBoolean(false);

    public interface ClassifyCallback {
        void onComplete();
    }

    public CategoryClassifyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d(TAG, "CategoryClassifyWork init");
    }

    /**
     * Returns at once; the whole classification runs on a new thread, and any exception from it is
     * logged rather than propagated to the caller.
     */
    public static void classifyOnce(ClassifyCallback callback) {
        new Thread("onceClassifyWorker") {
            @Override
            public void run() {
                super.run();
                // Read before this run can set the flag, so the callback fires only when
                // classification had already completed once before this run.
                boolean wasStarted = GalleryUtils.isClassifyStarted();
                try {
                    try {
                        Log.d(CategoryClassifyWorker.TAG, "onceClassifyWorker start");
                        CategoryClassifyWorker.setRunning(true);
                        ClassifyTask task = new ClassifyTask();
                        task.runClassify(null);
                        Log.d(CategoryClassifyWorker.TAG, "onceClassifyWorker end");
                    } catch (Exception ex) {
                        Log.e(CategoryClassifyWorker.TAG, "onceClassifyWorker exception " + ex.toString());
                    }
                } finally {
                    // Clearing both flags under the class lock, the same lock
                    // retryScanAfterDeleting takes, means no retry request can be raised after
                    // running is cleared, so retryPending cannot stay set once this thread is
                    // done.
                    synchronized (CategoryClassifyWorker.class) {
                        CategoryClassifyWorker.setRunning(false);
                        retryPending.set(false);
                    }
                }
                // Runs on the worker thread, not the UI thread.
                if (wasStarted && callback != null) {
                    callback.onComplete();
                }
            }
        }.start();
        Log.d(TAG, "start category worker");
    }

    /**
     * Polls every 200 ms; returns once the active run has reached a batch boundary, seen the
     * request and cleared retryPending. It returns immediately when no retry was requested.
     */
    public static void waitForStopped() {
        Log.d(TAG, "Category waitForStopped begin");
        while (retryPending.get()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        Log.d(TAG, "Category waitForStopped end");
    }

    private void createNotificationChannel() {
        Context mContext = getApplicationContext();
        String channelId = mContext.getString(R.string.notification_channel_id);
        NotificationChannel channel = new NotificationChannel(channelId, "search", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("used for searching to classify photos");
        NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    private ForegroundInfo buildNotification() {
        Context mContext = getApplicationContext();
        String channelId = mContext.getString(R.string.notification_channel_id);
        String title = mContext.getString(R.string.notification_title);
        String cancel = mContext.getString(R.string.cancel);
        // The notification's cancel action cancels this specific work request by its id.
        PendingIntent cancelPendingIntent = WorkManager.getInstance(mContext).createCancelPendingIntent(getId());
        // Notification channels exist only from API 26, so older releases skip channel creation.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId).setContentTitle(title).setTicker(title).setSmallIcon(R.mipmap.ic_launcher_gallery).setOngoing(true).addAction(android.R.drawable.ic_menu_close_clear_cancel, cancel, cancelPendingIntent);
        Notification notification = builder.build();
        // The same notification id 1 is used for every run.
        return new ForegroundInfo(1, notification);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Ignored when no once-run is active, so a stop request cannot linger and stall
     * waitForStopped.
     */
    public static synchronized void retryScanAfterDeleting() {
        if (!running) {
            return;
        }
        Log.d(TAG, "retryScanAfterDeleting");
        retryPending.set(true);
    }

    public static void setRunning(boolean running) {
        CategoryClassifyWorker.running = running;
    }

    /**
     * Classifies the gallery images in batches and reports progress to the search UI.
     */
    public static class ClassifyTask {
        /**
         * -1 means no timestamp yet; recordProgress then only stores the time and reports nothing.
         */
        private long lastTimeMillis = -1;
        private int totalCount = 0;
        private int processedCount = 0;

        /**
         * The store's long id is narrowed to int to match the int ids read from the MediaStore
         * cursor.
         */
        private static void addProcessedId(HashSet<Integer> set, ImageRecord item) {
            set.add(Integer.valueOf((int) item.getId()));
        }

        private List<ImageRecord> queryImages(String selectionClause) {
            String str;
            CategoryStore store = GalleryAppImpl.getInstance().getCategoryStore();
            HashSet<Integer> processedSet = new HashSet<>();
            // A once-run resumes: ids the store has already processed are excluded and counted as
            // processed, so progress starts from there; the background worker reclassifies every
            // matching image.
            if (CategoryClassifyWorker.running) {
                List<ImageRecord> processedItems = store.getProcessedImages();
                processedItems.forEach(item -> addProcessedId(processedSet, item));
                this.processedCount = processedItems.size();
                str = "immediately work, need skip processed photos, size " + this.processedCount;
            } else {
                str = "background worker, need run fully";
            }
            Log.d(CategoryClassifyWorker.TAG, str);
            ContentResolver resolver = GalleryAppImpl.getInstance().getContentResolver();
            try {
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, selectionClause, null, null);
                if (cursor != null) {
                    try {
                        ArrayList<ImageRecord> items = new ArrayList<>(cursor.getCount());
                        // totalCount counts every matching row, including skipped ones, so it
                        // stays consistent with processedCount starting at the already-done count.
                        // Each call, including the one from addDocImages, overwrites these
                        // counters.
                        this.totalCount = cursor.getCount();
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            if (!processedSet.contains(Integer.valueOf(id))) {
                                Uri imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                ImageRecord item2 = new ImageRecord(id, imgUri);
                                items.add(item2);
                            }
                        }
                        cursor.close();
                        return items;
                    } catch (Throwable th) {
                        try {
                            cursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                }
                return new ArrayList<>();
            } catch (SQLException sqlException) {
                Log.e(CategoryClassifyWorker.TAG, sqlException.toString());
                Log.d(CategoryClassifyWorker.TAG, "total " + this.totalCount + " processed " + this.processedCount);
                return new ArrayList<>();
            }
        }

        /**
         * Reports progress only in local scan mode and only before the first full classification
         * has completed. The first call with a timestamp just records the time.
         */
        private void recordProgress(int count, long endTimeMillis) {
            if (GalleryAppImpl.getInstance().getScanMode() != GalleryAppImpl.ScanMode.LOCAL) {
                return;
            }
            if (GalleryUtils.isClassifyStarted()) {
                return;
            }
            this.processedCount += count;
            if (this.lastTimeMillis != -1) {
                MultiModalSearchManager.ScanUpdateListener callback = GalleryAppImpl.getInstance().getSearchCallback();
                if (callback == null) {
                    return;
                }
                // Uses the last interval as the time per item, scaled to the remaining items, in
                // minutes rounded up. Example: 20 items in 10000 ms with 400 left gives 10000 ×
                // 400 / 60000 / 20 ≈ 3.33, so 4.
                int remainTime = (int) Math.ceil((endTimeMillis - this.lastTimeMillis) * (this.totalCount - this.processedCount) / 60000.0d / count);
                callback.onScanUpdate(this.totalCount, this.processedCount, remainTime);
                Log.d(CategoryClassifyWorker.TAG, this.processedCount + " / " + this.totalCount);
            }
            this.lastTimeMillis = endTimeMillis;
        }

        private void addDocImages() {
            // '/' escapes the underscore, so this matches a literal "_DOC" anywhere in the display
            // name rather than any character followed by "DOC".
            List<ImageRecord> docs = queryImages("_display_name like '%/_DOC%' ESCAPE '/' ");
            Log.d(CategoryClassifyWorker.TAG, "addDocImages size " + docs.size());
            CategoryStore store = GalleryAppImpl.getInstance().getCategoryStore();
            for (ImageRecord doc : docs) {
                // Document images skip the classifier and are stored directly under the "document"
                // label; a failed insert is only logged.
                if (!store.addRecord(doc, "document", 7.0f)) {
                    Log.w(CategoryClassifyWorker.TAG, "addCategoryRecord failed, " + doc.getUri().toString());
                }
            }
        }

        private void showCompleteDialog() {
            // The completion dialog is shown only when the system property is exactly "true", and
            // only if an activity is currently in front.
            if (!Boolean.valueOf("true".equals(SystemUtils.getSystemProperty("gallery.classify.no.idle"))).booleanValue()) {
                return;
            }
            final Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.classify_complete));
                        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            }
        }

        /**
         * A failure in the store's record check aborts with retry before any image is queried.
         * Otherwise, images not excluded by the filter are processed in full batches followed by
         * one shorter remainder batch, then documents are added and completion is marked.
         */
        private ListenableWorker.Result classifyAll(Worker worker) {
            try {
                CategoryStore store = GalleryAppImpl.getInstance().getCategoryStore();
                store.checkRecords(new RecordCheckCallback() {
                    @Override
                    public void onCheckComplete(List<LabelInfo> list) {
                        Log.d(CategoryClassifyWorker.TAG, "classify work categoryRecordCheck done");
                    }
                });
            } catch (Exception ex) {
                Log.e(CategoryClassifyWorker.TAG, "categoryRecordCheck exception", ex);
                return ListenableWorker.Result.retry();
            }
            // Excludes paths containing a literal "_BURST" and names containing "_DOC"; the latter
            // are handled by addDocImages.
            List<ImageRecord> items = queryImages("_data not like '%/_BURST%' ESCAPE '/' and _display_name not like '%/_DOC%' ESCAPE '/' ");
            Log.d(CategoryClassifyWorker.TAG, "classify work size " + items.size());
            // Seeding the timestamp lets the first recordProgress call already report an estimate.
            this.lastTimeMillis = System.currentTimeMillis();
            int batchSize = 20;
            // Example: 45 items gives 2 full batches, 0–20 and 20–40, and the remainder 40–45 is
            // handled after the loop; fewer than 20 items means no loop passes.
            int loopCount = items.size() / batchSize;
            for (int i = 0; i < loopCount; i++) {
                // Checked before each batch, so a stop or retry takes effect only between batches;
                // the batch in flight always completes.
                if ((worker != null && worker.isStopped()) || CategoryClassifyWorker.retryPending.get()) {
                    Log.d(CategoryClassifyWorker.TAG, "classify work stopped");
                    return ListenableWorker.Result.retry();
                }
                int from = i * batchSize;
                int to = (i + 1) * batchSize;
                Log.d(CategoryClassifyWorker.TAG, "processing " + from + " -> " + to);
                List<ImageRecord> batchItems = items.subList(from, to);
                recordProgress(batchSize, System.currentTimeMillis());
                classifyBatch(batchItems);
            }
            int from2 = batchSize * loopCount;
            if (from2 < items.size()) {
                if ((worker != null && worker.isStopped()) || CategoryClassifyWorker.retryPending.get()) {
                    Log.d(CategoryClassifyWorker.TAG, "classify work stopped");
                    return ListenableWorker.Result.retry();
                }
                Log.d(CategoryClassifyWorker.TAG, "processing " + from2 + " -> " + items.size());
                List<ImageRecord> batchItems2 = items.subList(from2, items.size());
                classifyBatch(batchItems2);
                recordProgress(batchItems2.size(), System.currentTimeMillis());
            }
            addDocImages();
            // Done once; later runs see the flag, which makes recordProgress stop reporting and
            // lets classifyOnce invoke its callback.
            if (!GalleryUtils.isClassifyStarted()) {
                Log.d(CategoryClassifyWorker.TAG, "set isClassifyStarted");
                GalleryUtils.setClassifyStarted();
            }
            Log.d(CategoryClassifyWorker.TAG, "----classify work end----");
            showCompleteDialog();
            return ListenableWorker.Result.success();
        }

        // Blocks until the store reports that the batch has been classified.
        private void classifyBatch(List<ImageRecord> batchItems) {
            ProgressListener progressCallback = new ProgressListener() {
                @Override
                public void onProgress(TaskType update, int addedCount, int removeCount) {
                }
            };
            CategoryStore store = GalleryAppImpl.getInstance().getCategoryStore();
            // The store calls back asynchronously; the latch turns that into a blocking call so
            // that batches never overlap.
            final CountDownLatch latch = new CountDownLatch(1);
            app.classify.ClassifyCallback finishCallback = new app.classify.ClassifyCallback() {
                @Override
                public void onFinished(ResultCode result, int newLabelCount, List<ImageRecord> imageItems) {
                    Log.d(CategoryClassifyWorker.TAG, "onFinish size " + imageItems.size());
                    latch.countDown();
                }
            };
            store.classifyItems(batchItems, progressCallback, finishCallback);
            try {
                // There is no timeout, so this thread waits until onFinished runs.
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt surfaces as an unchecked exception; classifyOnce catches it, and
                // the run's remaining batches are skipped.
                throw new RuntimeException(e);
            }
        }

        /**
         * Any pending retry request is consumed here, whatever classifyAll returned, so
         * waitForStopped can return.
         */
        public ListenableWorker.Result runClassify(Worker worker) {
            ListenableWorker.Result ret = classifyAll(worker);
            if (CategoryClassifyWorker.retryPending.get()) {
                CategoryClassifyWorker.retryPending.set(false);
            }
            return ret;
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A once-run owns the store, so WorkManager is asked to reschedule rather than run both at
        // once.
        if (running) {
            return ListenableWorker.Result.retry();
        }
        // Promoted to a foreground job with a cancellable notification before the long
        // classification starts.
        ForegroundInfo fn = buildNotification();
        setForegroundAsync(fn);
        Log.d(TAG, "----classify work start----");
        ClassifyTask task = new ClassifyTask();
        // Passing this worker lets classifyAll honor WorkManager's stop requests between batches.
        return task.runClassify(this);
    }
}
