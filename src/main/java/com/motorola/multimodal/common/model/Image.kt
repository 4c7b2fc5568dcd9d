package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable image known to the multimodal index, by its MediaStore id.
 */
@Parcelize
data class Image(val id: Int) : Parcelable
