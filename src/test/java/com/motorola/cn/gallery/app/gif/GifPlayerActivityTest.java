/*
 * Tests how GIFs reach and play in the GIF player. The open helper resolves a VIEW intent for
 * image/gif through the package manager to confirm the manifest routes it to GifPlayerActivity,
 * then builds that activity in Robolectric. Each test gets a fresh temp media root, which
 * TestApp.device turns into the device's media store; pictures come from GifViewTest's helpers and
 * are scanned in to get content URIs. Frame changes are checked by advancing the main looper's
 * clock by one frame's 100 ms. The last test taps a GIF on GalleryActivity's GL photo page and
 * expects the player to start with the same URI.
 */
package com.motorola.cn.gallery.app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.ui.GLRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class GifPlayerActivityTest {

    /**
     * Provider returned by TestApp.device; scanFile on it turns a file under root into a content
     * Uri.
     */
    private MediaStoreProvider media;
    private File root;

    @Before
    public void setUp() throws Exception {
        // A new directory per test keeps files from earlier tests out of the media store.
        root = Files.createTempDirectory("media").toFile();
        media = TestApp.device(root);
    }

    /** Another app sends VIEW for the picture as image/gif; the activity the manifest names for it opens. */
    private static GifPlayerActivity open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/gif");
        String player = null;
        // Every activity the manifest matches is listed, and the last one whose class ends in
        // .GifPlayerActivity is kept; if none matches, player stays null and the assert below
        // fails.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.endsWith(".GifPlayerActivity")) {
                player = info.activityInfo.name;
            }
        }
        assertEquals(GifPlayerActivity.class.getName(), player);
        // setup() runs create, start and resume, so the file is loaded before the test inspects
        // the view.
        return Robolectric.buildActivity(GifPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void viewIntentPlaysTheGifFittedToTheScreen() throws Exception {
        File file = GifViewTest.write(root, "two.gif", GifViewTest.gif(0, 1));
        GifPlayerActivity activity = open(media.scanFile(root, file));

        ImageView gifView = activity.findViewById(R.id.gif_view);
        assertFalse(activity.isFinishing());
        // The first frame shows at once, and it is the red one (palette index 0).
        assertEquals(Color.RED, ((BitmapDrawable) gifView.getDrawable()).getBitmap().getPixel(0, 0));
        float[] values = new float[9];
        gifView.getImageMatrix().getValues(values);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // values[0] is the matrix's x scale, and the GIF is 2 pixels wide, so fitting the screen
        // width scales by screenWidth / 2; a 1080 px screen gives 540.
        assertEquals(screenWidth / 2f, values[0], 0.01f);
        // 100 ms is one frame's delay, enough to swap in the blue second frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.BLUE, ((BitmapDrawable) gifView.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void fileThatIsNotAGifShowsTheErrorAndCloses() throws Exception {
        // The file is named .gif but holds plain text, so decoding it fails.
        GifPlayerActivity activity = open(Uri.fromFile(GifViewTest.write(root, "text.gif", "not a gif".getBytes())));

        // On a decode failure the activity finishes and shows the gif_error toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.gif_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnAGifInThePhotoPageOpensThePlayer() throws Exception {
        Uri uri = media.scanFile(root, GifViewTest.write(root, "two.gif", GifViewTest.gif(0, 1)));
        // GalleryActivity needs these media permissions to read the scanned picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/gif");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, view).setup().get();
        TestApp.idle();
        GLRootView gl = gallery.findViewById(R.id.gl_root_view);
        // Robolectric does not render GL, so the surface callbacks are called by hand with a null
        // GL to size and draw one frame before the touch.
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        gl.onDrawFrame(null);
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the centre form a tap on the photo shown.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, gl.getWidth() / 2f, gl.getHeight() / 2f, 0));
        // 500 ms lets the gesture handling and the posted activity start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GifPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getData());
    }
}
