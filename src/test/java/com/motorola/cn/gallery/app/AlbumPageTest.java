/*
 * Runs the gallery's Albums tab end to end under Robolectric, as a user would. setUp writes five
 * small JPEGs into three folders of a temporary root and lets TestApp.device index them. It then
 * grants media permissions, mounts shared storage and launches the launcher activity on the Albums
 * tab. Helpers draw a GL frame so slot data loads, turn slot rectangles into touch events on the
 * GL root, and read private fields by reflection. Others pick albums on the add page and re-read
 * albums once the simulated media scanner has indexed new files. Each test then checks the data,
 * toasts, dialogs or started intents.
 */
package com.motorola.cn.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.ui.AlbumSetDataSource;
import com.motorola.cn.gallery.ui.AlbumSetSlotView;
import com.motorola.cn.gallery.ui.GLView;
import com.motorola.cn.gallery.ui.GLRootView;
import com.motorola.cn.gallery.ui.SlotView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.motorola.cn.gallery.app.albumsort.AlbumSortManager;
import com.motorola.cn.gallery.app.albumsort.SortAlbumActivity;
import com.motorola.cn.gallery.app.albumsort.SortAlbumAdapter;

import album.MediaSet;
import app.dialog.BottomDialog;
import app.dialog.ResponsiveDialog;
import app.albumcache.AlbumSetDataLoader;

