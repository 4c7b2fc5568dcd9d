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

    /**
     * A null context yields null, not an empty list.
     */
    fun getEntries(context: Context?): List<CheckinData.CheckinEntry>? =
        if (context == null) null else CheckinData.getAll(context)

    fun recordEvent(context: Context, name: String?) {
        CheckinData.increment(context.applicationContext, name)
    }

    fun clearPrefs(context: Context?) {
        // A null context throws NullPointerException.
        CheckinData.clearAll(context!!)
    }

    @SuppressLint("RestrictedApi")
    fun scheduleUpload(context: Context, intervalHours: Long) {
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

        // KEEP leaves an already scheduled upload unchanged, so a new interval is ignored until
        // that work is gone.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "CheckinUpload",
            ExistingPeriodicWorkPolicy.KEEP,
            request as PeriodicWorkRequest,
        )
    }
}
