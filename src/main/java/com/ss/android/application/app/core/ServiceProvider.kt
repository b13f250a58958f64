/*
 * Declares one accessor supplying SocialPageBase instances through a Provider.
 */
package com.ss.android.application.app.core

import com.ss.android.application.social.SocialPageBase
import javax.inject.Provider

interface ServiceProvider {

    fun getSocialProvider(): Provider<SocialPageBase>

}
