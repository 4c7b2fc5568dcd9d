/*
 * Tests the preload service while its work runs outside the main looper. Each test builds and
 * starts the service with Robolectric, then sleeps in 100 ms steps, up to 15 s, until the service
 * stops itself. Success means each picture's thumbnail is in the app's image cache, looked up by
 * item path, the file's modified time in seconds and the thumbnail type. One test loads a single
 * new picture by its media row; the other starts through the manifest-resolved preload action and
 * expects pictures from every folder.
 */
package com.motorola.cn.gallery.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import album.BufferHolder;
import album.ImageItem;
import album.MediaItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class GalleryPreLoadServiceTest {

    @Test
    public void aNewPictureIsDecodedIntoTheCacheAndTheServiceStopsWhenIdle() throws Exception {
        File root = Files.createTempDirectory("media").toFile();
        File picture = TestApp.jpeg(new File(root, "DCIM/Camera/a.jpg"), 1_600_000_000_000L, 64, 48, 0xff0000);
        TestApp.device(root);
        // The single picture is media row 1.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // A new data manager forgets the items that an earlier test's app left on the static path tree.
        GalleryAppImpl.getInstance().getDataManager();

        GalleryPreLoadService service = Robolectric.buildService(GalleryPreLoadService.class,
                new Intent(GalleryPreLoadService.ACTION_LOAD_NEW_TASK, uri)).create().startCommand(0, 1).get();

        // The consumers stop the service after five idle seconds.
        for (int i = 0; i < 150 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(cached(1, picture));
    }

    /** Whether the app's image cache holds the thumbnail of the picture of that media row. */
    private static boolean cached(int id, File picture) {
        // The cache copies the image bytes into this shared buffer, and the returned boolean says
        // whether they were found.
        BufferHolder.Buffer buffer = MediaItem.getBufferHolder().getBuffer();
        // The key uses the modified time in seconds, so 1_600_000_000_123 ms gives 1_600_000_000.
        return GalleryAppImpl.getInstance().getImageCache().getImageData(ImageItem.ITEM_PATH.getChild(id),
                picture.lastModified() / 1000, MediaItem.TYPE_THUMBNAIL, buffer);
    }

    @Test
    public void theDeviceStartsTheBulkLoadWhichCachesEveryFoldersPictures() throws Exception {
        File root = Files.createTempDirectory("media").toFile();
        File camera = TestApp.jpeg(new File(root, "DCIM/Camera/a.jpg"), 1_600_000_000_000L, 64, 48, 0xff0000);
        TestApp.mp4(new File(root, "DCIM/Camera/v.mp4"), 3_000, 32, 24);
        File trips = TestApp.jpeg(new File(root, "Pictures/Trips/b.jpg"), 1_500_000_000_000L, 64, 48, 0x00ff00);
        TestApp.mp4(new File(root, "Pictures/Trips/w.mp4"), 3_000, 32, 24);
        TestApp.device(root);
        Intent start = new Intent(GalleryPreLoadService.ACTION_PRELOAD_START);
        // Resolving the action checks that the manifest declares a service for it, and the next
        // line checks that the service is exported.
        ServiceInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0).serviceInfo;
        assertTrue(found.exported);

        GalleryPreLoadService service = Robolectric.buildService(GalleryPreLoadService.class,
                start.setClassName(found.packageName, found.name)).create().startCommand(0, 1).get();

        for (int i = 0; i < 150 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Row 1 is the camera picture.
        assertTrue(cached(1, camera));
        assertTrue(cached(3, trips)); // the videos are rows 2 and 4
    }
}
