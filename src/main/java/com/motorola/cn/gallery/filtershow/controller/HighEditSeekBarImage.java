/*
 * Draws a horizontal slider whose filled part runs from the track's midpoint to the ball, with a
 * small dot marking the center. Touches snap to one of itemCount evenly spaced index positions.
 * setup must run before any draw or touch, because the bitmaps it decodes set the track inset, the
 * index spacing and the ball's height. Touches and setCurrentIndex report onIndexChanged only when
 * the index differs from the last one reported; touch start and end are passed on as well. While a
 * finger is down, a halo and a bubble showing popText are drawn above the ball.
 */
package com.motorola.cn.gallery.filtershow.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;

import imaging.BitmapUtils;

public class HighEditSeekBarImage extends ImageView {
    private Paint activePaint = new Paint();
    private Paint trackPaint = new Paint();
    private int sliderHeight;
    private int popTextSize;
    private float trackLength;
    private int currentIndex;
    private int itemCount;
    private boolean touching;
    private Bitmap[] sliderBitmaps;
    private Bitmap promptBitmap;
    /**
     * 0 when enabled and 1 when disabled; picks which slider bitmap's size sets the geometry.
     */
    private int bitmapIndex;
    private int promptOffset ;
    private Paint popTextPaint;
    private Paint ballPaint;
    private int lastIndex = -1;
    private HighEditSliderListener listener;
    private float ballX;
    /**
     * Has no default, so setPopText must be called before the first touch draws the bubble.
     */
    private String popText;
    private int sliderColor;
    private float ballY;

    public HighEditSeekBarImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateColor(boolean enable) {
        sliderColor = enable ? getResources().getColor(R.color.ex_seek_bar_slider_color_normal)
                : getResources().getColor(R.color.ex_seek_bar_slider_color_disabled);
        invalidate();
    }

    public void setup(int maxItemCount, int defaultIndex, int trackWidth, int[] ballDrawables, int barColor, HighEditSliderListener seekBarListener){
        this.itemCount = maxItemCount;
        this.trackLength = trackWidth;
        sliderBitmaps = new Bitmap[ballDrawables.length];
        for( int i = 0; i < ballDrawables.length; i++) {
            sliderBitmaps[i] = BitmapFactory.decodeResource(getResources(), ballDrawables[i]);
        }
        promptBitmap = BitmapUtils.decodeResource(getContext().getApplicationContext(), R.drawable.filtershow_bg_manual_option_prompt_svg);
        promptOffset = promptBitmap.getHeight()/2;
        bitmapIndex = 0;
        // Puts the track below a band 1.2 times the bubble height, leaving room for the halo and
        // bubble drawn above the ball. onDraw uses the same y for the track lines.
        this.ballY = sliderBitmaps[0].getHeight()/2 + promptBitmap.getHeight()*1.2f;
        // For trackLength 400, ball width 40 and 201 items the step is 1.8, so default index 100
        // lands at 180 + 20 = 200, the track's midpoint.
        this.ballX = ((trackLength-this.sliderBitmaps[bitmapIndex].getWidth()) / (itemCount-1))*defaultIndex+sliderBitmaps[bitmapIndex].getWidth()/2;
        this.currentIndex = defaultIndex;
        this.sliderHeight = getResources().getDimensionPixelSize(R.dimen.seek_bar_slider_height);
        this.popTextSize = getResources().getDimensionPixelSize(R.dimen.seek_bar_pop_text_size);
        this.sliderColor = barColor;
        this.listener = seekBarListener;
        ballPaint = new Paint();
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setAntiAlias(true);
        ballPaint.setFilterBitmap(true);
        ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        popTextPaint = new TextPaint();
        popTextPaint.setColor(0xfff0f1f3);
        popTextPaint.setStrokeWidth(10);
        popTextPaint.setTextSize(popTextSize);
        popTextPaint.setTextAlign(Paint.Align.CENTER);
        popTextPaint.setAntiAlias(true);
    }

