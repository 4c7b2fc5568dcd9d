/*
 * Draws a draggable thumb bitmap at the right edge of the view, plus a track bitmap with a
 * one-line date label that shows only while dragging. Callers feed list progress through
 * updatePositionAndTime, which scales it into the thumb's pixel range and formats the label. Touch
 * drags move the thumb directly and report its pixel offset and range to
 * OnScrollBarScrolledListener. onLayout computes the right-aligned thumb bounds and the vertical
 * range that updateScrollPosition clamps into. ScrollHandler messages start four animators: the
 * thumb slides in from the right, slides back out after 1.2 s without redraws, and the label fades
 * in and out with the drag, with animState recording the latest animator phase.
 */
package com.motorola.cn.gallery.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import album.ItemSource;
import app.attrs.StyleableIds;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public class FastScrollBarView extends View {
    private static String TAG = "FastScrollBarView";
    /**
     * 对外  动画结束时的状态，可以通过状态判断动画是否结束
     */
    public static final int EXTERNAL_ANIM_SHOW_THUMB_END = 2;
    public static final int EXTERNAL_ANIM_HIDE_THUMB_END = 4;
    public static final int EXTERNAL_ANIM_FADE_IN_END = 6;
    public static final int EXTERNAL_ANIM_FADE_OUT_END = 8;
    /**
     * 对外   动画未结束时的状态，可以通过状态判断动画是否结束
     */
    public static final int EXTERNAL_ANIM_SHOW_THUMB_START = 1;
    public static final int EXTERNAL_ANIM_HIDE_THUMB_START = 3;
    public static final int EXTERNAL_ANIM_FADE_IN_START = 5;
    public static final int EXTERNAL_ANIM_FADE_OUT_START = 7;
    /**
     * Sentinel passed to updateScrollPosition when a touch ends, so the listener is told the drag
     * finished instead of the thumb moving.
     */
    private static int NO_POSITION = -1;
    /**
     * Delay after the latest redraw or release before the thumb slides out.
     */
    private static int HIDE_DELAY_MS = 1200;
    private static int ANIM_DURATION_MS = 200;
    /**
     * Largest top y the thumb may take: view height minus thumb height, set in onLayout.
     */
    private int maxOffset;
    /**
     * Top of the thumb's travel; set to 0 in init and not assigned anywhere else in this class.
     */
    private long startOffset;
    /**
     * Pixels the thumb can travel, maxOffset minus startOffset; updatePositionAndTime scales
     * positions into this range.
     */
    private long scrollRange;
    /**
     * Current top y of the thumb, kept within startOffset..maxOffset.
     */
    private long currentOffset;
    /**
     * True from the first position update until the hide animation ends; gates drawing, touches,
     * fade-in and re-showing.
     */
    private boolean shown;
    private boolean dragging;
    /**
     * Y of the previous touch event, so each move applies only the finger's delta.
     */
    private float lastTouchY;

    private boolean hasThumb;
    private boolean hasTrack;
    private boolean hasText;
    private boolean hasTextColor;

    /**
     * x of the thumb's left edge when fully shown; thumbRight equals the view width and is the
     * off-screen start and end of the slide animations.
     */
    private int thumbLeft;
    private int thumbRight;
    private int textColor;
    private int textStyle;
    /**
     * Measured label width, used as the layout width so the text fits on one line.
     */
    private int textWidth;

    private String text;
    private float textSize;
    private float textPadding;
    private Typeface typeface;

    private Bitmap thumbBitmap;
    private Bitmap trackBitmap;

    private RectF thumbRect;
    private RectF trackRect;

    private Paint paint;
    private TextPaint textPaint;

    private StaticLayout textLayout;
    private ValueAnimator hideThumbAnimator;
    private ValueAnimator showThumbAnimator;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    private Calendar calendar;
    private ScrollHandler handler;
    /**
     * -1 means no animator has started yet; otherwise one of the EXTERNAL_ANIM_* values set by the
     * animator listeners.
     */
    private int animState = -1;
    private OnScrollBarScrolledListener listener;

    public FastScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Starts the 0-to-255 fade only while shown and while the paint is fully transparent; an
     * already running fade is left alone.
     */
    private void fadeIn() {
        if (shown && paint != null && paint.getAlpha() < 1) {
            if (fadeInAnimator != null && !fadeInAnimator.isRunning()) {
                fadeInAnimator.setFloatValues(0, 255);
                fadeInAnimator.start();
            }
        }
    }

    /**
     * Moves the thumb to a pixel offset relative to startOffset, clamped to the track. Example:
     * with startOffset 0 and maxOffset 900, a position of 1000 gives currentOffset 900 and -20
     * gives 0.
     */
    private void updateScrollPosition(long position) {
        // On NO_POSITION the listener receives -1 and the thumb stays where it is.
        if (listener != null && position == NO_POSITION) {
            listener.onScrollPositionChanged(NO_POSITION, scrollRange);
            return;
        }
        shown = true;
        // The slide-in is requested only before any animation has run or after the thumb finished
        // hiding, so repeated updates don't restart it.
        if (handler != null && (animState == -1 || animState == EXTERNAL_ANIM_HIDE_THUMB_END)) {
            handler.sendEmptyMessage(ScrollHandler.SHOW_THUMB);
        }
        long value = position + startOffset;
        if (value > startOffset) {
            if (value < maxOffset) {
                currentOffset = value;
            } else {
                currentOffset = maxOffset;
            }
        } else {
            currentOffset = startOffset;
        }
        Log.d(TAG, " |updateScrollBarPosition" + " |position = " + value + " |visible = " + getVisibility() + " |");
        if (thumbRect != null) {
            thumbRect.offsetTo(thumbRect.left, currentOffset);
            if (trackRect != null) {
                // The track sits a quarter of the thumb height below the thumb top, so both move
                // together.
                trackRect.offsetTo(trackRect.left, currentOffset + thumbRect.height() / 4);
            }
        }
        postInvalidate();
        // Only drags report back; updates coming from updatePositionAndTime are not echoed to the
        // listener.
        if (dragging && listener != null) {
            listener.onScrollPositionChanged(currentOffset, scrollRange);
        }
    }

    /**
     * Reads styled attributes by index: 0 thumb drawable, 6 track drawable, 1 label text, 2 text
     * color (white by default), 4 text size (14sp by default), 5 typeface style, 3 text padding.
     */
    @SuppressLint("NewApi")
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdsLowO);
        hasThumb = a.hasValue(0);
        if (hasThumb) {
            thumbBitmap = loadBitmap(context, a.getResourceId(0, -1));
        }
        // hasValueOrEmpty is also true for an attribute set to empty, so the resource id is
        // checked before loading the track.
        hasTrack = a.hasValueOrEmpty(6);
        if (hasTrack && a.getResourceId(6, -1) != -1) {
            trackBitmap = loadBitmap(context, a.getResourceId(6, -1));
        }
        hasText = a.hasValue(1);
        text = a.getString(1);
        hasTextColor = a.hasValue(2);
        textColor = a.getColor(2, Color.WHITE);
        textSize = a.getDimension(4, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        int style = a.getInt(5, 0);
        this.typeface = Typeface.create("sans-serif-light", style);
        textStyle = style;
        textPadding = a.getDimension(3, 0);
        // Both paints exist only when the label text attribute was supplied; the fades, the track
        // drawing and updateTextLayout all check for them.
        if (hasText) {
            textPaint = new TextPaint();
            paint = new Paint();
        }
        a.recycle();
    }

    private Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        return FastScrollBarView.drawableToBitmap(drawable);
    }

    /**
     * Rasterizes a drawable at its intrinsic size onto a new ARGB_8888 bitmap; below API 21 it is
     * wrapped and mutated first.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Slides the thumb's left edge from thumbLeft to thumbRight, moving it past the right edge;
     * the end listener then clears shown.
     */
    private void hideThumb() {
        if (hideThumbAnimator != null && !hideThumbAnimator.isRunning()) {
            hideThumbAnimator.setFloatValues(thumbLeft, thumbRight);
            hideThumbAnimator.start();
        }
    }

    /**
     * Fades the track and label from 255 to 0 unless they are already transparent or a fade-out is
     * running.
     */
    private void fadeOut() {
        if (paint != null && paint.getAlpha() > 0) {
            if (fadeOutAnimator != null && !fadeOutAnimator.isRunning()) {
                fadeOutAnimator.setFloatValues(255, 0);
                fadeOutAnimator.start();
            }
        }
    }

    /**
     * Attributes must be read first, because the text layout, the rectangles and the paints used
     * by the animators depend on the flags and paints they set.
     */
    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        updateTextLayout();
        createRects();
        createAnimators();
        calendar = Calendar.getInstance();
        startOffset = currentOffset = 0;
    }

    /**
     * All four animators share a 200 ms accelerating curve. The slides write thumbRect.left and
     * the fades write the alpha of both paints. The listener hears the start of the show and
     * fade-in animations and the end of the hide and fade-out animations.
     */
    @SuppressLint("Recycle")
    private void createAnimators() {
        handler = new ScrollHandler(this);
        animState = -1;

        // init the showThumbAnimator
        showThumbAnimator = new ValueAnimator();
        showThumbAnimator.setInterpolator(new AccelerateInterpolator());
        showThumbAnimator.setDuration(ANIM_DURATION_MS);
        showThumbAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animState = EXTERNAL_ANIM_SHOW_THUMB_END;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animState = EXTERNAL_ANIM_SHOW_THUMB_START;
                if (listener != null) {
                    listener.onAnimStateChanged(animState);
                }
            }
        });
        showThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (thumbRect != null) {
                    thumbRect.left = value;
                    postInvalidate();
                }
            }
        });

        // init the hideThumbAnimator
        hideThumbAnimator = new ValueAnimator();
        hideThumbAnimator.setInterpolator(new AccelerateInterpolator());
        hideThumbAnimator.setDuration(ANIM_DURATION_MS);
        hideThumbAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing shown stops drawing and touch handling and lets the next position
                // update slide the thumb in again.
                shown = false;
                animState = EXTERNAL_ANIM_HIDE_THUMB_END;
                if (listener != null) {
                    listener.onAnimStateChanged(animState);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animState = EXTERNAL_ANIM_HIDE_THUMB_START;
            }
        });
        hideThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (thumbRect != null) {
                    thumbRect.left = value;
                    postInvalidate();
                }
            }
        });

        // init the fadeInAnimator
        fadeInAnimator = new ValueAnimator();
        fadeInAnimator.setInterpolator(new AccelerateInterpolator());
        fadeInAnimator.setDuration(ANIM_DURATION_MS);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animState = EXTERNAL_ANIM_FADE_IN_END;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animState = EXTERNAL_ANIM_FADE_IN_START;
                if (listener != null) {
                    listener.onAnimStateChanged(animState);
                }
            }
        });
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (paint != null && textPaint != null) {
                    paint.setAlpha(value.intValue());
                    textPaint.setAlpha(value.intValue());
                    postInvalidate();
                }
            }
        });

        // init the FadeOut
        fadeOutAnimator = new ValueAnimator();
        fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimator.setDuration(ANIM_DURATION_MS);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animState = EXTERNAL_ANIM_FADE_OUT_END;
                if (listener != null) {
                    listener.onAnimStateChanged(animState);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animState = EXTERNAL_ANIM_FADE_OUT_START;
            }
        });
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (paint != null && textPaint != null) {
                    paint.setAlpha(value.intValue());
                    textPaint.setAlpha(value.intValue());
                    postInvalidate();
                }
            }
        });
    }

    /**
     * A rectangle exists only for a configured bitmap; later code null-checks both.
     */
    private void createRects() {
        if (hasThumb) thumbRect = new RectF();
        if (hasTrack) trackRect = new RectF();
    }

    /**
     * Rebuilds the single-line label from text, color, size and typeface; nothing is built when
     * textPaint was never created.
     */
    private void updateTextLayout() {
        if (!hasText) {
            textLayout = null;
        } else if (textPaint != null) {
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(typeface);
            // While hidden, the label and track start transparent so the later fade-in raises them
            // from 0.
            if (!shown) {
                textPaint.setAlpha(0);
            }
            textWidth = (int) textPaint.measureText(text);
            textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth).setMaxLines(1).build();
            if (!shown) {
                paint.setAlpha(0);
            }
        }
    }

    /**
     * Slides the left edge from thumbRight back to thumbLeft, bringing the thumb in from the right
     * edge.
     */
    private void showThumb() {
        if (showThumbAnimator != null && !showThumbAnimator.isRunning()) {
            showThumbAnimator.setFloatValues(thumbRight, thumbLeft);
            showThumbAnimator.start();
        }
    }

    public int getAnimState() {
        return animState;
    }

    /**
     * Scales an item position in 0..max into scrollRange pixels, e.g. scrollRange 900, position
     * 50, max 200 gives 900 * 50 / 200 = 225. It is skipped while dragging so the finger keeps
     * control, but the date label is still updated.
     */
    public void updatePositionAndTime(long position, int max, long time) {
        if (!dragging && max > 0 && position >= 0 && position <= max) {
            updateScrollPosition(scrollRange * position / max);
        }

        if (time > 0 && calendar != null) {
            calendar.clear();
            calendar.setTimeInMillis(time);
            String timeResult;
            // The label joins the first two date parts, while any locale whose language matches US
            // English uses the month-day-year form.
            String[] parts = ItemSource.getDateParts(calendar);
            timeResult = parts[0] + parts[1];
            if (Locale.getDefault().getLanguage().equals(Locale.US.getLanguage()))
                timeResult = ItemSource.formatMonthDayYear(calendar.getTime());
            setText(timeResult);
            Log.d(TAG, " |calculatePositionTime" + " |currentPosition = " + position + " |maxPosition = " + max + " |timeResult = " + timeResult + " |");
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a position update has shown the thumb.
        if (!shown) return;
        if (hasThumb && thumbBitmap != null && thumbRect != null) {
            canvas.drawBitmap(thumbBitmap, 0 + thumbRect.left, 0 + thumbRect.top, null);
        }
        // The track and label appear only during a drag and use paint, so the fade alpha applies
        // to the track bitmap.
        if (dragging && hasTrack && trackBitmap != null && trackRect != null && paint != null) {
            canvas.drawBitmap(trackBitmap, 0 + trackRect.left, 0 + trackRect.top, paint);
            if (hasText && trackRect != null && textLayout != null) {
                canvas.save();
                // The label is inset by the full padding horizontally and half of it vertically
                // inside the track.
                canvas.translate(trackRect.left + textPadding, trackRect.top + textPadding / 2);
                textLayout.draw(canvas);
                canvas.restore();
            }
        }
        // Each redraw pushes the hide back by HIDE_DELAY_MS, so the thumb leaves 1.2 s after the
        // last redraw; ScrollHandler ignores the hide while dragging.
        if (handler != null) {
            handler.removeMessages(ScrollHandler.HIDE_THUMB);
            handler.sendEmptyMessageDelayed(ScrollHandler.HIDE_THUMB, HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (thumbBitmap != null) {
            // Right-aligns the thumb: for a width of 60 and a 40-pixel bitmap, thumbLeft is 20 and
            // thumbRight 60. The vertical range is the height minus the thumb height, less
            // startOffset.
            thumbRight = (thumbLeft = (right - left) - thumbBitmap.getWidth()) + thumbBitmap.getWidth();
            scrollRange = (maxOffset = (bottom - top) - thumbBitmap.getHeight()) - startOffset;
        }
        if (hasThumb && thumbRect != null && showThumbAnimator != null) {
            // The left edge snaps to the shown position only before any animation has started;
            // after that the slide animators own it.
            if (!dragging && !showThumbAnimator.isRunning() && animState == -1) {
                thumbRect.left = thumbLeft;
            }
            thumbRect.top = currentOffset;
            thumbRect.right = thumbRight;
            thumbRect.bottom = currentOffset + thumbBitmap.getHeight();
            thumbRect.set(0 + thumbRect.left, 0 + thumbRect.top, 0 + thumbRect.right, 0 + thumbRect.bottom);
        }
        if (hasTrack && trackRect != null && thumbRect != null && showThumbAnimator != null) {
            if (!dragging && !showThumbAnimator.isRunning() && animState == -1) {
                trackRect.left = 0;
            }
            trackRect.top = currentOffset + thumbRect.height() / 4;
            // Uses the track's width from before this layout, so on the first pass the track spans
            // from 0 to thumbLeft.
            trackRect.right = thumbLeft + trackRect.width();
            trackRect.bottom = currentOffset + trackRect.height();
            trackRect.set(0 + trackRect.left, 0 + trackRect.top, 0 + trackRect.right, 0 + trackRect.bottom);
        }
        if (listener != null) {
            // Each layout reports the range, which may change with the view height.
            listener.onScrollRangeChanged(scrollRange);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // While hidden, touches fall through and any drag is cancelled.
        if (!shown) {
            dragging = false;
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands inside the thumb; the label then fades
                // in.
                if (thumbRect != null && thumbRect.contains(eventX, eventY)) {
                    dragging = true;
                    lastTouchY = eventY;
                    if (handler != null) {
                        handler.removeMessages(ScrollHandler.FADE_OUT);
                        handler.sendEmptyMessage(ScrollHandler.FADE_IN);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Shifts the thumb by the vertical delta, e.g. a thumb at 300 and a finger moving
                // from 500 to 520 puts it at 320 before clamping.
                updateScrollPosition(currentOffset + (long) (eventY - lastTouchY));
                lastTouchY = eventY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                lastTouchY = 0;
                // Release reports -1 to the listener, fades the label out and reschedules the
                // hide.
                updateScrollPosition(NO_POSITION);
                if (handler != null) {
                    handler.removeMessages(ScrollHandler.FADE_IN);
                    handler.sendEmptyMessage(ScrollHandler.FADE_OUT);
                    handler.removeMessages(ScrollHandler.HIDE_THUMB);
                    handler.sendEmptyMessageDelayed(ScrollHandler.HIDE_THUMB, HIDE_DELAY_MS);
                }
                invalidate();
                break;
        }
        // Events are consumed only while dragging.
        return dragging;
    }


    public void setOnScrollBarScrolledListener(OnScrollBarScrolledListener rc) {
        listener = rc;
    }

    /**
     * A null or empty value clears the label; otherwise the layout is rebuilt only if textPaint
     * exists.
     */
    public void setText(String value) {
        hasText = value != null && !value.isEmpty();
        text = value;
        updateTextLayout();
    }

    public boolean isScrollBarShown() {
        return shown;
    }

    /**
     * Changes only view visibility; shown and animState keep their values.
     */
    public void hideScrollBar() {
        setVisibility(GONE);
    }

    public void showScrollBar() {
        setVisibility(VISIBLE);
    }

    public interface OnScrollBarScrolledListener {
        void onScrollRangeChanged(long value);

        /**
         * The second argument receives scrollRange, not an offset.
         */
        void onScrollPositionChanged(long position, long offset);

        void onAnimStateChanged(int animState);
    }

    /**
     * Holds the view weakly, so delayed hide messages do not keep it alive; a message for a
     * collected view is dropped.
     */
    public class ScrollHandler extends Handler {
        private static final int SHOW_THUMB = 1;
        private static final int HIDE_THUMB = 2;
        private static final int FADE_IN = 3;
        private static final int FADE_OUT = 4;
        private WeakReference<FastScrollBarView> viewRef;

        ScrollHandler(FastScrollBarView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            FastScrollBarView scrollBar = viewRef.get();
            if (scrollBar == null) return;
            switch (msg.what) {
                case SHOW_THUMB:
                    scrollBar.showThumb();
                    break;
                case HIDE_THUMB:
                    if (!scrollBar.dragging) {
                        scrollBar.hideThumb();
                    }
                    break;
                case FADE_IN:
                    scrollBar.fadeIn();
                    break;
                case FADE_OUT:
                    scrollBar.fadeOut();
                    break;
            }
        }
    }
}
