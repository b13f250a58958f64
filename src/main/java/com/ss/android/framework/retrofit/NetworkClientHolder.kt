/*
 * Hands out the library's default NetworkClient on every call; holds no state.
 */
package com.ss.android.framework.retrofit

import com.bytedance.common.utility.NetworkClient

class NetworkClientHolder() {
    fun getNetworkClient(): NetworkClient {
        return NetworkClient.getDefault()
    }

}
