/*
 * Fills only the four corner slivers that lie outside a rounded rectangle covering the whole view,
 * so the view masks the corners of whatever lies beneath it with one app color.
 */
package com.motorola.cn.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

public class CornerView extends View {
    private Paint paint = new Paint();

    public CornerView(Context context, AttributeSet rc) {
        super(context, rc);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        Path path = new Path();
        // Eight values give the x and y radius of each of the four corners, so every corner is a
        // 24-pixel circular arc.
        float[] radii = {24f, 24f, 24f, 24f, 24f, 24f, 24f, 24f};
        path.addRoundRect(0f, 0f, width, height, radii, Path.Direction.CCW);
        // DIFFERENCE keeps only the area outside the rounded shape, so the full-size rectangle
        // below paints just the corners.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        paint.setColor(GalleryAppImpl.getInstance().getColor(R.color.accent2_10));
        canvas.drawRect(0f, 0f, width, height, paint);
    }
}
