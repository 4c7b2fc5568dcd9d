/*
 * Follows the trash from the launcher. Three pictures are written to a Trips folder, media
 * permissions are granted, and the gallery is started from its launch intent with the album set
 * tab chosen. Two pictures are then selected and deleted in the Trips album, and the album set's
 * trash album is tapped. That tap must start LenovoTrashListActivity, whose list shows both
 * deleted pictures with 30 days left. The GL view has no real surface here, so tap drives its
 * surface callbacks and frames by hand until the slot has loaded.
 */
package com.motorola.cn.gallery.trash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.AlbumPage;
import com.motorola.cn.gallery.app.AlbumSetPage;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import com.motorola.cn.gallery.ui.GLRootView;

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

/** The trash as reached from the launcher: pictures deleted in an album, then the album set's trash album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class LenovoTrashListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Draws the album set until its slot shows an album, then taps it. */
    private static void tap(GalleryActivity gallery, int slot) throws Exception {
        GLRootView gl = (GLRootView) gallery.getGlRootView();
        AlbumSetPage albumSet = (AlbumSetPage) gallery.getStateManager().getTopState();
        for (int i = 0; i < 20; i++) {
            gl.onSurfaceCreated(null, null);
            // The size is kept at least 1x1, since the view may not have been laid out and can
            // report 0.
            gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
            gl.onDrawFrame(null);
            TestApp.idle();
            AlbumSetDataSource.AlbumItem item = albumSet.getAlbumSetData().getSlotEntry(slot);
            // Stops drawing once the slot entry has a media item, at most 20 frames; the tap below
            // is made even if it never loads.
            if (item != null && item.mediaItem != null) break;
        }
        albumSet.onSlotTapped(slot);
        // Lets 200 ms of main-looper time pass so the page switch started by the tap can run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestApp.idle();
    }

    @Test
    public void twoPicturesDeletedInTheAppAreListedInTheTrashAlbum() throws Exception {
        File root = folder.getRoot();
        for (String name : new String[]{"a", "b", "c"}) {
            TestApp.jpeg(new File(root, "Pictures/Trips/" + name + ".jpg"), 1_500_000_000_000L, 16, 12, 0xff0000);
        }
        TestApp.device(root);
        // Granted before the activity is built, so its start sees the media permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, launch).setup().get();
        TestApp.idle();
        gallery.findViewById(R.id.tab_albumset).performClick();
        TestApp.idle();

        // Two of the three deleted in their album, through its selection bar.
        AlbumSetPage albumSet = (AlbumSetPage) gallery.getStateManager().getTopState();
        // Uses the album set's own media path, so index finds the slot order the page shows.
        album.MediaSet all = gallery.getDataManager().getMediaSet(albumSet.getData().getString("media-path"));
        tap(gallery, index(all, "Trips"));
        AlbumPage page = (AlbumPage) gallery.getStateManager().getTopState();
        // Waits up to 20 idles for all three pictures before selecting the first two.
        for (int i = 0; i < 20 && page.getAlbumData().getCount() < 3; i++) TestApp.idle();
        page.getSelectionManager().toggleSelection(page.getAlbumData().getItem(0).getPath());
        page.getSelectionManager().toggleSelection(page.getAlbumData().getItem(1).getPath());
        gallery.findViewById(R.id.ll_delete).performClick();
        // Answers each dialog with android.R.id.button2, at most twice, while one is showing.
        for (int i = 0; i < 2 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            TestApp.idle();
        }
        // Returns from the album to the album set before the trash album is tapped.
        gallery.onBackPressed();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestApp.idle();

        // The album set's trash album opens the trash list.
        tap(gallery, index(all, "FakeTrashCanSet"));
        // The tap only records the started intent, so the list activity is built from it below.
        Intent trash = shadowOf(gallery).getNextStartedActivity();
        assertEquals(LenovoTrashListActivity.class.getName(), trash.getComponent().getClassName());
        LenovoTrashListActivity list = Robolectric.buildActivity(LenovoTrashListActivity.class, trash).setup().get();
        RecyclerView rows = list.findViewById(R.id.content);
        // Rows load in the background; this idles up to 50 times until the adapter has items, then
        // lays the list out so its first row exists.
        for (int i = 0; i < 50 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0); i++) {
            TestApp.idle();
        }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);

        assertEquals(2, rows.getAdapter().getItemCount());
        TextView days = rows.getChildAt(0).findViewById(R.id.holderDate);
        // A just-trashed item shows 30 followed by the localized days suffix.
        assertEquals("30" + list.getString(R.string.trash_days), days.getText().toString());
    }

    private static int index(album.MediaSet set, String name) {
        // Reloads first, so the sub-sets include albums that changed since the last load. The
        // matching index is the slot tapped, and a missing name fails the test.
        set.reload();
        for (int i = 0; i < set.getSubMediaSetCount(); i++) {
            if (name.equals(set.getSubMediaSet(i).getName())) return i;
        }
        throw new AssertionError("no album " + name);
    }
}
