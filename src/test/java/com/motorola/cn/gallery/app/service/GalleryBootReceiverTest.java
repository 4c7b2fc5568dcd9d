/*
 * Tests how GalleryBootReceiver turns broadcasts into service starts. It calls onReceive directly
 * and reads the started services from the shadow application. A stop action is forwarded to
 * GalleryPreLoadService with the same action, and a new-picture broadcast with a content Uri
 * becomes ACTION_LOAD_NEW_TASK carrying that Uri. A file Uri starts nothing.
 */
package com.motorola.cn.gallery.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GalleryBootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each startService call; getNextStartedService returns them in turn, and
     * null when none are left.
     */
    private final ShadowApplication shadowApp = Shadows.shadowOf(app);

    @Test
    public void stopActionStopsThePreloadService() {
        new GalleryBootReceiver().onReceive(app, new Intent(GalleryPreLoadService.ACTION_STOP_SERVICE));

        Intent started = shadowApp.getNextStartedService();
        assertEquals(GalleryPreLoadService.class.getName(), started.getComponent().getClassName());
        assertEquals(GalleryPreLoadService.ACTION_STOP_SERVICE, started.getAction());
    }

    @Test
    public void newPictureQueuesItsUriForPreloading() {
        // No media row 42 exists; the test only checks the intent that is forwarded.
        Uri picture = Uri.parse("content://media/external/images/media/42");
        // This test uses ACTION_HARDWARE_NEW_PICTURE, while the file-Uri test below uses
        // ACTION_NEW_PICTURE.
        new GalleryBootReceiver().onReceive(app,
                new Intent(GalleryPreLoadService.ACTION_HARDWARE_NEW_PICTURE, picture));

        Intent started = shadowApp.getNextStartedService();
        assertEquals(GalleryPreLoadService.ACTION_LOAD_NEW_TASK, started.getAction());
        assertEquals(picture, started.getData());
    }

    @Test
    public void newPictureWithAFileUriIsDropped() {
        new GalleryBootReceiver().onReceive(app, new Intent(GalleryPreLoadService.ACTION_NEW_PICTURE,
                Uri.parse("file:///sdcard/DCIM/Camera/a.jpg")));

        // Null means the receiver started no service at all.
        assertNull(shadowApp.getNextStartedService());
    }
}
