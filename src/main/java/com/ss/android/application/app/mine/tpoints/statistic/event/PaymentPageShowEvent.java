package com.ss.android.application.app.mine.tpoints.statistic.event;

import com.ss.android.framework.statistic.event.BaseV3Event;

/**
 * Has no fields; the tag name alone identifies it.
 */
public class PaymentPageShowEvent extends BaseV3Event {
    @Override
    public String getTagName() {
        return "tpoints_payment_show";
    }
}
