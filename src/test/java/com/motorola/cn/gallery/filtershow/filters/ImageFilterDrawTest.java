/*
 * Renders an EditHistory of strokes as a RenderParams filter and checks pixels of the result. line
 * builds a red, width-10 horizontal stroke from x 10 to 90 on a given row, and render wraps a
 * history in a new stack and applies it at scale 1. The first test moves entries between the undo
 * and redo stacks by hand between renders, showing that an entry on the redo stack is not drawn.
 */
package com.motorola.cn.gallery.filtershow.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import render.RenderParams;
import editstate.EditHistory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterDrawTest {

    /**
     * Points every 5 pixels from x = 10 to 90 give 17 points along row y.
     */
    private static EditHistory.Entry line(int mode, boolean eraser, int y) {
        EditHistory.Entry e = new EditHistory.Entry(mode, Color.RED, 10, eraser);
        for (int x = 10; x <= 90; x += 5) {
            e.points.add(new Point(x, y));
        }
        return e;
    }

    private static Bitmap render(EditHistory history, Bitmap photo) {
        RenderParams params = new RenderParams();
        params.addFilter(history);
        return params.apply(photo, 1f, 0);
    }

    @Test
    public void aPenStrokeIsUndoneAndAnEraserStrokeBringsThePhotoBack() {
        Bitmap white = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        EditHistory history = new EditHistory();
        history.addEntry(line(3, false, 50));
        assertEquals(Color.RED, render(history, white).getPixel(50, 50));

        // Moving the only entry from the undo stack to the redo stack is an undo, so the render
        // must show the white photo again.
        history.getRedoStack().add(history.getUndoStack().remove(0));
        assertEquals(Color.WHITE, render(history, white).getPixel(50, 50));

        // After a redo, an eraser stroke over the same row must bring the photo's white back under
        // the red line.
        history.getUndoStack().add(history.getRedoStack().remove(0));
        history.addEntry(line(3, true, 50));
        assertEquals(Color.WHITE, render(history, white).getPixel(50, 50));
    }

    @Test
    public void aMosaicStrokeMakesBlocksOfOneColourOverACheckeredArea() {
        Bitmap checkered = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                checkered.setPixel(x, y, (x + y) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        EditHistory history = new EditHistory();
        // Mode 0, colour 0, width 40, not an eraser, drawn along row 45 across the checkerboard.
        EditHistory.Entry stroke = new EditHistory.Entry(0, 0, 40, false);
        for (int x = 10; x <= 90; x += 5) {
            stroke.points.add(new Point(x, 45));
        }
        history.addEntry(stroke);
        Bitmap out = render(history, checkered);
        // Pixels 37 to 53 in both directions form a 17 by 17 square, which must be all one colour
        // even though the checkerboard alternates at every pixel.
        int block = out.getPixel(37, 37);
        for (int y = 37; y < 54; y++) {
            for (int x = 37; x < 54; x++) {
                assertEquals(block, out.getPixel(x, y));
            }
        }
        // The bottom-left corner, far from the stroke, must keep the alternating pattern.
        assertTrue(out.getPixel(0, 99) != out.getPixel(1, 99));
    }
}
