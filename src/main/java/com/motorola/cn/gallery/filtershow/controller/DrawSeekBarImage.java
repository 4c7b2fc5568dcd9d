/*
 * Draws a discrete slider as a track with a filled part and a round ball, and turns touches into
 * one of itemCount evenly spaced index positions. setup must run first: it decodes the bitmaps
 * whose sizes set every coordinate, places the ball at the default index and fixes the track's
 * vertical offset. Touches and setCurrentIndex both snap the ball to an index position. They call
 * onIndexChanged only when the index differs from the last one reported. In vertical layout the
 * canvas is turned 90 degrees, so touch input is read from y instead of x.
 */
package com.motorola.cn.gallery.filtershow.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;

import imaging.BitmapUtils;

public class DrawSeekBarImage extends ImageView {
    private Paint activePaint = new Paint();
    private Paint trackPaint = new Paint();
    private int sliderHeight;
    private int popTextSize;
    private float trackLength;
    private int currentIndex;
    private int itemCount;
    private boolean touching;
    /**
     * Only the chosen bitmap's width and height are used, to inset the track ends and space the
     * index positions. Index 0 serves when enabled and index 1 when disabled, so at least two
     * drawables are needed before the slider is disabled.
     */
    private Bitmap[] sliderBitmaps;
    private Bitmap promptBitmap;
    private int bitmapIndex;
    private int promptOffset ;
    private Paint popTextPaint;
    private Paint ballPaint;
    /**
     * Starts at -1 so the first snap or setCurrentIndex always reports its index.
     */
    private int lastIndex = -1;
    private SliderListener listener;
    private float ballX;
    private String popText = "0";
    private int sliderColor;
    private float ballY;
    /**
     * Distance from the top to the track before the bubble height is added or subtracted; it is
     * also the halo radius while touching.
     */
    private int trackOffset;

    public DrawSeekBarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateColor(boolean enable) {
        sliderColor = enable ? getResources().getColor(R.color.ex_seek_bar_slider_color_normal)
                : getResources().getColor(R.color.ex_seek_bar_slider_color_disabled);
        invalidate();
    }

