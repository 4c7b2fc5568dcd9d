/*
 * Runs as a WorkManager job that reads stored check-in entries, hands them to a new CheckinClient,
 * and then clears the store. Upload errors are only logged, and doWork ends with Result.success()
 * on every path, so WorkManager does not retry.
 */
package com.motorola.cn.apptoolset.checkin.checkin.prefs

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.checkin.CheckinClient
import app.checkin.CheckinStore
import logging.AppLog

class CheckinPrefsUploadWork(context: Context, private val workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val appContext = context.applicationContext

    companion object {
        private val TAG = CheckinPrefsUploadWork::class.java.simpleName
    }

    override fun doWork(): Result {
        AppLog.log(TAG, "work manager start handle worker, the packageName: ${appContext.packageName}")
        val client = CheckinClient()
        val entries = CheckinStore.getEntries(appContext.applicationContext)
        // A null or empty result skips both the upload and the clear.
        if (entries != null && entries.isNotEmpty()) {
            try {
                client.logEvent(appContext, entries)
            } catch (e: Exception) {
                AppLog.log(TAG, "check in failure,the error msg: ${e.message}")
            }
            // Stored entries are cleared whether or not the upload succeeded
            CheckinStore.clearPrefs(appContext.applicationContext)
        } else {
            AppLog.log(TAG, " No data for check-in ")
        }
        // Success is returned even after a caught failure, and those entries have already been
        // cleared, so they are not sent again.
        return Result.success()
    }
}
