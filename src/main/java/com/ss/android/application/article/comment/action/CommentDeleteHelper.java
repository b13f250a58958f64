/*
 * Deletes a comment on a background thread and records a "delete" batch action when the returned
 * result qualifies. A single lazily created instance holds the application context and a
 * main-looper handler that uses this object as its callback. deleteComment hands that handler to a
 * DeleteCommentThread. Messages reaching handleMessage with code 10001 and a DeleteResult payload
 * are passed to handleDeleteResult. showDeleteConfirm is a separate step: it shows a
 * cancel/confirm dialog and runs only the caller's listener on confirm.
 */
package com.ss.android.application.article.comment.action;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionExtra;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.comment.DeleteCommentThread;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.page.PageUtils;
import com.ss.android.uilib.util.ViewUtils;

public class CommentDeleteHelper implements MessageHandler2.MessageCallback {
    private final Context context;
    private Handler handler;
    private static CommentDeleteHelper instance;

    public static CommentDeleteHelper getInstance() {
        // Created on the first call, and every later call returns that same instance with its
        // handler.
        if (instance == null) {
            instance = new CommentDeleteHelper();
        }
        return instance;
    }

    protected CommentDeleteHelper() {
        this.context = AppContextHolder.getContext();
        // Binding the handler to the main looper makes handleMessage run on the UI thread,
        // whichever thread sends the message.
        this.handler = new MessageHandler2(Looper.getMainLooper(), this);
    }

    public void showDeleteConfirm(Context context, DialogInterface.OnClickListener onClickListener) {
        if (context == null) {
            return;
        } else if (onClickListener == null) {
            return;
        } else {
            // A finished or dead page gets no dialog, so showing one cannot fail on a context that
            // is going away.
            if (!PageUtils.isPageAlive(context)) {
                return;
            }
            AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(context);
            builder.setMessage(R.string.tip_delete_update);
            // A null listener still closes the dialog on cancel, with no other effect.
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.confirm, onClickListener);
            builder.show();
        }
    }

    public void deleteComment(long commentId) {
        // Ids of zero or below start no thread and produce no message.
        if (commentId > 0) {
            new DeleteCommentThread(this.context, this.handler, commentId, 4, true).start();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Any other message code, or a payload of another type, is dropped silently.
        if (message.what != 10001 || !(message.obj instanceof DeleteCommentThread.DeleteResult)) {
            return;
        }
        handleDeleteResult((DeleteCommentThread.DeleteResult) message.obj);
    }

    void handleDeleteResult(DeleteCommentThread.DeleteResult deleteResult) {
        // All four checks must hold: a non-null result, a positive id, status 4 and a positive
        // error code. For example, status 4 with errorCode 0 records nothing.
        if (deleteResult != null && deleteResult.commentId > 0
                && deleteResult.status == 4 && deleteResult.errorCode > 0) {
            AppData.getInstance().addBatchAction(new ItemActionExtra("delete", deleteResult.commentId, deleteResult.status,
                    System.currentTimeMillis(), null));
        }
    }
}
