/*
 * Runs one asynchronous bitmap load through a state machine guarded by the object's monitor.
 * startLoad obtains a future from the subclass's createFuture. onFutureDone stores the result and
 * calls onLoaded outside the lock. cancelLoad returns a running load to the cancel state, and
 * recycle ends the task and hands any bitmap back to BitmapCache.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;

import app.group.BitmapCache;
import app.group.Future;
import app.group.FutureListener;

public abstract class BitmapLoadTask implements FutureListener<Bitmap>{

    private static final int STATE_CANCEL = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_RECYCLED = 4;

    private Future<Bitmap> future;
    /**
     * Starts in the cancel state so that the first startLoad can begin.
     */
    private int state = STATE_CANCEL;
    private Bitmap bitmap;

    public synchronized void startLoad() {
        // Only a cancelled task starts. An existing future is reused, not replaced.
        if (state == STATE_CANCEL) {
            state = STATE_RUNNING;
            if (future == null) {
                future = createFuture(this);
            }
        }
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        Bitmap loaded;
        synchronized (this) {
            this.future = null;
            bitmap = future.get();
            // A result arriving after recycle goes back to the cache and is never delivered.
            if (state == STATE_RECYCLED) {
                if (bitmap != null) {
                    BitmapCache.getInstance().put(bitmap);
                    bitmap = null;
                }
                return;
            }
            // A cancelled future with no result is restarted if startLoad has run again since;
            // otherwise the task stays cancelled.
            if (future.isCancelled() && bitmap == null) {
                if (state == STATE_RUNNING) {
                    this.future = createFuture(this);
                }
                return;
            }
            loaded = bitmap;
            state = loaded == null ? STATE_ERROR : STATE_COMPLETE;
        }
        // Called after the monitor is released.
        onLoaded(loaded);
    }

    protected abstract Future<Bitmap> createFuture(FutureListener<Bitmap> listener);

    protected abstract void onLoaded(Bitmap bitmap);

    public synchronized void cancelLoad() {
        // Only a running load can be cancelled.
        if (state != STATE_RUNNING) {
            return;
        }
        state = STATE_CANCEL;
        if (future != null) {
            future.cancel();
        }
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized boolean isLoading() {
        return state == STATE_RUNNING;
    }

    public synchronized void recycle() {
        state = STATE_RECYCLED;
        if (bitmap != null) {
            BitmapCache.getInstance().put(bitmap);
            bitmap = null;
        }
        if (future != null) {
            future.cancel();
        }
    }
}
