package app.listlayout;

import android.graphics.Bitmap;

import app.group.Future;
import app.group.FutureListener;

/**
 * Renders the bitmaps of one timeline label or badge in the background: startLoad submits the
 * task once, reload submits it again (for example after the style changed), cancelLoad drops a
 * pending one and recycle ends the job. onLoadComplete runs on the worker thread.
 */
public abstract class BitmapJob implements FutureListener<Bitmap[]> {
    /**
     * The states go IDLE to LOADING to DONE, and any state to RECYCLED. startLoad submits only
     * from IDLE.
     */
    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int DONE = 2;
    private static final int RECYCLED = 3;

    private int state = IDLE;
    private Future<Bitmap[]> task;
    private Bitmap[] bitmaps;

    protected abstract Future<Bitmap[]> submitBitmapTask(FutureListener<Bitmap[]> listener);

    protected abstract void onLoadComplete(Bitmap[] bitmaps);

    @Override
    public void onFutureDone(Future<Bitmap[]> future) {
        Bitmap[] result;
        synchronized (this) {
            // A task that reload replaced or that cancelLoad or recycle dropped no longer matches,
            // so its result is ignored. Only the latest submission sets the bitmaps.
            if (future != task) {
                return;
            }
            task = null;
            // A cancelled task gives null bitmaps, and get is never called on it.
            result = future.isCancelled() ? null : future.get();
            bitmaps = result;
            state = DONE;
        }
        // onLoadComplete is called after the lock is released, so it never runs while the job's
        // lock is held.
        onLoadComplete(result);
    }

    public synchronized void startLoad() {
        if (state == IDLE) {
            submit();
        }
    }

    /**
     * Renders again; unless forced, a job that has already rendered keeps its bitmaps.
     */
    public synchronized void reload(boolean force) {
        // reload(false) submits only from IDLE. After recycle nothing is submitted again, forced
        // or not.
        if (state == RECYCLED || (!force && state != IDLE)) {
            return;
        }
        if (task != null) {
            task.cancel();
        }
        submit();
    }

    private void submit() {
        state = LOADING;
        task = submitBitmapTask(this);
        // If the subclass returns no task, the job stays IDLE, so a later startLoad tries again.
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
        state = RECYCLED;
        if (task != null) {
            task.cancel();
            task = null;
        }
        bitmaps = null;
    }

    public synchronized Bitmap[] getBitmaps() {
        return bitmaps;
    }
}
