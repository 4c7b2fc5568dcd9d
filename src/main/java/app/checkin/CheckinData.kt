/*
 * Keeps per-key event counters in a private SharedPreferences file named CheckinPrefs and reads
 * them back as text entries for check-in. Every method opens that same file through the
 * application context.
 */
package app.checkin

import android.content.Context
import android.content.SharedPreferences

object CheckinData {

    class CheckinEntry(val key: String, val value: String)

    @JvmStatic
    fun getAll(context: Context): List<CheckinEntry> {
        val all = getPrefs(context).all
        /**
         * Each stored value becomes text through toString, so a counter of 3 yields the entry
         * value "3".
         */
        return all.keys.map { key ->
            CheckinEntry(key, all[key].toString())
        }
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences("CheckinPrefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getCount(context: Context, key: String?): Int {
        return getPrefs(context).getInt(key, 0)
    }

    @JvmStatic
    fun increment(context: Context, key: String?) {
        val prefs = getPrefs(context)
        val currentCount = getCount(context, key)
        // A missing key reads as 0, so the first increment stores 1; apply writes in the
        // background.
        prefs.edit().putInt(key, currentCount + 1).apply()
    }

    @JvmStatic
    fun clearAll(context: Context) {
        getPrefs(context).edit().clear().apply()
    }
}
