/*
 * Draws a horizontal ruler with one tick per integer from minValue to maxValue, spaced scaleSpace
 * pixels apart, that the user drags under a fixed indicator to pick a value. The value is always
 * derived from the horizontal scroll offset. onMeasure sets the starting offset from number,
 * valueAt turns an offset into a value, and onTouchEvent moves the offset while dragging, then
 * snaps and clamps it on release. notifyValueChanged passes each result to the RulerListener.
 * setMin, setMax and setNumber must be called before the view is measured, because onMeasure is
 * the only place that reads number.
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

public class HorizontalScaleView extends View {
    private Paint indicatorPaint;
    private Paint scalePaint;
    private Paint majorTickPaint;
    private Paint labelPaint;
    private Paint selectedLabelPaint;

    private int viewWidth;
    private int viewHeight;
    private int number;
    private int minValue;
    private int maxValue;
    private int interval;
    private int centerOffset;
    private int currentValue;
    private int deltaX;
    private boolean snapping;

    private int scaleHeight;
    private int scaleSpace = 25;
    private int textOffset;
    private int indicatorHeight = 0;

    private float lastTouchX;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;
    private RulerListener ruleListener;

    private Context context;
    private int maxVelocityLimit = 1000;

    /**
     * Sets the default range of 1900 to 2018; init always overwrites the scaleHeight of 60 set
     * here with a dimension resource.
     */
    public HorizontalScaleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.minValue = 1900;
        this.maxValue = 2018;
        this.interval = 5;
        this.textOffset = 50;
        this.scaleHeight = 60;
        this.init(context, attrs);
    }

    /**
     * Passes the listener the whole range (maxValue - minValue) together with the value under the
     * indicator at this offset; without a listener it does nothing.
     */
    private void notifyValueChanged(final int currentX) {
        if (this.ruleListener != null) {
            final int value = this.valueAt(currentX);
            this.ruleListener.onValueChanged(this.maxValue - this.minValue, value);
        }
    }

    /**
     * Adds centerOffset to the offset, truncates to a multiple of scaleSpace and divides. With
     * scaleSpace 25, centerOffset 540 and minValue 1900, offset 725 gives 1265, which truncates to
     * 1250, so the value is 1900 + 50 = 1950. For a negative sum, Java's remainder is negative, so
     * truncation moves toward zero: -30 becomes -25 and gives minValue - 1.
     */
    private int valueAt(final int currentX) {
        int x = this.centerOffset + currentX;
        if (x % this.scaleSpace != 0) {
            x -= x % this.scaleSpace;
        }
        final int value = this.minValue + x / this.scaleSpace;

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

        (this.selectedLabelPaint = new Paint()).setAntiAlias(true);
        this.selectedLabelPaint.setColor(this.getResources().getColor(R.color.text_color_choose_white));
        this.selectedLabelPaint.setTextSize(50.0f);
        this.selectedLabelPaint.setStrokeWidth(3.0f);

        final ViewConfiguration configuration = ViewConfiguration.get(this.context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.scroller = new Scroller(this.context);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // scaleSpace becomes the divisor in every offset calculation, so this resource must not
        // resolve to zero.
        this.scaleSpace = (int) this.getResources().getDimension(R.dimen.ruler_scale_space);
        this.scaleHeight = (int) this.getResources().getDimension(R.dimen.ruler_scale_height);
        this.indicatorHeight = (int) this.getResources().getDimension(R.dimen.ruler_scale_indicator_height);
    }

    private void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * While the Scroller runs, the view follows its x. After the Scroller finishes, the offset is
     * only changed when snapping is set: centerOffset % scaleSpace is added and the sum is
     * truncated to a multiple of scaleSpace. Each applied offset is reported, and then a redraw is
     * requested.
     */
    public void computeScroll() {
        int currX = 0;
        if (this.scroller.computeScrollOffset()) {
            currX = this.scroller.getCurrX();
        } else {
            if (!this.snapping) {
                return;
            }
            currX = this.scroller.getCurrX() + this.centerOffset % this.scaleSpace;
            if (currX % this.scaleSpace != 0) {
                currX -= currX % this.scaleSpace;
            }
        }
        this.scrollTo(currX, 0);
        this.notifyValueChanged(currX);
        this.postInvalidate();
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Ticks sit in content coordinates, so scrolling moves them. Values divisible by 5 get the
        // major tick paint.
        for (int i = this.minValue; i < this.maxValue + 1; ++i) {
            final int drawX = (i - this.minValue) * this.scaleSpace;
            if (drawX > 0 || drawX < this.viewWidth) {
                canvas.drawLine((float) drawX, 20.0f, (float) drawX, (float) this.scaleHeight, (i % 5 == 0) ? this.majorTickPaint : this.scalePaint);
            }
        }
        // Adding getScrollX keeps the indicator fixed on screen, and subtracting centerOffset %
        // scaleSpace moves it onto the tick grid. With centerOffset 540 and scaleSpace 25 it sits
        // at screen x 525; at offset 725 that is content x 1250, the tick for 1950.
        final int x = this.centerOffset + this.getScrollX() - this.centerOffset % this.scaleSpace;
        this.indicatorPaint.setStyle(Paint.Style.FILL);
        this.indicatorPaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((float) x, 0.0f, (float) x, (float) this.indicatorHeight, this.indicatorPaint);
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any mode other than EXACTLY falls back to the screen width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            this.viewWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            this.viewHeight = (int) (200.0f * this.context.getResources().getDisplayMetrics().density + 0.5);
        }
        this.setMeasuredDimension(this.viewWidth, this.viewHeight);
        this.centerOffset = this.viewWidth / 2;
        // Puts the tick for number under the indicator. With number 1950, minValue 1900,
        // scaleSpace 25 and width 1080: 50 * 25 - 540 = 710, plus 540 % 25 = 15 gives 725, which
        // is already a multiple of 25, and valueAt(725) returns 1950.
        int scrollX = (this.number - this.minValue) * this.scaleSpace - this.centerOffset;
        scrollX += this.centerOffset % this.scaleSpace;
        if (scrollX % this.scaleSpace != 0) {
            scrollX -= scrollX % this.scaleSpace;
        }
        this.scrollTo(scrollX, 0);
        this.notifyValueChanged(scrollX);
    }

    /**
     * Always returns true, so the view receives the rest of each gesture. A down event stops any
     * running Scroller and calls onStart.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        this.ensureVelocityTracker();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.lastTouchX = event.getX();
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                if (this.ruleListener != null) {
                    this.ruleListener.onStart();
                    break;
                }
                break;
            }
            // 2 is MotionEvent.ACTION_MOVE. The finger's movement is subtracted from the offset,
            // so dragging right moves toward smaller values. lastTouchX only advances when a move
            // is accepted, so after a rejected move the next delta is measured from the last
            // accepted point.
            case 2: {
                this.snapping = false;
                final float thisTouchX = event.getX();
                this.deltaX = (int) (thisTouchX - this.lastTouchX);
                final int sx = this.getScrollX() - this.deltaX;
                this.currentValue = this.valueAt(sx);
                // Only scroll while the value stays within the allowed bounds
                if (this.currentValue > ResourceUtils.maxRotation || this.currentValue < ResourceUtils.minRotation) {
                    break;
                }
                this.scrollTo(sx, 0);
                this.notifyValueChanged(this.getScrollX());
                this.lastTouchX = thisTouchX;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Rounds to the nearest multiple of scaleSpace, with halves going up. rem is
                // normalised to 0..scaleSpace-1, so negative offsets round the same way. With
                // scaleSpace 25, 737 becomes 725, 738 becomes 750 and -30 becomes -25.
                int sx = this.getScrollX();
                if (sx % this.scaleSpace != 0) {
                    final int rem = ((sx % this.scaleSpace) + this.scaleSpace) % this.scaleSpace;
                    if (rem * 2 >= this.scaleSpace) {
                        sx += this.scaleSpace - rem;
                    } else {
                        sx -= rem;
                    }
                }

                // Clamps to the offsets that show minValue or maxValue. With centerOffset 540,
                // scaleSpace 25 and a range of 118, anything below -540 becomes -525 (valueAt
                // gives minValue), and anything above 2410 becomes 2425 (valueAt gives maxValue).
                if (sx < -this.centerOffset) {
                    sx = -this.centerOffset + this.centerOffset % this.scaleSpace;
                } else if (sx > (this.maxValue - this.minValue) * this.scaleSpace - this.centerOffset) {
                    sx = (this.maxValue - this.minValue) * this.scaleSpace - this.centerOffset + this.centerOffset % this.scaleSpace;
                }

                this.scrollTo(sx, 0);
                this.notifyValueChanged(sx);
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

    /**
     * Read on every draw, valueAt call and release clamp; this setter does not request a redraw.
     */
    public void setMax(final int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMin(final int minValue) {
        this.minValue = minValue;
    }

    /**
     * Only onMeasure reads this, so it takes effect on the next measure pass.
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
