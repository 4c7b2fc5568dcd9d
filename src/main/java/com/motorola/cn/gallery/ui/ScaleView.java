package com.motorola.cn.gallery.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The snapshot of the grid that follows a pinch between grid sizes: it is scaled from one size to
 * the next while the new grid is laid out under it.
 */
public class ScaleView extends ImageView {
    private ValueAnimator animator;

    public ScaleView(Context context) {
        super(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates from the scale reached by the pinch to the final one, both in percent.
     */
    public void startScale(int scale, int finalScale, long duration) {
        // Any running animation is cancelled first, so two never fight over the scale.
        reset();
        // Percent to factor: 150 animates from 1.5.
        animator = ValueAnimator.ofFloat(scale / 100f, finalScale / 100f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            }
        });
        animator.start();
    }

    /**
     * Follows the pinch: the scale in percent and the grid size it is moving to.
     */
    public void updateScale(int scale, int gridSize) {
        // The view follows the pinch directly, at 120 percent becoming 1.2.
        setScaleX(scale / 100f);
        setScaleY(scale / 100f);
    }

    public void reset() {
        if (animator != null) {
            // A cancelled animator leaves its last value, so the scale is set back to 1 below.
            animator.cancel();
            animator = null;
        }
        setScaleX(1f);
        setScaleY(1f);
    }
}
