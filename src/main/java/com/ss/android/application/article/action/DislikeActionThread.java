package com.ss.android.application.article.action;

import android.content.Context;
import android.os.Handler;

import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends one report (or dislike) of an item, a comment or a user with the chosen reasons and the
 * typed text, and tells the handler 1034 when the server took it, 1035 when not. A report that
 * could not be sent waits in DislikeActionManager for its next sync.
 */
public class DislikeActionThread extends AbsApiThread {
    private final Context context;
    private final Handler handler;
    private final List<ReportItem> reasons;
    private final String text;
    private final ItemIdInfo item;
    private final int fromWhere;

    public DislikeActionThread(Context context, Handler handler, List<ReportItem> reasons, String text,
                               ItemIdInfo item, int fromWhere) {
        super("DislikeActionThread");
        // Keeps the application context, so a queued thread does not hold an activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.reasons = reasons;
        this.text = text;
        this.item = item;
        this.fromWhere = fromWhere;
    }

    @Override
    public void run() {
        // Stays null if building throws; then nothing is queued, as there is no body to resend.
        String body = null;
        boolean ok = false;
        try {
            body = buildBody();
            ok = send(body);
        } catch (Exception e) {
            ok = false;
        }
        // Only a body that was built but not accepted is queued; the same JSON, with its original
        // time, is resent on sync.
        if (!ok && body != null) {
            DislikeActionManager.getInstance().addPending(body);
        }
        if (handler != null) {
            // Sent after queuing, so when the handler hears of a failure the body is already
            // pending.
            handler.sendEmptyMessage(ok ? 1034 : 1035);
        }
    }

    private String buildBody() throws Exception {
        JSONObject action = new JSONObject();
        action.put("action_type", "report");
        // Source 2 reports a user, 1 a comment; any other reports the item itself.
        action.put("target_type", fromWhere == 2 ? "user" : (fromWhere == 1 ? "comment" : "item"));
        if (item != null) {
            action.put("group_id", item.mGroupId);
            action.put("item_id", item.mItemId);
            action.put("aggr_type", item.mAggrType);
            action.put("comment_id", item.mCommentId);
        }
        JSONArray types = new JSONArray();
        // Null reasons send an empty reasons array.
        if (reasons != null) {
            for (ReportItem reason : reasons) {
                types.put(reason.type);
            }
        }
        action.put("reasons", types);
        // A null text leaves report_text out of the body.
        if (text != null) {
            action.put("report_text", text);
        }
        // Seconds since the epoch, taken when the body is built, not when it is sent or resent.
        action.put("time", System.currentTimeMillis() / 1000);
        JSONObject data = new JSONObject();
        // The body wraps the single action in an array: {"actions":[{...}]}.
        data.put("actions", new JSONArray().put(action));
        return data.toString();
    }

    /** Posts one body to the action API; true when the server answers success. */
    static boolean send(String body) throws Exception {
        // A fresh timestamp is appended on every send, retries included.
        String url = NetworkServiceHelper.appendTimestamp(BuzzApiUrls.actionPushUrl);
        String result = NetApiClient.getInstance().post(url, body);
        // A null answer counts as failure; a non-JSON answer throws, which both callers also count
        // as failure.
        return result != null && isApiSuccess(new JSONObject(result));
    }
}
