package com.motorola.cn.gallery.filtershow.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.FilterShowActivityTest;
import com.motorola.cn.gallery.filtershow.colorpicker.ColorHueViewDraw;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mediastore.ShadowMediaScanner;

/**
 * The pen, eraser and mosaic as a user reaches them: the editor opened on a photo of the folder,
 * the tool tapped in its strip, a finger dragged across the photo, the result saved as a copy.
 * A 400x300 photo fills the 800-wide image view at twice its size, from y = 229: the drag along
 * y = 529 from x = 100 to 700 crosses the photo's row 150 from x = 50 to 350.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class,
        qualifiers = "w800dp-h1280dp-mdpi")
public class BrushEditorTest {
    /**
     * Set by open and read by saveAsNew, so each test must open the editor before it saves.
     */
    private static File folder;

    /** Opens the editor on the photo, as the photo page's edit does, once its preview is drawn. */
    static FilterShowActivity open(BufferedImage photo) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        folder = new File(root, "DCIM/Camera");
        folder.mkdirs();
        // PNG is lossless, so the editor reads exactly the pixels written here.
        ImageIO.write(photo, "png", new File(folder, "IMG_1.png"));
        // As the photo page's edit starts it.
        FilterShowActivity activity = FilterShowActivityTest.start(
                new Intent(Intent.ACTION_EDIT).putExtra("current_index", 0));
        // Waits at most 20 idle rounds. If the preview is still missing, the activity is returned
        // anyway and later checks fail.
        for (int i = 0; i < 20 && FilterPreviewHolder.getInstance().getPreviewBitmap() == null; i++) {
            TestApp.idle();
        }
        return activity;
    }

    /**
     * White, or checks of 3x3 pixels: (0, 0) is white, (3, 0) black and (3, 3) white again.
     */
    static BufferedImage photo(boolean checkered) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, !checkered || (x / 3 + y / 3) % 2 == 0 ? 0xFFFFFF : 0);
            }
        }
        return image;
    }

    /** Taps the item of the editor's tool strip labelled text. */
    static void tap(FilterShowActivity activity, int text) throws Exception {
        // Every item whose label matches is tapped, and with no match nothing is tapped.
        ViewGroup strip = activity.findViewById(R.id.edit_effect_recycleview);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (((TextView) item.findViewById(R.id.edit_name)).getText().equals(activity.getString(text))) {
                TestApp.tap(item);
            }
        }
    }

    /**
     * A single event whose down time and event time are both now, with no meta state.
     */
    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** What the screen shows of the photo: the brush view drawn. */
    private static Bitmap shown(FilterShowActivity activity) {
        View view = ((BrushEditor) activity.getCurrentEditor()).imageShow;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The screen is drawn before a finger drags along y = 529. */
    private static void stroke(FilterShowActivity activity) {
        shown(activity);
        View view = ((BrushEditor) activity.getCurrentEditor()).imageShow;
        // View x maps to half of it in the photo, and y 529 maps to row (529 - 229) / 2 = 150. The
        // finger goes down at 100, moves every 50 from 150 to 700, and lifts at 700.
        touch(view, MotionEvent.ACTION_DOWN, 100, 529);
        for (int x = 150; x <= 700; x += 50) {
            touch(view, MotionEvent.ACTION_MOVE, x, 529);
        }
        touch(view, MotionEvent.ACTION_UP, 700, 529);
    }

    /** Applies the tool, saves as a copy and decodes the new file. */
    static Bitmap saveAsNew(FilterShowActivity activity) throws Exception {
        return FilterShowActivityTest.applyAndSave(activity, new File(folder, "IMG_1.png"));
    }

    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    @Test
    public void redStrokeSavedAsNewIsRedAlongItsPath() throws Exception {
        FilterShowActivity activity = open(photo(false));
        tap(activity, R.string.edit_pen_text);
        // The colour button shows the picker. The hue bar is the second child of the draw seek bar
        // layout, and a touch at its left end gives the colour the assertions expect to be red.
        activity.findViewById(R.id.color_btn_seekbar).performClick();
        ColorHueViewDraw hue = (ColorHueViewDraw) ((ViewGroup) activity.findViewById(R.id.seekbar_Layout_draw)).getChildAt(1);
        touch(hue, MotionEvent.ACTION_DOWN, 0, 10);
        stroke(activity);

        Bitmap saved = saveAsNew(activity);
        // x = 60 to 340 lies inside the stroke's span of 50 to 350 on row 150.
        for (int x = 60; x <= 340; x += 40) {
            assertTrue("x=" + x, red(saved.getPixel(x, 150)));
        }
        // Row 100 is 50 rows above the stroke. OR-ing with 0x030303 lets each channel read
        // anywhere from 252 to 255.
        assertEquals(Color.WHITE, saved.getPixel(200, 100) | 0x030303);
    }

    @Test
    public void undoRemovesTheStrokeAndTheEraserBringsBackWhite() throws Exception {
        FilterShowActivity activity = open(photo(false));
        tap(activity, R.string.edit_pen_text);
        stroke(activity);
        // View (400, 529) is photo (200, 150), the middle of the stroke.
        assertTrue(shown(activity).getPixel(400, 529) != Color.WHITE);

        // Cancel takes the stroke off the screen and restore puts it back.
        activity.findViewById(R.id.cancel_path).performClick();
        assertEquals(Color.WHITE, shown(activity).getPixel(400, 529));
        activity.findViewById(R.id.restore_path).performClick();
        assertTrue(shown(activity).getPixel(400, 529) != Color.WHITE);

        View eraser = activity.findViewById(R.id.erasea_Layout_draw);
        // A tap at the eraser's corner selects it, and the same stroke then erases the pen line.
        touch(eraser, MotionEvent.ACTION_DOWN, 1, 1);
        touch(eraser, MotionEvent.ACTION_UP, 1, 1);
        stroke(activity);
        assertEquals(Color.WHITE, shown(activity).getPixel(400, 529));
    }

    @Test
    public void mosaicOverACheckeredPhotoMakesBlocksOf18Pixels() throws Exception {
        FilterShowActivity activity = open(photo(true));
        tap(activity, R.string.mosaic);
        stroke(activity);

        Bitmap saved = saveAsNew(activity);
        // The block from (144, 144) to (161, 161) lies under the stroke: one grey, edges aside.
        int block = Color.red(saved.getPixel(152, 152));
        // Black and white mixed under the stroke give a grey strictly between the two. The block
        // edges fall at 144 = 8 x 18 and 162 = 9 x 18.
        assertTrue(block > 60 && block < 200);
        // Samples every 3 pixels from 147 to 158, staying 3 pixels clear of the block's edges, and
        // each must be within 12 of the middle.
        for (int y = 147; y <= 158; y += 3) {
            for (int x = 147; x <= 158; x += 3) {
                assertEquals(block, Color.red(saved.getPixel(x, y)), 12);
            }
        }
        // Away from the stroke the checks stay.
        assertTrue(Math.abs(Color.red(saved.getPixel(151, 30)) - Color.red(saved.getPixel(154, 30))) > 150);
    }
}
