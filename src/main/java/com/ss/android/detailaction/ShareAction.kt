package com.ss.android.detailaction

import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.share.ShareChannelItem
import com.ss.android.share.ShareChannelPkgInfo

/**
 * For Java callers, channelName defaults to empty and sortCode to 0.
 */
open class ShareAction @JvmOverloads constructor(type: Int, subType: Int, count: Int, sortOrder: Int, channelName: String = "", sortCode: Int = 0) {
    val channelName: String
    var sortCode: Int
        private set
    val type: Int
    val subType: Int
    var count: Int
        private set
    var sortOrder: Int
        private set

    /**
     * The cell's icon: ShareActionFactory gives it last (sortCode) in its long entries and third
     * (count) in its short ones; the background is the fourth argument.
     */
    fun getIconRes(): Int = if (sortCode != 0) sortCode else count

    fun getBackgroundRes(): Int = sortOrder

    // 分享统计
    var statistics: EventParams? = null
    var shareHelper: ShareChannelPkgInfo? = null
    /** For the system share (type 8): the app it goes to straight away, once one is set. */
    var channelItem: ShareChannelItem? = null
    /**
     * Equality looks only at type. Actions differing in subType, count or channel still compare
     * equal.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        return if (o !is ShareAction) false else type == o.type
    }

    init {
        this.type = type
        this.subType = subType
        this.count = count
        this.sortOrder = sortOrder
        this.channelName = channelName
        this.sortCode = sortCode
    }
}
