/*
 * Gives static access to service objects: the shared SsoUrlConfig instance, a FeatureGate whose
 * isEnabled always returns false, and a LoginListener using only its default members. The last two
 * are built anew on each call.
 */
package com.ss.android.application.app.core

import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig
import com.ss.android.buzz.gate.FeatureGate
import com.ss.android.buzz.login.listener.LoginListener

abstract class CoreServices {
    companion object {
        @JvmStatic
        fun getNetworkHelper(): SsoUrlConfig {
            return SsoUrlConfig.getInstance()
        }

        @JvmStatic
        fun getBuzzService(): FeatureGate {
            return object : FeatureGate {
                override fun isEnabled(): Boolean {
                    return false
                }
            }
        }

        @JvmStatic
        fun getLoginService(): LoginListener {
            return object : LoginListener {}
        }
    }
}
