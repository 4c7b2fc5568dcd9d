/*
 * Image view that draws its drawable rotated about the view centre and swaps bitmaps with an
 * optional cross-fade. onDraw eases currentDegree from startDegree toward targetDegree inside the
 * animStartTime..animEndTime window, invalidating until it ends; setBitmap fits each bitmap to the
 * content size and chains it after the previous drawable.
 */
package com.motorola.cn.gallery.selfwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

public class RotateImageView extends DimmingImageView {
    private static final int ANIM_DURATION = 1000;
    private static final int BITMAP_TRANSITION_TIME = 500;
    private Bitmap bitmap;
    private Drawable[] drawables;
    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean counterClockwise = false;
    private boolean animateOnChange = true;
    private long animStartTime = 0;
    private long animEndTime = 0;
    private TransitionDrawable transition;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the target angle, not the angle currently being drawn mid-animation.
     */
    protected int getDegree() {
        return targetDegree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        if (w == 0 || h == 0) return;  // nothing to draw
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animEndTime) {
                int deltaTime = (int) (time - animStartTime);
                // The angle moves 270 degrees per second: startDegree 90 after 500 ms gives 225
                // counter-clockwise or -45 clockwise.
                int degree = startDegree + (counterClockwise ? deltaTime : -deltaTime)
                        * 270 / ANIM_DURATION;
                // Java % keeps the sign, so -45 becomes -45 + 360 = 315; the angle stays in
                // 0..359.
                currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int wid = getWidth() - left - right;
        int hgt = getHeight() - top - bottom;
        int saveCount = canvas.getSaveCount();

        if (getScaleType() == ScaleType.FIT_CENTER) {
            // The bitmap is bigger than the view, so we resize it to fit.
            if (wid < w || hgt < h) {
                // Content 400x300 in a 200x200 area scales by min(0.5, 0.67) = 0.5.
                float scale = Math.min((float) wid / w, (float) hgt / h);
                canvas.scale(scale, scale, (float) wid / 2, (float) hgt / 2);
            }
        }

        canvas.translate(left + wid / 2, top + hgt / 2);
        // A positive canvas angle turns clockwise, so negating turns the image counter-clockwise
        // about the centre set by the translate above.
        canvas.rotate(-currentDegree);
        // The half-size shift puts the drawable's middle on that centre.
        canvas.translate(-w / 2, -h / 2);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void setBitmap(Bitmap bitmap) {
        // Clearing the drawable chain means the next bitmap appears without a fade.
        if (bitmap == null) {
            this.bitmap = null;
            drawables = null;
            setImageDrawable(null);
            setVisibility(GONE);
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            // The size comes from the layout params minus padding, so they must be set before this
            // call.
            int w = params.width - getPaddingLeft() - getPaddingRight();
            int h = params.height - getPaddingTop() - getPaddingBottom();
            if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
                this.bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
            } else {
                this.bitmap = bitmap;
            }
            if (drawables != null && animateOnChange) {
                // The old drawable goes to slot 0 and the new one to slot 1, giving a 500 ms fade
                // from old to new.
                drawables[0] = drawables[1];
                drawables[1] = new BitmapDrawable(getContext().getResources(), this.bitmap);
                transition = new TransitionDrawable(drawables);
                setImageDrawable(transition);
                transition.startTransition(BITMAP_TRANSITION_TIME);
            } else {
                // Slot 0 stays null here; the next animated call fades from this drawable.
                drawables = new Drawable[2];
                drawables[1] = new BitmapDrawable(getContext().getResources(), this.bitmap);
                setImageDrawable(drawables[1]);
            }
        }
    }

}
