package checkin

import android.content.Context
import app.checkin.CheckinStore

/**
 * The usage-stat entry that the crop screen and the application use: counts an event in the
 * check-in store, or schedules its periodic upload.
 */
object UsageStats {

    @JvmField
    val instance = this

    fun logEvent(context: Context, name: String?) = CheckinStore.recordEvent(context, name)

    fun schedule(context: Context, intervalHours: Long) = CheckinStore.scheduleUpload(context, intervalHours)
}
