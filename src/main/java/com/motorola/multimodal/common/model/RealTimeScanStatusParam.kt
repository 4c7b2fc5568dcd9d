/*
 * Parcelable request that holds only a package name, for a real-time scan-status query.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RealTimeScanStatusParam(val packageName: String) : Parcelable
