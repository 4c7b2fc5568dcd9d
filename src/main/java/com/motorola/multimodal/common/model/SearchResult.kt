package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable text-to-image hit: the MediaStore id of a matched image and its score.
 */
@Parcelize
data class SearchResult(@JvmField val imageId: Int, @JvmField val score: Int) : Parcelable
