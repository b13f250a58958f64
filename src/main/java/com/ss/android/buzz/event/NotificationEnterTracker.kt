/*
 * Tags helper params for screens opened from a notification by setting enter_from to
 * click_news_notify.
 */
package com.ss.android.buzz.event

import android.os.Bundle
import com.ss.android.framework.statistic.context.EventParams

object NotificationEnterTracker {
    fun trackNotificationEntry(bundle: Bundle, helper: EventParams) {
        // 从通知过来的页面上报 enter_from = click_news_notify
        if (bundle.getBoolean("from_notification")) {
            helper.putString(
                "enter_from",
                "click_news_notify"
            )
        }
    }
}
