package localtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AlbumPage;
import com.motorola.cn.gallery.app.AlbumPageTest;
import com.motorola.cn.gallery.app.AlbumSetPage;
import com.motorola.cn.gallery.app.AlbumSetAddPage;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.TimelinePage;
import com.motorola.cn.gallery.cloud.SettingActivity;
import com.motorola.cn.gallery.jigsaw.CollageActivity;
import com.motorola.cn.gallery.ui.GLRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import album.ItemSource;
import album.MediaItem;
import album.Path2;
import app.album.LocalTimeMergeAlbum;
import app.albumcache.AlbumSetDataLoader;
import app.dialog.BottomDialog;
import app.group.GroupUtils;
import app.listlayout.TimeScale;
import core.SinglePhotoPage;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the thumbnail colour check depends
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class)
public class LocalTimeAlbumPageTest {
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private GalleryActivity activity;
    private TimelinePage page;
    // The camera folder's path is fixed at the first start in this JVM, as on a device.
    private final File root = new File(GroupUtils.cameraDir).getParentFile().getParentFile();

    @Before
    public void setUp() throws Exception {
        // The first test of the JVM made that folder its own storage: its files are not this device's.
        root.mkdirs();
        // Sorting in reverse puts each child before its parent, so every folder is empty by the
        // time it is deleted. The root itself is deleted last.
        try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(root.toPath())) {
            old.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        // Dates are set relative to now, so the day gaps hold whatever the current date is.
        long now = System.currentTimeMillis();
        // Counted photos are old.jpg and shot.jpg (3 days ago) and new.jpg (1 day ago). That gives
        // two days: the newer day with one photo, and the older day with two.
        TestApp.jpeg(new File(GroupUtils.cameraDir, "old.jpg"), now - 3 * DAY, 64, 48, 0xff0000);
        TestApp.jpeg(new File(GroupUtils.cameraDir, "new.jpg"), now - DAY, 64, 48, 0x0000ff);
        TestApp.jpeg(new File(root, "Pictures/Trips/t.jpg"), now - 3 * DAY, 64, 48, 0x00ff00);
        TestApp.jpeg(new File(GroupUtils.screenshotsDir, "shot.jpg"), now - 3 * DAY, 64, 48, 0xffff00);
        // doc.jpg is the newest file, but it sits in Download. It must not open a third day.
        TestApp.jpeg(new File(root, "Download/doc.jpg"), now - DAY / 2, 64, 48, 0xff00ff);
        TestApp.device(root);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A launcher intent opens the default tab. showTimeline expects that tab to be a
        // TimelinePage.
        activity = Robolectric.buildActivity(GalleryActivity.class, launcher).setup().get();
        TestApp.idle();
        showTimeline();
    }

