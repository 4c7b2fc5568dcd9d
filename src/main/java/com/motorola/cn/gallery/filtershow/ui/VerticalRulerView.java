/*
 * Draws a vertical ruler along the right edge, with one tick per integer from minValue to maxValue
 * spaced scaleSpace pixels apart, that the user drags under a fixed indicator to pick a value. The
 * value is always derived from the vertical scroll offset. onMeasure sets the starting offset from
 * number, valueAt turns an offset into a value, and onTouchEvent moves the offset while dragging,
 * then snaps and clamps it on release. notifyValueChanged passes each result to the RulerListener.
 * setMin, setMax and setNumber must be called before measuring, because number is read only in
 * onMeasure.
 */
package com.motorola.cn.gallery.filtershow.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.motorola.cn.gallery.R;

import ruler.RulerListener;

import app.config.ResourceUtils;

public class VerticalRulerView extends View {
    private RulerListener ruleListener;
    private Paint indicatorPaint;
    private Paint scalePaint;
    private Paint majorTickPaint;
    private Paint labelPaint;
    private int viewWidth;
    private int viewHeight;
    private int number;
    private int minValue;
    private int maxValue;
    private int interval;
    private int centerOffset;
    private int currentValue;
    private int deltaY;
    private boolean snapping;
    private int scaleHeight;
    private int indicatorHeight;
    private int indicatorOffset;
    private int scaleSpace = 25;
    private int textOffset;
    private float lastTouchY;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private Context context;
    private int maxVelocityLimit = 1000;

