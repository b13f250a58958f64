package com.alvabex.feature.fantasy.utils;

import com.alvabex.feature.fantasy.feature.FantasyController;

/**
 * Pieces put into share texts.
 */
public class ShareTextHelper {

    /** The player's invite code as shared (upper case), "" without one. */
    public static String getShareCode() {
        // A missing code gives "", so callers can put it into a text without a null check.
        String code = FantasyController.getInstance().getInviteCode();
        return code == null ? "" : code.toUpperCase();
    }
}
