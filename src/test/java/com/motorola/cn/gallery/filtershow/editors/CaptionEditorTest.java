/*
 * Places a caption on a black photo, types "Hi" and checks where the saved copy's bright pixels
 * land. BrushEditorTest's helpers open the editor on IMG_1.png, tap the "add text" item in the
 * tool strip, send touches and save as a copy. A touch places the box, a second touch on the box
 * opens a BottomDialog for the text, and its positive button commits it. lit then counts red
 * pixels above 100, which on an all-black photo only the caption can give.
 */
package com.motorola.cn.gallery.filtershow.editors;

import static com.motorola.cn.gallery.filtershow.editors.BrushEditorTest.open;
import static com.motorola.cn.gallery.filtershow.editors.BrushEditorTest.saveAsNew;
import static com.motorola.cn.gallery.filtershow.editors.BrushEditorTest.tap;
import static com.motorola.cn.gallery.filtershow.editors.BrushEditorTest.touch;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;

import app.dialog.BottomDialog;
import mediastore.ShadowMediaScanner;

/**
 * Native graphics make view.draw produce real pixels; the qualifiers fix the 800-wide screen that
 * sets how view points map onto the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class,
        qualifiers = "w800dp-h1280dp-mdpi")
public class CaptionEditorTest {

    /**
     * Scans the half-open rectangle, left and top included, right and bottom excluded; for 100,
     * 126, 300, 185 that is 200 x 59 = 11,800 pixels.
     */
    private static int lit(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Red over 100 separates caption pixels from the black background without needing
                // an exact text colour.
                n += Color.red(b.getPixel(x, y)) > 100 ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * A touch at the photo's middle places the caption box there (view 200..600 x 513..609, the
     * photo's 100..300 x 126..174); tapping the box opens the input, "Hi" is typed and saved.
     */
    @Test
    public void captionTypedAsHiIsDrawnIntoTheSavedPhotoAtItsBox() throws Exception {
        // A new TYPE_INT_RGB BufferedImage starts with every pixel 0, so the photo is black.
        FilterShowActivity activity = open(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB));
        tap(activity, R.string.edit_add_text);
        CaptionEditor editor = (CaptionEditor) activity.getCurrentEditor();
        // A single down on the image places the caption box at that point.
        touch(editor.getImageShow(), MotionEvent.ACTION_DOWN, 400, 561);
        // Lets the placed box be added before it is fetched.
        TestApp.idle();
        View box = editor.getSecondaryView();
        ((View) box.getParent()).draw(new Canvas(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888)));
        // These touches come after the box's parent has been drawn into a scratch bitmap; the down
        // and up together form the tap that opens the input.
        touch(box, MotionEvent.ACTION_DOWN, 400, 561);
        touch(box, MotionEvent.ACTION_UP, 400, 561);
        // The tap on the box opened this dialog.
        BottomDialog input = (BottomDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.text_input_box)).setText("Hi");
        // The positive button commits "Hi" to the caption.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // Taps the tick, Done and "Save as a copy", then decodes the new file.
        Bitmap saved = saveAsNew(activity);
        // The region runs 11 rows past the box's bottom at 174, leaving room for glyphs below it.
        int inBox = lit(saved, 100, 126, 300, 185);
        assertTrue(inBox > 20);
        // The whole-photo count includes the region, so equal counts mean no lit pixel lies
        // outside it.
        assertTrue(lit(saved, 0, 0, 400, 300) == inBox);
    }
}
