/*
 * Posts the selected report reasons and optional text as JSON to the feedback report endpoint and
 * reports the outcome through a Handler. Only items whose flag is set are sent; the target is a
 * user when reportMode is 2, otherwise a comment or an article identified by group id. Success
 * sends message 1034, and every failure sends 1035 with an error code in arg1 and resets the
 * shared ReportItemStore.
 */
package com.ss.android.application.article.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSubmitThread extends AbsApiThread {

    private final Context context;

    private int reportMode;
    private final Handler handler;
    private List<ReportItem> items;
    private String content;
    private ItemIdInfo itemIdInfo;

    public ReportSubmitThread(Context context, Handler handler, final List<ReportItem> items, String content,
            final ItemIdInfo idInfo, int reportMode) {
        // Keeps the application context, so the running thread holds no activity.
        this.context = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        this.items = items;
        this.content = content;
        itemIdInfo = idInfo;
        this.reportMode = reportMode;
    }

    @Override
    public void run() {
        // Default failure code, kept when the response is empty or the API reports an error.
        int msgConstant = 17;

        try {
            JSONObject json = new JSONObject();
            JSONArray jsondatas = new JSONArray();
            for (ReportItem item : items) {
                if (item.getFlag() == true) {
                    jsondatas.put(item.type);
                }
            }
            json.put("report_types", jsondatas);
            if (!StringUtils.isEmpty(content)) {
                json.put("report_content", content);
            }
            // User reports skip the group id check and send the item id as the user id.
            if (reportMode == 2) {
                json.put("report_user_id", itemIdInfo.mItemId);
                json.put("aggr_type", itemIdInfo.mAggrType);
                json.put("target_type", "source_info");
            } else {
                if (itemIdInfo == null || itemIdInfo.mGroupId <= 0) {
                    // nothing to report against, fail without a request
                    sendFailure(18);
                    return;
                }
                json.put("group_id", itemIdInfo.mGroupId);
                json.put("item_id", itemIdInfo.mItemId);
                json.put("aggr_type", itemIdInfo.mAggrType);
                // A positive comment id makes this a comment report; otherwise the article is the
                // target.
                if (itemIdInfo.mCommentId > 0) {
                    json.put("comment_id", itemIdInfo.mCommentId);
                    json.put("target_type", "comment");
                } else {
                    json.put("target_type", "article");
                }
            }
            final String response = NetApiClient.getInstance().post(AppApiUrls.feedbackReportUrl, json.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject resobj = new JSONObject(response);
                if (!isApiSuccess(resobj)) {
                    Logger.d("ReportThread", "report error " + response);
                } else {
                    // On success with a handler the method returns before sendFailure, so the
                    // store is not reset; without a handler the code becomes 18 and only the reset
                    // happens.
                    if (handler != null) {
                        handler.sendEmptyMessage(1034);
                        return;
                    }
                    msgConstant = 18;
                }
            }
        } catch (final Throwable e) {
            // Any exception, including JSON and network errors, is turned into an error code by
            // NetworkServiceHelper.
            msgConstant = NetworkServiceHelper.mapExceptionToErrorType(context, e);
        }
        sendFailure(msgConstant);
    }

    /**
     * The store reset runs even when there is no handler to notify.
     */
    private void sendFailure(int msgConstant) {
        if (handler != null) {
            final Message msg = handler.obtainMessage(1035);
            msg.arg1 = msgConstant;
            handler.sendMessage(msg);
        }
        ReportItemStore.getInstance().reset();
    }
}