    public void setup(int maxItemCount, int defaultIndex, int trackWidth, int[] ballDrawables,
                      int barColor, SliderListener seekBarListener) {
        this.itemCount = maxItemCount;
        this.trackLength = trackWidth;
        sliderBitmaps = new Bitmap[ballDrawables.length];
        for (int i = 0; i < ballDrawables.length; ++i) {
            sliderBitmaps[i] = BitmapFactory.decodeResource(getResources(), ballDrawables[i]);
        }
        promptBitmap = BitmapUtils.decodeResource(getContext().getApplicationContext(), R.drawable.filtershow_bg_manual_option_prompt_svg);
        promptOffset = promptBitmap.getHeight()/2;
        bitmapIndex = 0;
        // Index i sits at (trackLength - w) / (itemCount - 1) * i + w / 2, where w is the ball
        // bitmap width. With trackLength 400, w 40 and 11 items the step is 36, so index 5 lands
        // at 200. itemCount must be at least 2 to avoid dividing by zero.
        this.ballX = ((trackLength - sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * defaultIndex + this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        this.currentIndex = defaultIndex;
        Log.d("mCurrentIndex", "defaultIndex: " + this.currentIndex);
        this.sliderHeight = getResources().getDimensionPixelSize(R.dimen.seek_bar_slider_height);
        this.popTextSize = getResources().getDimensionPixelSize(R.dimen.seek_bar_pop_text_size);
        this.trackOffset = sliderHeight * 6;
        // Matches the y of the track lines in onDraw: above trackOffset by the bubble height in
        // vertical layout, below it otherwise.
        this.ballY = FilterShowActivity.isVerticalLayout ?this.trackOffset - promptBitmap.getHeight() : this.trackOffset + promptBitmap.getHeight();
        this.sliderColor = barColor;
        this.listener = seekBarListener;
        this.ballPaint = new Paint();
        this.ballPaint.setStyle(Paint.Style.FILL);
        this.ballPaint.setAntiAlias(true);
        this.ballPaint.setFilterBitmap(true);
        this.ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        this.popTextPaint = new TextPaint();
        this.popTextPaint.setColor(0xfff0f1f3);
        this.popTextPaint.setStrokeWidth(10);
        this.popTextPaint.setTextSize(popTextSize);
        this.popTextPaint.setTextAlign(Paint.Align.CENTER);
        this.popTextPaint.setAntiAlias(true);
    }

    public void updateBallPosition(int newBallX) {
        Log.d("panelSIze", "onDraw1: " + newBallX);
        // Clamps to the track ends first, so the snap always starts from a position on the track.
        if (newBallX < this.sliderBitmaps[bitmapIndex].getWidth() / 2) {
            newBallX = this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        } else if (newBallX > this.trackLength - this.sliderBitmaps[bitmapIndex].getWidth() / 2) {
            newBallX = (int)(this.trackLength - this.sliderBitmaps[bitmapIndex].getWidth() / 2);
        }
        // snap to the nearest index position
        float minDistance = trackLength;
        // Positions grow with i, so the distance falls until the nearest position and then rises.
        // The loop stops at the first i that is not strictly closer, so on a tie the lower index
        // wins. With step 36 and offset 20, x = 100 gives distances 80, 44, 8, then 28, so index 2
        // at 92 is chosen.
        for (int i = 0; i < this.itemCount && minDistance > Math.abs(newBallX - (((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * i + this.sliderBitmaps[bitmapIndex].getWidth() / 2)); i++) {
            minDistance = Math.abs(newBallX - (((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * i + this.sliderBitmaps[bitmapIndex].getWidth() / 2));
            this.currentIndex = i;
            Log.d("mCurrentIndex", "updateBallPosition: " + this.currentIndex);
        }
        // The ball jumps to the exact index position rather than following the finger.
        this.ballX = ((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * this.currentIndex + this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        if (this.lastIndex != this.currentIndex) {
            this.lastIndex = this.currentIndex;
            this.listener.onIndexChanged(this.currentIndex);
        }
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paints are set up again on every draw from sliderColor and the normal color
        // resource, so changes made to them during one draw do not carry into the next.
        this.activePaint.setStrokeWidth(sliderHeight);
        this.activePaint.setColor(this.sliderColor);
        this.activePaint.setStyle(Paint.Style.STROKE);
        this.activePaint.setStrokeCap(Paint.Cap.ROUND);
        this.trackPaint.setStrokeWidth(sliderHeight);
        this.trackPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if( FilterShowActivity.isVerticalLayout) {
            // Turns the whole drawing 90 degrees around the ball bitmap's center. The rotation
            // stays in force for the rest of the draw, including the ball drawn at the end.
            canvas.rotate(90.0f, sliderBitmaps[bitmapIndex].getWidth()/2, sliderBitmaps[bitmapIndex].getHeight()/2);
            // The full track uses sliderColor. The part from the start up to ballX is drawn over
            // it in the normal color to show the filled range.
            canvas.drawLine(sliderBitmaps[bitmapIndex].getWidth()/2, this.trackOffset - promptBitmap.getHeight(), this.trackLength - sliderBitmaps[bitmapIndex].getWidth()/2, this.trackOffset - promptBitmap.getHeight(), this.activePaint);
            canvas.drawLine(sliderBitmaps[bitmapIndex].getWidth()/2, this.trackOffset - promptBitmap.getHeight(), this.ballX, this.trackOffset - promptBitmap.getHeight(), this.trackPaint);
            this.activePaint.setColor(Color.BLACK);

            if(touching){
                ballPaint.setColor(getResources().getColor(R.color.neutral1_50));
                ballPaint.setAlpha(50);
                canvas.drawCircle(ballX, ballY, trackOffset, ballPaint);
                this.ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
                ballPaint.setAlpha(255);
                // Flips around the ball so the bubble appears on the other side of the rotated
                // track, then turns the text upright. Both rotations are undone in reverse order
                // before the ball is drawn.
                canvas.rotate(180.0f, ballX, ballY);
                canvas.drawBitmap(promptBitmap, ballX - promptBitmap.getWidth()/2, ballY -promptBitmap.getHeight()- trackOffset, ballPaint);
                canvas.rotate(90.0f, ballX, ballY -promptBitmap.getHeight()- trackOffset +promptOffset);
                canvas.drawText(popText, ballX-10,ballY -promptBitmap.getHeight()- trackOffset +promptOffset+10,popTextPaint);
                canvas.rotate(-90.0f, ballX, ballY -promptBitmap.getHeight()- trackOffset +promptOffset);
                canvas.rotate(-180.0f, ballX, ballY);
            }
        }else {
            canvas.drawLine(sliderBitmaps[bitmapIndex].getWidth()/2, this.trackOffset + promptBitmap.getHeight(), this.trackLength - sliderBitmaps[bitmapIndex].getWidth()/2, this.trackOffset + promptBitmap.getHeight(), this.activePaint);
            canvas.drawLine(sliderBitmaps[bitmapIndex].getWidth()/2, this.trackOffset + promptBitmap.getHeight(), this.ballX, this.trackOffset + promptBitmap.getHeight(), this.trackPaint);
            this.activePaint.setColor(Color.BLACK);

            if(touching){
                ballPaint.setColor(getResources().getColor(R.color.neutral1_50));
                ballPaint.setAlpha(50);
                // Translucent halo of radius trackOffset around the ball while it is held.
                canvas.drawCircle(ballX, ballY, trackOffset, ballPaint);
                this.ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
                ballPaint.setAlpha(255);
                canvas.drawBitmap(promptBitmap, ballX - promptBitmap.getWidth()/2, ballY -promptBitmap.getHeight()- trackOffset, ballPaint);
                canvas.drawText(popText, ballX, ballY -promptBitmap.getHeight()- trackOffset +promptOffset,popTextPaint);
            }
        }

        // The ball is drawn last at full alpha, so it sits on top of the track and halo.
        this.ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        ballPaint.setAlpha(255);
        canvas.drawCircle(ballX, ballY, sliderHeight*4, ballPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // DOWN and MOVE share the snapping path; only DOWN reports onTouchStart.
                if(event.getAction()== MotionEvent.ACTION_DOWN) {
                    listener.onTouchStart();
                }
                // The coordinate along the track is y in vertical layout because the canvas is
                // rotated there.
                updateBallPosition((int) (FilterShowActivity.isVerticalLayout? event.getY(): event.getX()));
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the flag and redrawing removes the halo and bubble. Other actions
                // change nothing, and every event returns true so the view keeps receiving the
                // gesture.
                touching = false;
                postInvalidate();
                break;
            default:
        }
        return true;
    }

    /**
     * Sets the current index
     * @param index index which will be used for setting the position
     */
    public void setCurrentIndex(final int index) {
        // The index is not clamped, so a value outside 0..itemCount-1 places the ball beyond the
        // track ends. The listener is still told of the change.
        this.currentIndex = index;
        Log.d("mCurrentIndex", "setCurrentIndex: " + this.currentIndex);
        this.ballX = ((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * this.currentIndex + this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        if (this.lastIndex != this.currentIndex) {
            this.lastIndex = this.currentIndex;
            this.listener.onIndexChanged(this.currentIndex);
        }
        invalidate();
    }

    /**
     * Set the pop text of the ball
     * @param popText The string to set as the pop text
     */
    public void setPopText(String popText) {
        // Does not redraw; the new text appears on the next draw while touching.
        this.popText = popText;
    }

    public void setSliderEnabled(boolean enabled) {
        // Switching bitmaps moves every index position if the two bitmaps differ in width.
        this.bitmapIndex = enabled ? 0 : 1;
        updateColor(enabled);
    }

    public interface SliderListener {
        void onTouchStart();
        void onIndexChanged(int currentIndex);
    }
}
