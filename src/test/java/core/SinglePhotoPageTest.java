/*
 * Drives the single-photo viewer end to end under Robolectric. setUp writes a Trips folder with
 * two JPEGs of different timestamps and a clip into a temp directory, registers it through a
 * MediaStoreProvider, and opens hill.jpg with an ACTION_VIEW intent so the top state of
 * GalleryActivity is a SinglePhotoPage. Tests act through ordinary views or feed synthetic touch
 * events into the GLRootView. Because nothing renders GL here on its own, its frames are drawn by
 * hand with drawFrame and advanced with settle. Assertions read back the page's current item,
 * started intents, dialogs and detail views.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.search.SearchActivityTest;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.ui.GLRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import album.GroupBucketHelper;
import app.group.GalleryUtils;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SinglePhotoPageTest {
    /**
     * activity and page are reassigned on every call to open, so a test that reopens must read
     * them again afterwards.
     */
    private GalleryActivity activity;
    private SinglePhotoPage page;
    private MediaStoreProvider media;
    private File root;

    /** Another app opens hill.jpg of the Trips folder (beach.jpg, older, is beside it; and a clip). */
    @Before
    public void setUp() throws Exception {
        // A fresh temp directory per test keeps scans and deletes from carrying over into other
        // tests.
        root = Files.createTempDirectory("media").toFile();
        // beach.jpg gets the older timestamp; the tests expect it to be the picture one left swipe
        // away from hill.jpg.
        TestApp.jpeg(new File(root, "Pictures/Trips/beach.jpg"), 1_500_000_000_000L, 16, 12, 0x0000FF);
        File hill = TestApp.jpeg(new File(root, "Pictures/Trips/hill.jpg"), 1_600_000_000_000L, 640, 480, 0x00FF00);
        // Only a short header is written for the clip; the video test scans it itself and opens it
        // by the Uri that scan returns.
        Files.write(new File(root, "Pictures/Trips/clip.mp4").toPath(),
                new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0});
        media = TestApp.device(root);
        // The user granted the media permissions; the device has its shared storage volume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ShadowEnvironment.addExternalDir("emulated/0");
        // Only hill.jpg is opened, so each test starts on it.
        open(media.scanFile(root, hill), "image/jpeg");
    }

    /**
     * Builds and sets up a new activity for the intent, then idles so the page can load before the
     * top state is read; the cast throws if the intent leads to any other state.
     */
    private void open(Uri uri, String type) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        activity = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        TestApp.idle();
        page = (SinglePhotoPage) activity.getStateManager().getTopState();
    }

    @Test
    public void viewIntentShowsThePictureAndSwipingShowsTheNext() throws Exception {
        assertTrue(page.getCurrentItem().getFilePath().endsWith("hill.jpg"));
        // The finger moves from 90% to 12% of the width (0.9 - 0.78), a leftward flick that pages
        // to the next picture.
        swipe(0.9f, 0.5f, -0.78f, 0);
        assertTrue(page.getCurrentItem().getFilePath().endsWith("beach.jpg"));
    }

    @Test
    public void editOnAPhotoStartsThePhotoEditorWithItsUri() {
        activity.findViewById(R.id.photo_bottom_edit_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FilterShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page.getCurrentItem().getContentUri(), started.getData());
        assertNotNull(started.getStringExtra(FilterShowActivity.KEY_PHOTO_TAKE_TIME));
    }

    @Test
    public void moreOffersToSetThePictureAs() {
        activity.findViewById(R.id.photo_bottom_more_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(page.getCurrentItem().getContentUri(), setAs.getData());
    }

    @Test
    public void doubleTapZoomsInSoASwipePansThePicture() throws Exception {
        // The GL view needs a surface and a first frame before it accepts touches.
        GLRootView gl = drawFrame();
        long t = SystemClock.uptimeMillis();
        // Events alternate down and up at the centre, 50 ms apart: down at t, up at t+50, down at
        // t+100, up at t+150, which makes a double tap.
        for (int i = 0; i < 4; i++) {
            gl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_UP, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
        }
        settle(gl);
        // The same swipe that paged in the first test must now stay on hill.jpg, because the
        // zoomed picture pans instead.
        swipe(0.9f, 0.5f, -0.78f, 0);
        assertTrue(page.getCurrentItem().getFilePath().endsWith("hill.jpg"));
    }

    @Test
    public void deleteRemovesThePictureFromItsAlbum() throws Exception {
        activity.findViewById(R.id.photo_bottom_delete_button).performClick();
        // Each of the two dialogs in turn is answered through its button2, with an idle after each
        // so the next one can appear.
        for (int i = 0; i < 2; i++) { // confirm, then to the trash: OK
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
            TestApp.idle();
        }
        // Polls at most 30 times at 100 ms, about 3 s, and stops early once the count reaches 1;
        // the assertion below reports the case where it never does.
        for (int i = 0; i < 30 && page.getModel().getItemCount() != 1; i++) {
            Thread.sleep(100); // the delete runs on the app's thread pool
            TestApp.idle();
        }
        assertEquals(1, page.getModel().getItemCount());
        // With hill.jpg gone, the page falls back to the remaining picture.
        assertTrue(page.getCurrentItem().getFilePath().endsWith("beach.jpg"));
    }

    @Test
    public void lockPortraitInTheSettingsKeepsThePageUpright() throws Exception {
        // Before the setting is stored, the page asks for no particular orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        GalleryUtils.setScreenLockPortrait(true); // what the settings' switch stores
        // The lock is applied when the page is opened, so the same picture is opened again by its
        // own content Uri.
        open(page.getCurrentItem().getContentUri(), "image/jpeg");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Clears the stored flag so that later tests start unlocked.
        GalleryUtils.setScreenLockPortrait(false);
    }

    @Test
    public void favouriteMarksThePictureAndItsIcon() throws Exception {
        android.widget.ImageView icon = activity.findViewById(R.id.favorite_view);
        // The icon is checked by the resource id its drawable was created from, before and after
        // the tap.
        assertEquals(R.drawable.ic_favorite_unselected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TestApp.tap(activity.findViewById(R.id.favorite_button));
        assertTrue(GroupBucketHelper.isInFavoriteGroup(activity.getContentResolver(), page.getCurrentItem().getFilePath()));
        assertEquals(R.drawable.ic_collection_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnAVideoPlaysItAndItsButtonPausesIt() throws Exception {
        // Opening the clip replaces activity and page, so the photo opened in setUp is no longer
        // shown.
        open(media.scanFile(root, new File(root, "Pictures/Trips/clip.mp4")), "video/mp4");
        GLRootView gl = drawFrame();
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
        // Runs 500 ms of the main looper so that delayed tap handling and playback start take
        // place.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The VideoView is found by walking the view tree from gallery_root, since no id is used
        // for it.
        VideoView video = find(activity.findViewById(R.id.gallery_root), VideoView.class);
        assertTrue(video.isPlaying());
        activity.findViewById(R.id.play_button).performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void swipeUpShowsThePictureDetails() throws Exception {
        swipe(0.5f, 0.9f, 0, -0.72f);
        // The detail title is the file name without its extension.
        assertEquals("hill", ((TextView) activity.findViewById(R.id.tv_detail_title)).getText().toString());
    }

    @Test
    public void titleBarShowsAndItsInfoButtonOpensEachPicturesDetails() throws Exception {
        View info = activity.findViewById(R.id.btn_detail_info);
        assertTrue(activity.findViewById(R.id.title_bar).isShown());
        // The title bar and info button are checked after the details panel has been opened and
        // closed once.
        swipe(0.5f, 0.9f, 0, -0.72f); // the details open, then a swipe down closes them
        swipe(0.5f, 0.3f, 0, 0.72f);
        // The order hill then beach follows from the left swipe at the end of each pass; the swipe
        // after beach is not checked.
        for (String name : new String[]{"hill", "beach"}) {
            assertTrue(info.isShown());
            TestApp.tap(info);
            settle(drawFrame());
            assertTrue(activity.findViewById(R.id.ll_photopage_detail).isShown());
            assertEquals(name, ((TextView) activity.findViewById(R.id.tv_detail_title)).getText().toString());
            assertTrue(((TextView) activity.findViewById(R.id.tv_detail_savepath)).getText().toString().contains("Trips"));
            assertTrue(activity.findViewById(R.id.tv_detail_shottime).isShown() && activity.findViewById(R.id.tv_size_type).isShown());
            // Closes the details before paging, so that the next swipe reaches the picture instead
            // of the panel.
            swipe(0.5f, 0.3f, 0, 0.72f);
            swipe(0.9f, 0.5f, -0.78f, 0); // to the other picture
        }
    }

    /** A finger flicks across the photo page from (x, y) by (dx, dy), in parts of its size. */
    private void swipe(float x, float y, float dx, float dy) throws Exception {
        GLRootView gl = drawFrame();
        long t = SystemClock.uptimeMillis();
        // Seven events 10 ms apart: down at i=0, moves for 1 to 5, up at 6, each placed by linear
        // steps; for x=0.9 and dx=-0.78, i=3 lands at 0.51 of the width and i=6 at 0.12.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            gl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action,
                    gl.getWidth() * (x + dx * i / 6), gl.getHeight() * (y + dy * i / 6), 0));
        }
        settle(gl);
    }

    /** A second of frames, for the page's animations to end. */
    private static void settle(GLRootView gl) throws Exception {
        // 20 steps of 50 ms make the second; each step moves the clock first, so animations see
        // time pass before the frame is drawn and queued work runs.
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            gl.onDrawFrame(null);
            TestApp.idle();
        }
    }

    /**
     * There is no real GL context, so the surface callbacks get null and the view's own size;
     * every call repeats surface creation before drawing.
     */
    private GLRootView drawFrame() {
        GLRootView gl = activity.findViewById(R.id.gl_root_view);
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        gl.onDrawFrame(null);
        return gl;
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, or null if none; for
     * a view that is not a ViewGroup the loop does not run.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
