/*
 * Read-only Parcelable reply with a return code, a running flag, total and parsed counts, and one
 * Long time value.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RealTimeScanStatusResult(val retCode: Int,
                                    val isRunning: Boolean,
                                    val totalCount: Int,
                                    val parsedCount: Int,
                                    val partedTime: Long) : Parcelable
