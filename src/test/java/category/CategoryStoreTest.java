/*
 * Tests CategoryStore against a MediaStore provider whose images are exactly the ids listed in
 * Images.ids. Records added under a category name are found by a word such as "docu". checkRecords
 * drops the records whose image the provider no longer lists, and removeImageRecords drops records
 * directly. Each drop lowers the classified count and can leave a category empty.
 */
package category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.cn.gallery.QueryProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.label.Album;
import app.label.LabelInfo;

@RunWith(RobolectricTestRunner.class)
public class CategoryStoreTest {

    /** MediaStore holding the images whose ids are listed here. */
    public static class Images extends QueryProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the test body share one
         * list; setUp clears it so each test starts with no images.
         */
        static final List<Long> ids = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the _ID column is returned, whatever projection, selection or order is asked
            // for, and each listed id becomes one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            ids.forEach(id -> cursor.addRow(new Object[]{id}));
            return cursor;
        }
    }

    private CategoryStore store;

    @Before
    public void setUp() {
        Images.ids.clear();
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // The store is created after the provider is registered under the MediaStore authority, so
        // its image lookups reach Images.
        store = CategoryStore.create(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void recordedDocumentIsFoundByWordAndDroppedWhenItsImageIsGone() {
        Images.ids.add(1L);
        Images.ids.add(2L);
        // Two images under the same category give one album of two items and a classified count of
        // 2.
        assertTrue(store.addRecord(new ImageRecord(1), "document", 7.0f));
        assertTrue(store.addRecord(new ImageRecord(2), "document", 7.0f));

        List<Album> found = store.queryCategories("docu");
        assertEquals(1, found.size());
        assertEquals("document", found.get(0).getName());
        assertEquals(2, found.get(0).getItems().size());
        assertEquals(2, store.getClassifiedCount());

        // Image 1 is deleted from MediaStore: the check removes its record only.
        Images.ids.remove(1L);
        List<LabelInfo> removed = new ArrayList<>();
        // Only image 1 is gone from the provider, so the callback gets one record, with imageId 1.
        // The count drops from 2 to 1, and "document" keeps one item.
        store.checkRecords(removed::addAll);
        assertEquals(1, removed.size());
        assertEquals(1L, removed.get(0).imageId);
        assertEquals(1, store.getClassifiedCount());
        assertEquals(1, store.queryCategories("document").get(0).getItems().size());
    }

    @Test
    public void removingRecordsOfDeletedImagesEmptiesTheirCategory() {
        // Image 5 is never put in Images.ids; its record is removed directly, so no MediaStore
        // check is involved.
        store.addRecord(new ImageRecord(5), "document", 7.0f);

        List<LabelInfo> removed = store.removeImageRecords(Collections.singletonList(new ImageRecord(5)));

        assertEquals(1, removed.size());
        assertEquals(0, store.getClassifiedCount());
        assertTrue(store.queryCategories("document").isEmpty());
    }

    @Test
    public void wordMatchingNoCategoryFindsNothing() {
        store.addRecord(new ImageRecord(3), "document", 7.0f);
        // "zzzz" is part of no category name, so the result is an empty list rather than null.
        assertTrue(store.queryCategories("zzzz").isEmpty());
    }
}
