package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Draws the frame around a look's thumbnail in the category strip.
 */
public class FrameDrawer {
    /**
     * The frame of the selected look over its shadow, inset by the margin.
     */
    public static void drawSelectedFrame(Canvas canvas, int left, int top, int right, int bottom,
            int margin, Paint textPaint, int shadowOffset, Paint shadowPaint, Drawable frame) {
        // The shadow is the frame's inset box shifted right and down by the offset. It is drawn
        // first so the frame covers it.
        if (shadowPaint != null && shadowOffset > 0) {
            canvas.drawRect(left + margin + shadowOffset, top + margin + shadowOffset,
                    right - margin + shadowOffset, bottom - margin + shadowOffset, shadowPaint);
        }
        drawUnselectedFrame(canvas, left + margin, top + margin, right - margin, bottom - margin, frame);
    }

    public static void drawUnselectedFrame(Canvas canvas, int left, int top, int right, int bottom,
            Drawable frame) {
        // A null frame draws nothing, although drawSelectedFrame has already drawn the shadow by
        // then.
        if (frame == null) {
            return;
        }
        frame.setBounds(left, top, right, bottom);
        frame.draw(canvas);
    }
}
