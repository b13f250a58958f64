package com.ss.android.application.social.account.profile.view;

/**
 * Listener for the user's decision in the discard confirmation dialog.
 *
 */
public interface DiscardListener {
    /**
     * Receives an option string; the confirm button passes "discard".
     */
    void onOptionSelected(String option);
}
