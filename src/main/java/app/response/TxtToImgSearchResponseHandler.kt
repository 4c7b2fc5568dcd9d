/*
 * Converts a text-to-image search reply Bundle into a TextToImgSearchResult and passes it to the
 * onResult callback supplied with the request. On failure it only logs, and the callback is not
 * called.
 */
package app.response

import android.os.Bundle
import com.motorola.multimodal.common.model.SearchResult
import com.motorola.multimodal.common.model.TextToImgSearchResult
import handler.ResponseHandler
import app.group.Logger

class TxtToImgSearchResponseHandler(private val onResult: (TextToImgSearchResult) -> Unit) :
    ResponseHandler() {

    companion object {
        private const val TAG = "TxtToImgSearchResponseHandler"
    }

    override fun onFailure(e: Exception?) {
        Logger.log(TAG, "Fail to get response data - ${e?.localizedMessage}")
    }

    override fun onSuccess(data: Bundle) {
        Logger.log(TAG, "txt2img response data received.")
        data.classLoader = TxtToImgSearchResponseHandler::class.java.classLoader
        val retCode: Int = data.getInt("ret_code")
        val matchInfo: String? = data.getString("match_info")
        val searchId: String? = data.getString("search_id")
        val pageCount: Int = data.getInt("page_count")
        val hasNextPage: Boolean = data.getBoolean("has_next_page")
        // A missing img_ids list becomes an empty list, so the loop below adds nothing and the
        // result carries an empty searchResult rather than null.
        val retImgIds: ArrayList<Int> = data.getIntegerArrayList("img_ids") ?: ArrayList()
        val retScores = ArrayList<SearchResult>()
        val size = retImgIds.size
        // Only image ids are read from the reply, so every SearchResult gets score 0. Order
        // follows img_ids; for example, [7, 3] gives entries for 7 and then 3.
        for (i in 0 until size) {
            retScores.add(
                SearchResult(
                    imageId = retImgIds[i],
                    score = 0
                )
            )
        }
        Logger.log(TAG, "response data size: $size")
        val txtToImgSearchResult = TextToImgSearchResult(
            retCode = retCode,
            searchResult = retScores,
            matchInfo = matchInfo,
            searchId = searchId ?: "",
            resultPageCount = pageCount,
            hasNextPage = hasNextPage
        )
        onResult(
            txtToImgSearchResult
        )
    }
}
