package com.ss.android.application.social.utils;

/**
 * Says whether a login platform named by the server's order list can be offered on the sign-in screens.
 */
public final class LoginTypeChecker {

    private LoginTypeChecker() {
    }

    public static boolean isLoginTypeAvailable(String platform) {
        // A null name is never available. Any other name is left to the platform provider to
        // decide.
        return platform != null && TopbuzzLoginPlatformProvider.Companion.getInstance().isPlatformSupported(platform);
    }
}
