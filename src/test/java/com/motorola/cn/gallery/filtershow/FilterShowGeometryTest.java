package com.motorola.cn.gallery.filtershow;

import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.editors.CropEditor;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mediastore.ShadowMediaScanner;
import u5.AngleSettings;

/**
 * Issue 19 on a 400x300 photo with a red left quarter: the crop editor's tools (what the crop
 * panel's buttons and ruler call), applied and saved as a copy.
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
                image.setRGB(x, y, x < 100 ? 0xff0000 : 0x808080);
            }
        }
        ImageIO.write(image, "jpg", photo);
        activity = FilterShowActivityTest.start(Intent.ACTION_EDIT);
        // Trim opens the crop editor.
        ((ViewGroup) activity.findViewById(R.id.edit_effect_recycleview)).getChildAt(1).performClick();
        TestApp.idle();
    }

    @Test
    public void squareCrop() throws Exception {
        ((CropEditor) activity.getCurrentEditor()).applyAspect(R.id.crop_menu_1to1);
        Bitmap saved = applyAndSave();
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void quarterTurn() throws Exception {
        activity.rotateCrop(true);
        Bitmap saved = applyAndSave();
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void mirrorMovesTheRedSideRight() throws Exception {
        activity.mirrorCrop(true);
        Bitmap saved = applyAndSave();
        assertTrue(Color.red(saved.getPixel(380, 150)) > 200 && Color.green(saved.getPixel(380, 150)) < 60);
        assertEquals(0x80, Color.red(saved.getPixel(20, 150)), 8);
    }

    @Test
    public void straightenTenDegreesChangesThePixels() throws Exception {
        AngleSettings.getInstance().setAngle(10);
        FilterPreviewHolder.getInstance().invalidateGeometry();
        Bitmap saved = applyAndSave();
        // The red edge, straight down x = 100 before, now slants.
        assertTrue(Math.abs(redEdge(saved, 20) - redEdge(saved, saved.getHeight() - 20)) > 20);
    }

    @Test
    public void straightenZeroKeepsThePixels() throws Exception {
        AngleSettings.getInstance().setAngle(0);
        FilterPreviewHolder.getInstance().invalidateGeometry();
        Bitmap saved = applyAndSave();
        assertEquals(400, saved.getWidth());
        assertEquals(100, redEdge(saved, 20), 3);
        assertEquals(100, redEdge(saved, saved.getHeight() - 20), 3);
    }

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

    /** The editor's tick, then Done and "Save as a copy": the new file beside the photo. */
    private Bitmap applyAndSave() throws Exception {
        TestApp.idle();
        activity.findViewById(R.id.applyFilter).performClick();
        TestApp.idle();
        activity.findViewById(R.id.crop_top_bar_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_other_file).performClick();
        waitFor(activity::isFinishing);
        for (String name : photo.getParentFile().list()) {
            if (!name.equals(photo.getName())) {
                return BitmapFactory.decodeFile(new File(photo.getParentFile(), name).getPath());
            }
        }
        throw new AssertionError("nothing saved");
    }
}
