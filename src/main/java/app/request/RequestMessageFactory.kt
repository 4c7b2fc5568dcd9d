/*
 * Builds Android Message objects for four request kinds. Each message carries its parameter as a
 * Parcelable under one Bundle key. Each message also gets a fresh Messenger in replyTo that wraps
 * a new response handler, so the receiving side can answer that one request. Only the
 * realtime-status and text-to-image builders take an onResult callback and pass it to their
 * handler. The message is returned unsent, so the caller must deliver it through a Messenger bound
 * to the receiver.
 */
package app.request

import android.os.Message
import android.os.Messenger
import android.os.Bundle
import app.response.RealtimeStatusResponseHandler
import app.response.SyncDataResponseHandler
import app.response.TxtToImgSearchResponseHandler
import app.response.UnregScanStatusResponseHandler
import com.motorola.multimodal.common.model.RealTimeScanStatusParam
import com.motorola.multimodal.common.model.RealTimeScanStatusResult
import com.motorola.multimodal.common.model.SyncDataParam
import com.motorola.multimodal.common.model.TextToImgSearchParam
import com.motorola.multimodal.common.model.TextToImgSearchResult

class RequestMessageFactory {

    companion object {
        // Text to image search message
        private const val MSG_FACE_DETECT = 101

        // Realtime scan status message
        private const val MSG_REALTIME_SCAN_STATUS = 1302

        // Unreg scan status message
        private const val MSG_UNREG_SCAN_STATUS = 1303

        // Sync data message
        private const val MSG_SYNC_DATA = 1401

        /**
         * These are the Bundle keys the parameter is stored under. Both scan-status requests share
         * KEY_REALTIME_SCAN_STATUS, and each message holds exactly one entry.
         */
        private const val KEY_TXT_QUERY_DATA = "txt2img_data"
        private const val KEY_REALTIME_SCAN_STATUS = "realtime_scan_status"
        private const val KEY_SYNC_DATA = "sync_data"
    }

    //scan request message set
    fun createRealtimeStatusMessage(
        onResult: (RealTimeScanStatusResult) -> Unit,
        data: RealTimeScanStatusParam
    ): Message {
        // Message.obtain takes a Message from the global pool with a null target, so sendToTarget
        // cannot deliver it; it must go through a Messenger.
        val message = Message.obtain(null, MSG_REALTIME_SCAN_STATUS).apply {
            setData(Bundle().apply { putParcelable(KEY_REALTIME_SCAN_STATUS, data) })
            replyTo = Messenger(RealtimeStatusResponseHandler(onResult))
        }
        return message
    }

    fun createUnregScanStatusMessage(
        data: RealTimeScanStatusParam
    ): Message {
        // This uses the same parameter type and key as the realtime request; only the what code
        // and the handler differ, and no result reaches the caller.
        val message = Message.obtain(null, MSG_UNREG_SCAN_STATUS).apply {
            setData(Bundle().apply { putParcelable(KEY_REALTIME_SCAN_STATUS, data) })
            replyTo = Messenger(UnregScanStatusResponseHandler())
        }
        return message
    }

    //sync data message set
    fun createSyncDataMessage(
        data: SyncDataParam
    ): Message {
        val message = Message.obtain(null, MSG_SYNC_DATA).apply {
            setData(Bundle().apply { putParcelable(KEY_SYNC_DATA, data) })
            replyTo = Messenger(SyncDataResponseHandler())
        }
        return message
    }

    //query message set
    fun createTxtToImgMessage(
        onResult: (TextToImgSearchResult) -> Unit,
        data: TextToImgSearchParam
    ): Message {
        // A new handler is built per call, so several queries in flight each reach the onResult
        // passed with them.
        val message = Message.obtain(null, MSG_FACE_DETECT).apply {
            setData(Bundle().apply { putParcelable(KEY_TXT_QUERY_DATA, data) })
            replyTo = Messenger(TxtToImgSearchResponseHandler(onResult))
        }
        return message
    }

}
