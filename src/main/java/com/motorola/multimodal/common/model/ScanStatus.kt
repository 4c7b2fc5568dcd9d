/*
 * Parcelable scan snapshot: running and totalImage are fixed once built, while parsedImage and
 * parseTime can change.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ScanStatus(val running: Boolean, val totalImage: Int, var parsedImage: Int, var parseTime: Long) : Parcelable