    /** Waits for the Photos tab on top to load and draw its thumbnails. */
    private void showTimeline() throws Exception {
        page = (TimelinePage) activity.getStateManager().getTopState();
        // The timeline loads on the app's own thread pool, then once more for the day entries.
        for (int i = 0; i < 100 && (page.getGroups() == null || page.getGroups().size() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // GLSurfaceView's thread gets no GL context here: frames are driven on the main thread, the
        // first lays the slots out, the next after their items have loaded.
        GLRootView gl = activity.findViewById(R.id.gl_root_view);
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        // Waits until slot 1, the second thumbnail, has a bitmap, for at most 40 frames.
        for (int i = 0; i < 40 && page.renderer.getSlotBitmap(1) == null; i++) {
            gl.onDrawFrame(null);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Two pictures of two days stand under two date labels, the newer day first; their thumbnails
     * are decoded from the files; two selected are shared together, and the collage button opens
     * CollageActivity with them.
     */
    @Test
    public void photosTabGroupsByDayShowsThumbnailsAndStartsCollage() throws Exception {
        assertEquals(2, page.getGroups().size());
        assertEquals(1, page.getGroups().get(0).getItemCount());
        List<ItemSource.ItemInfo> days = ((LocalTimeMergeAlbum) page.getTimeSlotAdapter().getDataSet())
                .getTimeEntries(TimeScale.DAY);
        assertEquals(2, days.size());
        // The newer day comes first, so it has the larger start.
        assertTrue(days.get(0).start > days.get(1).start);
        assertTrue(!days.get(0).name.isEmpty() && !days.get(0).name.equals(days.get(1).name));
        Path2 newest = page.renderer.getItemPath(0);
        assertTrue(((MediaItem) activity.getDataManager().getMediaObject(newest)).getFilePath().endsWith("new.jpg"));

        Bitmap thumbnail = page.renderer.getSlotBitmap(0);
        assertNotNull(thumbnail);
        int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        // In the ARGB int, the low byte is blue and bits 16–23 are red. The check allows for JPEG
        // loss while matching new.jpg's blue. On failure, the pixel is printed in hex.
        assertTrue(Integer.toHexString(pixel), (pixel & 0xff) > 200 && ((pixel >> 16) & 0xff) < 60);

        // A long press starts the selection, and the tap then adds a second photo.
        touch(0, true);
        touch(1, false);
        AlbumPageTest.tap(activity.findViewById(R.id.share_layout));
        // Sharing goes through a chooser, and the share intent travels as its EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The share start has already been consumed, so the next started activity is the collage.
        AlbumPageTest.tap(activity.findViewById(R.id.jigsaw_layout));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        List<Uri> uris = started.getBundleExtra("jigsawImagePaths").getParcelableArrayList("media-image-paths");
        assertEquals(2, uris.size());
        assertTrue(started.getBooleanExtra("call_by_gallery", false));
    }

    /**
     * Add to album on the selection bar lists the albums; the newest photo copied into Trips lands
     * in its folder.
     */
    @Test
    public void addToAlbumCopiesTheSelectionIntoThePickedAlbum() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers stats for the storage path (1 << 20 = 1,048,576 blocks, all free).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Selects the newest photo and enters edit mode so the selection bar's add button works.
        page.getTimeSlotAdapter().toggleSelection(page.renderer.getItemPath(0));
        activity.updateEditMode(page.getTimeSlotAdapter());
        // The add page closes itself when its album list first loads empty: the list is loaded first.
        album.MediaSet all = activity.getDataManager().getMediaSet("/local/all/albumsetadd");
        all.reload();
        Thread.sleep(300);
        TestApp.idle();
        all.reload();
        activity.findViewById(R.id.add_layout).performClick();
        AlbumSetAddPage add = (AlbumSetAddPage) activity.getStateManager().getTopState();
        // Reads a private field by name. Renaming albumSetData breaks this line.
        java.lang.reflect.Field f = AlbumSetAddPage.class.getDeclaredField("albumSetData");
        f.setAccessible(true);
        AlbumSetDataLoader sets = (AlbumSetDataLoader) f.get(add);
        int slot = -1;
        GLRootView gl = activity.findViewById(R.id.gl_root_view);
        // The album list fills in the background (the Favorite group joins it late): read it settled.
        for (int k = 0; k < 40 && (slot < 0 || k < 10); k++) {
            gl.onDrawFrame(null);
            Thread.sleep(50);
            TestApp.idle();
            slot = -1;
            for (int i = 0; i < sets.getCount(); i++) {
                // If several entries are named Trips, the last one wins.
                if (sets.getItem(i) != null && "Trips".equals(sets.getItem(i).getName())) slot = i;
            }
        }
        add.onItemClicked(slot);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        BottomDialog way = (BottomDialog) ShadowDialog.getLatestDialog();
        shadowOf(find(way.getWindow().getDecorView())).performItemClick(1); // copy
        File copied = new File(root, "Pictures/Trips/new.jpg");
        // Waits at most 50 × 100 ms = 5 s for the copy.
        for (int i = 0; i < 50 && !copied.exists(); i++) {
            Thread.sleep(100); // the copy runs in the background
            TestApp.idle();
        }

        assertTrue(copied.exists());
        // A copy leaves the original in the camera folder.
        assertTrue(new File(GroupUtils.cameraDir, "new.jpg").exists());
    }

    /**
     * Under each day header stand the photos it counts, of the camera and screenshots folders (not
     * Download's or Trips'), each taken that day.
     */
    @Test
    public void eachDayShowsTheCountedPhotosTakenThatDay() {
        List<ItemSource.ItemInfo> days = ((LocalTimeMergeAlbum) page.getTimeSlotAdapter().getDataSet())
                .getTimeEntries(TimeScale.DAY);
        int position = 0;
        for (ItemSource.ItemInfo day : days) {
            // Positions run through the days in order, so each day's items follow directly after
            // the previous day's.
            for (int i = 0; i < day.count; i++, position++) {
                MediaItem item = (MediaItem) activity.getDataManager().getMediaObject(page.renderer.getItemPath(position));
                assertTrue(item.getFilePath(), item.getFilePath().startsWith(GroupUtils.cameraDir)
                        || item.getFilePath().startsWith(GroupUtils.screenshotsDir));
                // Both bounds of the day are inclusive.
                assertTrue(item.getFilePath(), item.getDateInMs() >= day.start && item.getDateInMs() <= day.end);
            }
        }
        // Three counted photos in total: old.jpg, new.jpg and shot.jpg.
        assertEquals(3, position);
    }

    /**
     * A long press and a tap show the selection bar counting two photos; after the add page, opened
     * from the bar and left with back, a long press selects again.
     */
    @Test
    public void aLongPressAndATapShowTheSelectionBarAlsoAfterTheAddPage() throws Exception {
        touch(0, true);
        touch(1, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_actionmode_bar).getVisibility());
        TextView count = activity.findViewById(R.id.action_mode_title_bar).findViewById(android.R.id.title);
        assertEquals("2 items selected", count.getText().toString());
        AlbumPageTest.tap(activity.findViewById(R.id.add_layout));
        assertTrue(activity.getStateManager().getTopState() instanceof AlbumSetAddPage);
        // Back closes the add page. Idling lets the timeline return to the top.
        activity.onBackPressed();
        TestApp.idle();

        // The same page instance is back on top, not a new one.
        assertSame(page, activity.getStateManager().getTopState());
        touch(0, true);
        assertEquals(1, page.getTimeSlotAdapter().getSelectedItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_actionmode_bar).getVisibility());
    }

    /** The settings icon on the Photos tab's title bar opens the settings screen. */
    @Test
    public void theSettingsIconOpensTheSettings() throws Exception {
        AlbumPageTest.tap(activity.findViewById(R.id.right_setting_image));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The shared title bar shows what each page acts on: the Photos tab its settings; an album
     * page and the photo page a back arrow (the album's name on the album page), which returns to
     * the page below, whose bar is again its own.
     */
    @Test
    public void eachPageShowsItsOwnTitleBarAndItsBackArrowReturns() throws Exception {
        int[] tabIcons = {R.id.right_switch_and_new_folder_image, R.id.right_setting_image,
                R.id.right_select_image, R.id.right_search_image};
        View back = activity.findViewById(R.id.left_icon);
        TextView title = activity.findViewById(R.id.title_bar_center_main_text);
        assertPhotosTabBar(back);

        // Granted before the Albums tab opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        AlbumPageTest.tap(activity.findViewById(R.id.tab_albumset));
        AlbumPageTest fingers = AlbumPageTest.on(activity);
        fingers.pressAlbum("Screenshots", false);
        assertTrue(back.isShown());
        assertEquals("Screenshots", title.getText().toString());
        for (int id : tabIcons) assertFalse(activity.findViewById(id).isShown());
        AlbumPageTest.tap(back);
        assertTrue(activity.getStateManager().getTopState() instanceof AlbumSetPage);
        AlbumPageTest.tap(activity.findViewById(R.id.right_switch_and_new_folder_image));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu.getMenu().findItem(R.id.new_folder));
        assertNotNull(menu.getMenu().findItem(R.id.sort_album));
        menu.dismiss();

        fingers.pressAlbum("Screenshots", false);
        fingers.tapItem(0);
        assertTrue(activity.getStateManager().getTopState() instanceof SinglePhotoPage);
        assertTrue(back.isShown());
        // The photo page shows no title, or an empty one.
        assertFalse(title.isShown() && title.getText().length() > 0);
        for (int id : tabIcons) assertFalse(activity.findViewById(id).isShown());
        AlbumPageTest.tap(back);
        assertTrue(activity.getStateManager().getTopState() instanceof AlbumPage);
        assertEquals("Screenshots", title.getText().toString());

        AlbumPageTest.tap(back);
        AlbumPageTest.tap(activity.findViewById(R.id.tab_time));
        // Re-reads page from the top state and waits for the timeline again. The assertSame check
        // below compares against this instance.
        showTimeline();
        touch(0, false);
        assertTrue(activity.getStateManager().getTopState() instanceof SinglePhotoPage);
        AlbumPageTest.tap(back);
        assertSame(page, activity.getStateManager().getTopState());
        assertPhotosTabBar(back);
        AlbumPageTest.tap(activity.findViewById(R.id.right_setting_image));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertPhotosTabBar(View back) {
        assertTrue(activity.findViewById(R.id.right_setting_image).isShown());
        assertFalse(back.isShown());
        assertFalse(activity.findViewById(R.id.right_search_image).isShown());
        assertFalse(activity.findViewById(R.id.right_switch_and_new_folder_image).isShown());
    }

    /** Presses the timeline's item at position through the GL root, long or short, as a finger does. */
    private void touch(int position, boolean longPress) throws Exception {
        GLRootView gl = activity.findViewById(R.id.gl_root_view);
        gl.onDrawFrame(null);
        // The slot's rectangle is taken relative to the slot view itself.
        Rect slot = page.slotView.getRectRelativeTo(position, page.slotView);
        long down = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, slot.centerX(), slot.centerY(), 0));
        // Held for 800 ms to make a long press, or 50 ms to make a tap.
        ShadowLooper.idleMainLooper(longPress ? 800 : 50, TimeUnit.MILLISECONDS);
        gl.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                slot.centerX(), slot.centerY(), 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // not a double tap with the next
        TestApp.idle();
    }

    /**
     * Two fingers drawn together switch the timeline from days to months; drawn apart, back to days.
     */
    @Test
    public void pinchSwitchesBetweenDayAndMonthScales() throws Exception {
        assertEquals(TimeScale.DAY, page.slotView.getDisplayMode());
        // Fingers drawn together, from a span of 300 to 100, switch to months.
        pinch(300, 100);
        assertEquals(TimeScale.MONTH, page.slotView.getDisplayMode());
        pinch(100, 300);
        assertEquals(TimeScale.DAY, page.slotView.getDisplayMode());
    }

    /** A two-finger pinch across the middle of the screen, its span going from one width to another. */
    private void pinch(int fromSpan, int toSpan) throws Exception {
        GLRootView gl = activity.findViewById(R.id.gl_root_view);
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        long down = SystemClock.uptimeMillis();
        // Pointer index 1 is packed into the action's pointer-index bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int k = 0; k < actions.length; k++) {
            // The span stays at fromSpan for k = 0 and 1, steps through the four MOVEs, then stays
            // at toSpan. For 300 → 100 the spans are 300, 300, 250, 200, 150, 100, 100, 100.
            int span = fromSpan + (toSpan - fromSpan) * Math.max(0, Math.min(4, k - 1)) / 4;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                // The two fingers sit on either side of the centre, span apart.
                at[i].x = gl.getWidth() / 2f + (i == 0 ? -span : span) / 2f;
                at[i].y = gl.getHeight() / 2f;
                at[i].pressure = 1;
            }
            // The first DOWN and the last UP carry one pointer. Every other event carries two.
            int count = actions[k] == MotionEvent.ACTION_DOWN || actions[k] == MotionEvent.ACTION_UP ? 1 : 2;
            MotionEvent event = MotionEvent.obtain(down, down + 16 * k, actions[k], count, fingers, at,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            gl.dispatchTouchEvent(event);
            // Events from obtain go back to the pool once they have been dispatched.
            event.recycle();
        }
        // The timeline reloads its entries for the new scale in the background, then lays them out.
        TimeScale scale = page.slotView.getDisplayMode();
        // Waits at most 40 rounds for the display mode to move off the mode read right after the
        // gesture.
        for (int i = 0; i < 40 && page.slotView.getDisplayMode() == scale; i++) {
            gl.onDrawFrame(null);
            Thread.sleep(50);
            TestApp.idle();
        }
    }

    /**
     * Returns the first ListView found depth-first, or null. Here it reaches the bottom dialog's
     * list.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
