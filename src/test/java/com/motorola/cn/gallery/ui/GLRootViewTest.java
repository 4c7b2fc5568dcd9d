/*
 * Drives the GL root view without a real GL context. Each test sets a content view, calls the
 * surface callbacks with null GL objects and a 480 by 800 size, then calls onDrawFrame itself. The
 * tests check four things: that a frame lays the content out to the surface size and draws it and
 * its child; that touches reach the child in its own coordinates; that an animation read against
 * the frame clock ends once enough time has passed; and that a bitmap texture uploads on its first
 * draw and again after recycle.
 */
package com.motorola.cn.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import anim.FloatAnimation;
import gl.BitmapTexture;
import gl.GLCanvas;

@RunWith(RobolectricTestRunner.class)
public class GLRootViewTest {

    /**
     * Records the canvas it was drawn with and the last touch, keeping y so the offset applied on
     * the way to a child can be checked; every touch is consumed.
     */
    private static class Box extends GLView {
        GLCanvas drawnWith;
        MotionEvent touched;
        float touchY;

        @Override
        protected void onDraw(GLCanvas canvas) {
            drawnWith = canvas;
            super.onDraw(canvas);
        }

        @Override
        protected boolean onTouchEvent(MotionEvent event) {
            touched = event;
            touchY = event.getY();
            return true;
        }
    }

    private static GLRootView startedRoot(GLView content) {
        GLRootView root = new GLRootView(RuntimeEnvironment.getApplication());
        root.setContentPane(content);
        root.onSurfaceCreated(null, null);
        root.onSurfaceChanged(null, 480, 800);
        return root;
    }

    @Test
    public void drivenFrameLaysOutAndDrawsTheContentAndTouchesReachTheChild() {
        Box content = new Box();
        Box child = new Box();
        content.addComponent(child);
        child.layout(0, 100, 480, 300);
        GLRootView root = startedRoot(content);

        root.onDrawFrame(null);

        assertEquals(480, content.getWidth());
        assertEquals(800, content.getHeight());
        assertNotNull(content.drawnWith);
        assertNotNull(child.drawnWith);

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0);
        assertTrue(root.dispatchTouchEvent(down));
        assertNotNull(child.touched);
        // The child was laid out from top 100, so the root's y of 150 reaches it as 150 − 100 =
        // 50.
        assertEquals(50f, child.touchY, 0f);
    }

    @Test
    public void animationReachesItsEndStateOverDrivenFrames() {
        final FloatAnimation fade = new FloatAnimation(0, 1, 300);
        final boolean[] running = new boolean[1];
        GLView content = new GLView() {
            @Override
            protected void onDraw(GLCanvas canvas) {
                running[0] = fade.calculate(FrameClock.now());
            }
        };
        GLRootView root = startedRoot(content);
        fade.start();

        root.onDrawFrame(null);
        assertTrue(running[0]);
        assertEquals(0f, fade.get(), 0f);

        // Moving the shadow clock 400 past the animation's 300 duration makes the next frame's
        // calculate report it ended, holding its end value of 1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        root.onDrawFrame(null);
        assertFalse(running[0]);
        assertEquals(1f, fade.get(), 0f);
    }

    @Test
    public void textureUploadsWhenDrawnAndLoadsAgainAfterRecycle() {
        final BitmapTexture texture = new BitmapTexture(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        GLView content = new GLView() {
            @Override
            protected void onDraw(GLCanvas canvas) {
                texture.draw(canvas, 0, 0);
            }
        };
        GLRootView root = startedRoot(content);
        assertFalse(texture.isLoaded());

        root.onDrawFrame(null);
        assertTrue(texture.isLoaded());
        assertTrue(texture.isContentValid());

        // After recycle the texture reports unloaded; the next frame that draws it must load it
        // again from the same 8 by 4 bitmap.
        texture.recycle();
        assertFalse(texture.isLoaded());
        root.onDrawFrame(null);
        assertTrue(texture.isLoaded());
        assertEquals(8, texture.getWidth());
    }
}
