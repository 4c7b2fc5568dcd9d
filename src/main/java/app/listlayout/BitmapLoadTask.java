/*
 * Tracks one asynchronous bitmap load through a small state machine guarded by the object's
 * monitor. start or setActive gets a loader from the subclass's createLoader, with this task as
 * listener. onFutureDone then does one of three things: passes the result to onBitmapsReady,
 * issues a new loader when a cancelled load finds the task enqueued again, or returns the bitmaps
 * to BitmapCache once release has run.
 */
package app.listlayout;

import android.graphics.Bitmap;

import app.group.BitmapCache;
import app.group.Future;
import app.group.FutureListener;

public abstract class BitmapLoadTask implements FutureListener<Bitmap[]> {

    private Future<Bitmap[]> loader;
    private Bitmap[] bitmaps;
    private int state = STATE_INIT;

    private static final int STATE_INIT = 0;
    private static final int STATE_ENQUEUED = 1;
    private static final int STATE_DONE = 2;
    // The loader finished without producing bitmaps.
    private static final int STATE_FAILED = 3;
    // Set by release(); bitmaps delivered afterwards go straight back to the cache.
    private static final int STATE_RELEASED = 4;

    @Override
    public void onFutureDone(Future<Bitmap[]> future) {
        Bitmap[] result;
        synchronized (this) {
            this.loader = null;
            this.bitmaps = future.get();
            if (this.state == STATE_RELEASED) {
                if (this.bitmaps != null && this.bitmaps.length > 0) {
                    for (Bitmap bitmap : this.bitmaps) {
                        BitmapCache.getInstance().put(bitmap);
                    }
                    this.bitmaps = null;
                }
                return;
            }
            // A cancelled future with no bitmaps restarts only if the task was enqueued again
            // after cancel reset it to STATE_INIT; otherwise the task stays idle with no loader.
            if (future.isCancelled() && (bitmaps == null || bitmaps.length == 0)) {
                if (this.state == STATE_ENQUEUED) {
                    this.loader = createLoader(this);
                }
                return;
            }
            result = this.bitmaps;
            // A null result marks the load failed; an empty array still counts as done.
            this.state = result == null ? STATE_FAILED : STATE_DONE;
        }
        // The subclass callback runs after the lock is released, so callers of cancel or
        // getBitmaps on other threads are not held up by it.
        onBitmapsReady(result);
    }

    protected abstract Future<Bitmap[]> createLoader(FutureListener<Bitmap[]> listener);

    protected abstract void onBitmapsReady(Bitmap[] bitmaps);

    /**
     * Only an enqueued task is affected; done, failed or released tasks keep their state and
     * bitmaps.
     */
    public synchronized void cancel() {
        if (this.state == STATE_ENQUEUED) {
            this.state = STATE_INIT;
            if (this.loader != null) {
                this.loader.cancel();
            }
        }
    }

    public synchronized Bitmap[] getBitmaps() {
        return this.bitmaps;
    }

    /**
     * A result that arrives after this is recycled in onFutureDone instead of being delivered.
     * start cannot leave this state, but setActive(true) can.
     */
    public synchronized void release() {
        this.state = STATE_RELEASED;
        if (this.bitmaps != null && this.bitmaps.length > 0) {
            for (Bitmap bitmap : this.bitmaps) {
                BitmapCache.getInstance().put(bitmap);
            }
            this.bitmaps = null;
        }
        if (this.loader != null) {
            this.loader.cancel();
        }
    }

    public synchronized void start() {
        if (this.state == STATE_INIT) {
            this.state = STATE_ENQUEUED;
            // A loader can still be pending after cancel, so a new one is created only when none
            // is outstanding.
            if (this.loader == null) {
                this.loader = createLoader(this);
            }
        }
    }

    /**
     * Unlike start, this forces STATE_ENQUEUED from any state, including done or released; false
     * does nothing.
     */
    public synchronized void setActive(boolean active) {
        if (active) {
            this.state = STATE_ENQUEUED;
            if (this.loader == null) {
                this.loader = createLoader(this);
            }
        }
    }
}
