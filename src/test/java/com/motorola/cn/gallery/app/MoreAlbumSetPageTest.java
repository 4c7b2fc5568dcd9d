package com.motorola.cn.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.QueryProvider;
import com.motorola.cn.gallery.TestApp;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.albumcache.AlbumSetDataLoader;
import java.util.concurrent.TimeUnit;

/** The Albums tab's "more albums" slot, shown once there are more than six other albums. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class MoreAlbumSetPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void frame(GalleryActivity activity) throws Exception {
        GLRootView gl = (GLRootView) activity.getGlRootView();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
        gl.onDrawFrame(null);
        TestApp.idle();
    }

    private GalleryActivity activity;
    private final java.util.Set<String> shown = new java.util.HashSet<>();

    /**
     * Eight albums (F1 to F8, or eight of the given name in them), and the Albums tab's "more" slot
     * tapped: the more page, with its albums loaded.
     */
    private AlbumSetDataLoader openMorePage(String name) throws Exception {
        File root = folder.getRoot();
        for (int i = 1; i <= 8; i++) {
            TestApp.jpeg(new File(root, "Pictures/F" + i + (name == null ? "" : "/" + name) + "/p.jpg"),
                    1_500_000_000_000L + i * 1000, 16, 12, 0xff0000);
        }
        TestApp.device(root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(GalleryActivity.class, launch).setup().get();
        TestApp.idle();
        activity.findViewById(R.id.tab_albumset).performClick();
        TestApp.idle();

        AlbumSetPage albums = (AlbumSetPage) activity.getStateManager().getTopState();
        int more = -1;
        for (int k = 0; k < 50 && more < 0; k++) {
            Thread.sleep(50); // the album set loads in the background
            frame(activity);
            for (int i = 0; i < 20; i++) {
                AlbumSetDataSource.AlbumItem item = albums.getAlbumSetData().getSlotEntry(i);
                if (item == null || item.mediaItem == null) continue;
                shown.add(item.title);
                if (activity.getString(R.string.folder_more).equals(item.title)) more = i;
            }
        }
        // The tap picks the album once the page's adapter holds it (it loads beside the slot entries).
        for (int k = 0; k < 20 && activity.getStateManager().getTopState() == albums; k++) {
            albums.onSlotTapped(more);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            frame(activity);
        }

        MoreAlbumSetPage page = (MoreAlbumSetPage) activity.getStateManager().getTopState();
        java.lang.reflect.Field model = MoreAlbumSetPage.class.getDeclaredField("albumSetModel");
        model.setAccessible(true);
        AlbumSetDataLoader sets = (AlbumSetDataLoader) model.get(page);
        for (int k = 0; k < 50 && sets.getItem(2) == null; k++) frame(activity);
        return sets;
    }

    @Test
    public void theMoreSlotListsTheRestOfTheAlbumsAndOpensOne() throws Exception {
        AlbumSetDataLoader sets = openMorePage(null);
        MoreAlbumSetPage page = (MoreAlbumSetPage) activity.getStateManager().getTopState();

        // The three albums that the Albums tab left out, and only those.
        assertEquals(3, sets.getCount());
        for (int i = 0; i < 3; i++) {
            assertFalse(shown.contains(sets.getItem(i).getName()));
        }

        String name = sets.getItem(0).getName();
        page.onSlotClicked(0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        frame(activity);
        AlbumPage album = (AlbumPage) activity.getStateManager().getTopState();
        assertEquals(1, album.getAlbumData().getCount());
        assertEquals(name, activity.getDataManager().getMediaSet(album.getData().getString("media-path")).getName());
    }

    /** An album of the more page that bears the more entry's name opens a more page of its own. */
    @Test
    public void anAlbumNamedMoreOpensAnotherMorePage() throws Exception {
        AlbumSetDataLoader sets = openMorePage("更多");
        MoreAlbumSetPage page = (MoreAlbumSetPage) activity.getStateManager().getTopState();
        assertEquals("更多", sets.getItem(0).getName());

        page.onSlotClicked(0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        frame(activity);

        ActivityState top = activity.getStateManager().getTopState();
        assertTrue(top instanceof MoreAlbumSetPage && top != page);
    }

    /** The cloud app's summary of the cloud album, as its provider serves it. */
    public static class CloudBrief extends QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor brief = new MatrixCursor(new String[]{"count", "thumb0", "thumb1", "thumb2", "hop_uri"});
            brief.addRow(new Object[]{2, "", "", "", "cloud://album"});
            return brief;
        }
    }

    /** With the cloud app there, its album's entry in the more page opens the cloud album. */
    @Test
    public void theCloudAlbumEntryOpensTheCloudAppsAlbum() throws Exception {
        Robolectric.setupContentProvider(CloudBrief.class, "com.lenovo.leos.cloud.sync.option");
        AlbumSetDataLoader sets = openMorePage("云相册");
        MoreAlbumSetPage page = (MoreAlbumSetPage) activity.getStateManager().getTopState();
        assertEquals("云相册", sets.getItem(0).getName());

        // The page asks for the summary in the background; a tap before it has come does nothing.
        for (int k = 0; k < 20 && shadowOf(activity).peekNextStartedActivity() == null; k++) {
            Thread.sleep(50);
            page.onSlotClicked(0);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("cloud://album"), opened.getData());
    }
}
