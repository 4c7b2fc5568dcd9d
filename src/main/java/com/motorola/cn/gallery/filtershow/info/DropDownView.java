/*
 * Lets the user drag a photo down to close it. startDrag shows the view in place, onTouchEvent
 * moves and shrinks it with the finger, and on release either startExitFling slides it off and
 * hides it or resetPosition puts it back and hides it. The drawing, canDrag, moveTo and onFling
 * flags record the phase for callers that poll them. canDrag goes false on release, so later
 * events fall through. The close callback runs only if backQuit is set by the time the exit fling
 * ends.
 */
package com.motorola.cn.gallery.filtershow.info;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.motorola.cn.gallery.ui.PhotoView;

/**
 * The photo being dragged down to leave the photo page. The drag moves and shrinks the image; a
 * release far enough down (or a fling) leaves the page, otherwise the image springs back.
 */
public class DropDownView extends ImageView {
    /**
     * Share of the view's height the image must be pulled down to leave on release; with a height
     * of 1000 px the release must be below 150 px.
     */
    private static final float EXIT_FRACTION = 0.15f;

    private PhotoView.PhotoListener listener;
    private boolean drawing;
    private boolean canDrag;
    private boolean moveTo;
    private boolean onFling;
    private boolean backQuit;
    private float downX;
    private float downY;

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(PhotoView.PhotoListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a drag from where the photo page left the finger (NaN: from the next move).
     */
    public void startDrag() {
        startDrag(Float.NaN, Float.NaN);
    }

    public void startDrag(float x, float y) {
        downX = x;
        downY = y;
        drawing = true;
        canDrag = true;
        moveTo = false;
        onFling = false;
        setTranslationX(0);
        setTranslationY(0);
        setAlpha(1f);
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches after a release, or before any startDrag, are not consumed.
        if (!canDrag) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // With no anchor from the page, the first move becomes the anchor, so the image
                // starts moving from where it already is instead of jumping.
                if (Float.isNaN(downX)) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                }
                // Pulling above the anchor keeps the image at its place vertically; sideways it
                // follows the finger both ways.
                float dy = Math.max(0, event.getRawY() - downY);
                // Shrinks by the pulled share of the height, at most to half: height 1000 and dy
                // 300 give 0.7, and from dy 500 on it stays 0.5. The max with 1 avoids dividing by
                // zero before layout.
                float scale = 1f - Math.min(dy / Math.max(getHeight(), 1), 0.5f);
                setTranslationX(event.getRawX() - downX);
                setTranslationY(dy);
                setScaleX(scale);
                setScaleY(scale);
                moveTo = true;
                return true;
            }
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends like a release, so the image never stays half dragged.
            case MotionEvent.ACTION_CANCEL:
                canDrag = false;
                if (getTranslationY() > getHeight() * EXIT_FRACTION) {
                    startExitFling();
                } else {
                    resetPosition();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Flings the image off the bottom of the screen and leaves the page.
     */
    public void startExitFling() {
        onFling = true;
        animate().translationY(getHeight()).alpha(0f).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener between animations, so it is
                        // dropped here to keep later animations on this view from running this end
                        // step again.
                        animate().setListener(null);
                        drawing = false;
                        setVisibility(View.GONE);
                        if (backQuit && listener != null) {
                            listener.onCloseDetail();
                        }
                    }
                }).start();
    }

    /**
     * Puts the image back in place, hidden.
     */
    public void resetPosition() {
        // Stops a running exit fling so its frames no longer move or fade the image after the
        // reset.
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        drawing = false;
        canDrag = false;
        moveTo = false;
        onFling = false;
        setVisibility(View.GONE);
    }

    public void setBackQuit(boolean backQuit) {
        this.backQuit = backQuit;
    }

    public void setOnFLing(boolean onFling) {
        this.onFling = onFling;
    }

    public boolean getOnFling() {
        return onFling;
    }

    public boolean getIsDrawIng() {
        return drawing;
    }

    public boolean getIsCanDrag() {
        return canDrag;
    }

    public boolean getIsMoveTo() {
        return moveTo;
    }
}
