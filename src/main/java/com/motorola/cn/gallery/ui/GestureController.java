/*
 * Each touch event first updates a velocity measured between consecutive events. It then goes to a
 * GestureDetector and a ScaleGestureDetector, whose callbacks forward to the listener using the
 * events' x and y. Scroll callbacks carry that velocity and the time since the down event, and
 * onDown and onUp bracket each gesture around the detectors' callbacks. resetGesture feeds both
 * detectors a synthetic cancel.
 */
package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the photo view's touch events into taps, scrolls, flings and pinches for its listener.
 */
public class GestureController {

    public interface GestureListener {
        boolean onSingleTapUp(float x, float y);

        boolean onSingleTapConfirmed(float x, float y);

        boolean onDoubleTap(float x, float y);

        boolean onScroll(float distanceX, float distanceY, float velocityX, float velocityY, long duration,
                         MotionEvent e1, MotionEvent e2);

        boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY);

        boolean onScaleBegin(float focusX, float focusY);

        boolean onScale(float focusX, float focusY, float scale);

        void onScaleEnd();

        void onDown(float x, float y);

        void onUp();

        void onDeviceRotated(int rotation);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureListener listener;
    /**
     * Time of the last down, so onScroll can report how long the gesture has been running.
     */
    private long downTime;
    /**
     * Velocity of the last move only, reset at each down; it is not the detectors' own velocity.
     */
    private float lastVelocityX;
    private float lastVelocityY;
    private float lastX;
    private float lastY;
    private long lastTime;

    public GestureController(Context context, GestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return GestureController.this.listener.onSingleTapUp(e.getX(), e.getY());
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return GestureController.this.listener.onSingleTapConfirmed(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return GestureController.this.listener.onDoubleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // e1 can be null; e2 then stands in for both events.
                return GestureController.this.listener.onScroll(dx, dy, lastVelocityX, lastVelocityY,
                        e2.getEventTime() - downTime, e1 != null ? e1 : e2, e2);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return GestureController.this.listener.onFling(e1 != null ? e1 : e2, e2, vx, vy);
            }
        }, null, true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return GestureController.this.listener.onScaleBegin(detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return GestureController.this.listener.onScale(detector.getFocusX(), detector.getFocusY(),
                        detector.getScaleFactor());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                GestureController.this.listener.onScaleEnd();
            }
        });
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        long now = event.getEventTime();
        // A down starts a gesture, and the listener hears it before the detectors see the event.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
            lastVelocityX = 0;
            lastVelocityY = 0;
            listener.onDown(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_MOVE && now > lastTime) {
            // Velocity of the last move, in pixels per second.
            lastVelocityX = (event.getX() - lastX) * 1000f / (now - lastTime);
            // The same holds for y: a move from 100 to 130 in 20 ms gives 30*1000/20 = 1500 px/s.
            // A move with no time since the last event keeps the old velocity, which avoids
            // dividing by zero.
            lastVelocityY = (event.getY() - lastY) * 1000f / (now - lastTime);
        }
        // Stored for every action, the down included, so the first move measures from the down
        // point.
        lastX = event.getX();
        lastY = event.getY();
        lastTime = now;
        // Both detectors see every event, so a pinch and a scroll can be recognized from the same
        // stream.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        // onUp comes after the detectors, so a tap or fling from this up reaches the listener
        // first.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp();
        }
    }

    /**
     * Drops the gesture under way: the detectors see it cancelled.
     */
    public void resetGesture() {
        long now = SystemClock.uptimeMillis();
        // A cancel at (0,0) with no meta state. It goes only to the detectors, so the listener
        // gets no onUp, and the tracked position and velocity stay as they were.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        gestureDetector.onTouchEvent(cancel);
        scaleDetector.onTouchEvent(cancel);
        cancel.recycle();
    }
}
