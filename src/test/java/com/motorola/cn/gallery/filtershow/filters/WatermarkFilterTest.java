/*
 * Checks the watermark filter without the editor. EditorParams gets a style name as its text line,
 * a capture time, the photo size and offsets, and is added to the render stack. Rendering a blue
 * 400x300 photo must grow it by borders sized from the short side and draw the time as dark pixels
 * in the bottom border.
 */
package com.motorola.cn.gallery.filtershow.filters;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.work.WorkManager;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.watermark.EditorParams;
import render.RenderParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class)
public class WatermarkFilterTest {

    /** WatermarkFilter takes its context from the app; the app's start needs WorkManager. */
    @Before
    public void initWorkManager() {
        TestApp.workManager();
    }

    @Test
    public void styleGivesTheConfiguredBorderWithTheCaptureTimeInIt() {
        EditorParams watermark = new EditorParams();
        watermark.setTextLines(Arrays.asList("watermark_time_border"));
        watermark.setCaptureTime("2026-12-14 10:00");
        watermark.setWidth(400);
        watermark.setHeight(300);
        watermark.setOffsetX(100);
        watermark.setOffsetY(2400);
        RenderParams stack = new RenderParams();
        stack.addFilter(watermark.copy());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0, 0, 255));

        Bitmap saved = stack.apply(photo, 1f, 0);

        // Borders are fractions of the short side (300): 0.03 left and right, 0.15 below.
        assertEquals(400 + 9 + 9, saved.getWidth());
        // Short side 300: 0.15 x 300 = 45 below, and 0.03 x 300 = 9 on each side, giving the width
        // 418 above.
        assertEquals(300 + 45, saved.getHeight());
        boolean dark = false;
        // Scans the bottom border (rows 300 to 344) from the photo's middle, x = 200, up to x =
        // 409 where the right border starts; any red value under 128 counts as drawn text.
        for (int y = 300; y < 345 && !dark; y++) {
            for (int x = 200; x < 409; x++) {
                if (Color.red(saved.getPixel(x, y)) < 128) {
                    dark = true;
                    break;
                }
            }
        }
        assertTrue(dark);
    }
}
