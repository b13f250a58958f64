package com.alvabex.feature.fantasy.widget.share;

import java.util.Map;

/**
 * Told which sign-in way the player picked on a LoginLayout; the map carries event parameters
 * and may be null.
 */
public interface LoginListener {

    /**
     * From LoginLayout, loginType is one of its LOGIN_TYPES strings.
     */
    void onLoginClick(String loginType, Map<String, String> map);
}
