/*
 * Background thread that posts a new comment or a reply on an article and returns the outcome
 * through the handler. A success sends message 1009 with the parsed CommentItem; every failure
 * sends 1010 with the error type in arg1. Both carry the caller's position in arg2. The handler
 * must be non-null, since every path sends to it without a check, and so must the context.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class PostCommentThread extends AbsApiThread {

    final Handler handler;
    final Context context;
    final SpipeItem item;
    final long extraId;
    final long replyToCommentId;
    final int position;
    final String content;
    final String sourceTag;
    final boolean flag;

    /**
     * @param context 用于判断网络是否可用
     * @param handler 返回结果给调用者的handler
     */
    public PostCommentThread(Context context, Handler handler, String replyCommentText, SpipeItem article, long group_id, String category, boolean isShortVideo, int position, long replyToCommentId) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.sourceTag = category;
        this.content = replyCommentText;
        this.flag = isShortVideo;
        this.position = position;
        this.replyToCommentId = replyToCommentId;
        this.item = article;
        this.extraId = group_id;
    }

    @Override
    public void run() {
        // Default error type, kept unless a session expiry or an exception changes it.
        int error = 18;
        try {
            JSONObject replyContent = new JSONObject();
            // The body always names the article's group and item; text is added only when
            // non-empty, and reply_to_comment_id only when positive.
            replyContent.put("group_id", this.item.mGroupId);
            replyContent.put("item_id", this.item.mItemId);
            if (!StringUtils.isEmpty(this.content)) {
                replyContent.put("text", this.content);
            }
            if (this.replyToCommentId > 0l) {
                replyContent.put("reply_to_comment_id", this.replyToCommentId);
            }
            String url = BuzzApiUrls.postCommentUrl;
            String response = NetApiClient.getInstance().post(url, replyContent.toString());
            if (response != null && response.length() != 0) {
                JSONObject jsonObject = new JSONObject(response);
                if (isApiSuccess(jsonObject)) {
                    if (isApiSuccess(jsonObject)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        CommentItem comment = new CommentItem();
                        comment.parseFromJson(data);
                        // When the response lacks a positive group id, the article's own group id
                        // is used, and the key comes from the article's buildKey.
                        if (comment.mGroupId <= 0) {
                            comment.mGroupId = this.item.mGroupId;
                        }
                        comment.key = this.item.buildKey();
                        Message msg = this.handler.obtainMessage(1009, comment);
                        msg.arg2 = this.position;
                        this.handler.sendMessage(msg);
                        return;
                    } else {
                        Logger.e("snssdk", "post_message fail: " + response);
                    }
                } else {
                    // A session-expired reply reports error 105; any other failed reply keeps 18.
                    if (isSessionExpired(jsonObject)) {
                        error = 105;
                    } else {
                        Logger.e("snssdk", "post_message error: " + response);
                    }
                    Message msg = this.handler.obtainMessage(1010);
                    msg.arg1 = error;
                    msg.arg2 = this.position;
                    this.handler.sendMessage(msg);
                    return;
                }
            }

        } catch (Throwable e) {
            error = NetworkServiceHelper.mapExceptionToErrorType(this.context, e);
        }
        // Reached when the body is empty or null, which leaves error 18, or after an exception,
        // with the error mapped from it.
        Message msg = this.handler.obtainMessage(1010);
        msg.arg1 = error;
        msg.arg2 = this.position;
        this.handler.sendMessage(msg);
    }


}
