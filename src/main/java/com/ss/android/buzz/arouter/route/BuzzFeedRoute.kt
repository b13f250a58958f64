/*
 * Implements PrefKey by returning the fixed string BuzzFeedActivity from isEnabled.
 */
package com.ss.android.buzz.arouter.route

import app.router.PrefKey

class BuzzFeedRoute: PrefKey {
    override fun isEnabled(): String {
        return "BuzzFeedActivity"
    }
}
