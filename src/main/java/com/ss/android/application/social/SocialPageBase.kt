/*
 * Abstract base holding protected defaults that subclasses can overwrite: an event logger, a
 * dialog theme and an id.
 */
package com.ss.android.application.social

import com.bv.android.sdk.social.account.R
import com.ss.android.framework.statistic.context.EventParams

abstract class SocialPageBase {
    @JvmField
    protected var logger: EventParams = EventParams(
        SocialPageBase::class.java
    )

    @JvmField
    protected var themeRes = R.style.detail_more_dlg

    @JvmField
    protected var defaultId = -1

    private val pageType: Int = 1
}
