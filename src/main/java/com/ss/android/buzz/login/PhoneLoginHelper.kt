/*
 * Phone login helper that holds its injected request, gate, URL-config and network dependencies
 * and decides which country codes it offers. The list is built once, on first access: with the
 * gate enabled it holds +86 and +91, otherwise only +91.
 */
package com.ss.android.buzz.login

import com.bytedance.common.utility.NetworkClient
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig
import com.ss.android.buzz.gate.FeatureGate
import com.ss.android.buzz.login.common.CountryCode
import com.ss.android.buzz.login.common.LoginBase
import com.ss.android.utils.ApiConfig

class PhoneLoginHelper(
    private val requestCtx: ApiConfig,
    private val accountModule: FeatureGate,
    private val networkHelper: SsoUrlConfig,
    private val networkClient: NetworkClient
) : LoginBase() {

    companion object UrlFilter {
        /**
         * Shared by every instance through the companion object. The check is an exact string
         * match, so a URL that differs in any character, query included, is rejected.
         */
        private val allowedUrls = mutableSetOf<String>()

        fun isAllowedUrl(url: String) = allowedUrls.contains(url)
    }

    private val countryCodeList: List<CountryCode> by lazy {
        if (accountModule.isEnabled()) {
            listOf(CountryCode.chinaCountryCode, CountryCode.indiaCountryCode)
        } else {
            listOf(CountryCode.indiaCountryCode)
        }
    }
}
