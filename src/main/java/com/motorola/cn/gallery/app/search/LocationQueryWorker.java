/*
 * Runs the pending location lookups through LocationDataManager, either as the WorkManager worker
 * or on a one-off thread started by startOnceWorker. Both paths hand the same retryPending flag to
 * processPendingLocations, so retryScanAfterDeleting can ask a running pass to stop and
 * waitForStopped can block until that flag is cleared. While a once run is active, doWork returns
 * retry instead of starting a second pass alongside it.
 */
package com.motorola.cn.gallery.app.search;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicBoolean;

import app.localmedia.LocationDataManager;

/**
 * Geocodes the photos and videos that have no address yet, as the daily unique work
 * "query photo location" or once on a plain thread via startOnceWorker. The static flags are
 * shared by both paths, as in CategoryClassifyWorker.
 */
public class LocationQueryWorker extends Worker {
    private static final String TAG = "LocationQueryWorker";
    /** True while a startOnceWorker run is working. */
    private static volatile boolean onceRunning;
    /**
     * Set by retryScanAfterDeleting so the running pass stops at its next check; cleared when
     * that pass has returned. waitForStopped polls it.
     */
    private static final AtomicBoolean retryPending = new AtomicBoolean(false);

    public LocationQueryWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void startOnceWorker() {
        // Set before the thread starts, so doWork and retryScanAfterDeleting see the run at once;
        // calling this twice starts two threads.
        onceRunning = true;
        new Thread("onceLocationWorker") {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "onceLocationWorker start");
                    queryLocations(null);
                    Log.d(TAG, "onceLocationWorker end");
                } catch (Exception ex) {
                    Log.e(TAG, "onceLocationWorker exception " + ex);
                } finally {
                    // Cleared under the class lock so retryScanAfterDeleting cannot set
                    // retryPending just after the run has ended, which would leave waitForStopped
                    // polling with no pass left to clear it.
                    synchronized (LocationQueryWorker.class) {
                        onceRunning = false;
                        retryPending.set(false);
                    }
                }
            }
        }.start();
    }

    public static boolean isOnceRunning() {
        return onceRunning;
    }

    /** Only asks a stop while a once run is working. */
    public static void retryScanAfterDeleting() {
        synchronized (LocationQueryWorker.class) {
            if (!onceRunning) {
                return;
            }
            Log.d(TAG, "retryScanAfterDeleting");
            retryPending.set(true);
        }
    }

    public static void waitForStopped() {
        Log.d(TAG, "Location waitForStopped begin");
        // Polls every 200 ms and returns at once when no stop was asked; an interrupt is swallowed
        // and the loop keeps waiting.
        while (retryPending.get()) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
            }
        }
        Log.d(TAG, "Location waitForStopped end");
    }

    private static ListenableWorker.Result queryLocations(Worker worker) {
        // The worker is null for the once thread; the returned Result only matters to doWork.
        ListenableWorker.Result ret = LocationDataManager.getInstance().processPendingLocations(worker, retryPending);
        // Cleared after every pass, so a stop request taken by this pass does not also stop the
        // next one.
        retryPending.set(false);
        return ret;
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Yields to a once run in progress; the periodic work comes again later.
        if (onceRunning) {
            return ListenableWorker.Result.retry();
        }
        Log.d(TAG, "----location work start----");
        return queryLocations(this);
    }
}
