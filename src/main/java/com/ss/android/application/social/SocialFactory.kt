/*
 * Holds one global, nullable provider of SocialPageBase instances that callers set and read.
 */
package com.ss.android.application.social

import javax.inject.Provider

object SocialFactory {
    @JvmField
    var provider: Provider<SocialPageBase>? = null
}
