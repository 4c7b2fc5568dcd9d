package com.motorola.cn.gallery.app.search;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.work.ListenableWorker;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.label.Album;
import category.CategoryStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class CategoryClassifyWorkerTest {

    /** androidx.startup initializes WorkManager only once per test JVM; the app's start needs it. */
    @Before
    public void initWorkManager() {
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialized) {
            // Kept from an earlier test in the same sandbox.
        }
    }

    /** MediaStore's images table, in memory. */
    public static class Images extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images(_id integer primary key, _data text, _display_name text)");
            db.execSQL("insert into images values(1, '/sdcard/DCIM/IMG_1.jpg', 'IMG_1.jpg')");
            db.execSQL("insert into images values(2, '/sdcard/DCIM/IMG_2_DOC.jpg', 'IMG_2_DOC.jpg')");
            db.execSQL("insert into images values(3, '/sdcard/DCIM/IMG_3.jpg', 'IMG_3.jpg')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void classifyingStoresARecordForEachPictureAndTheDocOneUnderDocument() {
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);

        ListenableWorker.Result result = new CategoryClassifyWorker.ClassifyTask().runClassify(null);

        assertEquals(ListenableWorker.Result.success(), result);
        CategoryStore store = GalleryAppImpl.getInstance().getCategoryStore();
        assertEquals(3, store.getClassifiedCount());
        List<Album> documents = store.queryCategories("document");
        assertEquals(1, documents.size());
        assertEquals(1, documents.get(0).getItems().size());
        assertEquals(2L, documents.get(0).getItems().get(0).getId());
    }
}
