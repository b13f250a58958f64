/*
 * Holds a single lookup from a name and context to a drawable, which, as written, always returns
 * null.
 */
package com.ss.android.uilib.base.page

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableLoader {
    fun loadDrawable(name: String?, applicationContext: Context): Drawable? {
        return null
    }
}
