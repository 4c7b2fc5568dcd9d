/*
 * Runs CheckinPrefsUploadWork directly, outside WorkManager, and checks what it publishes through
 * CheckinEventWrapper's published list. Counts stored for two keys through three recording calls
 * become one DailyStats event whose values are the counts as strings; the stored counter then
 * reads 0, and a new record counts from 1 again. With nothing counted, the work still succeeds,
 * publishes nothing and leaves no counters. Each test takes the list's size before the work, since
 * the list may already hold events from earlier runs.
 */
package com.motorola.cn.apptoolset.checkin.checkin.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.motorola.android.checkin.provider.CheckinEventWrapper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.checkin.CheckinData;
import app.checkin.CheckinStore;
import checkin.UsageStats;

@RunWith(RobolectricTestRunner.class)
public class CheckinPrefsUploadWorkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ListenableWorker.Result runWork() {
        // Built by hand with a random id, empty input and executors that run tasks on the calling
        // thread, so doWork runs synchronously inside the test.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        return new CheckinPrefsUploadWork(context, params).doWork();
    }

    @Test
    public void uploadPublishesOneDailyStatsEventAndClearsCounters() {
        // track and logEvent both add to g_e_c, giving the expected 2; recordEvent gives g_e_r its
        // 1.
        CheckinStore.UsageStats.track(context, "g_e_c");
        UsageStats.instance.logEvent(context, "g_e_c");
        CheckinStore.instance.recordEvent(context, "g_e_r");
        int before = CheckinEventWrapper.published().size();

        assertEquals(ListenableWorker.Result.success(), runWork());

        List<CheckinEventWrapper> published = CheckinEventWrapper.published();
        assertEquals(before + 1, published.size());
        CheckinEventWrapper event = published.get(published.size() - 1);
        assertEquals("DailyStats", event.getEventName());
        assertEquals("2", event.getValues().get("g_e_c"));
        assertEquals("1", event.getValues().get("g_e_r"));
        // After the upload g_e_c reads 0; one record then makes it 1, so counting goes on from the
        // reset value.
        assertEquals(0, CheckinData.getCount(context, "g_e_c"));

        CheckinStore.UsageStats.record(context, "g_e_c");
        assertEquals(1, CheckinData.getCount(context, "g_e_c"));
    }

    @Test
    public void uploadWithNoCountersPublishesNothing() {
        int before = CheckinEventWrapper.published().size();
        assertEquals(ListenableWorker.Result.success(), runWork());
        assertEquals(before, CheckinEventWrapper.published().size());
        // An empty getAll shows the run left no stored counters behind.
        assertTrue(CheckinData.getAll(context).isEmpty());
    }
}
