/*
 * Checks that the trash loader returns only the MediaStore images flagged as trashed, each with an
 * expiry more than 29 days ahead. A helper registers the MediaStore provider under Robolectric,
 * writes three small JPEGs under DCIM/Camera, scans them in and flags two rows through the content
 * resolver. The test then runs the loader synchronously and compares the sorted titles.
 */
package com.motorola.cn.gallery.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class TrashLoaderTest {

    /** Three pictures in MediaStore, two of them moved to the trash the way the app's delete does. */
    static MediaStoreProvider threePicturesTwoTrashed(Context context) throws Exception {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File root = Environment.getExternalStorageDirectory();
        File camera = new File(root, "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        provider.scanFolder(root);
        ContentValues trash = new ContentValues();
        trash.put(MediaStore.MediaColumns.IS_TRASHED, 1);
        // Ids 1 and 2 are taken to be the rows the scan gave a.jpg and b.jpg, as the title
        // assertion relies on; the update has to follow scanFolder, which creates the rows.
        for (long id = 1; id <= 2; id++) {
            context.getContentResolver().update(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), trash, null, null);
        }
        return provider;
    }

    @Test
    public void listsOnlyTheTrashedItemsWithTheirExpiry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        threePicturesTwoTrashed(context);

        List<TrashItem> items = new TrashLoader(context, true).loadInBackground();

        List<String> titles = new ArrayList<>();
        for (TrashItem item : items) {
            titles.add(item.getTitle());
            // The stamp is read as seconds and scaled to milliseconds; 29 days is 29 × 86,400,000
            // = 2,505,600,000 ms past the current time.
            long expires = Long.parseLong(item.getDeleteTimeStamp()) * 1000;
            assertTrue(expires > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        }
        // Sorting makes the comparison independent of the order the loader returns items in.
        titles.sort(null);
        assertEquals(List.of("a.jpg", "b.jpg"), titles);
    }
}
