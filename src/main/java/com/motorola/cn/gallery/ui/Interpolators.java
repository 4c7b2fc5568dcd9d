/*
 * Shared timing curves for animations.
 */
package com.motorola.cn.gallery.ui;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class Interpolators {
    private static final Interpolator DECELERATE = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE = new AccelerateInterpolator();
    private static final Interpolator ACCELERATE_DECELERATE = new AccelerateDecelerateInterpolator();

    /**
     * Dips from 1.0 to 0.8, decelerating over the first half, then climbs back to 1.0,
     * accelerating. Inputs 0, 0.5 and 1 give 1.0, 0.8 and 1.0.
     */
    public static float getBounceFraction(float input) {
        float f;
        if (input <= 0.5f) {
            f = 1.0f - DECELERATE.getInterpolation(input * 2.0f) * 0.2f;
        } else {
            f = ACCELERATE.getInterpolation((input - 0.5f) * 2.0f) * 0.2f + 0.8f;
        }
        return f;
    }

    public static float getSmoothFraction(float fraction) {
        return ACCELERATE_DECELERATE.getInterpolation(fraction);
    }
}
