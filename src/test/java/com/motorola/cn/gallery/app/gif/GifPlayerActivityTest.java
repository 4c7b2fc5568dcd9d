package com.motorola.cn.gallery.app.gif;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import org.junit.Before;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.motorola.cn.gallery.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class GifPlayerActivityTest {

    @Before
    public void initWorkManager() {
        try {
            WorkManager.initialize(RuntimeEnvironment.getApplication(),
                    new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialized) {
            // Kept from an earlier test in the same sandbox.
        }
    }

    private static GifPlayerActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/gif");
        return Robolectric.buildActivity(GifPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void viewIntentPlaysTheGifFittedToTheScreen() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        GifPlayerActivity activity = open(GifViewTest.write(dir, "two.gif", GifViewTest.gif(0, 1)));

        ImageView gifView = activity.findViewById(R.id.gif_view);
        assertFalse(activity.isFinishing());
        assertEquals(Color.RED, ((BitmapDrawable) gifView.getDrawable()).getBitmap().getPixel(0, 0));
        float[] values = new float[9];
        gifView.getImageMatrix().getValues(values);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth / 2f, values[0], 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Color.BLUE, ((BitmapDrawable) gifView.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void fileThatIsNotAGifShowsTheErrorAndCloses() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        GifPlayerActivity activity = open(GifViewTest.write(dir, "text.gif", "not a gif".getBytes()));

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.gif_error), ShadowToast.getTextOfLatestToast());
    }
}
