package com.motorola.cn.gallery.cloud;

import com.motorola.cn.gallery.TestApp;

import org.junit.Before;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        TestApp.workManager();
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

    /** With the cloud app there, asking for a photo's original tells the caller that its download started. */
    @Test
    public void askingForAnOriginalTellsTheCallerItsDownloadStarted() throws Exception {
        CloudApp.install();
        CloudManager cloud = ((GalleryAppImpl) RuntimeEnvironment.getApplication()).getCloudManager();
        boolean[] started = {false};

        cloud.downloadOriginal(1, () -> started[0] = true, null);

        assertTrue(started[0]);
    }
}
