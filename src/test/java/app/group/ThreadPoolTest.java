/*
 * Exercises ThreadPool: a Future's get blocks until the job returns, a pool built over a parent
 * with a limit of 2 runs no more than two jobs together, cancelling a running job calls the
 * listener the job set and lets the job see isCancelled, and a job cancelled while waiting in
 * setMode for a limited slot skips its body yet still completes and calls its completion listener.
 * Latches mark when jobs have started instead of relying on timing alone, and the await and sleep
 * helpers rethrow interruption unchecked so they fit inside job lambdas.
 */
package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void getWaitsForTheJobsResult() {
        ThreadPool pool = new ThreadPool("test");
        Future<String> future = pool.submit(jc -> {
            sleep(100);
            return "done";
        });
        assertEquals("done", future.get());
    }

    @Test
    public void aLimitedPoolRunsNoMoreThanItsLimitAtOnce() throws Exception {
        ThreadPool limited = new ThreadPool(new ThreadPool("parent"), 2);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(6);
        for (int i = 0; i < 6; i++) {
            limited.submit(jc -> {
                // most keeps the highest running count seen; six 50 ms jobs under a limit of 2
                // should reach exactly 2, showing both that jobs overlap and that the limit holds.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                sleep(50);
                running.decrementAndGet();
                return null;
            }, f -> done.countDown());
        }
        // The completion listener counts down once per job; five seconds bounds the wait.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, most.get());
    }

    @Test
    public void cancellingARunningJobCallsItsListenerAndItSeesTheCancel() throws Exception {
        ThreadPool pool = new ThreadPool("test");
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean heard = new AtomicBoolean();
        Future<Boolean> future = pool.submit(jc -> {
            jc.setCancelListener(() -> heard.set(true));
            started.countDown();
            // The job polls isCancelled, so cancel must mark the job and leave its thread running;
            // the job then returns true, which get still delivers.
            while (!jc.isCancelled()) {
                sleep(5);
            }
            return true;
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        future.cancel();
        assertTrue(future.get());
        assertTrue(heard.get());
        assertTrue(future.isCancelled());
    }

    @Test
    public void aJobCancelledWhileWaitingForASlotNeverRunsButStillCompletes() throws Exception {
        ThreadPool pool = new ThreadPool("test");
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch busy = new CountDownLatch(2);
        // Hold both limited slots (index 2) so the next job waits for one.
        for (int i = 0; i < 2; i++) {
            pool.submit(jc -> {
                jc.setMode(2);
                busy.countDown();
                await(release);
                return null;
            });
        }
        assertTrue(busy.await(5, TimeUnit.SECONDS));
        AtomicBoolean ran = new AtomicBoolean();
        CountDownLatch listened = new CountDownLatch(1);
        Future<String> waiting = pool.submit(jc -> {
            // setMode returns false when the job is cancelled while waiting for the slot, so the
            // body returns null without setting ran.
            if (!jc.setMode(2)) {
                return null;
            }
            ran.set(true);
            return "ran";
        }, f -> listened.countDown());
        // The pause gives the third job time to reach setMode and block there before it is
        // cancelled.
        sleep(100);
        waiting.cancel();
        assertNull(waiting.get());
        assertTrue(listened.await(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
        // Opens the latch so the two slot-holding jobs finish instead of staying blocked after the
        // test.
        release.countDown();
    }

    /**
     * Job lambdas cannot throw checked exceptions, so InterruptedException is wrapped in a
     * RuntimeException here and in sleep.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
