/*
 * Runs Job objects on a ThreadPoolExecutor, each wrapped in a JobFuture that serves as the job's
 * Runnable, its Future and the JobContext it receives. Before a job runs it claims one of eight
 * normal slots through setMode(1); it may trade that for one of two limited slots with setMode(2),
 * and it gives back what it holds through setMode(0) at the end. A pool built from a parent reuses
 * the parent's executor but gates its own jobs through pending and running; its slot counters are
 * its own, not the parent's.
 */
package app.group;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static final String TAG = "ThreadPool";
    private final Executor executor;
    Slots normalSlots = new Slots(8);
    Slots limitedSlots = new Slots(2);
    private String poolName;
    // Set by the (pool, limit) form only: jobs wait here until fewer than limit of them run.
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private int limit;
    /**
     * Counts jobs handed to the executor that have not yet finished; it is read and changed only
     * under the pending lock.
     */
    private int running;
    /**
     * A context for running a Job outside the pool: it is never cancelled, and setMode always
     * succeeds without claiming a slot.
     */
    public static final JobContext EMPTY_CONTEXT = new NoOpCancelListener();

    public interface Job<T> {
        T run(JobContext jobContext2);
    }

    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(CancelListener jobContext);

        boolean setMode(int i);
    }

    public ThreadPool(String poolName) {
        this(8, 16, poolName);
    }

    public ThreadPool(int compareSize, int maximumPoolSize, String poolName) {
        this.poolName = poolName;
        this.executor = new ThreadPoolExecutor(compareSize, maximumPoolSize, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new PriorityThreadFactory("pool-" + poolName, 10));
    }

    /**
     * Runs its jobs on the parent's threads, at most limit of them at a time; the rest wait in
     * submission order, except those given to submitPriority, which go first.
     */
    public ThreadPool(ThreadPool parent, int limit) {
        this.poolName = parent.poolName + "-limit" + limit;
        this.executor = parent.executor;
        this.limit = limit;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, (FutureListener) null);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        JobFuture<T> jobFuture = new JobFuture<>(job, listener);
        Log.d(TAG, "submit job " + job + " to " + this.poolName);
        dispatch(jobFuture, false);
        return jobFuture;
    }

    /**
     * Like submit, but the job runs ahead of the jobs still waiting in a (pool, limit) pool.
     */
    public <T> Future<T> submitPriority(Job<T> job, FutureListener<T> listener) {
        JobFuture<T> jobFuture = new JobFuture<>(job, listener);
        dispatch(jobFuture, true);
        return jobFuture;
    }

    private void dispatch(Runnable runnable, boolean first) {
        // The limit stays 0 for pools built from a name, so their jobs go straight to the
        // executor.
        if (this.limit <= 0) {
            this.executor.execute(runnable);
            return;
        }
        synchronized (this.pending) {
            if (first) {
                this.pending.addFirst(runnable);
            } else {
                this.pending.addLast(runnable);
            }
        }
        drain();
    }

    private void drain() {
        synchronized (this.pending) {
            // The running count is raised under the lock before execute, so concurrent drains
            // cannot start more than limit jobs. For example, with limit 2 and jobs A, B and C
            // submitted, A and B start and C waits; when A ends, its wrapper lowers running to 1
            // and drains again, which starts C unless submitPriority has put another job in front.
            while (this.running < this.limit && !this.pending.isEmpty()) {
                final Runnable next = this.pending.pollFirst();
                this.running++;
                this.executor.execute(() -> {
                    try {
                        next.run();
                    } finally {
                        synchronized (this.pending) {
                            this.running--;
                        }
                        drain();
                    }
                });
            }
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    private class JobFuture<T> implements Runnable, Future<T>, JobContext {
        private CancelListener cancelListener;
        private boolean done;
        private FutureListener<T> listener;
        private int slotIndex;
        private Slots slots;
        private Job<T> job = null;
        private T result = null;
        private volatile boolean cancelled = false;

        public JobFuture(Job<T> job, FutureListener<T> listener) {
            this.listener = listener;
            this.job = job;
        }

        // Blocks until a slot is free or the job is cancelled.
        private boolean waitForSlot(Slots slots) {
            while (true) {
                synchronized (this) {
                    if (this.cancelled) {
                        this.slots = null;
                        return false;
                    }
                    // Publishing the slots object lets cancel notify it and wake this thread;
                    // cancelled is rechecked after every wakeup, and an interrupt simply loops
                    // back.
                    this.slots = slots;
                }
                synchronized (slots) {
                    if (slots.available <= 0) {
                        try {
                            slots.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    slots.available--;
                }
                synchronized (this) {
                    this.slots = null;
                    return true;
                }
            }
        }

        /**
         * Mode 1 maps to the normal slots, mode 2 to the limited slots, and any other mode to
         * none.
         */
        private Slots slotOf(int index) {
            if (index == 1) {
                return ThreadPool.this.normalSlots;
            }
            if (index == 2) {
                return ThreadPool.this.limitedSlots;
            }
            return null;
        }

        private void releaseSlot(Slots slots) {
            synchronized (slots) {
                slots.available++;
                slots.notifyAll();
            }
        }

        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            this.cancelListener = listener;
            // A listener set after cancellation is called at once, so the cancellation is not
            // missed.
            if (this.cancelled && this.cancelListener != null) {
                this.cancelListener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public boolean setMode(int newSlot) {
            // The held slot is released before the new one is awaited, so a job moving from mode 1
            // to mode 2 frees a normal slot for others while it waits for one of the two limited
            // slots. If cancellation ends the wait, the job holds no slot and false is returned.
            Slots slots2 = slotOf(this.slotIndex);
            if (slots2 != null) {
                releaseSlot(slots2);
            }
            this.slotIndex = 0;
            Slots slots3 = slotOf(newSlot);
            if (slots3 != null) {
                if (!waitForSlot(slots3)) {
                    return false;
                }
                this.slotIndex = newSlot;
            }
            return true;
        }

        @Override
        public synchronized void cancel() {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            if (this.slots != null) {
                synchronized (this.slots) {
                    this.slots.notifyAll();
                }
            }
            if (this.cancelListener != null) {
                this.cancelListener.onCancel();
            }
            Log.d("Worker", "job is cancel " + this.job);
        }

        @Override
        public synchronized T get() {
            // Waits on this object's monitor until run sets done and calls notifyAll; a cancelled
            // job still completes this way, with a null result.
            while (!this.done) {
                try {
                    this.wait();
                } catch (Exception e) {
                    Log.w("Worker", "ingore exception", e);
                }
            }
            return this.result;
        }

        @Override
        public void await() {
            get();
        }

        @Override
        public void run() {
            // If cancellation stops the wait for a normal slot, the job is skipped and the result
            // stays null; a Throwable from the job also leaves it null.
            boolean isNormalSlot = setMode(1);
            T ret = null;
            if (isNormalSlot) {
                try {
                    Log.d("Worker", "job " + this.job + " start run in " + ThreadPool.this.poolName);
                    ret = this.job.run(this);
                    Log.d("Worker", "job " + this.job + " run complete in " + ThreadPool.this.poolName);
                } catch (Throwable ex) {
                    Log.w("Worker", "Exception in running a job " + this.job, ex);
                }
            }
            synchronized (this) {
                // Mode 0 releases whichever slot the job ended with, normal or limited, before the
                // result is published; the listener runs after the lock is released, on the worker
                // thread.
                setMode(0);
                this.result = ret;
                this.done = true;
                this.notifyAll();
            }
            if (this.listener != null) {
                this.listener.onFutureDone(this);
            }
        }
    }

    private static class Slots {
        public int available;

        public Slots(int available) {
            this.available = available;
        }
    }

    private static class NoOpCancelListener implements JobContext {
        private NoOpCancelListener() {
        }

        @Override
        public void setCancelListener(CancelListener listener) {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean setMode(int slot) {
            return true;
        }
    }
}
