/*
 * The three ids of an item, read by ActionLogger when building records.
 */
package com.ss.android.detailaction

/**
 * item key
 */
interface ItemKey {

    val groupId: Long

    val itemId: Long

    val aggrType: Int
}
