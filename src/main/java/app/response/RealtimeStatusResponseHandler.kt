/*
 * Turns a realtime scan status reply Bundle into a RealTimeScanStatusResult and hands it to the
 * onResult callback given at construction. Failures are only logged, and the callback is not
 * called.
 */
package app.response

import android.os.Bundle
import com.motorola.multimodal.common.model.RealTimeScanStatusResult
import handler.ResponseHandler
import app.group.Logger

class RealtimeStatusResponseHandler(private val onResult: (RealTimeScanStatusResult) -> Unit) :
    ResponseHandler() {
    companion object {
        private const val TAG = "RealtimeStatusResponseHandler"
    }

    override fun onFailure(e: Exception?) {
        Logger.log(
            TAG,
            "Fail to get response data - ${e?.localizedMessage}"
        )
    }

    override fun onSuccess(data: Bundle) {
        Logger.log(TAG, "get realtime status response data received.")
        data.classLoader = RealtimeStatusResponseHandler::class.java.classLoader
        // Missing keys do not throw: absent ints and parsed_time read as 0 and is_running as
        // false, so an empty reply yields a result with all fields zero or false.
        val retCode: Int = data.getInt("ret_code")
        val isRunning: Boolean = data.getBoolean("is_running")
        val totalCount: Int = data.getInt("total_count")
        val parsedCount: Int = data.getInt("parsed_count")
        val parsedTime: Long = data.getLong("parsed_time")
        val realTimeScanStatusResult = RealTimeScanStatusResult(
            retCode = retCode,
            isRunning = isRunning,
            totalCount = totalCount,
            parsedCount = parsedCount,
            partedTime = parsedTime
        )
        onResult(realTimeScanStatusResult)
    }
}
