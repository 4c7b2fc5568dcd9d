/*
 * Checks that the Application's start-up work has run once the main looper is advanced two
 * seconds: loading reports finished, a DataManager exists, and the 2x2 widget component is
 * explicitly enabled.
 */
package com.motorola.cn.gallery.app;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.motorola.cn.gallery.ui.GalleryWidget2x2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class GalleryAppImplTest {

    /**
     * WorkManager is set up on a direct executor first; one left by an earlier test in the same
     * JVM is kept.
     */
    @Before
    public void initWorkManager() {
        TestApp.workManager();
    }

    @Test
    public void startRunsEveryInitStep() {
        GalleryAppImpl app = (GalleryAppImpl) RuntimeEnvironment.getApplication();
        // initServices is deferred until the main queue idles or one second has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(app.isLoadFinished());
        // The package manager reports ENABLED only for a state set at run time; a manifest default
        // would read as DEFAULT.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, GalleryWidget2x2.class)));
        assertTrue(app.getDataManager() != null);
    }
}
