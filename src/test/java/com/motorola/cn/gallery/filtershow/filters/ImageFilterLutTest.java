/*
 * Checks tone adjustments run through the render stack. A BasicRepresentation names a filter class
 * and a value, RenderParams collects them with addFilter, and apply(bitmap, 1f, 0) returns the
 * rendered result. The tests cover exposure in both directions and contrast widening a tonal gap.
 * They also check that a zero value gives back the input, and that the stack keeps one entry per
 * adjustment, with copies that do not share their values.
 */
package com.motorola.cn.gallery.filtershow.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import render.RenderParams;
import representation.BasicRepresentation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterLutTest {

    /**
     * The representation is named by the filter class's simple name, so two calls with the same
     * class make entries the stack treats as the same adjustment, as the replacement test relies
     * on.
     */
    private static BasicRepresentation adjust(Class<?> filter, int value) {
        BasicRepresentation rep = new BasicRepresentation(filter.getSimpleName());
        rep.setFilterClass(filter);
        rep.setValue(value);
        return rep;
    }

    /**
     * Reads red on row 0 only; every bitmap here is one pixel high and grey, so red stands for all
     * three channels.
     */
    private static int red(Bitmap b, int x) {
        return Color.red(b.getPixel(x, 0));
    }

    @Test
    public void exposureThroughTheStackBrightensOrDarkensAsItsValueSays() {
        Bitmap grey = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        RenderParams brighter = new RenderParams();
        brighter.addFilter(adjust(ImageFilterExposure.class, 50));
        RenderParams darker = new RenderParams();
        darker.addFilter(adjust(ImageFilterExposure.class, -50));

        // Exact values pin the exposure curve: +50 lifts mid grey 128 to 181, and -50 drops it to
        // 91.
        assertEquals(181, red(brighter.apply(grey, 1f, 0), 0));
        assertEquals(91, red(darker.apply(grey, 1f, 0), 0));
        assertEquals("the photo itself is untouched", 128, red(grey, 0));
    }

    @Test
    public void contrastSpreadsTonesAndAnEmptyAdjustmentChangesNothing() {
        Bitmap twoTone = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        twoTone.setPixel(0, 0, Color.rgb(100, 100, 100));
        twoTone.setPixel(1, 0, Color.rgb(160, 160, 160));
        RenderParams params = new RenderParams();
        params.addFilter(adjust(ImageFilterContrast.class, 50));
        Bitmap out = params.apply(twoTone, 1f, 0);
        // The input gap is 160 - 100 = 60, so anything above 60 means contrast pushed the two
        // tones apart.
        assertTrue(red(out, 1) - red(out, 0) > 60);

        RenderParams none = new RenderParams();
        none.addFilter(adjust(ImageFilterContrast.class, 0));
        // With a value of 0 the stack's result must equal the very bitmap passed in.
        assertEquals(twoTone, none.apply(twoTone, 1f, 0));
    }

    @Test
    public void addingTheSameAdjustmentAgainReplacesIt() {
        RenderParams params = new RenderParams();
        params.addFilter(adjust(ImageFilterExposure.class, 50));
        params.addFilter(adjust(ImageFilterExposure.class, -20));
        // The -20 exposure replaced the +50 one rather than stacking on it, so a single entry
        // carrying -20 remains.
        assertEquals(1, params.size());
        assertEquals(-20, ((BasicRepresentation) params.getLastRepresentation()).getValue());
        RenderParams copy = new RenderParams(params);
        assertTrue(copy.isSameAs(params));
        ((BasicRepresentation) copy.getLastRepresentation()).setValue(10);
        // Setting the copy to 10 leaves the original at -20, so the copy constructor gives the
        // copy representations of its own.
        assertEquals(-20, ((BasicRepresentation) params.getLastRepresentation()).getValue());
    }
}
