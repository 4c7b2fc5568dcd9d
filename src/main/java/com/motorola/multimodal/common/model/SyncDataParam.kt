/*
 * Parcelable sync request with a package name, an integer sync type, and a list of integer data
 * IDs.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SyncDataParam(val packageName: String,
                         val syncType: Int,
                         val dataIds: List<Int>
) : Parcelable
