/*
 * Saves an edit over the original photo and checks the media provider's view of both files. A
 * 400x300 grey JPEG is written, the editor is opened and driven through FilterShowActivityTest's
 * static helpers (exposure +50, apply, Done), and the overwrite choice of the save dialog is
 * tapped. Two MediaStore queries follow: the untrashed rows must be exactly the brighter edit, and
 * the trashed rows exactly the untouched grey original.
 */
package com.motorola.cn.gallery.filtershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mediastore.ShadowMediaScanner;

/** Saving over the original: the edit is saved and the original goes to the trash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class, shadows = ShadowMediaScanner.class)
public class FilterShowSaveTest {

    @Test
    public void overwriteSavesTheEditAndTrashesTheOriginal() throws Exception {
        // Grey 0x808080 gives red 0x80 = 128, the level both later checks compare against.
        File photo = TestApp.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"),
                1_600_000_000_000L, 400, 300, 0x808080);
        FilterShowActivity activity = FilterShowActivityTest.start(Intent.ACTION_EDIT);
        // The slider index becomes 50 + 100 = 150.
        FilterShowActivityTest.adjust(activity, "EXPOSURE", 50);
        TestApp.tap(activity.findViewById(R.id.applyFilter));
        View done = activity.findViewById(R.id.crop_top_bar_save);
        // Done is tapped only once the pipeline enables it; waitFor idles up to 50 times, then
        // asserts.
        FilterShowActivityTest.waitFor(done::isEnabled);
        TestApp.tap(done);
        View overwrite = ShadowDialog.getLatestDialog().findViewById(R.id.overlay_original_pic);
        // A tap on a disabled choice would do nothing, so this fails first and more clearly.
        assertTrue(overwrite.isEnabled());
        TestApp.tap(overwrite);
        FilterShowActivityTest.waitFor(activity::isFinishing);

        // Without query arguments MediaStore leaves trashed rows out, so only live images count.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null)) {
            // One row: the edit took the original's place instead of adding a copy.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Brighter means red above 128 + 20 = 148 at the centre (200, 150).
            assertTrue(Color.red(BitmapFactory.decodeFile(c.getString(0)).getPixel(200, 150)) > 0x80 + 20);
        }
        Bundle trashed = new Bundle();
        // MATCH_ONLY limits the query to trashed rows.
        trashed.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, trashed, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Within 6 of 128, allowing for JPEG re-encoding.
            assertEquals(0x80, Color.red(BitmapFactory.decodeFile(c.getString(0)).getPixel(200, 150)), 6);
        }
    }
}
