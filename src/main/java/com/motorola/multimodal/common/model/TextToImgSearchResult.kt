/*
 * Carries one text-to-image search response, with its paging details, as a Parcelable.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Unlike the request, every field here is mutable.
 */
@Parcelize
data class TextToImgSearchResult(
    var retCode: Int, var searchResult: List<SearchResult>,
    var matchInfo: String?, var searchId: String,
    var resultPageCount: Int, var hasNextPage: Boolean
) : Parcelable
