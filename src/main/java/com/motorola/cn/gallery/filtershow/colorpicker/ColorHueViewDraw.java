/*
 * A touch turns the x position into a hue in color[0] and passes the whole array to every
 * listener; setColor copies a colour in from elsewhere. Both paths write the static hue, so a new
 * instance starts its array at the last hue chosen.
 */
package com.motorola.cn.gallery.filtershow.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import colors.ColorListener;

/**
 * The hue bar of the pen's colour picker. The hue chosen last (degrees) is kept for the next pen
 * panel.
 */
public class ColorHueViewDraw extends View implements ColorListener {
    public static float hue = 60.0f;
    private final float[] color = new float[]{hue, 1, 1, 1};
    private final ArrayList<ColorListener> listeners = new ArrayList<ColorListener>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorHueViewDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Seven stops at 0, 60, ... 360 degrees; the last equals the first, so the bar covers the
        // full hue circle.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1, 1});
        }
        barPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRect(0, h / 3, getWidth(), h * 2 / 3, barPaint);
        // The dot sits at hue/360 of the width: hue 60 on a 300 px bar puts it at x 50.
        canvas.drawCircle(color[0] / 360f * getWidth(), h / 2, h / 3, dotPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping means a drag past either edge gives 0 or 360; the zero-width check avoids
        // dividing by zero.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        color[0] = getWidth() == 0 ? 0 : x / getWidth() * 360f;
        hue = color[0];
        for (ColorListener listener : listeners) {
            // Listeners receive this view's own array, not a copy.
            listener.setColor(color);
        }
        invalidate();
        return true;
    }

    @Override
    public void setColor(float[] hsvo) {
        // Copies four values, so hsvo needs at least four entries.
        System.arraycopy(hsvo, 0, color, 0, color.length);
        hue = color[0];
        invalidate();
    }

    @Override
    public void addListener(ColorListener listener) {
        listeners.add(listener);
    }
}
