/*
 * Checks GalleryActivity's page stack. A page pushed for a result hands its request and result
 * codes to the page below when it finishes, and back on the last page finishes the activity.
 */
package com.motorola.cn.gallery.app;

import com.motorola.cn.gallery.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class ActivityStateManagerTest {

    @Before
    public void startDevice() throws Exception {
        TestApp.device(null); // the gallery's provider stands before the activity starts
    }
    /**
     * Records what onActivityResult receives; requestCode starts at -1, so reading 7 later proves
     * the call arrived.
     */
    public static class Page extends ActivityState {
        int requestCode = -1;
        int resultCode;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    /**
     * A subclass, so the pushed page is a different type that still records results.
     */
    public static class Other extends Page {
    }

    @Test
    public void resultGoesToThePageBelowAndBackFromTheLastPageLeaves() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ActivityStateManager manager = activity.getStateManager();
        // Replaces the launch's top page with a Page whose recorded fields the test can read.
        manager.switchState(manager.getTopState(), Page.class, new Bundle());
        Page page = (Page) manager.getTopState();

        Other other = (Other) manager.startStateForResult(Other.class, 7, new Bundle());
        other.setStateResult(Activity.RESULT_OK, null);
        // Finishing the pushed page pops it, and the asserts below show that Page got request code
        // 7 with RESULT_OK.
        manager.finishState(other);

        assertSame(page, manager.getTopState());
        assertEquals(7, page.requestCode);
        assertEquals(Activity.RESULT_OK, page.resultCode);

        manager.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