    /**
     * Sets the default range of 100 to 250; init overwrites scaleHeight, indicatorHeight and
     * indicatorOffset with dimension resources.
     */
    public VerticalRulerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.minValue = 100;
        this.maxValue = 250;
        this.scaleHeight = 60;
        this.indicatorHeight = 0;
        this.indicatorOffset = 0;
        this.init(context, attrs);
    }

    /**
     * Passes the listener the range (maxValue - minValue) and the value under the indicator;
     * without a listener it does nothing.
     */
    private void notifyValueChanged(final int currentY) {
        if (this.ruleListener != null) {
            final int value = this.valueAt(currentY);
            this.ruleListener.onValueChanged(this.maxValue - this.minValue, value);
        }
    }

    /**
     * Adds centerOffset to the offset, truncates to a multiple of scaleSpace and divides. With
     * centerOffset 1005, scaleSpace 25 and minValue 100, offset 250 gives 1255, which truncates to
     * 1250, so the value is 100 + 50 = 150. Negative sums truncate toward zero because Java's
     * remainder keeps the sign.
     */
    private int valueAt(final int currentY) {
        int y = this.centerOffset + currentY;
        if (y % this.scaleSpace != 0) {
            y -= y % this.scaleSpace;
        }
        final int value = this.minValue + y / this.scaleSpace;

        return value;
    }

    private void init(final Context context, final AttributeSet attrs) {
        this.context = context;
        (this.indicatorPaint = new Paint()).setAntiAlias(true);
        this.indicatorPaint.setColor(this.getResources().getColor(R.color.neutral1_96));
        this.indicatorPaint.setStrokeWidth(3.0f);
        (this.scalePaint = new Paint()).setAntiAlias(true);
        this.scalePaint.setColor(this.getResources().getColor(R.color.neutral1_400));
        this.scalePaint.setStrokeWidth(3.0f);
        (this.majorTickPaint = new Paint()).setAntiAlias(true);
        this.majorTickPaint.setColor(this.getResources().getColor(R.color.text_color_choose_white));
        this.majorTickPaint.setStrokeWidth(3.0f);
        (this.labelPaint = new Paint()).setAntiAlias(true);
        this.labelPaint.setColor(this.getResources().getColor(R.color.neutral1_400));
        this.labelPaint.setTextSize(50.0f);
        final ViewConfiguration configuration = ViewConfiguration.get(this.context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.scroller = new Scroller(this.context);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // scaleSpace is the divisor in every offset calculation, so this resource must not resolve
        // to zero.
        this.scaleSpace = (int) this.getResources().getDimension(R.dimen.ruler_scale_space);
        this.scaleHeight = (int) this.getResources().getDimension(R.dimen.ruler_scale_height);
        this.indicatorHeight = (int) this.getResources().getDimension(R.dimen.ruler_scale_indicator_height);
        this.indicatorOffset = (int) this.getResources().getDimension(R.dimen.ruler_scale_indicator_offsent);
    }

    private void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Follows the Scroller's y while it runs. After it finishes, the offset only changes when
     * snapping is set, by adding centerOffset % scaleSpace and truncating to a multiple of
     * scaleSpace. The result is reported and a redraw is requested.
     */
    public void computeScroll() {
        int currY = 0;
        if (this.scroller.computeScrollOffset()) {
            currY = this.scroller.getCurrY();
        } else {
            if (!this.snapping) {
                return;
            }
            currY = this.scroller.getCurrY() + this.centerOffset % this.scaleSpace;
            if (currY % this.scaleSpace != 0) {
                currY -= currY % this.scaleSpace;
            }
        }
        this.scrollTo(0, currY);
        this.notifyValueChanged(currY);
        this.postInvalidate();
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Each tick is a short horizontal line near the right edge, from width - 70 to width -
        // scaleHeight, at content y (i - minValue) * scaleSpace. Every fifth value uses the major
        // paint.
        for (int i = this.minValue; i < this.maxValue + 1; ++i) {
            final int drawY = (i - this.minValue) * this.scaleSpace;
            if (drawY > 0 || drawY < this.viewHeight) {
                canvas.drawLine(this.getMeasuredWidth() - 70, drawY, this.getMeasuredWidth() - this.scaleHeight, drawY, (i % 5 == 0) ? this.majorTickPaint : this.scalePaint);
            }
        }
        // Adding getScrollY keeps the indicator fixed on screen, and subtracting centerOffset %
        // scaleSpace aligns it with the tick grid. It spans from width - indicatorHeight to width
        // - indicatorOffset.
        final int y = this.centerOffset + this.getScrollY() - this.centerOffset % this.scaleSpace;
        this.indicatorPaint.setStyle(Paint.Style.FILL);
        canvas.drawLine(this.getMeasuredWidth() - this.indicatorHeight, y, this.getMeasuredWidth() - this.indicatorOffset, y, this.indicatorPaint);
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without EXACTLY, the width falls back to 200dp and the height to the screen height.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            this.viewWidth = (int) (200.0f * this.context.getResources().getDisplayMetrics().density + 0.5);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            this.viewHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        }
        this.setMeasuredDimension(this.viewWidth, this.viewHeight);
        this.centerOffset = this.viewHeight / 2;
        // Puts the tick for number under the indicator. With height 2010, centerOffset is 1005.
        // For number 150, minValue 100 and scaleSpace 25: 1250 - 1005 = 245, plus 1005 % 25 = 5
        // gives 250, and valueAt(250) returns 150.
        int scrollY = (this.number - this.minValue) * this.scaleSpace - this.centerOffset;
        scrollY += this.centerOffset % this.scaleSpace;
        if (scrollY % this.scaleSpace != 0) {
            scrollY -= scrollY % this.scaleSpace;
        }
        this.scrollTo(0, scrollY);
        this.notifyValueChanged(scrollY);
    }

    /**
     * Always returns true so the whole gesture is delivered here; a down event aborts the Scroller
     * and calls onStart.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        this.ensureVelocityTracker();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.lastTouchY = event.getY();
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                if (this.ruleListener != null) {
                    this.ruleListener.onStart();
                    break;
                }
                break;
            }
            // 2 is MotionEvent.ACTION_MOVE. Dragging down lowers the offset and so the value.
            // lastTouchY only moves on an accepted step, so a rejected move keeps the old anchor.
            case 2: {
                this.snapping = false;
                final float thisTouchY = event.getY();
                this.deltaY = (int) (thisTouchY - this.lastTouchY);
                final int sy = this.getScrollY() - this.deltaY;
                this.currentValue = this.valueAt(sy);
                // Only scroll while the value stays within the allowed bounds
                if (this.currentValue > ResourceUtils.maxRotation || this.currentValue < ResourceUtils.minRotation) {
                    break;
                }
                this.scrollTo(0, sy);
                this.notifyValueChanged(this.getScrollY());
                this.lastTouchY = thisTouchY;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Rounds to the nearest multiple of scaleSpace, with halves going up, using a
                // non-negative rem so that negative offsets round alike; with 25, -30 becomes -25.
                int sy = this.getScrollY();
                if (sy % this.scaleSpace != 0) {
                    final int rem = ((sy % this.scaleSpace) + this.scaleSpace) % this.scaleSpace;
                    if (rem * 2 >= this.scaleSpace) {
                        sy += this.scaleSpace - rem;
                    } else {
                        sy -= rem;
                    }
                }
                // With centerOffset 1005, scaleSpace 25 and a range of 150, offsets below -1005
                // become -1000 (minValue), and offsets above 2745 become 2750 (maxValue).
                if (sy < -this.centerOffset) {
                    sy = -this.centerOffset + this.centerOffset % this.scaleSpace;
                } else if (sy > (this.maxValue - this.minValue) * this.scaleSpace - this.centerOffset) {
                    sy = (this.maxValue - this.minValue) * this.scaleSpace - this.centerOffset + this.centerOffset % this.scaleSpace;
                }
                this.scrollTo(0, sy);
                this.notifyValueChanged(sy);
                break;
            }
        }
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(event);
        }
        return true;
    }

    public void setInterval(final int interval) {
        this.interval = interval;
    }

    public void setMax(final int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMin(final int minValue) {
        this.minValue = minValue;
    }

    /**
     * Read only in onMeasure, so the value applies on the next measure pass.
     */
    public void setNumber(final int number) {
        this.number = number;
    }

    public void setRuleListener(final RulerListener rulerListener) {
        this.ruleListener = rulerListener;
    }

    public void setTextOffset(final int textOffset) {
        this.textOffset = textOffset;
    }
}
