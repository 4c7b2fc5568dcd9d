/*
 * Draws a horizontal saturation slider and keeps it in step with a four-element HSV color array,
 * where element 0 is hue and element 1 is saturation. setColor copies an incoming array and
 * rebuilds the gradient and thumb shaders. onSizeChanged does the same rebuild after a resize,
 * because both shaders are built from the view's width. A touch moves the thumb, writes the new
 * saturation back into element 1 and passes the view's own array to every registered listener.
 * setColor does not notify listeners, so a color pushed in from outside is not echoed back.
 */
package com.motorola.cn.gallery.filtershow.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.cn.gallery.R;

import java.util.ArrayList;
import java.util.Arrays;

import colors.ColorListener;

/**
 * Horizontal slider that edits element 1 of the shared color array, shown over a checkerboard and
 * a gradient built from the hue in element 0.
 */
public class ColorSaturationView extends View implements ColorListener {
    /**
     * The first two entries, hue and saturation, drive all drawing. Touches and setColor write
     * this array, and both shader builders read it.
     */
    private float[] color = new float[4];
    private ArrayList<ColorListener> listeners;
    private Paint fillPaint;
    private Paint dotPaint;
    private Paint trackPaint, indicatorPaint;
    private Paint checkerPaint;
    private int lineColor;
    private float thumbX;
    private float thumbY;
    private float width;
    private float height;
    private float dotRadius;
    private int backgroundColor = 0;
    private float padding = 0;

    public ColorSaturationView(Context context, AttributeSet attributes) {
        super(context, attributes);
        thumbX = thumbY = padding;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        dotRadius = 20*metrics.density;
        // The dot radius doubles as the inset on every side, so the thumb at either end of the
        // track stays fully inside the view.
        padding = dotRadius;
        listeners = new ArrayList<ColorListener>();
        fillPaint = new Paint();
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(context.getResources().getColor(R.color.slider_dot_color));
        lineColor = context.getResources().getColor(R.color.slider_line_color);
        fillPaint.setStyle(Paint.Style.FILL);
        trackPaint = new Paint();
        trackPaint.setColor(Color.GRAY);
        indicatorPaint = new Paint();
        indicatorPaint.setColor(lineColor);
        indicatorPaint.setStrokeWidth(4f);
        // Checkerboard icon.
        int[] checkerbitmap = new int[256];
        // Builds a 16x16 tile of four 8x8 squares. Index 0 has (0/8)%2 = 0 and half = 0, so it
        // gets the first color; index 8 flips to dark gray; from index 128 on, half is 1 and the
        // pattern inverts.
        for (int index = 0; index < checkerbitmap.length; index++) {
            int half = (index/128);
            checkerbitmap[index] = ((index/8)%2 == half) ? 0xFFAAAAAA : Color.DKGRAY;
        }
        Bitmap checkerBMP = Bitmap.createBitmap(checkerbitmap, 16, 16, Bitmap.Config.ARGB_8888);
        BitmapShader bitmapShader = new BitmapShader(checkerBMP, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        checkerPaint = new Paint();
        checkerPaint.setShader(bitmapShader);
    }

    private void updateDot() {
        float value = color[1];
        // Maps element 1 from 0..1 onto the inner track. For width 400 and padding 40, a value of
        // 0.5 gives 0.5*320+40 = 200.
        thumbX = (value * (width - 2*padding)) + padding;
        // construct a shader for the thumb dot
        int[] colors = {lineColor, lineColor, 0x66000000, 0x0};
        // Color stops: solid line color out to 30% of the radius, then a faint dark rim fading to
        // transparent at the edge.
        float[] positions = {0.0f, 0.3f, 0.31f, 1.0f};
        // The gradient is anchored at thumbX and thumbY, so it must be rebuilt whenever the thumb
        // moves.
        Shader shader = new RadialGradient(thumbX, thumbY, dotRadius, colors, positions, Shader.TileMode.CLAMP);
        dotPaint.setShader(shader);
    }

    private void updateGradient() {
        // Works on a copy so that forcing saturation and value below leaves the shared color
        // unchanged.
        float[] temp = Arrays.copyOf(color, 4);
        temp[3] = 1.0f;
        temp[2] = 1.0f;
        temp[1] = 1.0f;
        int colorTop = Color.HSVToColor(temp);
        // Saturation 0 with value 1 gives white, so the bar runs from white at the left to the
        // pure hue at the right, matching how element 1 maps onto the track.
        temp[1] = 0.0f;
        int colorBottom = Color.HSVToColor(temp);
        // construct a shader for the filled rectangle
        Shader shader = new LinearGradient(padding, padding, width - padding, padding, colorBottom, colorTop, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
    }

    @Override
    public void addListener(ColorListener listener) {
        listeners.add(listener);
    }

    /**
     * From a touch this is the view's own array, so a listener that keeps the reference sees later
     * touches too.
     */
    public void notifyListeners(float[] color) {
        for (ColorListener listener : listeners) {
            listener.setColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted back to front: checkerboard, gradient over it, gray track to the right of the
        // thumb, line-colored part to its left, then the dot.
        canvas.drawColor(backgroundColor);
        canvas.drawRect(padding, padding, width - padding, height - padding, checkerPaint);
        canvas.drawRect(padding, padding, width - padding, height - padding, fillPaint);
        canvas.drawLine(thumbX, thumbY, width - padding, thumbY, trackPaint);
        canvas.drawLine(padding, thumbY, thumbX, thumbY, indicatorPaint);
        if(thumbX != Float.NaN) {
            canvas.drawCircle(thumbX, thumbY, dotRadius, dotPaint);
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        width = newWidth;
        height = newHeight;
        // The thumb rides on the vertical center line. Both shaders depend on width, so they are
        // rebuilt here before the first draw.
        thumbY = height/2;
        updateGradient();
        updateDot();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float oldThumbX = this.thumbX;
        float oldThumbY = this.thumbY;
        float x = event.getX();
        float y = event.getY();
        // The raw x is clamped to the inner track. For width 400 and padding 40, a touch at x = 10
        // becomes 40, which gives saturation 0.
        thumbX = x;
        if(thumbX < padding) {
            thumbX = padding;
        }
        if(thumbX > width-padding) {
            thumbX = width-padding;
        }
        this.color[1] = (thumbX - padding) / (width - 2*padding);
        // Listeners are told before the dot shader is rebuilt, so they see the new saturation
        // before the thumb is repainted.
        notifyListeners(color);
        updateDot();
        invalidate((int) (oldThumbX-dotRadius),(int) (oldThumbY-dotRadius),(int) (oldThumbX+dotRadius),(int) (oldThumbY+dotRadius));
        invalidate((int) (thumbX-dotRadius),(int) (thumbY-dotRadius),(int) (thumbX+dotRadius),(int) (thumbY+dotRadius));
        return true;
    }

    @Override
    public void setColor(float[] color) {
        float[] temp = this.color;
        // Copies as many entries as the local array holds, which is four, so the caller's array
        // needs at least four elements.
        System.arraycopy(color, 0, temp, 0, this.color.length);
        updateGradient();
        updateDot();
        invalidate();

    }

}
