/*
 * Builds one item per id, all sharing the same category; Gson writes them as an "items" array.
 */
package com.ss.android.utils

import com.google.gson.annotations.SerializedName

internal class FakeDataList(gidList: LongArray, category: String) {

    @SerializedName("items")
    private val mList: ArrayList<FakeDataItem> = ArrayList()

    init {
        for (gid in gidList) {
            mList.add(FakeDataItem(gid, category))
        }
    }
}
