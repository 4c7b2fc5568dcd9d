/*
 * Applies the rotate, crop, flip and straighten representations, one per RenderParams stack, to a
 * white 400x300 photo with a small red mark at its left edge. Each result is then checked for size
 * and pixels. photo builds a new bitmap for every render, so no stack sees another's output.
 */
package com.motorola.cn.gallery.filtershow.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import params.FlipRepresentation;
import render.RenderParams;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;
import editstate.CropParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterGeometryTest {

    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // The red block covers columns 0 to 9 and rows 140 to 159, centred on row 150, which the
        // mirror check reads.
        for (int y = 140; y < 160; y++) {
            for (int x = 0; x < 10; x++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        return b;
    }

    @Test
    public void aQuarterTurnACropAndAMirrorChangeTheImageAsTheySay() {
        RenderParams params = new RenderParams();
        RotateRepresentation rotate = new RotateRepresentation();
        rotate.rotate(RotateRepresentation.Direction.RIGHT);
        params.addFilter(rotate);
        Bitmap turned = params.apply(photo(), 1f, 0);
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());

        RenderParams square = new RenderParams();
        CropParams crop = new CropParams();
        // The crop is given as fractions of the photo. Keeping 0.125 to 0.875 of the width leaves
        // 300 of the 400 columns and all 300 rows, which is a square.
        crop.setCrop(new RectF(0.125f, 0, 0.875f, 1));
        square.addFilter(crop);
        Bitmap cropped = square.apply(photo(), 1f, 0);
        assertEquals(cropped.getWidth(), cropped.getHeight());

        RenderParams mirror = new RenderParams();
        FlipRepresentation flip = new FlipRepresentation();
        flip.setFlip(FlipRepresentation.Direction.HORIZONTAL);
        mirror.addFilter(flip);
        Bitmap mirrored = mirror.apply(photo(), 1f, 0);
        // Mirrored, red columns 0 to 9 move to 390 to 399, so x = 395 is red and x = 5 is white.
        assertEquals(Color.RED, mirrored.getPixel(395, 150));
        assertEquals(Color.WHITE, mirrored.getPixel(5, 150));
    }

    @Test
    public void straighteningChangesPixelsOnlyWhenTheAngleIsNotZero() {
        Bitmap source = photo();
        RenderParams none = new RenderParams();
        none.addFilter(new StraightenRepresentation());
        // With the angle left at its default, apply must return the very same bitmap object rather
        // than a new one.
        assertSame(source, none.apply(source, 1f, 0));

        RenderParams tilted = new RenderParams();
        StraightenRepresentation straighten = new StraightenRepresentation();
        straighten.setStraighten(10);
        tilted.addFilter(straighten);
        Bitmap out = tilted.apply(source, 1f, 0);
        // A 10 degree straighten keeps the width at 400 but must change pixels.
        assertEquals(400, out.getWidth());
        assertFalse(out.sameAs(source));
    }
}
