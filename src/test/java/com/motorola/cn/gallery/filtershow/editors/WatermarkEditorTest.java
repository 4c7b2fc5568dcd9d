package com.motorola.cn.gallery.filtershow.editors;

import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.applyAndSave;
import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.start;
import static com.motorola.cn.gallery.filtershow.editors.BrushEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.FilterShowActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import mediastore.ShadowMediaScanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class,
        qualifiers = "w800dp-h1280dp-mdpi")
public class WatermarkEditorTest {

    /**
     * Watermark, then the first style after "none" (its border config: 0.03 of the short side left and right,
     * 0.15 below), applied and saved as a copy: the saved photo has that border, white, with the
     * capture time (from the camera's intent) drawn dark in its right half.
     */
    @Test
    public void styleAppliedGivesTheConfiguredBorderWithTheCaptureTime() throws Exception {
        // A blue 400x300 photo, while the border must still come out white.
        File photo = TestApp.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"),
                1_600_000_000_000L, 400, 300, 0x0000ff);
        // The capture time drawn in the border comes from this extra.
        FilterShowActivity activity = start(new Intent(Intent.ACTION_EDIT)
                .putExtra(FilterShowActivity.KEY_PHOTO_TAKE_TIME, "2020-09-13 12:26"));
        tap(activity, R.string.edit_watermark);
        assertTrue(activity.getCurrentEditor() instanceof WatermarkEditor);
        RecyclerView styles = activity.findViewById(R.id.watermark_style_list);
        // Child 0 is "none" and child 1 is the first style.
        TestApp.tap(styles.getChildAt(1));
        Bitmap saved = applyAndSave(show(activity), photo);
        // A photo smaller than the screen (800 wide) is first brought to the screen's width:
        // 800x600, then 0.03 x 600 left and right, 0.15 x 600 below.
        assertEquals(800 + 18 + 18, saved.getWidth());
        // 600 + 0.15 x 600 = 690 rows.
        assertEquals(600 + 90, saved.getHeight());
        // (9, 300) is in the middle of the 18-wide left border. OR-ing with 0x0f0f0f lets each
        // channel read anywhere from 240 to 255.
        assertEquals(Color.WHITE, saved.getPixel(9, 300) | 0x0f0f0f);
        int dark = 0;
        // Scans the bottom border, rows 600 to 689, from x = 418 (the middle of the 836-wide
        // photo) to 759.
        for (int y = 600; y < 690; y++) {
            for (int x = 418; x < 760; x++) {
                dark += Color.red(saved.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        // More than 20 dark pixels there means the time text was drawn.
        assertTrue(dark > 20);
    }

    /** The "Simple" tab's frame, white: the saved photo shows untinted inside a white frame. */
    @Test
    public void whiteFrameAroundTheUntintedPhoto() throws Exception {
        assertFramed(false, Color.WHITE);
    }

    /** The same frame turned black by the border colour button. */
    @Test
    public void blackFrameAroundTheUntintedPhoto() throws Exception {
        assertFramed(true, Color.BLACK);
    }

    /**
     * A red 300x400 photo, taller than wide, framed by the style chosen on the "Simple" tab.
     */
    private static void assertFramed(boolean black, int frame) throws Exception {
        File photo = TestApp.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"),
                1_600_000_000_000L, 300, 400, 0xff0000);
        FilterShowActivity activity = start(Intent.ACTION_EDIT);
        tap(activity, R.string.edit_watermark);
        TestApp.tap(activity.findViewById(R.id.myui_watermark_style));
        TestApp.tap(((RecyclerView) activity.findViewById(R.id.watermark_style_list)).getChildAt(1));
        if (black) {
            // The border colour button turns the frame from white to black.
            TestApp.tap(activity.findViewById(R.id.change_border_color));
        }
        Bitmap saved = applyAndSave(show(activity), photo);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The centre must be the photo's red, and (w / 2, 3), three rows from the top, must be the
        // frame colour.
        for (int[] at : new int[][]{{w / 2, h / 2, Color.RED}, {w / 2, 3, frame}}) {
            int p = saved.getPixel(at[0], at[1]);
            // A summed channel difference under 24 allows for JPEG loss, and the failure message
            // gives the pixel in hex.
            assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(at[2])) + Math.abs(Color.green(p) - Color.green(at[2]))
                    + Math.abs(Color.blue(p) - Color.blue(at[2])) < 24);
        }
    }

    /** The screen shows the photo in its frame. */
    private static FilterShowActivity show(FilterShowActivity activity) {
        View shown = activity.getCurrentEditor().getImageShow();
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        return activity;
    }
}
