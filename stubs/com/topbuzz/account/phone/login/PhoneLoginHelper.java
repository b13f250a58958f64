// Stand-in for the phone-number sign-in module (a sign-in service, not rebuilt): it never starts.
package com.topbuzz.account.phone.login;

import android.app.Activity;

public final class PhoneLoginHelper {
    /** Told how a phone sign-in ends; the stand-in starts none, so nothing is ever told. */
    public interface Callback {
    }

    private PhoneLoginHelper() {
    }

    /** Starts phone sign-in from the activity; false, as phone sign-in is not available here. */
    public static boolean startLogin(Activity activity, Callback callback) {
        return false;
    }
}
