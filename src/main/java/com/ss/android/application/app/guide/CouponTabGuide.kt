/*
 * Builds the floating guide tip for the coupon tab. It extends AnchoredViewGuide, reports the
 * BottomTabTip position, and inflates a UserGuideFloatingView configured with the coupon tip
 * string.
 */
package com.ss.android.application.app.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.feed.view.FeedTabItemHolder
import com.ss.android.uilib.feed.guide.UserGuideFloatingView

/**
 * 优惠券tab的引导提示
 *
 */
class CouponTabGuide(mContext: Context, mTab: FeedTabItemHolder, mView: ViewGroup) : AnchoredViewGuide(mContext, mTab, mView) {

    override fun getPosition(): GuidePosition {
        return GuidePosition.BottomTabTip
    }

    override fun getGuideView(): ViewGroup {
        // The layout is inflated with a null parent, so the view starts detached. The cast assumes
        // the layout's root is a UserGuideFloatingView and throws ClassCastException otherwise.
        val guideView = LayoutInflater.from(context).inflate(R.layout.common_user_guide_layout, null) as UserGuideFloatingView
        val option = UserGuideFloatingView.GuideOption().apply {
            arrowPosition = 1
            arrowAlign = 2
            text = context.resources.getString(R.string.bottom_tab_coupon_guide_tip)
        }
        guideView.setOption(option)
        return guideView
    }
}
