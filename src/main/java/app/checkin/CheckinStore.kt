/*
 * Routes named usage events to counters in CheckinData and lets callers read, clear and
 * periodically upload them. recordEvent, logEvent and every UsageStats method end in the same
 * increment call. scheduleUpload enqueues CheckinPrefsUploadWork as unique periodic work, so at
 * most one upload schedule exists under its name.
 */
package app.checkin

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.motorola.cn.apptoolset.checkin.checkin.prefs.CheckinPrefsUploadWork
import java.util.concurrent.TimeUnit

object CheckinStore {

    // Java callers reach the store as CheckinStore.instance as well as INSTANCE.
    @JvmField
    val instance = this

    /**
     * A null context gives null rather than an empty list.
     */
    fun getEntries(context: Context?): List<CheckinData.CheckinEntry>? =
        if (context == null) null else CheckinData.getAll(context)

    fun recordEvent(context: Context, name: String?) {
        CheckinData.increment(context.applicationContext, name)
    }

    fun logEvent(context: Context, name: String?) = recordEvent(context, name)

    fun clearPrefs(context: Context?) {
        // Unlike getEntries, a null context here throws NullPointerException.
        CheckinData.clearAll(context!!)
    }

    @SuppressLint("RestrictedApi")
    fun scheduleUpload(context: Context, intervalHours: Long) {
        // The interval sets the period and is also copied into the work's input data under the key
        // interval.
        val request = PeriodicWorkRequest.Builder(
            CheckinPrefsUploadWork::class.java,
            intervalHours,
            TimeUnit.HOURS,
        )
            .setInputData(
                Data.Builder()
                    .putLong("interval", intervalHours)
                    .build()
            )
            .build()

        // With KEEP, if work named CheckinUpload already exists, this request is dropped and the
        // earlier interval stays.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "CheckinUpload",
            ExistingPeriodicWorkPolicy.KEEP,
            request as PeriodicWorkRequest,
        )
    }

    /** The static forms of recordEvent that the editor and settings screens call. */
    object UsageStats {
        @JvmStatic
        fun record(context: Context, name: String?) = recordEvent(context, name)

        @JvmStatic
        fun recordEvent(context: Context, name: String?) = CheckinStore.recordEvent(context, name)

        @JvmStatic
        fun track(context: Context, name: String?) = recordEvent(context, name)
    }
}
