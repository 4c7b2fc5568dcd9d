/*
 * Drives the photo editor's sticker panel under Robolectric with native graphics on an 800x1280 dp
 * mdpi screen. Each test writes a 400x300 grey JPEG at DCIM/Camera/IMG_1.jpg and opens it through
 * FilterShowActivityTest's start helpers. One test places a sticker, saves the edit as a copy with
 * applyAndSave and checks the saved pixels and the loaded sticker categories. The other recreates
 * the activity with the panel open and checks that the panel can be opened again once loading
 * ends.
 */
package com.motorola.cn.gallery.filtershow.editors;

import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.applyAndSave;
import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.start;
import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.startController;
import static com.motorola.cn.gallery.filtershow.editors.BrushEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.FilterShowActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.sticker.StickerCategoryLoader;
import mediastore.ShadowMediaScanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class,
        qualifiers = "w800dp-h1280dp-mdpi")
public class StickerEditorTest {

    /**
     * Sticker, then the first sticker of the shown category (the red circle, placed at the middle
     * of the photo), applied and saved as a copy: the circle is in the saved photo's middle, and
     * it heads the "used" category.
     */
    @Test
    public void stickerPlacedIsSavedAtItsPlaceAndHeadsUsed() throws Exception {
        File photo = TestApp.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"),
                1_600_000_000_000L, 400, 300, 0x808080);
        FilterShowActivity activity = start(Intent.ACTION_EDIT);
        tap(activity, R.string.edit_sticker);
        ViewPager pager = activity.findViewById(R.id.sticker_pager);
        // The page shown (the "used" page beside it is still empty).
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        RecyclerView grid = page.findViewById(R.id.sticker_list);
        grid.getChildAt(0).performClick();
        TestApp.idle();
        // The screen shows the photo with the sticker.
        View shown = activity.getCurrentEditor().getImageShow();
        // Draws the image view once into a throwaway bitmap before saving; that bitmap itself is
        // never checked.
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap saved = applyAndSave(activity, photo);
        // In the 400x300 copy, (200, 150) is the centre, where the red circle must be; 40 pixels
        // to either side the grey 0x80 must show within 8, so the circle sits at the middle and is
        // narrower than 80 pixels.
        int middle = saved.getPixel(200, 150);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 80);
        assertEquals(0x80, Color.red(saved.getPixel(160, 150)), 8);
        assertEquals(0x80, Color.red(saved.getPixel(240, 150)), 8);
        // After placing, the first sticker of the first loaded category must be the one just
        // placed.
        assertEquals("shapes_red_circle", StickerCategoryLoader.loadCategories(activity).get(0)
                .getStickers().get(0).getStickerId());
    }

    /** Turned with the sticker panel open, the editor comes back, and its stickers open again. */
    @Test
    public void turningTheScreenWithTheStickerPanelOpenKeepsTheEditor() throws Exception {
        TestApp.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"),
                1_600_000_000_000L, 400, 300, 0x808080);
        ActivityController<FilterShowActivity> controller = startController(new Intent(Intent.ACTION_EDIT));
        tap(controller.get(), R.string.edit_sticker);

        // As in startController, the recreated activity gets a display-backed context only while
        // this property is set; the finally block clears it so later tests do not inherit it.
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            controller.recreate();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        TestApp.idle();
        // The recreated activity loads the photo again, so the sticker button is tapped only once
        // that load has ended.
        FilterShowActivityTest.waitFor(() -> !controller.get().isLoading());
        tap(controller.get(), R.string.edit_sticker);

        assertTrue(controller.get().findViewById(R.id.sticker_pager).isShown());
    }
}
