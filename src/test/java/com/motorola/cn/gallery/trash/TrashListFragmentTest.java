/*
 * Checks the trash list screen against the test MediaStore provider.
 * TrashLoaderTest.threePicturesTwoTrashed fills the provider with three pictures, two of them
 * trashed. openList builds LenovoTrashListActivity and waits for its rows, and count queries the
 * provider with a trashed-match argument. The tests cover the days-left label, an expired item
 * removed when rows are rebound, and restore and delete for ever through the selection mode, whose
 * background jobs settle waits for.
 */
package com.motorola.cn.gallery.trash;

import com.motorola.cn.gallery.TestApp;

import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class TrashListFragmentTest {

    /** androidx.startup initializes WorkManager only once per test JVM; the app's start needs it. */
    @Before
    public void initWorkManager() {
        TestApp.workManager();
    }

    /**
     * Set by openList, so each test calls openList before clicking the activity's buttons.
     */
    private LenovoTrashListActivity activity;

    private RecyclerView openList() throws InterruptedException {
        activity = Robolectric.buildActivity(LenovoTrashListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.content);
        // Polls up to 50 times, 20 ms apart, draining the main looper each time: about a second
        // for the loader to deliver rows.
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measures and lays out at phone size so getChildAt(0) returns a bound row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static int count(Uri uri, int matchTrashed) {
        Bundle args = new Bundle();
        // MATCH_ONLY counts trashed rows only, MATCH_EXCLUDE untrashed rows only, and
        // MATCH_INCLUDE both.
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, matchTrashed);
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listsTheTrashedItemsWithTheirDaysLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrashLoaderTest.threePicturesTwoTrashed(context);

        RecyclerView list = openList();

        assertEquals(2, list.getAdapter().getItemCount());
        android.widget.TextView days = list.getChildAt(0).findViewById(R.id.holderDate);
        assertEquals("30" + context.getString(R.string.trash_days), days.getText().toString());
    }

    @Test
    public void anExpiredItemIsDeletedOnceNotAtEachBind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrashLoaderTest.threePicturesTwoTrashed(context);
        ContentValues expired = new ContentValues();
        // DATE_EXPIRES is in seconds, so now minus 60 puts the expiry a minute in the past.
        expired.put(MediaStore.MediaColumns.DATE_EXPIRES, System.currentTimeMillis() / 1000 - 60);
        Bundle args = new Bundle();
        // The update carries MATCH_ONLY, so row 1 is matched as a trashed row.
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY);
        context.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), expired, args);

        RecyclerView list = openList();
        // Rebinding every row and laying out again binds the expired row a second time before the
        // counts are read.
        list.getAdapter().notifyDataSetChanged();
        list.layout(0, 0, 1080, 1920);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // From two trashed and one untrashed, the expired row is gone and the untrashed picture is
        // untouched.
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MATCH_ONLY));
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MATCH_EXCLUDE));
    }

    /** The restore and delete jobs run in the background: two seconds lets them land on a busy machine too. */
    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms give the background jobs about two seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void restoreTakesTheItemOutOfTheTrash() throws Exception {
        TrashLoaderTest.threePicturesTwoTrashed(RuntimeEnvironment.getApplication());
        RecyclerView list = openList();

        // Enters selection mode and picks the first row before restoring it.
        activity.findViewById(R.id.action_mode).performClick();
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_restore).performClick();
        settle();

        // Restore moves one item out of the trash: trashed 2 to 1, untrashed 1 to 2.
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MATCH_ONLY));
        assertEquals(2, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MATCH_EXCLUDE));
    }

    @Test
    public void deleteForEverRemovesTheItemFromMediaStore() throws Exception {
        TrashLoaderTest.threePicturesTwoTrashed(RuntimeEnvironment.getApplication());
        RecyclerView list = openList();

        activity.findViewById(R.id.action_mode).performClick();
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_delete).performClick();
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .findViewById(android.R.id.button1).performClick();
        settle();

        // Trashed goes from 2 to 1 while untrashed stays at 1, so the item left the store rather
        // than returning to the photos.
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MATCH_ONLY));
        assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MATCH_EXCLUDE));
    }
}
