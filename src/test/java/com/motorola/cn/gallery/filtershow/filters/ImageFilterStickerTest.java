/*
 * Checks that a sticker placed in view coordinates lands at the matching spot in the full-size
 * photo. StickerItem holds the sticker snapshot plus the preview and view sizes, and the render
 * stack maps view to photo when it applies it.
 */
package com.motorola.cn.gallery.filtershow.filters;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.sticker.StickerItem;
import render.RenderParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterStickerTest {

    private static Bitmap filled(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void stickerPlacedOnTheViewIsDrawnAtItsPlaceInThePhoto() {
        // A 400x300 preview fitted in an 800x1000 view is shown twice as big from y = 200.
        StickerItem stickers = new StickerItem();
        Matrix onView = new Matrix();
        // The matrix moves the sticker to (400, 500) on the view, the same corner as its bounds
        // rectangle.
        onView.setTranslate(400, 500);
        stickers.addSticker(new StickerItem.StickerSnapshot(false, onView, filled(20, 20, Color.RED), null,
                new RectF(400, 500, 420, 520)));
        // These four values carry the preview's 400x300 and the view's 800x1000. Scaled by 2, the
        // preview fills 800x600 from y = 200, so view (400, 500) is preview (200, 150). In the
        // 800x600 photo that is (400, 300).
        stickers.setOffsetRight(400);
        stickers.setOffsetBottom(300);
        stickers.setOffsetLeft(800);
        stickers.setOffsetTop(1000);
        RenderParams stack = new RenderParams();
        stack.addFilter(stickers);

        // The saved photo is 800x600: the sticker's top left lands at (400, 300), 20 px wide.
        Bitmap saved = stack.apply(filled(800, 600, Color.WHITE), 1f, 0);

        // A 20-pixel view sticker is 10 preview pixels, so 20 photo pixels. Points just inside and
        // just outside the square (400..420, 300..320) check both its place and its size.
        assertEquals(Color.RED, saved.getPixel(410, 310));
        assertEquals(Color.WHITE, saved.getPixel(395, 295));
        assertEquals(Color.WHITE, saved.getPixel(425, 325));
    }
}
