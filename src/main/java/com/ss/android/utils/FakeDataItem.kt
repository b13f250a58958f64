/*
 * One item that Gson serializes as {"group_id": gid, "category": category}.
 */
package com.ss.android.utils

import com.google.gson.annotations.SerializedName

internal data class FakeDataItem(
        @SerializedName("group_id")
        private val gid: Long,
        @SerializedName("category")
        private val category: String)
