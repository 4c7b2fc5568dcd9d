/*
 * Horizontal-only scrolling over a Scroller, with y always 0. The overfling distance comes from
 * the system ViewConfiguration and is used only while overflowEnabled is true.
 */
package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.view.ViewConfiguration;

import checks.Assertions;
import common.Scroller;

public class EdgeScroller {

    private Scroller scroller;
    private boolean overflowEnabled;
    private int overflingDistance;

    public EdgeScroller(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        this.overflingDistance = viewConfiguration.getScaledOverflingDistance();
    }

    public boolean isScrollFinished(long nowMillis) {
        return scroller.isFinished();
    }

    public void fling(int i, int i1, int i2) {
        int start = getCurrX();
        // Flings from the current x with velocity i, held within i1..i2.
        scroller.fling(start, 0, i, 0, i1, i2, 0, 0,
                overflowEnabled ? overflingDistance : 0, 0);
    }

    public void abort() {
        scroller.abort(true);
    }

    public float getCurrVelocity() {
        return scroller.getCurrVelocity();
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getFinalX() {
        return scroller.getFinalX();
    }

    //返回scroll剩余的距离
    public int clampDelta(int i, int i1, int i2) {
        // Starts from the current x while flinging, or from the final x otherwise, then adds the
        // delta. For example, final 90 plus 20 with bounds 0..100 gives 110, clamped to 100, so 10
        // is returned.
        int currX = scroller.getCurrX();
        int finalX = currX;
        if (!scroller.isFlinging()) {
            finalX = scroller.getFinalX();
        }
        finalX = finalX + i;
        currX = Assertions.clamp(finalX, i1, i2);
        return finalX - currX;
    }

    public boolean isFlinging() {
        return scroller.isFlinging();
    }

    public void settleAt(int i) {
        // A zero-length, zero-duration scroll followed by finish puts the position at i at once.
        scroller.startScroll(i, 0, 0, 0, 0);
        scroller.finish();
    }

    public int scrollBy(int i, int i1, int i2) {
        int currX = scroller.getCurrX();
        if (scroller.isFlinging()) {
            i += currX;
        } else {
            i = scroller.getFinalX() + i;
        }
        int i3 = Assertions.clamp(i, i1, i2);
        // Jumps straight to the clamped target and returns the part of the delta beyond the
        // bounds.
        if (i3 != currX) {
            scroller.startScroll(currX, 0, i3 - currX, 0, 0);
        }
        return i - i3;
    }
}
