/*
 * Parcelable scan-status reply with a return code and total and parsed counts, all mutable.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GetScanStatusResult(var retCode: Int, var totalCount: Int, var parsedCount: Int) : Parcelable
