package com.ss.android.wenda.monitor;

import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.wenda.network.WendaApiError;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports how the answer page's loads end to the app monitor. */
public class WendaMonitor {
    /**
     * Event names as the monitor receives them.
     */
    static final String ANSWER_DETAIL_STATUS = "wenda_answer_detail_status";
    static final String ANSWER_DETAIL_LOADED = "wenda_answer_detail_loaded";

    /** A load's end: the server's error number (0 for success) and tips. */
    public static void reportAnswerDetailStatus(int errNo, String errTips) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("err_no", errNo);
            // org.json drops a key whose value is null, so null tips go out as "" to keep err_tips
            // in every event.
            extra.put("err_tips", errTips == null ? "" : errTips);
        } catch (JSONException e) {
            // put with a non-null key and a plain value does not throw
        }
        MonitorReporter.reportEvent(ANSWER_DETAIL_STATUS, extra);
    }

    /** An answer reached the page from the network. */
    public static void reportAnswerDetailLoaded() {
        MonitorReporter.reportEvent(ANSWER_DETAIL_LOADED, new JSONObject());
    }

    /** The server's error number of a failed request, or -1 when it failed before an answer. */
    public static int getErrorNo(Throwable e) {
        return e instanceof WendaApiError ? ((WendaApiError) e).mErrorCode : -1;
    }

    /**
     * The server's tips for a WendaApiError, otherwise the throwable's own text; null only for a
     * null throwable.
     */
    public static String getErrorTips(Throwable e) {
        if (e instanceof WendaApiError) {
            return ((WendaApiError) e).mErrorTips;
        }
        return e == null ? null : e.toString();
    }
}
