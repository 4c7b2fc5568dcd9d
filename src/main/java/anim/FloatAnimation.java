package anim;

/**
 * A value going from one number to another over a duration.
 */
public class FloatAnimation extends ScrollAnimator {
    private final float from;
    private final float to;
    private float current;

    public FloatAnimation(float from, float to, int duration) {
        this.from = from;
        this.to = to;
        // get() returns from until the first calculate. Example: from 0 to 10 at progress 0.25
        // gives 2.5.
        this.current = from;
        setDuration(duration);
    }

    @Override
    protected void setProgress(float progress) {
        current = from + (to - from) * progress;
    }

    public float get() {
        return current;
    }
}
