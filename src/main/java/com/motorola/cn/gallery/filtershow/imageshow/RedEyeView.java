/*
 * Turns a tap on the photo into a red-eye candidate. The touch is mapped from screen back to
 * bitmap pixels, scaled to fractions of the bitmap, added to the representation and committed
 * through the editor.
 */
package com.motorola.cn.gallery.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.motorola.cn.gallery.filtershow.filters.RedEyeRepresentation;

/**
 * The red-eye view: a tap on an eye marks it for red-eye removal.
 */
public class RedEyeView extends ImageShow {
    private static final float TOUCH_RADIUS = 0.03f;
    private RedEyeRepresentation representation;

    public RedEyeView(Context context) {
        super(context);
    }

    public RedEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepresentation(RedEyeRepresentation rep) {
        representation = rep;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap bitmap = getShownBitmap();
        // Returning true even here keeps the gesture coming to this view, so the ACTION_UP that
        // marks the eye is delivered.
        if (representation == null || bitmap == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        Matrix toScreen = FilterPreviewHolder.getInstance().computeImageToScreen(bitmap, 0, false);
        if (toScreen == null) {
            return true;
        }
        Matrix toImage = new Matrix();
        toScreen.invert(toImage);
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        // Stores fractions of the bitmap size: a tap that lands on pixel (400, 300) of an 800 x
        // 600 bitmap gives (0.5, 0.5).
        representation.addCandidate(p[0] / bitmap.getWidth(), p[1] / bitmap.getHeight(), TOUCH_RADIUS);
        if (editor != null) {
            editor.commitLocalRepresentation();
        }
        invalidate();
        return true;
    }
}
