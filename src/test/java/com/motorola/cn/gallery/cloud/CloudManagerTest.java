package com.motorola.cn.gallery.cloud;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import org.junit.Before;
import static org.junit.Assert.assertFalse;

import com.motorola.cn.gallery.app.GalleryAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class CloudManagerTest {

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
    public void withNoCloudAppTheClientIsNotLoggedIn() {
        CloudManager cloud = ((GalleryAppImpl) RuntimeEnvironment.getApplication()).getCloudManager();
        boolean[] loggedIn = {false};

        cloud.login(() -> loggedIn[0] = true);

        assertFalse(cloud.isAvailable());
        assertFalse(cloud.isLogin());
        assertFalse(loggedIn[0]);
    }
}
