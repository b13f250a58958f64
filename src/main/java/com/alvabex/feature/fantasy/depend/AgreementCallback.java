package com.alvabex.feature.fantasy.depend;

/**
 * Told by the game when the player agreed to its user agreement.
 */
public interface AgreementCallback {
    void onAgreed();
}
