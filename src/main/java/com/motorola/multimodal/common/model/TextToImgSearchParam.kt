/*
 * Carries one text-to-image search request's text, thresholds and paging values as a Parcelable.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * searchId is the only nullable field here.
 */
@Parcelize
data class TextToImgSearchParam(
    val searchText: String, val path: String, val invalidThreshold: Float,
    val categoryThreshold: Float, val similarityThreshold: Float,
    val searchId: String?, val pageIndex: Int, val resultLimit: Int,
) : Parcelable
