/*
 * Plays the camera's quick-view hand-off. A JPEG under DCIM/Camera is scanned into the media
 * provider, and GalleryActivity is launched with a VIEW intent on its URI plus the camera-start
 * and processing-uri extras. The test checks that the photo page shows that file and that one back
 * press finishes the activity.
 */
package com.motorola.cn.gallery.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.motorola.cn.gallery.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import core.SinglePhotoPage;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class ProcessingPageTest {

    @Test
    public void cameraQuickViewOpensThePhotoPageOnTheNewPictureAndBackReturnsToTheCamera() throws Exception {
        File root = Files.createTempDirectory("media").toFile();
        File shot = TestApp.jpeg(new File(root, "DCIM/Camera/IMG_1.jpg"), 1_600_000_000_000L, 16, 12, 0xFF0000);
        // device(root) fills the provider from the folder; scanFile then yields the shot's content
        // URI, which serves as both the intent data and the processing extra.
        Uri uri = TestApp.device(root).scanFile(root, shot);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        Intent camera = new Intent(Intent.ACTION_VIEW, uri)
                .putExtra(GalleryActivity.CAMERA_START_EXTRA, true)
                .putExtra("processing_uri_intent_extra", uri);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, camera).setup().get();
        // The photo page comes after background loading, so up to ten rounds of idling plus 100 ms
        // of looper time bound the wait; if it never comes, the cast below fails.
        for (int i = 0; i < 10 && !(activity.getStateManager().getTopState() instanceof SinglePhotoPage); i++) {
            TestApp.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        SinglePhotoPage page = (SinglePhotoPage) activity.getStateManager().getTopState();
        assertTrue(page.getCurrentItem().getFilePath().endsWith("IMG_1.jpg"));

        activity.onBackPressed(); // back to the camera, with no blank review page between
        assertTrue(activity.isFinishing());
    }
}
