package com.alvabex.feature.fantasy.depend;

/**
 * The host's side of the game's user agreement: whether the player must still agree, and being
 * told when the player did.
 */
public interface AgreementCallback {
    /**
     * While true, the player still has to agree to the policy.
     */
    boolean isPolicyRequired();

    /**
     * Told once the player has agreed.
     */
    void onAgreed();
}
