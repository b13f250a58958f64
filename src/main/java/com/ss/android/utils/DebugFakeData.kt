/*
 * Gson wraps the fake-data list under a "data" key.
 */
package com.ss.android.utils

import com.google.gson.annotations.SerializedName

internal data class DebugFakeData (@SerializedName("data")  private val fakeData: FakeDataList)
