package com.ss.android.share;

/**
 * Told how a share to one channel goes: started, then posted, failed or canceled.
 */
public interface ShareListener {
    void onShareStart(IShareSummary summary);

    void onShareSuccess(IShareSummary summary);

    /**
     * The exception carries the channel's share type and the failure code.
     */
    void onShareError(IShareSummary summary, ShareException exception);

    void onShareCancel(IShareSummary summary);
}
