/*
 * Draws a red disc on a skin-toned photo and registers a red-eye candidate over it. The rendered
 * copy must lower the disc's red and leave far pixels identical.
 */
package com.motorola.cn.gallery.filtershow.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import render.RenderParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterRedEyeTest {

    @Test
    public void aTouchOnARedDiscLowersItsRedAndLeavesTheRestAlone() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 180, 160));
        Paint red = new Paint();
        red.setColor(Color.rgb(220, 30, 30));
        new Canvas(photo).drawCircle(30, 30, 5, red);

        RedEyeRepresentation eye = new RedEyeRepresentation();
        // Centre and radius are fractions of the 100-pixel side: 0.3 puts the centre at (30, 30),
        // on the disc.
        eye.addCandidate(0.3f, 0.3f, 0.08f);
        RenderParams params = new RenderParams();
        params.addFilter(eye);
        Bitmap out = params.apply(photo, 1f, 0);

        assertTrue(Color.red(out.getPixel(30, 30)) < 100);
        // (80, 80) lies outside the candidate, so it must match the source exactly.
        assertEquals(photo.getPixel(80, 80), out.getPixel(80, 80));
    }
}
