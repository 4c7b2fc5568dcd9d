package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;

import app.group.Future;
import app.group.FutureListener;

/**
 * Loads one bitmap in the background, at most once until cancelled: startLoad submits the task,
 * cancelLoad drops a pending one (a later startLoad submits again), recycle ends the job for good.
 * onLoadComplete runs on the worker thread with the bitmap, or null when decoding failed.
 */
public abstract class LoadJob implements FutureListener<Bitmap> {
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int DONE = 2;
    private static final int FAILED = 3;
    private static final int RECYCLED = 4;

    private int state = IDLE;
    private Future<Bitmap> task;
    private Bitmap bitmap;

    protected abstract Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener);

    protected abstract void onLoadComplete(Bitmap bitmap);

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        Bitmap result;
        synchronized (this) {
            // A task cancelled or replaced since is not this job's result any more.
            if (future != task) {
                return;
            }
            task = null;
            // A future cancelled elsewhere counts as a failed load.
            result = future.isCancelled() ? null : future.get();
            bitmap = result;
            state = result == null ? FAILED : DONE;
        }
        // This is called outside the lock, so the callback can use this job's synchronized methods
        // without holding it across user code.
        onLoadComplete(result);
    }

    public synchronized void startLoad() {
        // Only an idle job submits. DONE, FAILED and RECYCLED never load again.
        if (state != IDLE) {
            return;
        }
        state = LOADING;
        task = submitBitmapTask(this);
        // A null task means nothing was submitted. Going back to IDLE lets a later startLoad try
        // again.
        if (task == null) {
            state = IDLE;
        }
    }

    public synchronized void cancelLoad() {
        if (state != LOADING) {
            return;
        }
        state = IDLE;
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public synchronized void recycle() {
        // RECYCLED is final whatever the state was. The bitmap is only dropped here, not recycled.
        state = RECYCLED;
        if (task != null) {
            task.cancel();
            task = null;
        }
        bitmap = null;
    }

    public synchronized boolean isRequestInProgress() {
        return state == LOADING;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
