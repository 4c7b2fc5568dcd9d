/*
 * Produces the named threads for a pool, each of which sets its own priority once it starts
 * running.
 */
package app.group;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes ThreadPool's threads, named name-1, name-2, ..., each running at the given
 * android.os.Process priority.
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;
    private final AtomicInteger number = new AtomicInteger();
    private final String name;

    public PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet starts at 1 and stays unique across concurrent calls, so the first
        // thread is name-1.
        return new Thread(r, name + '-' + number.incrementAndGet()) {
            @Override
            public void run() {
                // Set inside run, on the new thread itself, because Process.setThreadPriority(int)
                // applies to the calling thread.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
