/*
 * Draws a video trim control as an Android View: a frame-strip bitmap between two fixed end caps,
 * two draggable trim handles and a playhead bitmap, and turns touch drags into time positions.
 * Touches go from onTouchEvent to a GestureDetector whose GestureHandler finds the touched element
 * with getPressedThumb, moves its pixel position in onScroll, converts pixels back to times with
 * syncTimesFromPixels and reports them to SeekBarListener and TrimListener. Pixels and times are
 * linked by timeToX and xToTime over barRect. trimState holds both handle pixels and the selected
 * times, playX holds the playhead pixel, and pressing and pressedThumb hold the current drag.
 * Until setDuration stores a positive duration, trimState stays inactive and neither handle can be
 * hit.
 */
package com.motorola.cn.gallery.ui.videoedit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class OperationBar extends View {

	/**
	 * Values for dragMode, written in onScroll when a handle is dragged and read by isDragForward;
	 * dragMode stays 0 until the first handle drag.
	 */
	private static final int DRAG_MODE_START = 1;
	private static final int DRAG_MODE_END = 2;
	/**
	 * setDuration treats any duration below this value, including zero and negative ones, as too
	 * short to trim and pins both handles at the bar edges.
	 */
	private static int SHORT_DURATION = 1500;
	private int dragMode = 0;
	private Bitmap grayPointBitmap;
	private Bitmap greenPointBitmap;

	private Bitmap leftArrowSelectorBitmap;
	private Bitmap rightArrowSelectorBitmap;
	private int pointWidth;
	private int pointHeight;

	private ObjectAnimator alphaAnimator;
	private int normalBallIntervalWidth;
	private int slowBallIntervalWidth;
	private int ballRemainder;

	private Bitmap arrowRightBitmap;
	private Bitmap arrowLeftBitmap;
	private int slowBarMinDuration;
	private int slowMinTotalWidth;
	private int slowBarMinDistance;

	/**
	 * Direction flags set during handle drags by comparing the current x with the x of the
	 * gesture's first down event.
	 */
	public boolean isEndMovingRight;
	public boolean isStartMovingRight;

	private String tag = "OperationBar";
	/**
	 * When enabled is false or locked is true, onTouchEvent swallows every touch; locked also
	 * hides the playhead and draws the overlay text instead.
	 */
	private volatile boolean enabled = false;
	private volatile boolean locked = false;
	private int barWidth;
	private int barHeight;
	/**
	 * barRect is the track between the two end caps, one trim-bar width in from each side; all
	 * time and pixel conversions use it.
	 */
	private Rect barRect = new Rect();
	private Context context;
	private long currentTime;
	private long duration;
	/**
	 * Left x of the playhead bitmap, in pixels.
	 */
	private long playX;
	private boolean pressing;
	/**
	 * Code of the element under the finger: 1 playhead, 2 start handle, 3 end handle, 4 to 9 other
	 * regions, -1 none.
	 */
	private int pressedThumb = -1;
	/**
	 * Distance from the finger to the left edge of the dragged element at touch-down; onScroll
	 * subtracts it so the element keeps its grip point instead of jumping.
	 */
	private long dragOffset;
	/**
	 * Smallest pixel gap the drag code keeps between the handles; init sets it to two trim-bar
	 * widths and setDuration may raise it.
	 */
	private long minTrimSpan;
	private PlayState playState;

    private TrimState trimState;
	private TrimListener trimListener;
	private SlowBarListener slowBarListener;
	private SeekBarListener seekListener;
	private ThumbHandler primaryHandler;
	private ThumbHandler secondaryHandler;
	private GestureDetector gestureDetector;

	private Resources resources;

	private int thumbnailSpaceHeight;
	private int slowSpaceHeight;
	private int slowIndicatorTop;

	private Bitmap playBarBitmap;
	private int playBarWidth;
	private int playBarHeight;
	private int playBarY;

	private Bitmap thumbnailBitmap;

	private int trimBarWidth;
	private int trimBarHeight;
	private int trimBarTop;

	private int slowBarWidth;
	private int slowBarTop;
	private int slowBarMaxHeight;
	private int slowBarMinHeight;

	private List<Bitmap> thumbnails;

	private Paint playBarPaint;
	private Paint activePlayPaint;
	private Paint neutralPaint;
	private Paint accentPaint;
	private Paint strokePaint;
	private Paint inactivePaint;
	private Paint slowBarPaint;
	private Paint slowRegionPaint;
	private Paint slowRegionStrokePaint;
	private Paint transparentPaint;
	private Paint activePaint;
	private Paint textPaint;
	private String overlayText;
	private Rect overlayRect;

	private Bitmap frameBitmap;
	private boolean trimMode;
	private boolean slowSelected;

	public static class TapMarker {

	}

    private class ThumbHandler {

	}

	/**
	 * startPos and endPos are the left x of each handle; the selection spans from startPos +
	 * trimBarWidth to endPos in pixels, and selectionStart and selectionEnd hold the same span in
	 * time units.
	 */
	private class TrimState {
        long startPos;
        long endPos;
        long selectionStart;
        long selectionEnd;
        private boolean active;
        private boolean selected;

        boolean isSelected() {
            return selected;
        }

        boolean isTrimmed() {
            // Untouched handles sit at 0 and barRect.right; with trimBarWidth 40 and barWidth 1000
            // that is 0 and 960, and 960 < 920 is false, so the end handle counts as trimmed only
            // once it is more than one trim-bar width left of its rest position.
            return startPos > 0 || endPos < barRect.right - trimBarWidth;
        }

        boolean isEndBarHit(int x, int y) {
            Log.d(tag, "isPressEndBar x:" + x + " y:" + y + " barEndLeft:" + endPos + " TRIM_BAR_WIDTH:" + trimBarWidth
                    + " TRIM_BAR_TOP:" + trimBarTop + " TRIM_BAR_HEIGHT:" + trimBarHeight);

            // The hit area is the handle's whole rectangle, edges included.
            return x >= endPos && x <= (endPos + trimBarWidth) && y >= trimBarTop
                    && y <= (trimBarTop + trimBarHeight);
        }

        boolean isStartBarHit(int x, int y) {
            Log.d(tag, "isPressStartBar x:" + x + " y:" + y + " barStartLeft:" + startPos + " TRIM_BAR_WIDTH:" + trimBarWidth
                    + " TRIM_BAR_TOP:" + trimBarTop + " TRIM_BAR_HEIGHT:" + trimBarHeight);

            return x >= startPos && x <= (startPos + trimBarWidth) && y >= trimBarTop
                    && y <= (trimBarTop + trimBarHeight);
        }

        boolean isActive() {
            return active;
        }

        void setSelected(boolean value) {
            selected = value;
        }

        void setActive(boolean value) {
            active = value;
        }
    }

	protected enum PlayState {
		PLAYING, PAUSED, ENDED, ERROR, LOADING
	}

	public static interface TrimListener {
		void onTrimChanged(long from, long to);
	}

	public static interface SlowBarListener {
		void onSlowRegionTap();
	}

	public static interface SeekBarListener {
		void onSeekStart();

		void onSeekStop();

		void onSeekPosition(long time);
	}

	public OperationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Keeps value within [min - offset, max - offset]. When min exceeds max the outer Math.min
	 * wins, e.g. clamp(5, 0, 10, 8) gives 8.
	 */
	private long clamp(long value, long offset, long min, long max) {
		return Math.min(max - offset, Math.max(min - offset, value));
	}

	private void notifyPlayheadMoved() {
		onStateChanged(false);
	}

	private void drawInactiveBackground(Canvas canvas) {
		canvas.drawRect(barRect, inactivePaint);
	}

	/**
	 * Stretches the frame bitmap across the strip between the end caps, widened by playBarWidth;
	 * skipped when no frame is set or it has been recycled.
	 */
	private void drawViewFrame(Canvas canvas) {
		if (frameBitmap == null || frameBitmap.isRecycled()) {
			return;
		}
		RectF viewRect_dst = new RectF(trimBarWidth, trimBarTop, barWidth - trimBarWidth + playBarWidth, trimBarTop + trimBarHeight);
		canvas.drawBitmap(frameBitmap, null, viewRect_dst, null);
	}

	// Only reached in trim mode, which is never switched on.
	private void drawSlowOverlay(Canvas canvas) {
		throw null;
	}

	/**
	 * The text starts at the bar's horizontal midpoint, 80 px below trimBarTop.
	 */
	private void drawOverlayText(Canvas canvas) {
		canvas.drawRect(overlayRect, activePaint);
		if (overlayText != null) {
			canvas.drawText(overlayText, barRect.width()/2, trimBarTop + 80, textPaint);
		}
	}

	// Only reached in trim mode, which is never switched on.
	private void drawSlowIndicator(Canvas canvas) {
		throw null;
	}

	// Only reached in trim mode, which is never switched on.
	private void drawSlowBars(Canvas canvas) {
		throw null;
	}

	/**
	 * Order matters: the strip goes first, so the caps, handles and playhead paint over it.
	 */
	private void drawContent(Canvas canvas) {
		drawViewFrame(canvas);
		drawTrimFrame(canvas);
		drawTrimBars(canvas);
	}

	/**
	 * Each handle is a rounded rectangle plus two 18 px squares that cover its inner corners, so
	 * only the outer corners stay round. A selected handle pair uses the accent color and selector
	 * arrows and dims the strip outside the selection.
	 */
	private void drawTrimBars(Canvas canvas) {
		Paint localPaint2 = neutralPaint; 
		// neutralPaint is shared with drawTrimFrame, which runs just before and leaves it in the
		// trim-region color, so its color must be reset here.
		neutralPaint.setColor(getResources().getColor(R.color.neutral2_700));

		boolean isSelected = trimState.isSelected();
		if (isSelected) {
			localPaint2 = accentPaint;
		}
		// The start handle's right corners are squared off.
		canvas.drawRoundRect(trimState.startPos, trimBarTop, trimState.startPos + trimBarWidth, trimBarTop + trimBarHeight, 18, 18, localPaint2);
		canvas.drawRect(trimState.startPos + trimBarWidth - 18, trimBarTop, trimState.startPos + trimBarWidth, trimBarTop + 18, localPaint2);
		canvas.drawRect(trimState.startPos + trimBarWidth - 18, trimBarTop + trimBarHeight - 18, trimState.startPos + trimBarWidth, trimBarTop + trimBarHeight, localPaint2);

		// The end handle's left corners are squared off.
		canvas.drawRoundRect(trimState.endPos, trimBarTop, trimState.endPos + trimBarWidth, trimBarTop + trimBarHeight, 18, 18, localPaint2);
		canvas.drawRect(trimState.endPos, trimBarTop, trimState.endPos + 18, trimBarTop + 18, localPaint2);
		canvas.drawRect(trimState.endPos, trimBarTop + trimBarHeight - 18, trimState.endPos + 18, trimBarTop + trimBarHeight, localPaint2);

		if (isSelected) {
			canvas.drawBitmap(leftArrowSelectorBitmap, trimState.startPos + (trimBarWidth - arrowLeftBitmap.getWidth()) / 2, trimBarTop + (trimBarHeight - arrowLeftBitmap.getHeight()) / 2, null);
			canvas.drawBitmap(rightArrowSelectorBitmap, trimState.endPos + (trimBarWidth - arrowRightBitmap.getWidth()) / 2, trimBarTop + (trimBarHeight - arrowLeftBitmap.getHeight()) / 2, null);

			strokePaint.setColor(getResources().getColor(R.color.accent1_200));
			// Outline from the start handle's inner edge to the end handle's outer edge, inset 2
			// px on each side.
			canvas.drawRoundRect(new RectF(trimState.startPos + 2,
					trimBarTop - 1, trimState.endPos + trimBarWidth - 2, trimBarTop + trimBarHeight + 1), 20, 20, strokePaint);

			// The dimmed block spans from the left cap to the start handle and is drawn only once
			// that handle has moved off 0.
			if (trimState.startPos > 0) {
				canvas.drawRect(trimBarWidth, trimBarTop, trimState.startPos, trimBarTop + trimBarHeight, inactivePaint);
			}

			if (trimState.endPos < barRect.right) {
				canvas.drawRect(trimState.endPos + trimBarWidth, trimBarTop, barWidth - trimBarWidth, trimBarTop + trimBarHeight, inactivePaint);
			}
		} else {
			canvas.drawBitmap(arrowLeftBitmap, trimState.startPos + (trimBarWidth - arrowLeftBitmap.getWidth()) / 2, trimBarTop + (trimBarHeight - arrowLeftBitmap.getHeight()) / 2, null);
			canvas.drawBitmap(arrowRightBitmap, trimState.endPos + (trimBarWidth - arrowRightBitmap.getWidth()) / 2, trimBarTop + (trimBarHeight - arrowLeftBitmap.getHeight()) / 2, null);

			strokePaint.setColor(getResources().getColor(R.color.neutral2_700));
			canvas.drawRoundRect(new RectF(trimState.startPos + 2,
					trimBarTop - 1, trimState.endPos + trimBarWidth - 2, trimBarTop + trimBarHeight + 1), 20, 20, strokePaint);
		}

		// With a null paint the playhead draws fully opaque; activePlayPaint fades it while a
		// handle is selected or touch is disabled.
		Paint localPaint5 = isSelected || !enabled ? activePlayPaint : null;
		if (!locked) {
			canvas.drawBitmap(playBarBitmap, playX, playBarY, localPaint5);
		}
	}

	/**
	 * Draws the fixed end caps with their inner corners squared off, then an outline around the
	 * whole bar in the trim-region color.
	 */
	private void drawTrimFrame(Canvas canvas) {
		neutralPaint.setColor(this.getResources().getColor(R.color.trim_region_pain));
		canvas.drawRoundRect(0, trimBarTop, trimBarWidth, trimBarTop + trimBarHeight, 18, 18, neutralPaint);
		canvas.drawRect(trimBarWidth - 18, trimBarTop, trimBarWidth, trimBarTop + 18, neutralPaint);
		canvas.drawRect(trimBarWidth - 18, trimBarTop + trimBarHeight - 18, trimBarWidth, trimBarTop + trimBarHeight, neutralPaint);

		canvas.drawRoundRect(barWidth - trimBarWidth, trimBarTop, barWidth, trimBarTop + trimBarHeight, 18, 18, neutralPaint);
		canvas.drawRect(barWidth - trimBarWidth, trimBarTop, barWidth - trimBarWidth + 18, trimBarTop + 18, neutralPaint);
		canvas.drawRect(barWidth - trimBarWidth, trimBarTop + trimBarHeight - 18, barWidth - trimBarWidth + 18, trimBarTop + trimBarHeight, neutralPaint);

		strokePaint.setColor(getResources().getColor(R.color.trim_region_pain));
		canvas.drawRoundRect(new RectF(2, trimBarTop - 1,
				barWidth - 2, trimBarTop + trimBarHeight + 1), 20, 20, strokePaint);
	}

	/**
	 * Linear map from time to pixel. Example: barRect.left 40, width 920, duration 10000, time
	 * 2500 gives 40 + 230 = 270. A duration of zero or less returns the left edge.
	 */
	private long timeToX(long time) {
		if (duration <= 0) { return barRect.left; }
		return barRect.left + (int) ((barRect.width() * time) / duration);
	}

	private long xToTime(long x, long offsetX) {
		// Inverse of timeToX after adding offsetX; with the numbers above, x 270 and offset 0 give
		// (230 * 10000) / 920 = 2500. Integer division truncates toward zero.
		return ((x + offsetX - barRect.left) * duration) / barRect.width();
	}

	private boolean isEndThumbHit(int x, int y) {
        if (trimState.isActive()) {
            return trimState.isEndBarHit(x, y);
        }

        return false;
	}

	/**
	 * The horizontal hit range is widened by 50 px on each side of the playhead so the thin bitmap
	 * is easy to grab; the vertical range is exact.
	 */
	private boolean isPlayBarHit(int x, int y) {
		if (x >= playX - 50 && x <= playX + playBarWidth + 50) {
			if (y >= playBarY && y <= playBarY + playBarHeight) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false for any point, and so do the region tests below, so getPressedThumb yields
	 * only 1, 2, 3 or -1.
	 */
	private boolean isOverlayHit(int x, int y) {
		return false;
	}

	private boolean isSlowEndHit(int x, int y) {
		return false;
	}

	private boolean isSlowStartHit(int x, int y) {
		return false;
	}

	private boolean isSlowBarHit(int x, int y) {
		return false;
	}

	private boolean isFrameHit(int x, int y) {
		return false;
	}

	private boolean isSlowRegionHit(int x, int y) {
		return false;
	}

	private boolean isStartThumbHit(int x, int y) {
        if (trimState.isActive()) {
            return trimState.isStartBarHit(x, y);
        }

        return false;
	}

	/**
	 * Reads layout sizes from resources and derives every position used for drawing and hit tests.
	 * trimBarTop and trimBarHeight must be set before the playhead bitmap is scaled, because the
	 * scale uses trimBarHeight.
	 */
	private void init(Context context, AttributeSet attrs) {
	    this.context = context;
	    resources = context.getResources();

        trimBarWidth = resources.getDimensionPixelSize(R.dimen.trim_bar_width);
        // Initial minimum gap between the handles, two trim-bar widths; setDuration may raise it.
        minTrimSpan = trimBarWidth * 2;
        barWidth = resources.getDimensionPixelSize(R.dimen.video_ecitor_controller_bar_width);
        barHeight = resources.getDimensionPixelSize(R.dimen.controller_bar_height);

        // Example: trimBarWidth 40 and barWidth 1000 give a track from 40 to 960, width 920.
        barRect = new Rect(trimBarWidth, 0, barWidth - trimBarWidth, barHeight);

        Log.d(tag, "operation bar width " + barRect.width());
        thumbnails = new ArrayList<Bitmap>();
        trimState = new TrimState();

        slowSpaceHeight = resources.getDimensionPixelSize(R.dimen.slow_bar_space_height);
        thumbnailSpaceHeight = resources.getDimensionPixelSize(R.dimen.thumbnail_bar_space_height);

        grayPointBitmap = BitmapFactory.decodeResource(resources, R.drawable.point);
        greenPointBitmap = BitmapFactory.decodeResource(resources, R.drawable.pointselect);

        pointWidth = grayPointBitmap.getWidth();
        pointHeight = grayPointBitmap.getHeight();
        // Centers the point bitmap vertically in the space above the strip, then lifts it by a
        // configured offset.
        slowIndicatorTop = (slowSpaceHeight - pointHeight) / 2;
        int slowIndicatorTopOffset = resources.getDimensionPixelSize(R.dimen.slow_indicator_top_offset);
        slowIndicatorTop -= slowIndicatorTopOffset;

        normalBallIntervalWidth = resources.getInteger(R.integer.normal_ball_interval_width);
        slowBallIntervalWidth = resources.getInteger(R.integer.slow_ball_interval_width);

        // The trim strip starts directly below that space and is as tall as the thumbnail space.
        trimBarTop = slowSpaceHeight;
        trimBarHeight = thumbnailSpaceHeight;
        playBarBitmap = BitmapFactory.decodeResource(resources, R.drawable.play_bar);

        Matrix matrix = new Matrix();
        // Scales the playhead only vertically so it is 8 px taller than the strip; a strip of 100
        // px and a bitmap of 54 px give a factor of 108 / 54 = 2.
        matrix.postScale(1f, ((float)trimBarHeight + 8) / playBarBitmap.getHeight());

        playBarBitmap = Bitmap.createBitmap(playBarBitmap, 0, 0, playBarBitmap.getWidth(), playBarBitmap.getHeight(), matrix, true);

        int playBarOffset = resources.getDimensionPixelSize(R.dimen.play_bar_offset);

        playBarWidth = playBarBitmap.getWidth();
        playBarHeight = playBarBitmap.getHeight();

        // The playhead starts above the strip by a configured offset so it sticks out over it.
        playBarY = trimBarTop - playBarOffset;

        slowBarWidth = resources.getDimensionPixelSize(R.dimen.slow_bar_width);
        slowBarMaxHeight = resources.getDimensionPixelSize(R.dimen.slow_bar_max_height);
        slowBarMinHeight = resources.getDimensionPixelSize(R.dimen.slow_bar_min_height);
        slowBarTop = slowIndicatorTop - resources.getDimensionPixelSize(R.dimen.slow_bar_top_offset);

        slowBarMinDuration = resources.getInteger(R.integer.slow_bar_min_duation);
        slowBarMinDistance = resources.getDimensionPixelSize(R.dimen.slow_bar_min_distance);
        slowMinTotalWidth = slowBarMinDistance * 2 + trimBarWidth + slowBarWidth * 2;

        grayPointBitmap = BitmapFactory.decodeResource(resources, R.drawable.gray_point);
        greenPointBitmap = BitmapFactory.decodeResource(resources, R.drawable.green_point);

        pointWidth = grayPointBitmap.getWidth();
        pointHeight = grayPointBitmap.getHeight();

        arrowLeftBitmap = BitmapFactory.decodeResource(resources, R.drawable.arrow_left);
        arrowRightBitmap = BitmapFactory.decodeResource(resources, R.drawable.arrow_right);

        leftArrowSelectorBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_left_selector);
        rightArrowSelectorBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_right_selector);


        gestureDetector = new GestureDetector(context, new GestureHandler());
        // With long press enabled, GestureDetector stops reporting scrolls once a long press
        // fires; turning it off lets a press held still and then moved still drag.
        gestureDetector.setIsLongpressEnabled(false);

        overlayRect = new Rect(trimBarWidth, trimBarTop, 0, trimBarTop+trimBarHeight);

		initPaints(resources);
	}

	/**
	 * Creates every paint once so onDraw allocates no paints; drawing code later changes only
	 * color and alpha.
	 */
	private void initPaints(Resources resources) {
		playBarPaint = new Paint();
		playBarPaint.setColor(resources.getColor(R.color.play_bar_color));

		activePlayPaint = new Paint();
		activePlayPaint.setAlpha(resources.getInteger(R.integer.play_bar_active_alpha));

		neutralPaint = new Paint();
		neutralPaint.setColor(resources.getColor(R.color.neutral2_700));

		accentPaint = new Paint();
		accentPaint.setColor(resources.getColor(R.color.accent1_200));

		// 8 px outline whose alpha starts at 0x66 and is animated by animateAlpha.
		strokePaint = new Paint();
		strokePaint.setColor(resources.getColor(R.color.accent1_200));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(8);
		strokePaint.setAlpha(0x66);

		inactivePaint = new Paint();
		inactivePaint.setColor(resources.getColor(R.color.trim_bar_unactive_color));

		slowBarPaint = new Paint();
		slowBarPaint.setColor(resources.getColor(R.color.slow_bar_color));

		slowRegionPaint = new Paint();
		slowRegionPaint.setColor(resources.getColor(R.color.slow_region_color));

		slowRegionStrokePaint = new Paint();
		slowRegionStrokePaint.setColor(resources.getColor(R.color.slow_region_color));
		slowRegionStrokePaint.setStyle(Paint.Style.STROKE);
		slowRegionStrokePaint.setStrokeWidth(4);

		transparentPaint = new Paint();
		transparentPaint.setAlpha(0);

		activePaint = new Paint();
		activePaint.setColor(resources.getColor(R.color.trim_bar_active_color));

		textPaint = new Paint();
		textPaint.setColor(resources.getColor(R.color.white));
		textPaint.setTextSize(40);
		textPaint.setAntiAlias(true);
	}

	/**
	 * An end time of zero or less counts as unset and is replaced by the full duration.
	 */
	private void fillTrimEndIfUnset() {
		if (duration > 0 && trimState.selectionEnd <= 0L) {
            trimState.selectionEnd = duration;
		}
	}

	/**
	 * Fades the outline toward 255 for a selected pair or 0x66 otherwise, starting from
	 * accentPaint's alpha. When that start value already reaches the target, the outline is set at
	 * once; in every case a new 250 ms animation then starts after the previous one is cancelled.
	 */
	private void animateAlpha(final boolean selected) {
		int alpha = accentPaint.getAlpha();
		final int newAlpha = selected ? 255 : 0x66;
		if (selected && alpha >= newAlpha || !selected && alpha <= newAlpha) {
			strokePaint.setAlpha(newAlpha);
			postInvalidate();
		}

		if (alphaAnimator != null) {
			alphaAnimator.cancel();
		}

		alphaAnimator = new ObjectAnimator();
		alphaAnimator.setDuration(250);
		alphaAnimator.setIntValues(alpha, newAlpha);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value comes back boxed because the animator was given int values.
				int a = (int) (Integer)animation.getAnimatedValue();
				strokePaint.setAlpha(a);
				postInvalidate();
			}
		});
		alphaAnimator.start();
	}

	private void onStateChanged(boolean fromUiEvent) {
	}

	private void refreshTrim(boolean fromUiEvent) {
		fillTrimEndIfUnset();
		updatePlayheadPosition(fromUiEvent);
		invalidate();
	}

	/**
	 * Places both handles from the selected times, or at the bar edges when the times are missing
	 * or outside the duration, then moves the playhead to currentTime. The TrimListener hears the
	 * stored times, even when they are unset.
	 */
	private void updateTrimPositions() {
        ballRemainder = barRect.width() % (pointWidth * slowBallIntervalWidth);
        playX = barRect.left;

		boolean enable = duration > 0L;
		trimState.setActive(enable);
		if (enable) {
			if (trimState.selectionStart >= 0L && trimState.selectionEnd > 0L && trimState.selectionEnd <= duration) {

			    // The start handle's right edge marks the selection start: selectionStart 2500
			    // maps to x 270, so startPos is 230.
			    trimState.startPos = timeToX(trimState.selectionStart) - trimBarWidth;
	            trimState.endPos = timeToX(trimState.selectionEnd);
				// A playhead outside the selection snaps to its start.
				if (currentTime < trimState.selectionStart || currentTime > trimState.selectionEnd) {
	                currentTime = trimState.selectionStart;
				}
			} else {
	            trimState.startPos = barRect.left - trimBarWidth;
	            trimState.endPos = barRect.right;
			}

			if (trimListener != null) {
				trimListener.onTrimChanged(trimState.selectionStart, trimState.selectionEnd);
			}
		} else {
            Log.w(tag, "duration has not set ");
            trimState.startPos = barRect.left - trimBarWidth;
            trimState.endPos = barRect.right;
		}

		playX = timeToX(currentTime);
	}

	/**
	 * For a UI event with a known duration, only the playhead moves, and only when no drag is
	 * running, so an update never overrides the finger. It is held between the start handle's
	 * right edge and the end handle's left edge minus its own width. Other cases redo the full
	 * layout.
	 */
	private void updatePlayheadPosition(boolean fromUiEvent) {
		if (duration > 0L && fromUiEvent) {
			if (!pressing) {
				playX = timeToX(currentTime);

                playX = clamp(playX, 0, trimState.startPos + trimBarWidth, trimState.endPos
                        - playBarWidth);
			}
		} else {
			updateTrimPositions();
		}
	}

	/**
	 * The playhead's time is read at its center; the selection is read at the handles' inner
	 * edges, the start handle's right side and the end handle's left side.
	 */
	private void syncTimesFromPixels() {
        currentTime = xToTime(playX, playBarWidth / 2);
		trimState.selectionStart = xToTime(trimState.startPos + trimBarWidth, 0);
        trimState.selectionEnd = xToTime(trimState.endPos, 0);
	}

	/**
	 * The handles are tested before the playhead, so where the playhead's widened hit range
	 * overlaps a handle, the handle wins.
	 */
	private int getPressedThumb(int x, int y) {
		if (isStartThumbHit(x, y)) {
			return 2;
		} else if (isEndThumbHit(x, y)) {
			return 3;
		} else if (isPlayBarHit(x, y)) {
			return 1;
		} else if (isSlowEndHit(x, y)) {
			return 4;
		} else if (isSlowStartHit(x, y)) {
			return 5;
		} else if (isFrameHit(x, y)) {
			return 8;
		} else if (isSlowRegionHit(x, y)) {
			return 6;
		} else if (isSlowBarHit(x, y)) {
			return 7;
		} else if (isOverlayHit(x, y)) {
			return 9;
		} else {
			return -1;
		}
	}

	private class GestureHandler implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(final MotionEvent event) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			pressedThumb = getPressedThumb(x, y);
			trimState.setSelected(false);

            if (trimMode) {
                throw null;
            }

			switch (pressedThumb) {
			case 1: // play bar
				pressing = true;
				// Example: playX 300 and a touch at 320 give an offset of 20, so a later finger
				// position of 400 puts playX at 380.
				dragOffset = x - playX;
				break;
			case 2: // start
				pressing = true;
				dragOffset = x - trimState.startPos;
				break;
			case 3: //end
				pressing = true;
				dragOffset = x - trimState.endPos;
				break;
			case 4:
				pressing = true;
				throw null;
			case 5:
				pressing = true;
				throw null;
			case 8:
				pressing = false;
				break;
			default:
				break;
			}

			Log.d(tag, "onDown mPressedThumb::" + pressedThumb +
					"  onDown mPressing::" + pressing + "   click count::" + event.getPointerCount());

			if (pressedThumb == 2 || pressedThumb == 3) {
				trimState.setSelected(true);
				animateAlpha(true);
				notifyPlayheadMoved();
			} else if (pressedThumb == 8 || pressedThumb == 4 || pressedThumb == 5) {
				throw null;
			} else {
				notifyPlayheadMoved();
				animateAlpha(false);
			}

			if (pressing && seekListener != null) {
				seekListener.onSeekStart();
			}
			invalidate();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent pevious, MotionEvent current, float distanceX, float distanceY) {
			// value stays -1 when nothing moved; otherwise it carries the new playhead time for
			// the seek callback.
			long value = -1;
			long x = (int) current.getX() - dragOffset;

			if (pressing) {
				final long oldStart;
				switch (pressedThumb) {
				case 1:
					// While it is dragged, the playhead is kept inside the current selection.
					oldStart = trimState.startPos + trimBarWidth;
					long oldEnd = trimState.endPos - playBarWidth;
					playX = x;
					playX = clamp(playX, 0, oldStart, oldEnd);
					syncTimesFromPixels();
					value = currentTime;
					break;
				case 2:
					isStartMovingRight = pevious.getX() - current.getX() > 0 ? true : false;
					dragMode = DRAG_MODE_START;
                    trimState.startPos = x;
					// The start handle may move from 0 up to where the handles are still
					// minTrimSpan + playBarWidth apart, e.g. endPos 960, minTrimSpan 80 and
					// playBarWidth 10 allow up to 870; the playhead then sits on the start
					// handle's right edge.
					oldEnd = trimState.endPos - minTrimSpan - playBarWidth;
                    trimState.startPos = clamp(trimState.startPos, 0, 0, oldEnd);
					playX = trimState.startPos + trimBarWidth;
					if (trimMode) {
						throw null;
					}
					syncTimesFromPixels();
					value = currentTime;
					break;
				case 3:
					isEndMovingRight = pevious.getX() - current.getX() < 0 ? true : false;
					dragMode = DRAG_MODE_END;
                    trimState.endPos = x;
                    // The end handle is kept at least minTrimSpan + playBarWidth to the right of
                    // the start handle and at most at barRect.right; the playhead sits just left
                    // of it.
                    trimState.endPos = clamp(trimState.endPos, 0, trimState.startPos + minTrimSpan + playBarWidth,
                            barRect.right);
					playX = trimState.endPos - playBarWidth;
					if (trimMode) {
						throw null;
					}
					syncTimesFromPixels();
					value = currentTime;
					break;
				case 4:
					throw null;
				case 5:
					throw null;
				default:
					break;
				}

				if (value != -1) {
					// Reached only when something moved during a drag, and seekListener is used
					// without a null check, so a listener must be set before any drag.
					seekListener.onSeekPosition(value);
				}

				if ((pressedThumb == 2 || pressedThumb == 3) && trimListener != null) {
					trimListener.onTrimChanged(trimState.selectionStart, trimState.selectionEnd);
				}

				invalidate();
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Ends the press. Because pressedThumb can only be 1, 2, 3 or -1 here, every single
			// tap reaches the last branch and notifies a set SlowBarListener.
			pressing = false;
			new TapMarker();

			if (pressedThumb == 8) {
			} else if (pressedThumb == 4 || pressedThumb == 5) {
			} else if(pressedThumb == 9) {
				throw null;
			} else if (slowBarListener != null) {
				slowSelected = false;
				slowBarListener.onSlowRegionTap();
			}

			pressedThumb = -1;
			invalidate();
			return true;
		}

	}

	/* public API */
	public void setSeekBarListerner(SeekBarListener listerner) {
		seekListener = listerner;
	}

	public void setSlowBarLitener(SlowBarListener  listener) {
		slowBarListener = listener;
	}

	public void setTrimListener(TrimListener listener) {
		trimListener = listener;
	}

	public void setViewFrameBitmap(Bitmap bitmap) {
		frameBitmap = bitmap;
		postInvalidate();
	}

	/**
	 * Short durations set minTrimSpan so that both clamps in onScroll pin the handles at the bar
	 * edges. Otherwise the gap must cover 1500 time units: width 920 and duration 10000 give 920 *
	 * 1500 / 10000 = 138, which replaces 80. The gap is only raised here, never lowered, for
	 * durations of at least 1500.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
		if (duration < SHORT_DURATION) minTrimSpan = barRect.width() + trimBarWidth - playBarWidth;
		else if (duration > 0) {
			long span = barRect.width() * 1500L / duration;
			if (span > minTrimSpan) minTrimSpan = span;
		}
		updateTrimPositions();
	}

	/**
	 * Only stores the time; the playhead moves on the next updateTrim or setDuration.
	 */
	public void setCurrentTime(long positionTime) {
		this.currentTime = positionTime;
	}

	public void setTouchEnabled(boolean value) {
		enabled = value;
		postInvalidate();
	}

	public void setSlowRange(int slowStart, int slowEnd, boolean enabled) {
	}

	/**
	 * Stores the times and the selection flag without moving the handles or redrawing; the handles
	 * follow on the next full layout pass, e.g. updateTrim with fromUiEvent false or setDuration.
	 */
	public void setTrimRange(long startSec, long endSec, boolean selected) {
        if (trimState != null) {
            trimState.selectionStart = startSec;
            trimState.selectionEnd = endSec;
            trimState.selected = selected;
            if (selected) {
                accentPaint.setAlpha(255);
            }

            if (trimListener != null) {
                trimListener.onTrimChanged(startSec, endSec);
            }
        }
	}

	/**
	 * Reports the direction flag of whichever handle was dragged last.
	 */
	public boolean isDragForward() {
		if (dragMode == DRAG_MODE_START && isStartMovingRight) {
			return true;
		} else if (dragMode == DRAG_MODE_END && isEndMovingRight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when a positive duration has been set and a handle is selected.
	 */
	public boolean isTrimActive() {
        if (trimState != null && trimState.isActive()) {
            return trimState.isSelected();
        }

        return false;
	}

	public void setPaused() {
		playState = PlayState.PAUSED;
	}

	/**
	 * Starting playback drops the handle highlight.
	 */
	public void setPlaying() {
		playState = PlayState.PLAYING;
        if (trimState != null) {
            trimState.setSelected(false);
        }
		notifyPlayheadMoved();
	}

	/**
	 * Frees every decoded bitmap and the frame; drawTrimBars uses the arrow and playhead bitmaps
	 * directly, so the view must not draw again after this.
	 */
	public void recycleBitmaps() {
		if (grayPointBitmap != null) grayPointBitmap.recycle();
		grayPointBitmap = null;
		if (greenPointBitmap != null) greenPointBitmap.recycle();
		greenPointBitmap = null;
		if (arrowLeftBitmap != null) arrowLeftBitmap.recycle();
		arrowLeftBitmap = null;
		if (arrowRightBitmap != null) arrowRightBitmap.recycle();
		arrowRightBitmap = null;
		if (rightArrowSelectorBitmap != null) rightArrowSelectorBitmap.recycle();
		rightArrowSelectorBitmap = null;
		if (leftArrowSelectorBitmap != null) leftArrowSelectorBitmap.recycle();
		leftArrowSelectorBitmap = null;
		if (playBarBitmap != null) playBarBitmap.recycle();
		playBarBitmap = null;
		if (thumbnailBitmap != null) thumbnailBitmap.recycle();
		thumbnailBitmap = null;
		if (frameBitmap != null) frameBitmap.recycle();
		frameBitmap = null;
		if (thumbnails != null) {
			for (Bitmap bitmap : thumbnails) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Skips the work when time, duration and both selection times all match the stored ones; a
	 * different fromUiEvent alone does not count as a change. The duration argument only takes
	 * part in this check, since only setDuration stores a duration.
	 */
	public void updateTrim(long time, long duration, long start, long end,
			boolean fromUiEvent) {
		if (time == currentTime && duration == this.duration
                && start == trimState.selectionStart && end == trimState.selectionEnd) {
			return;
		}

		currentTime = time;
        trimState.selectionStart = start;
        trimState.selectionEnd = end;
		refreshTrim(fromUiEvent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (trimMode) {
			drawInactiveBackground(canvas);
			drawSlowBars(canvas);
		}
		drawContent(canvas);

		if (trimMode) {
			drawSlowOverlay(canvas);
			drawSlowIndicator(canvas);
		}

		if (locked) {
			drawOverlayText(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			invalidate();
			return true;
		} else if (locked) {
			invalidate();
			return true;
		} else {
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressing = false;
				pressedThumb = -1;
                if (!trimState.isTrimmed()) {
                    trimState.setSelected(false);
                    animateAlpha(false);
                }
				if (seekListener != null) {
					seekListener.onSeekStop();
				}
				invalidate();
			}
		}
		return true;
	}
}
