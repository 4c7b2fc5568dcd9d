package app.group;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Feeds a view's touches to a GestureDetector, and to a ScaleGestureDetector too when the
 * listener also listens for pinches.
 */
public class GestureWrapper {
    // The distance, in pixels, that one up or down key press scrolls by.
    private static final float KEY_SCROLL_STEP = 100f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector.OnGestureListener listener;

    public GestureWrapper(Context context, GestureDetector.OnGestureListener listener) {
        this.listener = listener;
        // With a null handler the detector uses the constructing thread's looper, so this has to
        // be built on a thread that has one.
        this.gestureDetector = new GestureDetector(context, listener, null, true);
        // Pinches are detected only when the listener implements the scale listener too.
        this.scaleDetector = listener instanceof ScaleGestureDetector.OnScaleGestureListener
                ? new ScaleGestureDetector(context, (ScaleGestureDetector.OnScaleGestureListener) listener)
                : null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (scaleDetector != null) {
            // The scale detector sees every event, so it can notice a second finger and start a
            // pinch.
            handled = scaleDetector.onTouchEvent(event);
        }
        // While a pinch is under way the gesture detector gets no events, so the pinch is not also
        // taken as a scroll or fling.
        if (scaleDetector == null || !scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * A key press of up or down scrolls the view by a step, as a drag would.
     */
    public void onKeyEvent(KeyEvent event) {
        float distanceY;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            distanceY = -KEY_SCROLL_STEP;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            distanceY = KEY_SCROLL_STEP;
        } else {
            return;
        }
        // The one synthetic down event, at 0,0, stands for both the start and the current event,
        // so the listener cannot use its coordinates.
        MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                MotionEvent.ACTION_DOWN, 0, 0, 0);
        // Same sign as a drag: the down key gives +100, like a finger moving up 100 pixels.
        listener.onScroll(down, down, 0, distanceY);
        down.recycle();
    }

    /**
     * A mouse wheel turn scrolls the view by a step per notch, as a drag would.
     */
    public boolean onGenericMotion(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_SCROLL) {
            // Hover and other generic events go to the gesture detector unchanged.
            return gestureDetector.onGenericMotionEvent(event);
        }
        float notches = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        if (notches == 0) {
            return false;
        }
        // Negated so the wheel matches the keys: one notch of +1 gives a distance of -100, as the
        // up key does.
        listener.onScroll(event, event, 0, -notches * KEY_SCROLL_STEP);
        return true;
    }
}
