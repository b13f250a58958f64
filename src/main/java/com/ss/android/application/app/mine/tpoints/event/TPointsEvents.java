package com.ss.android.application.app.mine.tpoints.event;

import com.ss.android.framework.statistic.event.BaseV3Event;

/**
 * The points screens' events: the cash-out page and its result, the income tabs and the invite page.
 */
public class TPointsEvents {

    /**
     * The events differ only by tag name and fields, so each tag name must stay distinct.
     */
    public static class CashOutPageEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "tpoints_cash_out_show";
        }
    }

    /** result: "success", "fail" (the server refused) or "failed" (no answer). */
    public static class CashOutResultEvent extends BaseV3Event {
        public String result;

        @Override
        public String getTagName() {
            return "tpoints_cash_out_result";
        }
    }

    public static class IncomeTabEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "tpoints_income_tab_show";
        }
    }

    public static class CashOutTabEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "tpoints_cash_out_tab_show";
        }
    }

    public static class InvitePageEvent extends BaseV3Event {
        /**
         * Set by the caller before sending; it stays null when unset.
         */
        public String enter_from;

        @Override
        public String getTagName() {
            return "tpoints_invite_show";
        }
    }

    public static class InviteTabEvent extends BaseV3Event {
        /**
         * Stays 0 when unset.
         */
        public int login_status;

        @Override
        public String getTagName() {
            return "tpoints_invite_list_show";
        }
    }
}
