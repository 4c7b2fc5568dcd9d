package anim;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import gl.GLCanvas;
import gl.Texture;

/**
 * Moves one slot along its AnimationParams: a dismissed slot flies from its point to the target
 * point while shrinking away; otherwise the slot slides in from the first point to where it is
 * drawn. Slots later in the order start later. The listener hears once, when the animation is
 * finished.
 */
public class Animation2 extends ScrollAnimator {
    private static final int DURATION = 300;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);

    public interface AnimationListener {
        void onComplete();
    }

    private final AnimationParams params;
    private AnimationListener listener;
    private int delay;
    private float progress;

    public Animation2(AnimationParams params) {
        this.params = params;
        setDuration(DURATION);
    }

    /**
     * Starts with a delay of delayPerOrder for each slot before this one in the order.
     */
    public void start(AnimationListener listener, int delayPerOrder) {
        this.listener = listener;
        // A negative order counts as 0. Example: order 3 at 40 ms per slot gives a 120 ms delay
        // and a 420 ms run.
        this.delay = Math.max(0, params.order) * delayPerOrder;
        setDuration(DURATION + delay);
        start();
    }

    @Override
    protected void setProgress(float x) {
        float total = DURATION + delay;
        // Maps the whole run onto this slot's own 300 ms. Example: delay 120 at x 0.5 gives (210 -
        // 120) / 300 = 0.3. During the delay p stays 0.
        float p = (x * total - delay) / DURATION;
        p = Math.max(0f, Math.min(1f, p));
        progress = INTERPOLATOR.getInterpolation(p);
    }

    @Override
    public boolean calculate(long currentTimeMillis) {
        boolean running = super.calculate(currentTimeMillis);
        // The listener is cleared when it is called, so later frames do not call it again.
        if (!running) {
            notifyComplete();
        }
        return running;
    }

    /**
     * Ends the animation at its end state.
     */
    public void finish() {
        forceStop();
        // Sets the end state directly, because forceStop alone leaves progress where it was.
        progress = 1f;
        notifyComplete();
    }

    private void notifyComplete() {
        AnimationListener l = listener;
        // Cleared before the call, so the listener is told at most once even if it calls finish
        // itself.
        listener = null;
        if (l != null) {
            l.onComplete();
        }
    }

    /**
     * Transforms the canvas for the slot, whose top left corner is at the origin.
     */
    public void apply(GLCanvas canvas, Texture content, int width, int height, int rotation) {
        AnimationParams p = params;
        if (p.dismiss) {
            // Moves the slot from its point toward the target as progress goes from 0 to 1; at 1
            // the scale is 0.
            canvas.translate((p.toX - p.fromX) * progress, (p.toY - p.fromY) * progress);
            float scale = 1f - progress;
            // Shrinks about the bottom centre of the slot, the point that travels.
            canvas.translate(width / 2f, height);
            canvas.scale(scale, scale, 1);
            canvas.translate(-width / 2f, -height);
        } else {
            float rest = 1f - progress;
            // The slot starts offset by the from point minus the to point, and reaches its drawn
            // place at progress 1.
            canvas.translate((p.fromX - p.toX) * rest, (p.fromY - p.toY) * rest);
        }
    }
}
