package com.ss.android.buzz.guide.model

import com.google.gson.annotations.SerializedName

/**
 * @Description  setting model of the bottom guide
 */
class GuideSetting(

    @SerializedName("enable")
    private val enable: Boolean = false,

    @SerializedName("main_page_launched_count")
    private val showAtLaunchedCount: Int = 2,

    @SerializedName("max_trigger_times")
    private val maxShowTimes: Int = 1
)
