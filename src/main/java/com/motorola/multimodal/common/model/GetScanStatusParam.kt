/*
 * Parcelable request that carries only a package name, for a scan-status query.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GetScanStatusParam(val packageName: String) : Parcelable
