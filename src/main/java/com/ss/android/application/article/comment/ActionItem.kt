/*
 * Holds icon and text resource ids for one action row.
 */
package com.ss.android.application.article.comment

class ActionItem(val iconRes:Int, val textRes:Int) {
}
