/*
 * Binds to the multimodal search service, turns parameter objects into messages sent through the
 * service messenger, and forwards replies to a SearchCallback. connect must run first: it stores
 * the callback, starts the bind and subscribes to connection state. While getMessenger returns
 * null, each send call drops its message without error. Scan status and text-to-image replies come
 * back through private handlers passed into the message factory, and those handlers read the
 * callback field when the reply arrives. Parse start and stop requests go out as a broadcast
 * instead of through the messenger.
 */
package app.multimodal2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.RemoteException
import app.group.Logger
import app.multimodal.MultimodalServiceConnection
import app.multimodal.MultimodalServiceConnectionImpl
import app.multimodal.callback.SearchCallback
import app.reactive.Subscription
import app.request.RequestMessageFactory
import app.service.ServiceKind
import com.motorola.multimodal.common.model.RealTimeScanStatusParam
import com.motorola.multimodal.common.model.RealTimeScanStatusResult
import com.motorola.multimodal.common.model.SyncDataParam
import com.motorola.multimodal.common.model.TextToImgSearchParam
import com.motorola.multimodal.common.model.TextToImgSearchResult

class MultimodalSearchModel(private val context: Context) {
    /**
     * Set by connect and read when a reply arrives, so replies go to the most recently connected
     * callback.
     */
    private var callback: SearchCallback? = null
    private val searchService: MultimodalServiceConnection
    private val messageBuilder: RequestMessageFactory
    /**
     * Kept so that a repeat connect can drop the previous state subscription.
     */
    private var stateSubscription: Subscription? = null

    init {
        searchService = MultimodalServiceConnectionImpl(context)
        messageBuilder = RequestMessageFactory()
    }

    fun connect(callback: SearchCallback, instantLoad: Boolean, timeout: Int?) {
        this.callback = callback
        searchService.bindToService(ServiceKind.MULTI_MODAL_SEARCH.key, instantLoad, timeout)
        // The state callback captured here is the argument of this call, so state changes keep
        // going to it even if the callback field changes later, until the next connect replaces
        // the subscription.
        stateSubscription?.unsubscribe()
        stateSubscription = searchService.getState().subscribe { callback.onConnectionStateChanged(it) }
    }

    private fun onRealTimeStatusResult(result: RealTimeScanStatusResult) {
        Logger.debug(TAG, "onRealTimeStatusResult: $result")
        callback?.onRealTimeStatusResult(result)
    }

    private fun onSearchResult(result: TextToImgSearchResult) {
        Logger.debug(TAG, "onTrainingResult: ")
        callback?.onTrainingResult(result)
    }

    @Throws(RemoteException::class)
    fun sendRealTimeScan(data: RealTimeScanStatusParam) {
        // The handler reference travels with the message, so the result arrives later through
        // onRealTimeStatusResult rather than as a return value.
        val content = messageBuilder.createRealtimeStatusMessage(::onRealTimeStatusResult, data)
        searchService.getMessenger()?.send(content)
    }

    fun sendSyncData(data: SyncDataParam) {
        // Unlike the scan and search calls, no reply handler is attached, so nothing comes back to
        // the callback.
        val content = messageBuilder.createSyncDataMessage(data)
        searchService.getMessenger()?.send(content)
    }

    @Throws(RemoteException::class)
    fun sendTextToImgSearch(data: TextToImgSearchParam) {
        val content = messageBuilder.createTxtToImgMessage(::onSearchResult, data)
        searchService.getMessenger()?.send(content)
    }

    @Throws(RemoteException::class)
    fun sendRealTimeStatusQuery(data: RealTimeScanStatusParam) {
        // Built by createUnregScanStatusMessage with no reply handler, so no result reaches the
        // callback.
        val content = messageBuilder.createUnregScanStatusMessage(data)
        searchService.getMessenger()?.send(content)
    }

    fun sendParseBroadcast(isStartAction: Boolean, limit: Int) {
        val broadcastIntent = Intent()

        broadcastIntent.setAction(
            if (isStartAction) {
                ACTION_MOTO_START_PARSE
            } else {
                ACTION_MOTO_STOP_PARSE
            }
        )

        broadcastIntent.setPackage(MULTIMODAL_PACKAGE)
        // The explicit package and component send the broadcast straight to that receiver in the
        // other app.
        broadcastIntent.setComponent(
            ComponentName(
                MULTIMODAL_PACKAGE,
                MULTIMODAL_PACKAGE + ".service.ScheduleWorkerBroadcastReceiver"
            )
        )
        // Only a start request carries PARSE_LIMIT; limit is ignored for a stop.
        if (isStartAction) {
            broadcastIntent.putExtra("PARSE_LIMIT", limit)
        }
        Logger.info(TAG, "sendBroadcast $broadcastIntent")
        context.sendBroadcast(broadcastIntent)
    }

    companion object {
        private const val ACTION_MOTO_START_PARSE = "com.motorola.multimodal.ACTION_MOTO_START_PARSE"
        private const val ACTION_MOTO_STOP_PARSE = "com.motorola.multimodal.ACTION_MOTO_STOP_PARSE"
        private const val TAG = "MultimodalSearchModel"
        private const val MULTIMODAL_PACKAGE = "com.motorola.multimodal"
    }
}
