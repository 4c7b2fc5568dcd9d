/*
 * Exercises OperationBar's trim handles by feeding it touch gestures and reading the range it
 * reports. bar() builds one inside a real Activity with a no-op seek listener and a 10,000,000 µs
 * duration, enables touch, and routes trim callbacks into the shared trim array. drag() sends a
 * down, two moves and an up at one height, and the cases derive positions from the bar's dimension
 * resources. One case moves the start handle halfway; the other pushes it past the end handle and
 * expects it to stop short.
 */
package com.motorola.cn.gallery.ui.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.motorola.cn.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationBarTest {

    /**
     * Holds the last from and to values the trim listener reported; each callback overwrites both.
     */
    private final long[] trim = new long[2];

    private OperationBar bar(long durationUs) {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        OperationBar bar = new OperationBar(activity, null);
        bar.setSeekBarListerner(new OperationBar.SeekBarListener() {
            @Override
            public void onSeekStart() {
            }

            @Override
            public void onSeekStop() {
            }

            @Override
            public void onSeekPosition(long time) {
            }
        });
        bar.setTrimListener((from, to) -> {
            trim[0] = from;
            trim[1] = to;
        });
        bar.setDuration(durationUs);
        bar.setTouchEnabled(true);
        return bar;
    }

    private static void drag(OperationBar bar, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The midpoint move gives the bar an intermediate step before the final position.
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void draggingTheStartHandleHalfwayTrimsToTheSecondHalf() {
        OperationBar bar = bar(10_000_000L);
        Resources res = bar.getResources();
        int handle = res.getDimensionPixelSize(R.dimen.trim_bar_width);
        // The track is the bar width minus one handle width at each end.
        int track = res.getDimensionPixelSize(R.dimen.video_ecitor_controller_bar_width) - 2 * handle;
        // One pixel past the slow_bar_space_height dimension is the height every drag here uses.
        float y = res.getDimensionPixelSize(R.dimen.slow_bar_space_height) + 1;
        // Starting at x = 1 lands on the start handle; if the track were 400 px, moving 200 px
        // should map to 5,000,000 µs.
        drag(bar, 1, 1 + track / 2f, y);

        // The tolerance is the time one pixel stands for, e.g. 10,000,000 / 400 = 25,000 µs.
        assertEquals(5_000_000L, trim[0], 10_000_000L / track);
        // The end handle was not touched, so the end of the range stays at the full duration.
        assertEquals(10_000_000L, trim[1]);
    }

    @Test
    public void theStartHandleStopsShortOfTheEndHandle() {
        OperationBar bar = bar(10_000_000L);
        Resources res = bar.getResources();
        int width = res.getDimensionPixelSize(R.dimen.video_ecitor_controller_bar_width);
        float y = res.getDimensionPixelSize(R.dimen.slow_bar_space_height) + 1;
        // The drag ends at twice the bar width, far beyond the end handle, so any stop comes from
        // the bar's own limit.
        drag(bar, 1, width * 2, y);

        assertEquals(10_000_000L, trim[1]);
        assertTrue(trim[0] < trim[1]);
    }
}
