package common;

import android.content.Context;
import android.widget.OverScroller;

/**
 * A scroll or fling that moves with time: every query first brings it to the current time.
 */
public class Scroller {
    private final OverScroller scroller;
    private boolean flinging;

    public Scroller(Context context) {
        scroller = new OverScroller(context);
    }

    private void update() {
        // Advances to the current time. Once the scroll has ended, the fling flag drops.
        if (!scroller.computeScrollOffset()) {
            flinging = false;
        }
    }

    public boolean isFinished() {
        update();
        return scroller.isFinished();
    }

    public boolean isFlinging() {
        update();
        return flinging;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY, int overX, int overY) {
        // Set first so that isFlinging is true from the fling's start.
        flinging = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A plain scroll is never reported as a fling.
        flinging = false;
        scroller.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * Stops where it is now; with finished false it is still reported as moving until the next
     * scroll.
     */
    public void abort(boolean finished) {
        // Brought to the current time first, so the stop lands where it is now.
        update();
        flinging = false;
        scroller.forceFinished(finished);
    }

    /**
     * Jumps to the end of the current scroll.
     */
    public void finish() {
        flinging = false;
        scroller.abortAnimation();
    }

    public float getCurrVelocity() {
        update();
        return scroller.getCurrVelocity();
    }

    public int getCurrX() {
        update();
        return scroller.getCurrX();
    }

    public int getFinalX() {
        // Not advanced first: the final position does not change with time.
        return scroller.getFinalX();
    }
}
