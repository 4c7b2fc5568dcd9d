/*
 * Renders small generated JPEGs through the photo editor and checks each effect by sampling the
 * rendered preview. open writes a 200x150 photo to the camera folder and starts the editor through
 * FilterShowActivityTest.start. Each test then applies an effect through adjust,
 * useRepresentation, a touch or a tap. Rendering finishes asynchronously, so tests poll with
 * waitFor. previewAt reads FilterPreviewHolder's singleton, so each check sees whichever render
 * last reached it.
 */
package com.motorola.cn.gallery.filtershow;

import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.adjust;
import static com.motorola.cn.gallery.filtershow.FilterShowActivityTest.waitFor;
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
import com.motorola.cn.gallery.filtershow.filters.RedEyeRepresentation;
import com.motorola.cn.gallery.filtershow.imageshow.FilterPreviewHolder;
import com.motorola.cn.gallery.filtershow.imageshow.RedEyeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.filtershow.ui.CategoryAdapter;
import representation.VignetteRepresentation;

/**
 * Small generated photos go through the editor as it applies each effect: what the pipeline
 * renders for the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class)
public class FilterShowEffectsTest {

    @Test
    public void exposureMinusFiftyDarkens() throws Exception {
        FilterShowActivity activity = open(x -> 0x808080, false, Intent.ACTION_EDIT);
        adjust(activity, "EXPOSURE", -50);
        // Mid-grey starts at 0x80 (128), and its red must fall below 108 at the centre. waitFor
        // retries until the asynchronous render gets there.
        waitFor(() -> Color.red(previewAt(0.5f, 0.5f)) < 0x80 - 20);
    }

    @Test
    public void contrastSpreadsTwoTones() throws Exception {
        // Columns below x = 100 are 0x60 and the rest are 0xa0. In a 200-wide preview, a quarter
        // of the width is column 49 and three quarters is column 149, one in each tone.
        FilterShowActivity activity = open(x -> x < 100 ? 0x606060 : 0xa0a0a0, false, Intent.ACTION_EDIT);
        adjust(activity, "CONTRAST", 50);
        waitFor(() -> Color.red(previewAt(0.25f, 0.5f)) < 0x60 - 8 && Color.red(previewAt(0.75f, 0.5f)) > 0xa0 + 8);
    }

    @Test
    public void vignetteDarkensTheCorners() throws Exception {
        FilterShowActivity activity = open(x -> 0x808080, false, Intent.ACTION_EDIT);
        activity.useRepresentation(new VignetteRepresentation());
        // On a uniform grey photo, the pixel near the top-left corner must end up more than 20
        // darker than the centre.
        waitFor(() -> Color.red(previewAt(0.02f, 0.02f)) < Color.red(previewAt(0.5f, 0.5f)) - 20);
    }

    @Test
    public void redEyeTouchLowersTheRed() throws Exception {
        FilterShowActivity activity = open(x -> 0x808080, true, Intent.ACTION_EDIT);
        activity.useRepresentation(new RedEyeRepresentation());
        // Lets the editor panel be added and laid out before its first child is read as the
        // RedEyeView and its size is used.
        TestApp.idle();
        RedEyeView redEye = (RedEyeView) ((ViewGroup) activity.findViewById(R.id.editorContainer)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down and, 20 ms later, an up at the view's centre form a tap over the red disc that
        // open drew in the middle of the photo.
        redEye.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, redEye.getWidth() / 2f, redEye.getHeight() / 2f, 0));
        redEye.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, redEye.getWidth() / 2f, redEye.getHeight() / 2f, 0));
        // The disc is red 0xe0 at the centre, and the red there must drop below 0x80, under the
        // level of the grey around it.
        waitFor(() -> Color.red(previewAt(0.5f, 0.5f)) < 0x80);
    }

    @Test
    public void eachLookGivesAChangedThumbnail() throws Exception {
        FilterShowActivity activity = open(x -> 0x3070b0, false, Intent.ACTION_EDIT);
        // Filter opens the looks strip.
        TestApp.tap(((ViewGroup) activity.findViewById(R.id.edit_effect_recycleview)).getChildAt(0));
        CategoryAdapter looks = activity.getCropAdapter();
        View root = activity.getWindow().getDecorView();
        // Starts at 1, skipping the strip's first item. Every later look's thumbnail must differ
        // from the source colour.
        for (int i = 1; i < looks.getCount(); i++) {
            // Copied to an effectively final local so the lambda below can capture it.
            int index = i;
            // The strip asks for each thumbnail as it draws.
            waitFor(() -> {
                // Drawing the whole window into a throwaway bitmap makes the strip draw its items,
                // which requests their thumbnails. waitFor repeats this until item index has one.
                root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                return looks.getItem(index).getPreviewBitmap() != null;
            });
            Bitmap thumb = looks.getItem(i).getPreviewBitmap();
            int p = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
            // The source is 0x3070b0, so red 0x30 and blue 0xb0. The summed red and blue distance
            // of the thumbnail's centre must exceed 12, and the effect's name labels a failure.
            assertTrue(looks.getItem(i).getEffect().getName(), Math.abs(Color.red(p) - 0x30) + Math.abs(Color.blue(p) - 0xb0) > 12);
        }
    }

    @Test
    public void tinyPlanetActionRollsThePhotoIntoASquare() throws Exception {
        // Columns below 100 are red and the rest blue. Started with this action, the editor must
        // produce a preview whose width equals its height.
        open(x -> x < 100 ? 0xff0000 : 0x0000ff, false, "com.android.camera.action.TINY_PLANET");
        waitFor(() -> FilterPreviewHolder.getInstance().getPreviewBitmap() != null
                && FilterPreviewHolder.getInstance().getPreviewBitmap().getWidth()
                == FilterPreviewHolder.getInstance().getPreviewBitmap().getHeight());
    }

    /** The rendered preview's colour at a point given in fractions of its size (white before any). */
    private static int previewAt(float x, float y) {
        Bitmap preview = FilterPreviewHolder.getInstance().getPreviewBitmap();
        // The fractions map onto 0 to size-1, so 1.0 reads the last pixel and never runs past the
        // edge. While there is no preview, white makes every darker-than check fail and retry
        // instead of throw.
        return preview == null ? Color.WHITE : preview.getPixel((int) (x * (preview.getWidth() - 1)), (int) (y * (preview.getHeight() - 1)));
    }

    /** A 200x150 photo (its colour given per column, a red disc in its middle for red-eye) opened for editing. */
    private static FilterShowActivity open(java.util.function.IntUnaryOperator column, boolean redDisc, String action) throws Exception {
        int w = 200;
        int h = 150;
        // Every call writes the same IMG_1.jpg, replacing the previous photo.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A squared distance from the centre (100, 75) below 64 marks a disc of radius 8
                // pixels.
                boolean disc = (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < 8 * 8;
                // The disc is painted only when redDisc is set. Otherwise every pixel takes its
                // column's colour.
                image.setRGB(x, y, disc && redDisc ? 0xe01010 : column.applyAsInt(x));
            }
        }
        ImageIO.write(image, "jpg", photo);
        // JPEG is lossy, so the pixels read back only approximate the colours set here. That is
        // why the checks use margins.
        return FilterShowActivityTest.start(action);
    }
}
