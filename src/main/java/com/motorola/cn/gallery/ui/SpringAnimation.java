package com.motorola.cn.gallery.ui;

/**
 * A damped spring value driven by the frame clock: pull moves it out at once, absorb gives it a
 * speed; either way it swings back to 0.
 */
public class SpringAnimation {
    private static final float STIFFNESS = 200f;
    /**
     * Damping is 0.9 of the critical 2*sqrt(200), about 25.5, so the value overshoots 0 slightly
     * before it settles.
     */
    private static final float DAMPING = 2f * (float) Math.sqrt(STIFFNESS) * 0.9f;
    private static final float MAX_VALUE = 1f;
    private static final float REST = 0.001f;

    private float value;
    private float velocity;
    private long lastTime = -1;

    public void pull(float distance) {
        // Clamped only from above. Zero velocity makes the pulled value hold until the spring
        // takes it back.
        value = Math.min(MAX_VALUE, value + distance);
        velocity = 0;
        lastTime = FrameClock.now();
    }

    public void absorb(float speed) {
        velocity += speed;
        lastTime = FrameClock.now();
    }

    public void reset() {
        value = 0;
        velocity = 0;
        lastTime = -1;
    }

    public boolean isAnimating() {
        step();
        return Math.abs(value) > REST || Math.abs(velocity) > REST;
    }

    public float getValue() {
        step();
        return value;
    }

    private void step() {
        long now = FrameClock.now();
        // After a reset, the first step only starts the clock.
        if (lastTime < 0) {
            lastTime = now;
            return;
        }
        // A long gap between frames counts as at most 50 ms. For example, a 200 ms gap steps as
        // four 12.5 ms steps.
        float dt = Math.min(now - lastTime, 50) / 1000f;
        lastTime = now;
        // A few small steps keep the spring stable.
        for (int i = 0; i < 4 && dt > 0; i++) {
            float h = dt / 4;
            float accel = -STIFFNESS * value - DAMPING * velocity;
            velocity += accel * h;
            value += velocity * h;
        }
        value = Math.max(-MAX_VALUE, Math.min(MAX_VALUE, value));
        // Once both are within 0.001, they snap to exact rest so isAnimating turns false.
        if (Math.abs(value) <= REST && Math.abs(velocity) <= REST) {
            value = 0;
            velocity = 0;
        }
    }
}
