/*
 * Drives the trash detail screen on a temporary device holding three pictures in Pictures/Trips,
 * two of them marked trashed in MediaStore. openFirst taps the first trash row and builds
 * LenovoTrashDetailActivity from the intent that the tap started. Restore must return that picture
 * to the store, the folder and the Trips album. Delete for ever, confirmed in its dialog, must
 * drop the other from the store and the folder. Each action finishes on a worker followed by a
 * delayed finish, which settle waits for.
 */
package com.motorola.cn.gallery.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The detail screen opened by tapping an item in the trash list: restore, then delete for ever. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class LenovoTrashDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the trash list, taps its first row and opens the detail screen that the tap starts. */
    private static LenovoTrashDetailActivity openFirst() throws Exception {
        LenovoTrashListActivity list = Robolectric.buildActivity(LenovoTrashListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.content);
        // Rows load in the background; this idles up to 50 times until the adapter reports items.
        for (int i = 0; i < 50 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0); i++) {
            TestApp.idle();
        }
        // Measures and lays out at phone size so the first row exists as a child view to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        // Under Robolectric the click only records the started intent, so the detail activity is
        // built from that intent here.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(LenovoTrashDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(LenovoTrashDetailActivity.class, detail).setup().get();
    }

    /** Lets the worker thread land, then the 200 ms delayed finish. */
    private static void settle(LenovoTrashDetailActivity detail) throws Exception {
        // Up to ten rounds of background idling plus 100 ms of main-looper time (one second of
        // looper time in all), stopping once the activity is finishing.
        for (int i = 0; i < 10 && !detail.isFinishing(); i++) {
            TestApp.idle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The album titled name as the album set of both kinds lists it once reloaded. */
    private static album.MediaSet album(String name) throws Exception {
        album.MediaSet all = album.DataManager.from(RuntimeEnvironment.getApplication()).getMediaSet("/local/all");
        // Two reload passes with 300 ms pauses, so the result loaded in the background by the
        // first is taken by the second.
        for (int k = 0; k < 2; k++) {
            all.reload(); // loads in the background; the next reload takes the result
            Thread.sleep(300);
            TestApp.idle();
        }
        for (int i = 0; i < all.getSubMediaSetCount(); i++) {
            if (name.equals(all.getSubMediaSet(i).getName())) return all.getSubMediaSet(i);
        }
        // Fails the test when the named album is not among the reloaded sub-sets.
        throw new AssertionError("no album " + name);
    }

    @Test
    public void restoreAndDeleteForEverFromTheDetailScreen() throws Exception {
        File trips = new File(folder.getRoot(), "Pictures/Trips");
        for (String name : new String[]{"a", "b", "c"}) {
            TestApp.jpeg(new File(trips, name + ".jpg"), 1_500_000_000_000L, 16, 12, 0xff0000);
        }
        TestApp.device(folder.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        ContentValues trash = new ContentValues();
        trash.put(MediaStore.MediaColumns.IS_TRASHED, 1);
        // Trashes ids 1 and 2, leaving one picture outside the trash.
        for (long id = 1; id <= 2; id++) {
            context.getContentResolver().update(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), trash, null, null);
        }

        LenovoTrashDetailActivity detail = openFirst();
        detail.findViewById(R.id.btn_restore).performClick();
        settle(detail);

        // After restore: one item still trashed, two outside the trash.
        assertEquals(1, TestApp.images(MediaStore.MATCH_ONLY));
        assertEquals(2, TestApp.images(MediaStore.MATCH_EXCLUDE));
        // Names starting with a dot are skipped, so only visible files in the folder are counted.
        assertEquals(2, trips.list((dir, name) -> !name.startsWith(".")).length);
        assertEquals(2, album("Trips").getMediaItemCount());
        assertTrue(detail.isFinishing());

        detail = openFirst();
        detail.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(detail);

        assertEquals(0, TestApp.images(MediaStore.MATCH_ONLY));
        // MATCH_INCLUDE counts trashed and untrashed rows together, so 2 means the deleted row
        // left the store. The unfiltered folder listing of 2 shows its file is gone too.
        assertEquals(2, TestApp.images(MediaStore.MATCH_INCLUDE));
        assertEquals(2, trips.list().length);
        assertTrue(detail.isFinishing());
    }
}
