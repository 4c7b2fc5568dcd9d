/*
 * Declares the callbacks a listener implements to receive connection state changes, real-time scan
 * status results and text-to-image search results.
 */
package app.multimodal.callback

import app.multimodal.MultimodalConnectionState
import com.motorola.multimodal.common.model.RealTimeScanStatusResult
import com.motorola.multimodal.common.model.TextToImgSearchResult

interface SearchCallback {

    fun onConnectionStateChanged(state: MultimodalConnectionState)

    fun onRealTimeStatusResult(result: RealTimeScanStatusResult)

    fun onTrainingResult(result: TextToImgSearchResult)
}
