/*
 * Tests the photo classification worker from end to end. Three JPEGs under DCIM/Camera are scanned
 * into the device's media store, the Search tab's button starts classification, and the category
 * store is polled until all three have records. The assertions expect media rows numbered 1 to 3
 * in file order, so the _DOC picture is id 2. Deleting row 1 through the content resolver then
 * checks that the app's observer removes its record. A second test checks that app start enqueues
 * the unique "classify photos" work exactly once.
 */
package com.motorola.cn.gallery.app.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import app.label.Album;
import category.CategoryStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class CategoryClassifyWorkerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void classifyOnceRecordsEachPictureTheDocOneAsDocumentAndDeletingDropsTheRecord() throws Exception {
        File camera = new File(folder.getRoot(), "DCIM/Camera");
        TestApp.jpeg(new File(camera, "IMG_1.jpg"), 1_000_000L, 40, 30, 0x00ff00);
        TestApp.jpeg(new File(camera, "IMG_2_DOC.jpg"), 2_000_000L, 40, 30, 0xffffff);
        TestApp.jpeg(new File(camera, "IMG_3.jpg"), 3_000_000L, 40, 30, 0x0000ff);
        // The files are written first so that the device's media store picks up all three.
        TestApp.device(folder.getRoot());
        // A fresh store keeps counts from earlier tests out of this one.
        CategoryStore store = SearchActivityTest.freshCategoryStore();

        // The Search tab's "Sort now" runs classifyOnce.
        Application app = RuntimeEnvironment.getApplication();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        gallery.findViewById(R.id.tab_search).performClick();
        TestApp.idle();
        // Nothing sorted yet: the tab shows its tip with the button.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.search_tip_container).getVisibility());
        gallery.findViewById(R.id.search_scan_now).performClick();
        // This waits for all three records and for the worker to stop, so the query below sees
        // final results.
        SearchActivityTest.waitFor(() -> store.getClassifiedCount() == 3 && !CategoryClassifyWorker.isRunning());
        List<Album> documents = store.queryCategories("document");
        assertEquals(1, documents.size());
        // Id 2 is IMG_2_DOC.jpg, the second row.
        assertEquals(List.of(2L), documents.get(0).getItems().stream().map(i -> i.getId()).collect(Collectors.toList()));

        // Another app deletes the first picture: the app's media observer drops its record.
        GalleryAppImpl.getInstance().getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), null, null);
        // The count drops from 3 to 2 once the observer has handled the delete.
        SearchActivityTest.waitFor(() -> store.getClassifiedCount() == 2);
    }

    @Test
    public void theAppsStartEnqueuesTheDailyClassifyWorkOnce() throws Exception {
        // A null root gives a device with no media, since only app start matters here.
        TestApp.device(null);
        List<WorkInfo> works = WorkManager.getInstance(GalleryAppImpl.getInstance())
                .getWorkInfosForUniqueWork("classify photos").get();
        // Exactly one ENQUEUED entry is expected, so a duplicate enqueue at start would make this
        // fail.
        assertEquals(1, works.stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count());
    }
}
