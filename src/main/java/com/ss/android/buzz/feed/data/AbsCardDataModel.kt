/*
 * Base for feed card models parsed with Gson. It holds the common fields, converts the hot time
 * from seconds to milliseconds, and decides card support by asking the host activity helper
 * through static checks.
 */
package com.ss.android.buzz.feed.data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ss.android.buzz.hostapi.HostProvider
import com.ss.android.utils.GsonHolder

/**
 * 卡片模型基类 | card data model base class
 */
abstract class AbsCardDataModel(@SerializedName("impr_id") var impr_Id: String = "",
                                @SerializedName("behot_time") private val oriHotTime: Double = 0.0) {
    @SerializedName("cell_type")
    var cellType: Long = 0L
    @SerializedName("id")
    var id: Long = 0L

    /**
     * Computed once on first read, for example 1.5 seconds becomes 1500 ms; any fraction below a
     * millisecond is dropped.
     */
    val hotTime: Long by lazy { (oriHotTime * 1000).toLong() }

    var delete = false

    /**
     * Gson skips transient fields, so this flag is never read from or written to JSON.
     */
    @Transient
    var pull: Boolean = false

    @Transient
    var gson: Gson = GsonHolder.getGson()

    /**
     * Each instance takes the next value of a counter shared by all cards; Gson may then overwrite
     * id with the JSON "id" value.
     */
    init {
        id = BASE_ID++
        pull = true
    }

    companion object {

        private var BASE_ID: Long = 0L

        private var TAG = AbsCardDataModel::class.java.toString()

        const val LIST_STYLE_FORUM_CARD_SINGLE_IMAGE = 39
        const val LIST_STYLE_PERSON_CARD_SINGLE_IMAGE = 40

        // 类型检查代码如下 | check out this card type
        fun  isSupported(cellType: Int): Boolean {
            // A type counts as supported if any one of the three helper checks accepts it; with no
            // activity helper, all three return false.
            return isForumCard(cellType) || isHotCard(cellType) ||
                    isPersonCard(cellType)
        }

        fun isHotCard(cellType: Int): Boolean {
            return HostProvider.getActivityHelper()?.isSupportedType(cellType) ?: false
        }

        fun isForumCard(cellType: Int): Boolean {
            return HostProvider.getActivityHelper()?.canHandle(cellType) ?: false
        }

        fun isPersonCard(cellType: Int): Boolean {
            return HostProvider.getActivityHelper()?.isEnabled(cellType) ?: false
        }
    }
}
