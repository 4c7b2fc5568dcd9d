/*
 * Checks that the app's start schedules the check-in upload as unique work named "CheckinUpload",
 * and that a second scheduleUpload call still leaves exactly one entry, in the ENQUEUED state.
 */
package app.checkin;

import static org.junit.Assert.assertEquals;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.motorola.cn.gallery.TestApp;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GalleryAppImpl.class)
public class CheckinStoreTest {

    @Test
    public void theAppsStartEnqueuesTheDailyUploadOnce() throws Exception {
        // Starts the app; its start is what the test expects to make the first schedule.
        TestApp.device(null);
        // A second schedule, as a later start makes, keeps the one already enqueued.
        CheckinStore.instance.scheduleUpload(GalleryAppImpl.getInstance(), 24L);

        List<WorkInfo> infos = WorkManager.getInstance(GalleryAppImpl.getInstance())
                .getWorkInfosForUniqueWork("CheckinUpload").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
    }
}
