/*
 * Background thread that asks the server to delete one comment and reports the outcome to a
 * handler as message 10001 carrying a DeleteResult. It acts only when type is 4; any other type
 * ends without a message. On success it returns right away with ids parsed from the response data.
 * Failures set errorCode to the error type, while a success leaves it at its default 0.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.app.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeleteCommentThread extends AbsApiThread {
    private final Context context;
    private final Handler handler;
    private final boolean retryOnFailure;
    private long commentId;
    private int type;

    public DeleteCommentThread(Context context, Handler handler, long commentId, int type, boolean retryOnFailure) {
        super("DeleteCommentThread");
        // Keeps the application context, or null when none was given.
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.commentId = commentId;
        this.type = type;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public void run() {
        DeleteCommentThread.DeleteResult queueResult = new DeleteCommentThread.DeleteResult();
        queueResult.commentId = this.commentId;
        queueResult.status = this.type;
        UrlBuilder builder = new UrlBuilder();
        if (this.type == 4) {
            builder.setBaseUrl(BuzzApiUrls.deleteCommentUrl);
            // Only a thrown exception whose mapped error is retryable leads to a second attempt;
            // empty responses and server replies break out at once.
            int maxRetryCount = this.retryOnFailure ? 2 : 1;
            int errorType = 18;

            for(int i = 0; i < maxRetryCount; ++i) {
                try {
                    JSONObject content = new JSONObject();
                    content.put("comment_id", this.commentId);
                    String response = NetApiClient.getInstance().post(builder.getBaseUrl(), content.toString());
                    // An empty or null body ends the loop with error type 18.
                    if (response == null || response.length() == 0) {
                        errorType = 18;
                        break;
                    }

                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when message is missing; the catch below then maps that
                    // exception like a network failure.
                    String message = jsonObject.getString("message");
                    if ("success".equals(message)) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        parseDeleteResult(dataObject, queueResult);
                        if (this.handler != null) {
                            Message msg = this.handler.obtainMessage(10001);
                            msg.obj = queueResult;
                            this.handler.sendMessage(msg);
                        }

                        return;
                    }

                    // An error reply copies the server's name field into the result before giving
                    // up with type 18; any other message gives type 17.
                    if ("error".equals(message)) {
                        JSONObject errorObject = jsonObject.optJSONObject("data");
                        if (errorObject != null) {
                            queueResult.name = errorObject.optString("name");
                        }

                        errorType = 18;
                    } else {
                        errorType = 17;
                    }

                    Logger.d("snssdk", "update_delete error: " + response);
                    break;
                } catch (Throwable e) {
                    // When the mapped type is not retryable the loop stops; otherwise the next
                    // attempt runs, and after the last attempt the mapped type is reported.
                    errorType = NetworkServiceHelper.mapExceptionToErrorType(this.context, e);
                    if (!NetworkServiceHelper.isRetryableErrorCode(errorType)) {
                        break;
                    }
                }
            }

            if (this.handler != null) {
                Message errorMsg = this.handler.obtainMessage(10001);
                queueResult.errorCode = errorType;
                errorMsg.obj = queueResult;
                this.handler.sendMessage(errorMsg);
            }

        }
    }

    /**
     * Missing keys read as 0 and are skipped. dongtai_id is added alone; a pair is added only when
     * both dongtai_comment_id and reply_dongtai_id are positive, with reply_dongtai_id first.
     */
    private void parseDeleteResult(JSONObject data, DeleteCommentThread.DeleteResult result) {
        if (data != null) {
            try {
                long dongtaiId = data.optLong("dongtai_id", 0L);
                if (dongtaiId > 0L) {
                    result.deletedDongtaiIds.add(dongtaiId);
                }

                long replyDongtaiId = data.optLong("dongtai_comment_id", 0L);
                long dongtaiCommentId = data.optLong("reply_dongtai_id", 0L);
                if (dongtaiCommentId > 0L && replyDongtaiId > 0L) {
                    result.deletedReplyPairs.add(new Pair(dongtaiCommentId, replyDongtaiId));
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * errorCode stays 0 unless a failure is reported; the id lists stay empty when the response
     * had no usable data.
     */
    public static class DeleteResult {
        public long commentId;
        public int status;
        public int errorCode;
        public String name;
        public List<Long> deletedDongtaiIds = new ArrayList();
        public List<Pair<Long, Long>> deletedReplyPairs = new ArrayList();

        public DeleteResult() {
        }
    }
}
