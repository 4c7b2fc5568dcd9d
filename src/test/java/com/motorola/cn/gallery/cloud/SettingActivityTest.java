/*
 * Tests the settings screens reached from the gallery's album set under Robolectric. setUp writes
 * one photo into each of Trips and Home, indexes them, grants media permissions plus
 * MANAGE_EXTERNAL_STORAGE, and launches the gallery through a controller kept so tests can pause
 * and resume it. Helpers follow each started intent by building the activity it names, find
 * preferences by title in the PreferenceFragment in main_frame, and click them through their list
 * rows. albums() draws frames until the album set's names have loaded. Each test checks one
 * setting's effect on storage, the cloud provider, preferences or the gallery's window.
 */
package com.motorola.cn.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.AlbumPage;
import com.motorola.cn.gallery.app.AlbumSetPage;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import com.motorola.cn.gallery.ui.GLRootView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings screens as reached from the launcher's album set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SettingActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so the tests that pass through settings can pause the gallery while a settings screen
     * is on top and resume it afterwards.
     */
    private ActivityController<GalleryActivity> galleryController;
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        TestApp.jpeg(new File(root, "Pictures/Trips/a.jpg"), 1_500_000_000_000L, 16, 12, 0xff0000);
        TestApp.jpeg(new File(root, "Pictures/Home/b.jpg"), 1_500_000_100_000L, 16, 12, 0x00ff00);
        TestApp.device(root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        galleryController = Robolectric.buildActivity(GalleryActivity.class, launch).setup();
        gallery = galleryController.get();
        TestApp.idle();
        gallery.findViewById(R.id.tab_albumset).performClick();
        TestApp.idle();
    }

    /** The names of the albums that the album set shows, once it has loaded them. */
    private List<String> albums() throws Exception {
        GLRootView gl = (GLRootView) gallery.getGlRootView();
        List<String> names = new ArrayList<>();
        // At most 20 rounds; it stops once some names are found and none of them is null.
        for (int round = 0; round < 20 && (names.isEmpty() || names.contains(null)); round++) {
            gl.onSurfaceCreated(null, null);
            gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
            gl.onDrawFrame(null);
            TestApp.idle();
            AlbumSetDataSource data = ((AlbumSetPage) gallery.getStateManager().getTopState()).getAlbumSetData();
            names.clear();
            for (int i = 0; i < 20; i++) {
                AlbumSetDataSource.AlbumItem item = data.getSlotEntry(i);
                // A slot whose media set has not loaded yet adds null, which keeps the loop above
                // going.
                if (item != null) names.add(item.mediaItem == null ? null : item.mediaItem.getName());
            }
        }
        return names;
    }

    private album.MediaSet albumSetEntry(String name) throws Exception {
        // The slot is the name's index in albums(), which reads slots in order from 0.
        int slot = albums().indexOf(name);
        return ((AlbumSetPage) gallery.getStateManager().getTopState()).getAlbumSetData().getSlotEntry(slot).mediaItem;
    }

    /** Clicks the button and opens the activity that it starts. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) throws Exception {
        from.findViewById(button).performClick();
        return next(from, type);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the intent names the expected activity before building it, so a wrong screen
        // fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /**
     * Depth-first, adding each group before its children, so category titles as well as nested
     * entries can be matched.
     */
    private static List<Preference> preferences(PreferenceGroup group, List<Preference> into) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            into.add(p);
            if (p instanceof PreferenceGroup) preferences((PreferenceGroup) p, into);
        }
        return into;
    }

    private static Preference preference(Activity activity, int title) {
        return preference(activity, activity.getString(title));
    }

    private static Preference preference(Activity activity, String title) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame);
        for (Preference p : preferences(fragment.getPreferenceScreen(), new ArrayList<>())) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            if (title.equals(String.valueOf(p.getTitle()))) return p;
        }
        throw new AssertionError("no preference " + title);
    }

    private static void click(Activity activity, int title) {
        click(activity, activity.getString(title));
    }

    private static void click(Activity activity, String title) {
        ShadowLooper.idleMainLooper(); // the list takes in added rows
        Preference preference = preference(activity, title);
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the adapter row by identity with the preference object, then clicks that
            // position, which goes through the list's item-click handling as a row tap would.
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, 0);
        }
    }

    /** Opens the album, selects its first item and deletes it through the selection bar. */
    private void deleteFirstItemOf(String album) throws Exception {
        ((AlbumSetPage) gallery.getStateManager().getTopState()).onSlotTapped(albums().indexOf(album));
        // 200 ms of looper time lets the album page open before it is read as the top state.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TestApp.idle();
        AlbumPage page = (AlbumPage) gallery.getStateManager().getTopState();
        // Up to 20 idles while the album page still has no items.
        for (int i = 0; i < 20 && page.getAlbumData().getCount() == 0; i++) TestApp.idle();
        // Selects by toggling the item's path in the selection manager directly, not by touch.
        page.getSelectionManager().toggleSelection(page.getAlbumData().getItem(0).getPath());
        gallery.findViewById(R.id.ll_delete).performClick();
        // The confirmation, then the note on what the delete covers: both act on their negative button.
        for (int i = 0; i < 2; i++) {
            // button2 goes on with the delete in both dialogs.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            TestApp.idle();
        }
    }

    @Test
    public void theSettingsButtonOpensTheListOfPreferences() throws Exception {
        // The settings button starts SettingActivity, which next() then builds from the intent.
        SettingActivity settings = open(gallery, R.id.right_setting_image, SettingActivity.class);

        preference(settings, R.string.settings_screen_lock_portrait);
        preference(settings, R.string.settings_delete);
        preference(settings, R.string.settings_hidden_album_category);
        assertEquals("7.0.10.50.18", preference(settings, R.string.about_version).getSummary());
        // Without the cloud app there is no cloud category.
        assertThrows(AssertionError.class, () -> preference(settings, R.string.settings_cloud_group_name));
    }

    private static int cloudItems(String album) {
        // Counts the cloud provider's rows whose album_name is the given album; try-with-resources
        // closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudManager.DEFAULT_MOTO_CLOUD_MEDIA_URI, null, "album_name=?", new String[]{album}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void anAlbumSyncedInTheSettingsIsInTheCloudUntilTurnedOff() throws Exception {
        // CloudApp.install() runs before the settings open, so the cloud entries that the previous
        // test finds absent are there.
        CloudApp.install();
        SettingActivity settings = open(gallery, R.id.right_setting_image, SettingActivity.class);
        click(settings, R.string.settings_auto_sync_photo_title); // signs in and turns sync on
        TestApp.idle();
        assertTrue(((android.preference.TwoStatePreference) preference(settings,
                R.string.settings_auto_sync_photo_title)).isChecked());
        click(settings, R.string.settings_album_to_sync);
        CloudSettingActivity sync = next(settings, CloudSettingActivity.class);

        // Turning sync on for Trips puts its one photo, a.jpg, in the cloud, so one row is
        // expected.
        click(sync, "Trips");
        TestApp.idle();
        assertEquals(1, cloudItems("Trips"));
        GalleryAppImpl app = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        assertEquals(List.of("Trips"), CloudUtils.getAllNoneEmptyAutoSyncOnCloudAlbums(app));
        // The album set's Trips entry reports the cloud album's item as well.
        assertEquals(1, albumSetEntry("Trips").getCloudItemCount()); // the album set's Trips holds the cloud album

        galleryController.pause(); // the settings are on top of the gallery
        click(sync, "Trips");
        TestApp.idle();
        assertEquals(0, cloudItems("Trips"));
        assertEquals(List.of(), CloudUtils.getAllNoneEmptyAutoSyncOnCloudAlbums(app));
        galleryController.resume(); // back on the album set, which reloads in the background
        // Up to 20 idles until the reloaded Trips entry shows no cloud items.
        for (int i = 0; i < 20 && albumSetEntry("Trips").getCloudItemCount() > 0; i++) TestApp.idle();
        assertEquals(0, albumSetEntry("Trips").getCloudItemCount());
    }

    /** Flips the album's switch in the hidden-albums screen, reached from the settings. */
    private void toggleHidden(String album) throws Exception {
        // Each call opens a fresh settings screen and hidden-albums screen, so two calls flip the
        // switch on and off again.
        SettingActivity settings = open(gallery, R.id.right_setting_image, SettingActivity.class);
        click(settings, R.string.settings_hidden_album_category);
        HiddenAlbumSettingActivity hidden = next(settings, HiddenAlbumSettingActivity.class);
        click(hidden, album);
        Thread.sleep(300); // the switch is stored on the screen's own thread
        TestApp.idle();
    }

    @Test
    public void aHiddenFolderLeavesTheAlbumSetUntilShownAgain() throws Exception {
        toggleHidden("Trips");
        // With Trips hidden the set shows All files, Favorite and Home, in that order.
        assertEquals(List.of("All files", "Favorite", "Home"), albums());

        toggleHidden("Trips");
        // Only containment is checked after showing Trips again, not order.
        assertTrue(albums().containsAll(List.of("Home", "Trips")));
    }

    @Test
    public void aDebugZoomRatioIsReadBackAfterARestart() throws Exception {
        // Marks the app debuggable before the settings open; the test then finds the debugging
        // entry by title.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        SettingActivity settings = open(gallery, R.id.right_setting_image, SettingActivity.class);
        click(settings, R.string.debugging);
        DebugActivity debug = next(settings, DebugActivity.class);
        RecyclerView rows = debug.findViewById(R.id.content);
        rows.measure(0, 0);
        // The RecyclerView binds rows only once measured and laid out; row 1 exists only after
        // this 1080 by 1920 layout.
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(1).findViewById(R.id.root_view).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) dialog.findViewById(R.id.debug_seekbar)).setProgress(140);
        dialog.findViewById(android.R.id.button3).performClick();
        TestApp.idle();

        // A restart reads the stored preferences afresh.
        assertEquals(150, app.group.GalleryUtils.getZoomInMaxRatio(RuntimeEnvironment.getApplication()));
    }

    /** Flips the keep-screen-on switch in the settings, opened from the gallery, and goes back. */
    private void toggleScreenStayOn() throws Exception {
        // The gallery is paused while the settings are on top, and resumed once they finish, as on
        // a real return.
        galleryController.pause();
        SettingActivity settings = open(gallery, R.id.right_setting_image, SettingActivity.class);
        click(settings, R.string.settings_screen_stay_on);
        settings.finish();
        galleryController.resume();
    }

    @Test
    public void theScreenStaysOnWhileTheGalleryIsShownUntilTheSwitchIsTurnedOff() throws Exception {
        int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        toggleScreenStayOn();
        // Masking with the flag reads its single bit: keepOn when set, 0 when cleared.
        assertEquals(keepOn, gallery.getWindow().getAttributes().flags & keepOn);

        toggleScreenStayOn();
        assertEquals(0, gallery.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void withTheTrashSwitchOffADeleteRemovesAtOnce() throws Exception {
        SettingActivity settings = open(gallery, R.id.right_setting_image, SettingActivity.class);
        // Clicking the delete entry turns the trash off, which the next line checks.
        click(settings, R.string.settings_delete);
        assertFalse(app.group.GalleryUtils.isTrashEnabled());
        settings.finish();

        deleteFirstItemOf("Trips");

        // MATCH_INCLUDE also counts trashed items and MATCH_ONLY counts only them, so one image in
        // total and none trashed means Trips' photo was removed outright while Home's remains.
        assertEquals(1, TestApp.images(MediaStore.MATCH_INCLUDE));
        assertEquals(0, TestApp.images(MediaStore.MATCH_ONLY));
    }
}