    public void updateBallPosition(int newBallX) {
        if (newBallX < this.sliderBitmaps[bitmapIndex].getWidth() / 2) {
            newBallX = this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        } else if (newBallX > this.trackLength - this.sliderBitmaps[bitmapIndex].getWidth() / 2) {
            newBallX = (int)(this.trackLength - this.sliderBitmaps[bitmapIndex].getWidth() / 2);
        }
        // snap to the nearest index position
        float minDistance = trackLength;
        // Stops at the first index that is not strictly closer than the one before; since
        // positions grow with i, this leaves the nearest index, the lower one on a tie. With step
        // 1.8 and offset 20, x = 25 gives distances 5, 3.2, 1.4, 0.4, then 2.2, so index 3 is
        // chosen.
        for (int i = 0; i < this.itemCount && minDistance > Math.abs(newBallX - (((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * i + this.sliderBitmaps[bitmapIndex].getWidth() / 2)); i++) {
            minDistance = Math.abs(newBallX - (((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * i + this.sliderBitmaps[bitmapIndex].getWidth() / 2));
            this.currentIndex = i;
        }
        this.ballX = ((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * this.currentIndex + this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        if (this.lastIndex != this.currentIndex) {
            this.lastIndex = this.currentIndex;
            // Firing only on a change keeps move events within one position from calling the
            // listener again.
            listener.onIndexChanged(this.currentIndex);
        }
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        activePaint.setStrokeWidth(sliderHeight);
        activePaint.setColor(sliderColor);
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint.setStrokeWidth(sliderHeight);
        trackPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        trackPaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeCap(Paint.Cap.ROUND);

        // The full track in sliderColor lies on the same y as the ball.
        canvas.drawLine(sliderBitmaps[bitmapIndex].getWidth()/2, sliderBitmaps[bitmapIndex].getHeight()/2 + promptBitmap.getHeight()*1.2f, trackLength-sliderBitmaps[bitmapIndex].getWidth()/2,  sliderBitmaps[bitmapIndex].getHeight()/2 + promptBitmap.getHeight()*1.2f, activePaint);
        // The filled part starts at the midpoint, so it grows left or right depending on which
        // side of center the ball is on.
        canvas.drawLine(trackLength/2, sliderBitmaps[bitmapIndex].getHeight()/2 + promptBitmap.getHeight()*1.2f, ballX, sliderBitmaps[bitmapIndex].getHeight()/2 + promptBitmap.getHeight()*1.2f, trackPaint);
        // Small dot marking the midpoint. It is drawn before the ball, so the ball covers it when
        // centered.
        canvas.drawCircle(trackLength/2, sliderBitmaps[bitmapIndex].getHeight()/2 + promptBitmap.getHeight()*1.2f, sliderHeight*3, ballPaint);
        activePaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
        ballPaint.setAlpha(255);
        // Here the ball is drawn before the halo, so while touching the translucent halo lies over
        // it.
        canvas.drawCircle(ballX, ballY, sliderHeight*4, ballPaint);
        if(touching){
            ballPaint.setColor(getResources().getColor(R.color.neutral1_50));
            ballPaint.setAlpha(50);
            canvas.drawCircle(ballX, ballY, sliderHeight*6, ballPaint);
            ballPaint.setColor(getResources().getColor(R.color.effect_seek_bar_slider_color_normal));
            ballPaint.setAlpha(255);
            // The bubble sits above the halo, with its text centered promptOffset, half the bubble
            // height, below the bubble's top.
            canvas.drawBitmap(promptBitmap, ballX-promptBitmap.getWidth()/2, ballY-promptBitmap.getHeight()-sliderHeight*6, ballPaint);
            if(FilterShowActivity.isVerticalLayout){
                // In vertical layout only the text is turned 90 degrees around the bubble's center
                // and then turned back; the bubble and track are not rotated.
                canvas.rotate(90.0f, ballX, ballY-promptBitmap.getHeight()-sliderHeight*6+promptOffset);
                canvas.drawText(popText, ballX-10, ballY-promptBitmap.getHeight()-sliderHeight*6+promptOffset+10, popTextPaint);
                canvas.rotate(-90.0f, ballX, ballY-promptBitmap.getHeight()-sliderHeight*6+promptOffset);
            }else {
                canvas.drawText(popText, ballX, ballY-promptBitmap.getHeight()-sliderHeight*6+promptOffset, popTextPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    listener.onTouchStart();
                }
                // Only x is used, in either layout.
                updateBallPosition((int) event.getX());
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                // Reports the end, clears the flag and redraws so the halo and bubble disappear;
                // the case then falls into the empty default.
                listener.onTouchEnd();
                touching = false;
                postInvalidate();
            default:
        }
        return true;
    }

    /**
     * Sets the current index
     * @param index index which will be used for setting the position
     */
    public void setCurrentIndex(final int index) {
        // Not clamped: the ball goes wherever the index maps. The listener hears of any change, so
        // calls from code also reach onIndexChanged.
        this.currentIndex = index;
        this.ballX = ((trackLength - this.sliderBitmaps[bitmapIndex].getWidth()) / (this.itemCount - 1)) * this.currentIndex + this.sliderBitmaps[bitmapIndex].getWidth() / 2;
        if (this.lastIndex != this.currentIndex) {
            this.lastIndex = this.currentIndex;
            listener.onIndexChanged(this.currentIndex);
        }
        invalidate();
    }

    /**
     * Set the pop text of the ball
     * @param popText The string to set as the pop text
     */
    public void setPopText(String popText) {
        // Takes effect at the next draw; no redraw is requested.
        this.popText = popText;
    }

    public void setSliderEnabled(boolean enabled) {
        // Changing the bitmap moves every index position if the disabled bitmap differs in width.
        this.bitmapIndex = enabled ? 0 : 1;
        updateColor(enabled);
    }

    public static interface HighEditSliderListener {
        public void onTouchStart();
        public void onTouchEnd();
        public void onIndexChanged(int currentIndex);
    }
}
