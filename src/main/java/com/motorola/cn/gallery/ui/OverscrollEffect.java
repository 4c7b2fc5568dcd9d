/*
 * Turns drag and fling input into two spring values, then into translation matrices for rows.
 * Input is divided by the cell size from setCellSize, which must therefore be set to a non-zero
 * value first. The sign of the input picks which spring is driven. Both build methods read the two
 * springs and return one shared matrix array, which the next call overwrites.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Rect;
import android.opengl.Matrix;

public class OverscrollEffect {

    private static final short[] STEP_WEIGHTS = { 6, 5, 4, 3, 2, 1 };
    /**
     * Static and filled on first use, so all instances share one table.
     */
    private static float[] weightCache = null;

    private SpringAnimation upperSpring = new SpringAnimation();
    private SpringAnimation lowerSpring = new SpringAnimation();
    private int cellSize;
    private float[] matrix = new float[16];

    private final float baseScale = 1.0f;
    private final float friction = 0.04f;

    public OverscrollEffect() {

    }

    // Cumulative share of the step weights up to the given row; 1 outside the table.
    private float getWeight(int row) {
        if (row < 0) {
            return 1;
        }
        // Rows 6 and above are past the six-entry table.
        if (row + 1 > STEP_WEIGHTS.length) {
            return 1;
        }
        ensureWeights();
        return weightCache[row];
    }

    /**
     * Builds the running share of the weights. With a sum of 21 the table is 6/21, 11/21, 15/21,
     * 18/21, 20/21 and 1.
     */
    private void ensureWeights() {
        if (weightCache != null) {
            return;
        }
        weightCache = new float[STEP_WEIGHTS.length];

        float sum = 0;
        for (int i = 0; i < STEP_WEIGHTS.length; ++i) {
            sum += STEP_WEIGHTS[i];
        }

        float acc = 0;
        for (int i = 0; i < STEP_WEIGHTS.length; ++i) {
            acc += STEP_WEIGHTS[i];
            weightCache[i] = acc / sum;
        }
    }

    public boolean isAnimating() {
        return upperSpring.isAnimating() | lowerSpring.isAnimating();
    }

    public void applyDragOffset(float delta) {
        float value = delta / cellSize;
        if (value < 0) {
            lowerSpring.pull(-value);
        } else {
            upperSpring.pull(value);
        }
    }

    public float[] buildPressTransform(Rect rect, int position, int cellSpacing, int i) {
        float y0 = upperSpring.getValue();
        float y1 = lowerSpring.getValue();
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, matrix, 0, -rect.width() / 2, -rect.height() / 2, 0);
        Matrix.translateM(matrix, 0, matrix, 0, rect.centerX(), rect.centerY(), 0);
        // Example: springs at 0.3 and 0.1 with i = 2 give a move of 0.2 * 3 = 0.6.
        float move = (y0 - y1) * (i * 0.5f * 3);
        Matrix.translateM(matrix, 0, matrix, 0, 0, move, 0);
        return matrix;
    }

    public float[] buildLayoutTransform(Rect rect, int position, int cellSpacing, int i) {
        float y0 = upperSpring.getValue();
        float y1 = lowerSpring.getValue();
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, matrix, 0, rect.centerX(), rect.centerY(), 0);
        Matrix.translateM(matrix, 0, matrix, 0, -rect.width() / 2, -rect.height() / 2, 0);
        float weight = getWeight(0);
        // getWeight(0) is 6/21, so the move is the spring difference times i times 12/21.
        float move = (y0 - y1) * (i * 2.0f * weight);
        Matrix.translateM(matrix, 0, matrix, 0, 0, move, 0);
        return matrix;
    }

    public void resetSprings() {
        upperSpring.reset();
        lowerSpring.reset();
    }

    public void applyFling(float velocity) {
        // Scaled by 0.4 and divided by the cell size. A velocity of -1000 with cellSize 100 gives
        // 4 absorbed by the upper spring.
        velocity = velocity * 0.4f / cellSize;
        if (velocity < 0) {
            upperSpring.absorb(-velocity);
        } else {
            lowerSpring.absorb(velocity);
        }
    }

    public void setCellSize(int cellSize, int baseSize) {
        this.cellSize = cellSize;
    }

}
