/*
 * Applies the app's resolved locale to a context's resources unless English display is preferred.
 */
package com.ss.android.buzz.locale.util

import android.content.Context
import com.ss.android.utils.app.AppLocaleResolver
import com.ss.android.utils.app.LocalePrefModel

fun updateLocale(context: Context?) {
    if (LocalePrefModel.getInstance().isEnglishDisplay)
        return
    // A null context gives a null config and skips the update below.
    val config = context?.resources?.configuration?.apply {
        locale = AppLocaleResolver.getInstance().locale
    }
    context?.resources?.updateConfiguration(config,
            context?.resources?.displayMetrics)
}
