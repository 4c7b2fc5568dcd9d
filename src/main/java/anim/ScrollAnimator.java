package anim;

import android.view.animation.Interpolator;

/**
 * An animation run by the frame clock: start() arms it, and each calculate(now) reports the
 * (interpolated) progress from 0 to 1 through setProgress until the duration has passed.
 */
public abstract class ScrollAnimator {
    private static final long NO_ANIMATION = -1;
    /**
     * Both are negative so that they cannot clash with a real clock time.
     */
    private static final long ANIMATION_START = -2;

    private long startTime = NO_ANIMATION;
    private int duration;
    private Interpolator interpolator;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The animation begins at the time of the next calculate.
     */
    public void start() {
        startTime = ANIMATION_START;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public boolean isAnimating() {
        return startTime != NO_ANIMATION;
    }

    public void forceStop() {
        startTime = NO_ANIMATION;
    }

    /**
     * Moves the animation to the given time; true while it has not reached its end.
     */
    public boolean calculate(long currentTimeMillis) {
        if (startTime == NO_ANIMATION) {
            return false;
        }
        if (startTime == ANIMATION_START) {
            // The first frame after start() fixes the start time, so progress begins at 0 however
            // long it took to reach that frame.
            startTime = currentTimeMillis;
        }
        long elapsed = currentTimeMillis - startTime;
        // A zero or negative duration jumps straight to 1. The clamp keeps late frames from
        // passing 1.
        float x = duration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapsed / duration));
        // The interpolator is skipped at 1 so that the last value is exactly the end value.
        setProgress(interpolator != null && x < 1f ? interpolator.getInterpolation(x) : x);
        // The final frame still calls setProgress with 1 before the animation stops.
        if (elapsed >= duration) {
            startTime = NO_ANIMATION;
        }
        return startTime != NO_ANIMATION;
    }

    protected abstract void setProgress(float progress);
}
