/*
 * Handles the unreg scan status reply. Both outcomes are only logged, the Bundle's class loader is
 * set but no value is read, and nothing is returned to the requester.
 */
package app.response

import android.os.Bundle
import handler.ResponseHandler
import app.group.Logger

class UnregScanStatusResponseHandler : ResponseHandler() {
    companion object {
        private const val TAG = "UnregScanStatusResponseHandler"
    }

    override fun onFailure(e: Exception?) {
        Logger.log(TAG, "Fail to get response data - ${e?.localizedMessage}")
    }

    override fun onSuccess(data: Bundle) {
        Logger.log(TAG, "unreg scan status response data received.")
        data.classLoader = UnregScanStatusResponseHandler::class.java.classLoader
    }
}
