/*
 * Handles the sync data reply by logging success or failure. It sets the Bundle's class loader but
 * reads no values, so callers get no result back.
 */
package app.response

import android.os.Bundle
import handler.ResponseHandler
import app.group.Logger

class SyncDataResponseHandler : ResponseHandler() {
    companion object {
        private const val TAG = "SyncDataResponseHandler"
    }

    override fun onFailure(e: Exception?) {
        Logger.log(TAG, "Fail to get response data - ${e?.localizedMessage}")
    }

    override fun onSuccess(data: Bundle) {
        Logger.log(TAG, "get sync data response data received.")
        data.classLoader = SyncDataResponseHandler::class.java.classLoader
    }
}
