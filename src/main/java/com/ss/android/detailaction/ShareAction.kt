package com.ss.android.detailaction

import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.share.ShareChannelItem
import com.ss.android.share.ShareChannelPkgInfo

/**
 * For Java callers, channelName defaults to empty and iconResId to 0.
 */
open class ShareAction @JvmOverloads constructor(id: Int, subType: Int, count: Int, backgroundResId: Int, channelName: String = "", iconResId: Int = 0) {
    val channelName: String
    var iconResId: Int
        private set
    val id: Int
    val subType: Int
    var count: Int
        private set
    var backgroundResId: Int
        private set

    /**
     * The cell's icon: ShareActionFactory gives it last (iconResId) in its long entries and third
     * (count) in its short ones; the background is the fourth argument.
     */
    fun getIconRes(): Int = if (iconResId != 0) iconResId else count

    fun getBackgroundRes(): Int = backgroundResId

    // 分享统计
    var statistics: EventParams? = null
    var channelInfo: ShareChannelPkgInfo? = null
    /** For the system share (type 8): the app it goes to straight away, once one is set. */
    var channelItem: ShareChannelItem? = null
    /**
     * Equality looks only at id. Actions differing in subType, count or channel still compare
     * equal.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        return if (o !is ShareAction) false else id == o.id
    }

    override fun hashCode(): Int = id

    init {
        this.id = id
        this.subType = subType
        this.count = count
        this.backgroundResId = backgroundResId
        this.channelName = channelName
        this.iconResId = iconResId
    }
}