/** The Albums tab's jobs, from the launcher as a user does them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class AlbumPageTest {
    /**
     * Holds the fake device's files for one test; JUnit deletes the folder afterwards, so no test
     * sees another's copies or deletions.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Launched in setUp and replaced by the restart in the sort-order test; every helper finds the
     * current page through its state manager's top state.
     */
    private GalleryActivity activity;
    /**
     * Provider returned by TestApp.device for the temporary root; scanned() feeds it the files the
     * app asked to have scanned.
     */
    private mediastore.MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        File root = folder.getRoot();
        // The timestamps rise 100 000 ms apart, so Trips lists newest first as c, b, a; the delete
        // test relies on this, expecting c at slot 0 and only a after slots 0 and 1 go.
        TestApp.jpeg(new File(root, "Pictures/Trips/a.jpg"), 1_500_000_000_000L, 16, 12, 0xff0000);
        TestApp.jpeg(new File(root, "Pictures/Trips/b.jpg"), 1_500_000_100_000L, 16, 12, 0x00ff00);
        TestApp.jpeg(new File(root, "Pictures/Trips/c.jpg"), 1_500_000_200_000L, 16, 12, 0x0000ff);
        TestApp.jpeg(new File(root, "Pictures/Home/d.jpg"), 1_500_000_300_000L, 16, 12, 0xffff00);
        TestApp.jpeg(new File(root, "Download/e.jpg"), 1_500_000_400_000L, 16, 12, 0xff00ff);
        // Indexing happens after all five files are written, so the first load of the album list
        // already sees Trips with 3, Home with 1 and Download with 1 item.
        media = TestApp.device(root);
        // The user granted the media permissions; the device has its shared storage volume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // An external directory plus a mounted state is what the storage checks read; without them
        // the app would treat shared storage as absent.
        ShadowEnvironment.addExternalDir("emulated/0");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 (1 048 576) for each block count of the storage root, so free-space
        // queries on it see a nonzero volume.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Uses the package's launch intent so the activity starts exactly as from the launcher,
        // with its launcher action and category.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(GalleryActivity.class, launch).setup().get();
        // Lets the work posted during creation finish before the tab switch, which needs the tabs'
        // views in place.
        TestApp.idle();
        // After this click the top state is an AlbumSetPage, which most tests and helpers cast to.
        activity.findViewById(R.id.tab_albumset).performClick();
        TestApp.idle();
    }

    /**
     * Nothing runs a GL thread here, so the renderer callbacks are called by hand; Math.max keeps
     * the surface at least 1 by 1 before layout gives the view a size. Drawing a frame is what
     * makes the slot views request their data, and the idle then delivers the loaded results.
     */
    private void frame() throws Exception {
        GLRootView gl = (GLRootView) activity.getGlRootView();
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, Math.max(gl.getWidth(), 1), Math.max(gl.getHeight(), 1));
        gl.onDrawFrame(null);
        TestApp.idle();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The slot of the album titled name on the Albums tab, once its slots have loaded. */
    private int albumSlot(AlbumSetPage page, String name) throws Exception {
        // Up to 10 frames, each scanning slots 0 to 19; an album that is beyond slot 19 or still
        // not loaded after the last frame ends in the AssertionError below.
        for (int k = 0; k < 10; k++) {
            frame();
            for (int i = 0; i < 20; i++) {
                AlbumSetDataSource.AlbumItem item = page.getAlbumSetData().getSlotEntry(i);
                if (item != null && name.equals(item.title)) return i;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /** Taps (or long-presses) a slot of a page's item grid through the GL root, as a finger does. */
    private void touch(SlotView grid, int index, boolean longPress) throws Exception {
        frame();
        // The slot rectangle is in the grid's content coordinates; adding the grid's bounds and
        // subtracting its scroll gives GL root coordinates. For example bounds.left 0, slot centre
        // x 90 and scroll x 0 give x = 90.
        Rect slot = grid.getSlotRect(index);
        press(grid.getBounds().left + slot.centerX() - grid.getScrollX(),
                grid.getBounds().top + slot.centerY() - grid.getScrollY(), longPress);
    }

    /** This test's fingers on another test's activity. */
    public static AlbumPageTest on(GalleryActivity activity) {
        // The instance skips the rule and setUp, and only the activity is set, so only the helpers
        // that rely on the activity alone (touch, tapItem, pressAlbum) apply.
        AlbumPageTest fingers = new AlbumPageTest();
        fingers.activity = activity;
        return fingers;
    }

    /** Taps the item at index on the album page on top through the GL root. */
    public void tapItem(int index) throws Exception {
        // The top state must be a page that itself declares an albumGrid field, because field()
        // does not search superclasses.
        touch((SlotView) field(activity.getStateManager().getTopState(), "albumGrid"), index, false);
    }

    /** Presses (long or short) the album titled name on the Albums tab on top through the GL root. */
    public void pressAlbum(String name, boolean longPress) throws Exception {
        AlbumSetPage page = (AlbumSetPage) activity.getStateManager().getTopState();
        int index = albumSlot(page, name);
        // The album set view sits inside mSlotView; getBoundsOf gives its offset there, and unlike
        // touch() no scroll is subtracted.
        AlbumSetSlotView view = (AlbumSetSlotView) field(page, "mAlbumSetView");
        Rect bounds = new Rect();
        ((GLView) field(page, "mSlotView")).getBoundsOf(view, bounds);
        Rect slot = view.getSlotRect(index);
        press(bounds.left + slot.centerX(), bounds.top + slot.centerY(), longPress);
    }

    private void press(float x, float y, boolean longPress) throws Exception {
        GLRootView gl = (GLRootView) activity.getGlRootView();
        // The same down time goes into both events, which marks them as one gesture to the GL
        // root.
        long down = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 800 ms outlasts the platform's long-press timeout, while 50 ms stays a plain
        // tap; the looper clock advances by that much between down and up.
        ShadowLooper.idleMainLooper(longPress ? 800 : 50, TimeUnit.MILLISECONDS);
        gl.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // not a double tap with the next
        TestApp.idle();
    }

    /** Taps a view of a window (the activity's or a dialog's) at its centre, as a finger does. */
    public static void tap(android.view.View view) throws Exception {
        // Draws the whole window, not only the view, because the bars being waited on belong to
        // the window.
        android.view.View root = view.getRootView();
        // The bars slide in and out as they are drawn; they are drawn until they have settled.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // Two rounds of a draw followed by 300 ms of looper time; the tap comes only after the
        // second.
        for (int i = 0; i < 2; i++) {
            root.draw(canvas);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        TestApp.tap(view);
    }

    /**
     * Depth-first in child order, checking the view itself first; returns the first match, or null
     * when no view in the tree has the type.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        // The sleep comes before idle so the background work has finished and its posted result
        // runs in the same idle.
        Thread.sleep(300); // the operation runs on the app's thread pool
        TestApp.idle();
    }

    /** The device's media scanner indexes the files that the app asked it to scan. */
    private void scanned() throws Exception {
        // Each path the app handed to MediaScannerConnection is indexed relative to the external
        // storage directory, the same root the app sees.
        for (String path : org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths()) {
            media.scanFile(android.os.Environment.getExternalStorageDirectory(), new File(path));
        }
        TestApp.idle();
    }

    /** Taps the album titled name on the add page's album list. */
    private void pickAlbum(String name) throws Exception {
        // The top state must be the add page at this point, or the cast fails.
        AlbumSetAddPage pick = (AlbumSetAddPage) activity.getStateManager().getTopState();
        AlbumSetDataLoader sets = (AlbumSetDataLoader) field(pick, "albumSetData");
        int slot = -1;
        // Stops at the first frame that finds the name; within one frame a later slot with the
        // same name overwrites an earlier one.
        for (int k = 0; k < 10 && slot < 0; k++) {
            frame();
            for (int i = 0; i < sets.getCount(); i++) {
                MediaSet set = sets.getItem(i);
                if (set != null && name.equals(set.getName())) slot = i;
            }
        }
        // Calls the page's click handler directly instead of touching, then gives 200 ms of looper
        // time for the resulting dialog or page change.
        pick.onItemClicked(slot);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The album titled name as the album list now has it, or null. */
    private MediaSet album(String name) throws Exception {
        // Reads the album list from the data manager, not from a page, so it reflects storage as
        // indexed after scanned().
        MediaSet all = activity.getDataManager().getMediaSet(activity.getDataManager().getTopSetPath(7));
        all.reload(); // loads in the background; the next reload takes the result
        // The sleep lets the background load finish; the idle delivers it so that the second
        // reload below can take it.
        Thread.sleep(300);
        TestApp.idle();
        all.reload();
        // Returns the first album with the name, or null when none has it, which the merge test
        // checks for the folder merged away.
        for (int i = 0; i < all.getSubMediaSetCount(); i++) {
            if (name.equals(all.getSubMediaSet(i).getName())) return all.getSubMediaSet(i);
        }
        return null;
    }

    private void openAlbum(AlbumSetPage albums, String name) throws Exception {
        // Taps through the page's own slot handler with the slot found by name; 200 ms lets the
        // album page open, and frame() loads its items.
        albums.onSlotTapped(albumSlot(albums, name));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        frame();
    }

    @Test
    public void anOpenedAlbumListsItsItemsAndTwoDeletedLeaveIt() throws Exception {
        // Trips holds a, b and c, and the newest, c, comes first.
        openAlbum((AlbumSetPage) activity.getStateManager().getTopState(), "Trips");
        AlbumPage page = (AlbumPage) activity.getStateManager().getTopState();
        assertEquals(3, page.getAlbumData().getCount());
        assertEquals("c", page.getAlbumData().getItem(0).getName());

        SlotView grid = (SlotView) field(page, "albumGrid");
        // The long press on slot 0 (c) starts selection with it, and the plain tap on slot 1 (b)
        // adds it, giving the two counted below.
        touch(grid, 0, true);
        touch(grid, 1, false);
        assertEquals(2, page.getSelectionManager().getSelectedItemCount());
        // Delete opens a confirmation and then a note on the trash; both go on with button2, as
        // the trailing comments say.
        activity.findViewById(R.id.ll_delete).performClick();
        click(ShadowDialog.getLatestDialog(), android.R.id.button2); // confirm
        click(ShadowDialog.getLatestDialog(), android.R.id.button2); // to the trash: OK
        // A frame reloads the album data after the delete, leaving only a, the oldest.
        frame();

        assertEquals(1, page.getAlbumData().getCount());
        assertEquals("a", page.getAlbumData().getItem(0).getName());
    }

    /** Share on the selection bar sends the two selected photos. */
    @Test
    public void shareOnTheSelectionBarSendsTheSelectedPhotos() throws Exception {
        openAlbum((AlbumSetPage) activity.getStateManager().getTopState(), "Trips");
        AlbumPage page = (AlbumPage) activity.getStateManager().getTopState();
        SlotView grid = (SlotView) field(page, "albumGrid");
        touch(grid, 0, true);
        touch(grid, 1, false);
        // Uses tap() so the selection bar has settled before the share button is hit.
        tap(activity.findViewById(R.id.share_layout));

        // The started intent is a chooser; the send itself is the intent in its EXTRA_INTENT,
        // holding content URIs in slot order 0, 1.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        assertEquals(Arrays.asList(activity.getDataManager().getContentUri(page.getAlbumData().getItem(0).getPath()),
                activity.getDataManager().getContentUri(page.getAlbumData().getItem(1).getPath())),
                shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Add to on the selection bar copies the selected photo into the album picked, with the copy
     * toast; back on the album page, a long press selects again.
     */
    @Test
    public void addToCopiesTheSelectionIntoThePickedAlbum() throws Exception {
        openAlbum((AlbumSetPage) activity.getStateManager().getTopState(), "Trips");
        AlbumPage page = (AlbumPage) activity.getStateManager().getTopState();
        SlotView grid = (SlotView) field(page, "albumGrid");
        touch(grid, 0, true);
        tap(activity.findViewById(R.id.add_layout));
        // Picking the target album opens a bottom dialog asking how to add; its list row 1 copies.
        pickAlbum("Home");
        BottomDialog way = (BottomDialog) ShadowDialog.getLatestDialog();
        shadowOf(find(way.getWindow().getDecorView(), android.widget.ListView.class)).performItemClick(1); // copy
        // The copy runs on a background thread; the sleep lets it finish before the looper
        // delivers its result.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the add page closes after the copy
        // The copy becomes visible in Home only after the media scanner has indexed it, so Home
        // counts d plus the copy, 2.
        scanned();

        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, album("Home").getMediaItemCount());
        // The add page has closed and the same album page instance is on top again.
        assertSame(page, activity.getStateManager().getTopState());
        // A long press on slot 1 leaving exactly one selected shows that the earlier selection was
        // cleared after the copy.
        touch(grid, 1, true);
        assertEquals(1, page.getSelectionManager().getSelectedItemCount());
    }

    /** After the copy-or-move question was left with back, the copy goes to the album picked next. */
    @Test
    public void addToCopiesIntoTheAlbumPickedAfterTheQuestionWasLeft() throws Exception {
        openAlbum((AlbumSetPage) activity.getStateManager().getTopState(), "Trips");
        AlbumPage page = (AlbumPage) activity.getStateManager().getTopState();
        touch((SlotView) field(page, "albumGrid"), 0, true);
        tap(activity.findViewById(R.id.add_layout));
        pickAlbum("Home");
        // Back dismisses the copy-or-move dialog without choosing, and the add page stays on top
        // for the next pick.
        ShadowDialog.getLatestDialog().onBackPressed();
        TestApp.idle();
        pickAlbum("Download");
        BottomDialog way = (BottomDialog) ShadowDialog.getLatestDialog();
        shadowOf(find(way.getWindow().getDecorView(), android.widget.ListView.class)).performItemClick(1); // copy
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        scanned();

        // Download holds e plus the copy; Home keeps only d, so nothing went to the album left
        // with back.
        assertEquals(2, album("Download").getMediaItemCount());
        assertEquals(1, album("Home").getMediaItemCount());
    }

    /** The Download folder shows as "Download", and renaming another folder so is refused. */
    @Test
    public void renamingAFolderToTheDownloadFoldersNameIsRefused() throws Exception {
        AlbumSetPage albums = (AlbumSetPage) activity.getStateManager().getTopState();
        // Waits until an album titled Download has loaded, which is the first half of what the
        // test checks.
        albumSlot(albums, "Download");
        // The long press on Home brings up the folder actions, among them rename.
        pressAlbum("Home", true);
        tap(activity.findViewById(R.id.folder_rename));
        ResponsiveDialog name = (ResponsiveDialog) ShadowDialog.getLatestDialog();
        name.getInputField().setText("Download");
        // The neutral button submits the entered name in this dialog.
        tap(name.getButton(DialogInterface.BUTTON_NEUTRAL));

        assertEquals(activity.getString(R.string.cloud_duplicate_name_album), ShadowToast.getTextOfLatestToast());
        // The refused name is not recorded in the name cache as used.
        assertFalse(album.AlbumNameCache.getInstance().isNewNameUsed("Download"));
    }

    @Test
    public void cancellingTheDeleteKeepsTheItems() throws Exception {
        openAlbum((AlbumSetPage) activity.getStateManager().getTopState(), "Trips");
        AlbumPage page = (AlbumPage) activity.getStateManager().getTopState();
        touch((SlotView) field(page, "albumGrid"), 0, true);
        activity.findViewById(R.id.ll_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 cancels here, whereas the delete test goes on with button2.
        click(confirm, android.R.id.button1); // cancel
        frame();

        // The latest dialog is still the confirmation, so no further dialog was opened.
        assertSame(confirm, ShadowDialog.getLatestDialog()); // no step of the delete follows
        assertEquals(3, page.getAlbumData().getCount());
    }

    @Test
    public void aNewAlbumMadeFromTwoPhotosHoldsThem() throws Exception {
        AlbumSetPage albums = (AlbumSetPage) activity.getStateManager().getTopState();
        // The menu button opens a popup; its listener is then called directly with the new-folder
        // item.
        activity.findViewById(R.id.right_switch_and_new_folder_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.new_folder));
        ResponsiveDialog name = (ResponsiveDialog) ShadowDialog.getLatestDialog();
        name.getInputField().setText("Party");
        // The neutral button submits the new album name, here without waiting for the bars to
        // settle.
        name.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();

        // Choosing a source album from the add page opens an AlbumAddPage with that album's
        // photos.
        pickAlbum("Trips");
        AlbumAddPage add = (AlbumAddPage) activity.getStateManager().getTopState();
        frame();
        SlotView grid = (SlotView) field(add, "albumGrid");
        // Plain taps select on this page, so slots 0 and 2 are both selected without a long press.
        touch(grid, 0, false);
        touch(grid, 2, false);
        // The title bar's right button submits the selection and opens the copy-or-move dialog.
        activity.findViewById(R.id.title_bar_right_container).performClick();
        BottomDialog way = (BottomDialog) ShadowDialog.getLatestDialog();
        shadowOf(find(way.getWindow().getDecorView(), android.widget.ListView.class)).performItemClick(1); // copy
        Thread.sleep(500);
        scanned();

        // Party holds the two copies, and Trips keeps all 3 because copying leaves the source
        // untouched.
        assertEquals(2, album("Party").getMediaItemCount());
        assertEquals(3, album("Trips").getMediaItemCount());
    }

    /** The photos to add to a new album are laid out in the portrait grid's columns. */
    @Test
    public void theAddPageShowsThePortraitColumnsInPortrait() throws Exception {
        // Here the menu button and dialog button are hit through tap(), which settles the bars
        // first.
        tap(activity.findViewById(R.id.right_switch_and_new_folder_image));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.new_folder));
        ResponsiveDialog name = (ResponsiveDialog) ShadowDialog.getLatestDialog();
        name.getInputField().setText("Party");
        tap(name.getButton(DialogInterface.BUTTON_NEUTRAL));
        pickAlbum("Trips");
        frame();

        SlotView grid = (SlotView) field(activity.getStateManager().getTopState(), "albumGrid");
        // The grid's private columns field equals the portrait column count from resources, as the
        // screen is in portrait.
        assertEquals(activity.getResources().getInteger(R.integer.local_time_album_cols_port), field(grid, "columns"));
    }

    @Test
    public void mergingAFolderIntoAnotherLeavesOneWithAllTheirItems() throws Exception {
        AlbumSetPage albums = (AlbumSetPage) activity.getStateManager().getTopState();
        // A slot down on Trips with an empty rectangle, not a touch, brings up the folder actions
        // used next.
        albums.onSlotDown(albumSlot(albums, "Trips"), new Rect());
        TestApp.idle();
        activity.findViewById(R.id.folder_merge).performClick();
        TestApp.idle();
        pickAlbum("Home");
        // Merging into Home asks for confirmation; button2 accepts.
        click(ShadowDialog.getLatestDialog(), android.R.id.button2); // OK
        Thread.sleep(500);
        scanned();

        // Home now holds d plus Trips' three items, 4, and no album named Trips remains.
        assertEquals(4, album("Home").getMediaItemCount());
        assertEquals(null, album("Trips"));
    }

    @Test
    public void aChangedSortOrderShowsOnTheAlbumsTabAndSurvivesARestart() throws Exception {
        AlbumSetPage albums = (AlbumSetPage) activity.getStateManager().getTopState();
        // Records which of the two albums is shown first now, so the test can drag the other one
        // above it whatever the default order is.
        boolean tripsFirst = albumSlot(albums, "Trips") < albumSlot(albums, "Home");
        String first = tripsFirst ? "Trips" : "Home";
        String second = tripsFirst ? "Home" : "Trips";
        activity.findViewById(R.id.right_switch_and_new_folder_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The sort item starts SortAlbumActivity, which is then built from that started intent.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sort_album));
        SortAlbumActivity sort = Robolectric.buildActivity(SortAlbumActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Thread.sleep(300);
        TestApp.idle();
        SortAlbumAdapter adapter = (SortAlbumAdapter) field(sort, "adapter");
        int from = -1;
        int to = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MediaSet set = adapter.getItems().get(i).getMediaSet();
            // to is the index of the album shown first and from that of the second, so the move
            // below puts the second above the first.
            if (set != null && first.equals(set.getName())) to = i;
            if (set != null && second.equals(set.getName())) from = i;
        }
        adapter.move(from, to); // the user drags the second album above the first
        sort.finish(); // the user leaves (Robolectric's back does not reach the activity's finish())
        Thread.sleep(300);
        TestApp.idle();
        // The Albums tab already shows the new order once the sort screen has finished.
        assertTrue(albumSlot(albums, second) < albumSlot(albums, first));

        // A new start of the app reads the saved order.
        java.lang.reflect.Constructor<AlbumSortManager> fresh = AlbumSortManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        // Replaces the singleton held in AlbumSortManager's InstanceHolder with a fresh instance,
        // so no order stays in memory and the restarted activity must read it from storage.
        java.lang.reflect.Field instance = Class.forName(AlbumSortManager.class.getName() + "$InstanceHolder")
                .getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
        // This start uses no launch intent, and it needs a tab click below before the album set is
        // on top.
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TestApp.idle();
        activity.findViewById(R.id.tab_albumset).performClick();
        TestApp.idle();
        albums = (AlbumSetPage) activity.getStateManager().getTopState();
        assertTrue(albumSlot(albums, second) < albumSlot(albums, first));
    }
}
