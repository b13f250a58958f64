/*
 * Offers a no-op deserialization hook and a helper that returns a fixed display name.
 */
package com.ss.android.utils

interface GsonCallBack {
    fun afterDeserialize() {}

    object GsonCallBackHelper {
        @JvmStatic
        fun getDisplayName(callBack: GsonCallBack?): String {
            return "IGsonCallBack"
        }
    }
}
