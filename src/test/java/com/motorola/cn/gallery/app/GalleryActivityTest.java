/*
 * Drives the gallery's main activity end to end on a device made from three pictures: two in a
 * Trips folder and one in Home. Each test launches through the package's launch intent, with the
 * consent flag written beforehand. The GL UI is moved on by hand: frame() creates and sizes the
 * surface, draws one frame, then runs pending work. Albums are located by title within the first
 * eight slots, and touches go to the GL root view at a slot's centre. Private page fields are read
 * by reflection to reach the slot views and the selection manager.
 */
package com.motorola.cn.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import com.motorola.cn.gallery.ui.AlbumSetSlotView;
import com.motorola.cn.gallery.ui.FadeTransition;
import com.motorola.cn.gallery.ui.GLRootView;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.SelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import album.AlbumNameCache;
import app.dialog.BaseDialog;
import app.dialog.ResponsiveDialog;
import app.group.GalleryUtils;
import app.group.GroupUtils;
import permission.ui.PermissionDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by launch, and every helper reads the activity from here, so launch must run before any
     * of them.
     */
    private GalleryActivity activity;

    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        // Two pictures in Trips and one in Home, so the count test expects 2 and 1, and a folder
        // delete of Trips leaves one picture of three.
        TestApp.jpeg(new File(root, "Pictures/Trips/a.jpg"), 1_500_000_000_000L, 16, 12, 0xff0000);
        TestApp.jpeg(new File(root, "Pictures/Trips/b.jpg"), 1_500_000_100_000L, 16, 12, 0x00ff00);
        TestApp.jpeg(new File(root, "Pictures/Home/c.jpg"), 1_500_000_200_000L, 16, 12, 0x0000ff);
        TestApp.device(root);
        // The device's shared storage, on which the app has all-files access.
        ShadowEnvironment.addExternalDir(root.getPath());
        // The user allowed the media permissions the manifest asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    /** Opens the app from the launcher; consented tells whether the user agreed to the consent dialog before. */
    private void launch(boolean consented) throws Exception {
        // The consent flag is written before the activity is built, so its first start reads it;
        // false makes the consent dialog appear.
        GalleryUtils.setCtaPermissionClicked(RuntimeEnvironment.getApplication(), consented);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume; idling afterwards runs the
        // work those steps queued.
        activity = Robolectric.buildActivity(GalleryActivity.class, launch).setup().get();
        TestApp.idle();
    }

    /**
     * Runs after every test; the key is the bucket id of the Trips folder path, the folder that
     * the rename test renames.
     */
    @After
    public void forgetRename() {
        // Renames live in a process-wide store, which outlives the test.
        AlbumNameCache.getInstance().removeRename(GalleryUtils.getBucketId(GroupUtils.getGroupFolderPath("Trips")));
    }

    private void frame() throws Exception {
        GLRootView gl = (GLRootView) activity.getGlRootView();
        // The surface callbacks get null GL objects. Sizes are kept at least 1, so a root view not
        // yet laid out (0 by 0) still gets a 1 by 1 surface.
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
        gl.onDrawFrame(null);
        TestApp.idle();
    }

    /** Opens the Albums tab and waits until its first four slots hold their albums. */
    private AlbumSetPage albums() throws Exception {
        launch(true);
        activity.findViewById(R.id.tab_albumset).performClick();
        TestApp.idle();
        frame();
        AlbumSetPage page = (AlbumSetPage) activity.getStateManager().getTopState();
        // The album set loads across frames, so up to 40 more frames are drawn until both folders
        // have a slot. After that the page is returned as it is, and a folder still missing gives
        // -1 from slot.
        for (int i = 0; i < 40 && (slot(page, "Trips") < 0 || slot(page, "Home") < 0); i++) {
            frame();
        }
        return page;
    }

    private static int slot(AlbumSetPage page, String title) {
        // Only slots 0 to 7 are searched; empty slots and slots without a media item are skipped,
        // and -1 means the title is in none of them.
        for (int i = 0; i < 8; i++) {
            AlbumSetDataSource.AlbumItem item = page.getAlbumSetData().getSlotEntry(i);
            if (item != null && item.mediaItem != null && title.equals(item.title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the named field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void longPress(AlbumSetPage page, int slot) throws Exception {
        AlbumSetSlotView view = (AlbumSetSlotView) field(page, "mAlbumSetView");
        Rect bounds = new Rect();
        ((GLView) field(page, "mSlotView")).getBoundsOf(view, bounds);
        // The touch point is the slot rect's centre shifted by the bounds that getBoundsOf fills
        // in. For example, a centre of (50, 40) within bounds starting at (0, 120) is pressed at
        // (50, 160).
        Rect rect = view.getSlotRect(slot);
        float x = bounds.left + rect.centerX();
        float y = bounds.top + rect.centerY();
        long now = SystemClock.uptimeMillis();
        GLRootView gl = (GLRootView) activity.getGlRootView();
        gl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is advanced one second between down and up, so the press lasts long
        // enough to count as a long press; the up event carries the later uptime.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gl.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle();
    }

    @Test
    public void theAlbumsTabListsEachFolderWithItsCount() throws Exception {
        AlbumSetPage page = albums();
        assertEquals(2, page.getAlbumSetData().getSlotEntry(slot(page, "Trips")).count);
        assertEquals(1, page.getAlbumSetData().getSlotEntry(slot(page, "Home")).count);
    }

    /**
     * Gathers the text of every shown TextView, depth first in child order; hidden text views are
     * left out, so only labels on screen are compared.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        return out;
    }

    /** Long-presses the folder, which starts the action mode, and presses the action mode's button. */
    private void act(AlbumSetPage page, String folder, int button) throws Exception {
        longPress(page, slot(page, folder));
        View view = activity.findViewById(button);
        // A shown button proves the long press started the action mode.
        assertTrue(view.isShown());
        view.performClick();
    }

    @Test
    public void renameFromTheActionModeRenamesTheFolderAndRefusesAnEmptyName() throws Exception {
        AlbumSetPage page = albums();
        act(page, "Trips", R.id.folder_rename);
        ResponsiveDialog dialog = (ResponsiveDialog) ShadowDialog.getLatestDialog();
        // An empty name comes first: after the neutral button the folder must still be listed as
        // Trips, and it stays selected for the second try.
        dialog.getInputField().setText("");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        frame();
        assertTrue(slot(page, "Trips") >= 0);
        // The folder is still selected: rename again, with a name.
        activity.findViewById(R.id.folder_rename).performClick();
        dialog = (ResponsiveDialog) ShadowDialog.getLatestDialog();
        dialog.getInputField().setText("Holiday");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        frame();
        // After the second rename the slot is titled Holiday and no slot is titled Trips.
        assertTrue(slot(page, "Holiday") >= 0);
        assertEquals(-1, slot(page, "Trips"));
    }

    /**
     * Counts every image row that MediaStore holds: 3 at the start, 1 once the two Trips pictures
     * are deleted.
     */
    private static int pictures() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void deleteOfAFolderAsksFirstAndOnlyItsDeleteButtonDeletes() throws Exception {
        AlbumSetPage page = albums();
        act(page, "Trips", R.id.txt_delete);
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        // Three visible texts: two reading Delete and one Cancel. The positive button is pressed
        // first and must delete nothing, so the count stays at 3.
        assertEquals(Arrays.asList("Delete", "Delete", "Cancel"), texts(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(3, pictures());
        // The folder stays selected: its delete button asks again; the code puts delete on the negative button.
        activity.findViewById(R.id.txt_delete).performClick();
        ((BaseDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(1, pictures());
        SelectionManager selection = (SelectionManager) field(page, "mSelectionManager");
        // Selection mode can end only after later idles, so up to 20 are run before checking that
        // it is off.
        for (int i = 0; i < 20 && selection.isSelectionMode(); i++) {
            TestApp.idle();
        }
        assertFalse(selection.isSelectionMode());
    }

    @Test
    public void onFirstStartTheConsentDialogShowsAndDecliningLeavesTheApp() throws Exception {
        // Without consent the timeline page is on top with the consent dialog over it. button2 on
        // that dialog, then on the dialog that follows, ends with the activity finishing.
        launch(false);
        assertTrue(activity.getStateManager().getTopState() instanceof TimelinePage);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PermissionDialog && consent.isShowing());
        consent.findViewById(android.R.id.button2).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(android.R.id.button2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingToTheConsentAsksForTheMediaPermissions() throws Exception {
        // The images permission is denied here, so agreeing to the consent must lead on to the
        // permissions activity, not finish the app.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        launch(false);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backFromTheAlbumsTabLeavesTheApp() throws Exception {
        albums();
        // With the Albums tab open, a single back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A fade snapshot asked for under the render lock, as a page holds it, is drawn by the GL thread and kept. */
    @Test
    public void aFadeSnapshotTakenUnderTheRenderLockIsKept() throws Exception {
        // The test thread plays the page that holds the render lock, while a second thread draws
        // frames as the GL thread would.
        launch(true);
        GLRootView gl = (GLRootView) activity.getGlRootView();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
        GLView faded = new GLView();
        faded.layout(0, 0, 16, 16);
        CountDownLatch done = new CountDownLatch(1);
        Thread glThread = new Thread(() -> {
            try {
                // Draws a frame every 10 ms until the latch opens, so a snapshot asked for under
                // the lock gets drawn.
                while (!done.await(10, TimeUnit.MILLISECONDS)) {
                    gl.onDrawFrame(null);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The snapshot's wait is timed by the device's clock, which stands still here: if it has
        // not ended within two seconds, the clock is moved on so that it ends.
        Thread watchdog = new Thread(() -> {
            try {
                if (!done.await(2, TimeUnit.SECONDS)) {
                    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        // The lock is taken before either thread starts, so captureTexture runs under it. The
        // finally block releases the lock and opens the latch even if the capture throws, which
        // lets both threads end and both joins return.
        gl.lockRenderThread();
        try {
            glThread.start();
            watchdog.start();
            FadeTransition.captureTexture(activity, faded);
        } finally {
            gl.unlockRenderThread();
            done.countDown();
        }
        glThread.join();
        watchdog.join();

        // A non-null entry under "fade_texture" in the task pool shows that the snapshot was drawn
        // and kept.
        assertTrue(activity.getTaskPool().get("fade_texture") != null);
    }
}
