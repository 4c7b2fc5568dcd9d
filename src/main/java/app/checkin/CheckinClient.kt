/*
 * Publishes a list of key/value entries as one check-in event through CheckinEventWrapper, sent
 * with the context's content resolver. The companion holds the tag, version and event name that
 * every event uses, and setTag and setVersion change them for all later calls. logEvent stamps the
 * current time and hands the entries to publish, which sets and logs each value before publishing
 * once.
 */
package app.checkin

import android.content.Context
import com.motorola.android.checkin.provider.CheckinEventWrapper
import logging.AppLog

class CheckinClient {

    companion object Prefs {
        // Java callers reach the companion as CheckinClient.instance.
        @JvmField
        val instance = this
        private val TAG = CheckinClient::class.java.simpleName
        /**
         * Read on each publish, so setTag takes effect for every event logged after it.
         */
        private var checkInTag = "MOT_CHECK_IN_TAG"
        private var checkInVersion = "1.0"
        private var eventName = "DailyStats"
        fun setTag(checkInTag: String) {
            this.checkInTag = checkInTag
        }

        fun setVersion(checkInVersion: String) {
            this.checkInVersion = checkInVersion
        }
    }

    fun logEvent(context: Context, items: List<CheckinData.CheckinEntry>) {
        publish(context, eventName, checkInVersion, System.currentTimeMillis(), items)
    }

    // Publishes all entries as values of a single check-in event; a time of 0 means now.
    private fun publish(context: Context, name: String, version: String, time: Long, items: List<CheckinData.CheckinEntry>) {
        val currentTimeMillis = if (time == 0L) System.currentTimeMillis() else time
        var checkinEventWrapper = CheckinEventWrapper(checkInTag, name, version, currentTimeMillis)
        for (checkinEntry in items) {
            val key = checkinEntry.key
            val value = checkinEntry.value
            checkinEventWrapper.setValue(key, value)
            val tag = TAG
            val message = "logEvent($name) " + "Name->" + key + " Value->" + value
            AppLog.log(tag, message)
        }
        // Publishes once after all values are set; an empty list still publishes an event with no
        // values.
        checkinEventWrapper.publish(context.contentResolver)
    }
}
