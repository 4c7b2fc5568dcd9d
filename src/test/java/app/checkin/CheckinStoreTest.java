package app.checkin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import checkin.UsageStats;

@RunWith(RobolectricTestRunner.class)
public class CheckinStoreTest {

    @Test
    public void scheduleEnqueuesTheDailyUploadOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh WorkManager on an in-memory database, as WorkManager's own test helper sets up.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));

        UsageStats.instance.schedule(context, 24L);
        UsageStats.instance.schedule(context, 12L);

        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("CheckinUpload").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
    }
}
