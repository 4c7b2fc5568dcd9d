package com.motorola.cn.gallery.app.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);

        GalleryPreLoadService service = Robolectric.buildService(GalleryPreLoadService.class,
                new Intent(GalleryPreLoadService.ACTION_LOAD_NEW_TASK, uri)).create().startCommand(0, 1).get();

        // The consumers stop the service after five idle seconds.
        for (int i = 0; i < 150 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        BufferHolder.Buffer buffer = MediaItem.getBufferHolder().getBuffer();
        assertTrue(GalleryAppImpl.getInstance().getImageCache().getImageData(ImageItem.ITEM_PATH.getChild(1),
                picture.lastModified() / 1000, MediaItem.TYPE_THUMBNAIL, buffer));
    }
}
