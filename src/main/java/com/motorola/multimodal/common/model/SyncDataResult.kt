/*
 * Parcelable reply that holds one mutable success flag for a sync call.
 */
package com.motorola.multimodal.common.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SyncDataResult(var success: Boolean) : Parcelable
