/*
 * Checks that a pinch on ScrollController is clamped at the zoom-in maximum stored through
 * GalleryUtils. With that ratio set to 30 and a 100 by 100 image fitting a 1000 by 1000 view, a
 * request to scale by 100 leaves the image at scale 30, which is 3 × 10.
 */
package com.motorola.cn.gallery.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.group.GalleryUtils;

/** The photo page's pinch stops at the zoom-in maximum that the debug screen keeps. */
@RunWith(RobolectricTestRunner.class)
public class ScrollControllerTest {
    @Test
    public void aPinchStopsAtTheDebugScreensZoomInMaximum() {
        Context context = RuntimeEnvironment.getApplication();
        GalleryUtils.setZoomInMaxRatio(context, 30); // 3.0 times the fitting scale
        // The listener reports a finger down and no pending transition; its other callbacks do
        // nothing.
        ScrollController controller = new ScrollController(context, new ScrollController.Listener() {
            public void onInvalidate() {}
            public boolean isTransitionPending() { return false; }
            public void onPull(int target, int current) {}
            public boolean isTouchDown() { return true; }
            public void onRelease(int target1, int target2) {}
        });
        controller.setViewSize(1000, 1000);
        PhotoView.Size size = new PhotoView.Size();
        size.width = 100;
        size.height = 100;
        controller.setImageSizeNow(0, size); // fits at 10x

        controller.beginScale(500, 500);
        assertEquals(1, controller.scaleBy(100f, 500, 500));
        assertEquals(30f, controller.getImageScale(), 0.01f);
    }
}
