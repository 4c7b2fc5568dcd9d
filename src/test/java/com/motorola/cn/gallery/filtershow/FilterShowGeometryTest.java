/*
 * Drives the editor's crop screen with taps and touch events on a generated photo, then checks the
 * size and pixels of the saved copy. setUp writes the photo, starts the editor and opens the crop
 * editor, so every test begins there. FilterShowActivityTest.applyAndSave applies the geometry and
 * returns the saved bitmap. straighten drags the ruler while reading the angle from the
 * AngleSettings singleton, and redEdge finds where the red band ends on one row of the result.
 */
package com.motorola.cn.gallery.filtershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mediastore.ShadowMediaScanner;
import editstate.AngleSettings;

/**
 * A 400x300 photo with a red left quarter goes through Trim, then the crop panel's ratio,
 * rotate and mirror buttons and its straighten ruler, applied and saved as a copy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class)
public class FilterShowGeometryTest {
    private File photo;
    private FilterShowActivity activity;

    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        photo = new File(root, "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // Columns 0 to 99 are red and the rest grey 0x808080, so the right edge of the red
                // band is the vertical line x = 100.
                image.setRGB(x, y, x < 100 ? 0xff0000 : 0x808080);
            }
        }
        ImageIO.write(image, "jpg", photo);
        activity = FilterShowActivityTest.start(Intent.ACTION_EDIT);
        // Trim opens the crop editor.
        TestApp.tap(((ViewGroup) activity.findViewById(R.id.edit_effect_recycleview)).getChildAt(1));
    }

    @Test
    public void squareCrop() throws Exception {
        // The crop title is tapped first, then the 1:1 ratio button. The saved copy must be
        // square.
        TestApp.tap(activity.findViewById(R.id.edit_title));
        TestApp.tap(activity.findViewById(R.id.aspect_1to1_horizontal_ll));
        Bitmap saved = FilterShowActivityTest.applyAndSave(activity, photo);
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void quarterTurn() throws Exception {
        TestApp.tap(activity.findViewById(R.id.rotation_horizontal_ll));
        Bitmap saved = FilterShowActivityTest.applyAndSave(activity, photo);
        // A quarter turn swaps the 400x300 sides to 300x400.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void mirrorMovesTheRedSideRight() throws Exception {
        TestApp.tap(activity.findViewById(R.id.mirror_horizontal_ll));
        Bitmap saved = FilterShowActivityTest.applyAndSave(activity, photo);
        // Mirrored, the red quarter covers x 300 to 399, so x = 380 is red while x = 20 is grey
        // 0x80, within 8.
        assertTrue(Color.red(saved.getPixel(380, 150)) > 200 && Color.green(saved.getPixel(380, 150)) < 60);
        assertEquals(0x80, Color.red(saved.getPixel(20, 150)), 8);
    }

    @Test
    public void straightenTenDegreesChangesThePixels() throws Exception {
        straighten(10);
        Bitmap saved = FilterShowActivityTest.applyAndSave(activity, photo);
        // The red edge, straight down x = 100 before, now slants.
        assertTrue(Math.abs(redEdge(saved, 20) - redEdge(saved, saved.getHeight() - 20)) > 20);
    }

    /** Straightened and back to zero, the photo is as it was: Done offers nothing to save. */
    @Test
    public void straightenZeroKeepsThePixels() throws Exception {
        straighten(10);
        straighten(0);
        TestApp.tap(activity.findViewById(R.id.applyFilter));
        TestApp.idle();
        // A save button that is not clickable shows that no change is pending.
        assertFalse(activity.findViewById(R.id.crop_top_bar_save).isClickable());
    }

    /** Rotate, then a finger on the straighten ruler drags it until it shows the degrees. */
    private void straighten(int degrees) throws Exception {
        TestApp.tap(activity.findViewById(R.id.rotate_title));
        View ruler = activity.findViewById(R.id.ruler_scale_view);
        // The drag begins at the ruler's horizontal centre, 10 pixels down from its top.
        float x = ruler.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves one pixel per event until the angle matches or 2000 moves have been sent. If it
        // never matched, the assert below fails.
        for (int i = 0; i < 2000 && AngleSettings.getInstance().getAngle() != degrees; i++) {
            // While the angle is below the target, x decreases. While it is above, x increases.
            x += AngleSettings.getInstance().getAngle() < degrees ? -1 : 1;
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        assertEquals(degrees, AngleSettings.getInstance().getAngle());
    }

    /**
     * Scans one row from left to right, first over pixels that are not red (red minus green under
     * 100), then across the red ones. It returns the first x past the red run, or the width if the
     * row ends first. On the unturned photo this is about 100.
     */
    private static int redEdge(Bitmap b, int y) {
        int x = 0;
        while (x < b.getWidth() && Color.red(b.getPixel(x, y)) - Color.green(b.getPixel(x, y)) < 100) {
            x++;
        }
        while (x < b.getWidth() && Color.red(b.getPixel(x, y)) - Color.green(b.getPixel(x, y)) >= 100) {
            x++;
        }
        return x;
    }
}
