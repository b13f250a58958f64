/*
 * Concrete SocialPageBase subclass that adds nothing to the base.
 */
package com.ss.android.application.social

class DefaultSocialPage : SocialPageBase()
