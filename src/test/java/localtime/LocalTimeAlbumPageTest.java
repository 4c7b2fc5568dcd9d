package localtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.app.TimelinePage;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import album.ItemSource;
import album.MediaItem;
import album.Path2;
import app.album.LocalTimeMergeAlbum;
import app.group.GroupUtils;
import app.listlayout.TimeScale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = GalleryAppImpl.class)
public class LocalTimeAlbumPageTest {
    private static final long DAY = 24L * 3600 * 1000;
    private GalleryActivity activity;
    private TimelinePage page;

    @Before
    public void setUp() throws Exception {
        long now = System.currentTimeMillis();
        TestApp.jpeg(new File(GroupUtils.cameraDir, "old.jpg"), now - 3 * DAY, 64, 48, 0xff0000);
        TestApp.jpeg(new File(GroupUtils.cameraDir, "new.jpg"), now - DAY, 64, 48, 0x0000ff);
        // The camera folder's path is fixed at the first start in this JVM, as on a device.
        TestApp.device(new File(GroupUtils.cameraDir).getParentFile().getParentFile());
        // The gallery holds all-files access to the storage it shows.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(GalleryActivity.class, launcher).setup().get();
        TestApp.idle();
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
    public void photosTabGroupsByDayShowsThumbnailsAndStartsCollage() {
        assertEquals(2, page.getGroups().size());
        assertEquals(1, page.getGroups().get(0).getItemCount());
        List<ItemSource.ItemInfo> days = ((LocalTimeMergeAlbum) page.getTimeSlotAdapter().getDataSet())
                .getTimeEntries(TimeScale.DAY);
        assertEquals(2, days.size());
        assertTrue(days.get(0).start > days.get(1).start);
        assertTrue(!days.get(0).name.isEmpty() && !days.get(0).name.equals(days.get(1).name));
        Path2 newest = page.renderer.getItemPath(0);
        assertTrue(((MediaItem) activity.getDataManager().getMediaObject(newest)).getFilePath().endsWith("new.jpg"));

        Bitmap thumbnail = page.renderer.getSlotBitmap(0);
        assertNotNull(thumbnail);
        int pixel = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), (pixel & 0xff) > 200 && ((pixel >> 16) & 0xff) < 60);

        page.getTimeSlotAdapter().toggleSelection(newest);
        page.getTimeSlotAdapter().toggleSelection(page.renderer.getItemPath(1));
        activity.updateEditMode(page.getTimeSlotAdapter()); // as the page's slot listener does on each toggle
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jigsaw_layout).getVisibility());
        activity.findViewById(R.id.share_layout).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        activity.findViewById(R.id.jigsaw_layout).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        List<Uri> uris = started.getBundleExtra("jigsawImagePaths").getParcelableArrayList("media-image-paths");
        assertEquals(2, uris.size());
        assertTrue(started.getBooleanExtra("call_by_gallery", false));
    }
}
