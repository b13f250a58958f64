package com.ss.android.application.app.mine.tpoints.statistic.event;

import com.ss.android.framework.statistic.event.BaseV3Event;

/**
 * Set result before sending; it stays null when unset.
 */
public class PaymentUnlinkResultEvent extends BaseV3Event {
    /** "success", "fail" or "cancel". */
    public String result;

    @Override
    public String getTagName() {
        return "tpoints_payment_unlink_result";
    }
}
