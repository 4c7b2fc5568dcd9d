/*
 * Renders a CaptionItem through a RenderParams stack onto a white photo and checks where dark text
 * pixels land. captionStack builds a one-filter stack from a text box given in view coordinates.
 * whitePhoto gives a new 400x300 white bitmap for each render. hasDark scans a rectangle for any
 * pixel whose red channel is under 128. The second test checks that a stack made with
 * RenderParams' copy constructor renders the same pixels as the stack it copies.
 */
package com.motorola.cn.gallery.filtershow.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.caption.CaptionItem;
import render.RenderParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterCaptionTest {

    /**
     * The rectangle is half-open, covering rows top to bottom-1 and columns left to right-1. It
     * returns at the first dark pixel found and gives false for an empty rectangle.
     */
    private static boolean hasDark(Bitmap b, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(b.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typedCaptionIsDrawnIntoThePhotoAtItsBox() {
        // The 400x300 photo is shown at scale 1 in a 400x300 view; the box is at (100, 100).
        Bitmap saved = captionStack(1f, new RectF(100, 100, 200, 160)).apply(whitePhoto(), 1f, 0);

        // The check takes the box (100,100)-(200,160) plus ten rows below it for glyphs drawn past
        // the box. The strip above row 95 must hold no dark pixel, and (300, 250), far from the
        // box, must still be pure white.
        assertTrue(hasDark(saved, 100, 100, 200, 170));
        assertTrue(!hasDark(saved, 0, 0, 400, 95));
        assertEquals(Color.WHITE, saved.getPixel(300, 250));
    }

    @Test
    public void aCopyOfTheStackDrawsAResizedCaptionAsTheStackDoes() {
        RenderParams stack = captionStack(2f, new RectF(100, 100, 300, 220)); // pinched to twice its size

        Bitmap shown = stack.apply(whitePhoto(), 1f, 0);
        // The copy must draw the text at scale 2 in its wider box just as the original does.
        // sameAs compares the size, the config and every pixel.
        Bitmap saved = new RenderParams(stack).apply(whitePhoto(), 1f, 0);

        assertTrue(saved.sameAs(shown));
    }

    /** A black "Hi" caption in its box, on a 400x300 photo shown at scale 1 in a 400x300 view. */
    private static RenderParams captionStack(float textScale, RectF bounds) {
        CaptionItem caption = new CaptionItem();
        caption.setCaptionContent("Hi");
        caption.setTextChanged(true);
        caption.setColor(Color.BLACK);
        caption.setTextScale(textScale);
        caption.setScale(1f);
        caption.setBitmapWidth(400);
        caption.setBitmapHeight(300);
        caption.setViewWidth(400);
        caption.setViewHeight(300);
        caption.setBounds(bounds);
        RenderParams stack = new RenderParams();
        stack.addFilter(caption);
        return stack;
    }

    private static Bitmap whitePhoto() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        return photo;
    }
}
