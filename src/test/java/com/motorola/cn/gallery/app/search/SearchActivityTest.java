package com.motorola.cn.gallery.app.search;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.motorola.cn.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.localmedia.SearchHistory;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class SearchActivityTest {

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

    @Test
    public void submittedWordGoesToHistoryAndNoMatchShowsNoRows() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.submitQuery("zzqx");
        View noResult = activity.findViewById(R.id.search_no_result_container);
        // The loaders run on AsyncTask's pool and post their results back to the main thread.
        for (int i = 0; i < 100 && noResult.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_list).getVisibility());
        TextView summary = activity.findViewById(R.id.search_no_result_summary);
        assertEquals(activity.getString(R.string.search_no_result_summary, "zzqx"), summary.getText().toString());
        List<String> history = SearchHistory.getInstance().load();
        // load() lists the oldest first; the history row shows it reversed, newest first.
        assertEquals("zzqx", history.get(history.size() - 1));
    }
}
