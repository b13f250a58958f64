/*
 * The callback contract that ArouterManager.openUri delegates to. Its Boolean result is passed
 * back to the caller unchanged.
 */
package com.ss.android.buzz.arouter

import android.content.Context
import android.os.Bundle
import com.ss.android.framework.statistic.context.EventParams

interface OpenUriHandler {
    fun handleOpenUri(context: Context, openUrl: String, extra: Bundle?, fromUser: Boolean, eventParams: EventParams?): Boolean
}
