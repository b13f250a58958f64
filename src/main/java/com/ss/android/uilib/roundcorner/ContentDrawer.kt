/*
 * Lets the round-corner helper draw a view's own content inside its clipping layers.
 */
package com.ss.android.uilib.roundcorner

import android.graphics.Canvas

interface ContentDrawer {
    fun drawContent(canvas: Canvas)
}
