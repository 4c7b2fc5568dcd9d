package app.multimodal.callback

import app.multimodal.ConnectionState
import com.motorola.multimodal.common.model.RealTimeScanStatusResult
import com.motorola.multimodal.common.model.TextToImgSearchResult

/**
 * Receives connection state changes and service replies from MultimodalSearchModel.
 */
interface SearchCallback {

    fun onConnectionStateChanged(state: ConnectionState)

    fun onRealTimeStatusResult(result: RealTimeScanStatusResult)

    fun onTrainingResult(result: TextToImgSearchResult)
}
