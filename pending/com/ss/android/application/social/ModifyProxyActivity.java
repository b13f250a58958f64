/*
 * Hosts a ProfileEditDialog, shown on creation with the avatar URL and user name from the intent
 * extras. It reports back to a CommentActionHelper, which must be set beforehand through the
 * static setCallback. Camera, album and avatar results are forwarded to the dialog. A posted
 * comment notifies the helper and finishes, and the dialog's done callback closes the dialog and
 * finishes. finish turns off the exit animation.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.article.detail.CommentActionHelper;

public class ModifyProxyActivity extends Activity implements ModifyDoneListener, ProfileEditDialog.Callback {
    /**
     * Both fields are static, so they outlive one instance. onDestroy and onCommentPosted clear
     * callback, while commentDialog keeps the last dialog created.
     */
    private static CommentActionHelper callback;
    private static ProfileEditDialog commentDialog;

    public static void setCallback(CommentActionHelper commentListener) {
        callback = commentListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty "enter_from" extra defaults to "comment".
        String enter_from = getIntent().getStringExtra("enter_from");
        if (TextUtils.isEmpty(enter_from)) {
            enter_from = "comment";
        }

        commentDialog = ProfileEditDialog.create(this, getIntent().
                getStringExtra("avatar_url"), getIntent().getStringExtra("user_name"));
        commentDialog.setListener((ProfileEditDialog.Callback) this);
        commentDialog.showFrom(enter_from);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 0 || requestCode == 1) {
            commentDialog.handleActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 13) {
            commentDialog.setAvatarChanged(true);
            commentDialog.onAvatarSelected();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
        callback = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCommentPosted(boolean toast) {
        // The helper is called at most once, because callback is set to null right after.
        if (callback != null) {
            callback.onAccountModified(true);
        }

        callback = null;
        finish();
    }

    /**
     * Acts only while the dialog is showing, so a done call after dismissal leaves the activity
     * open.
     */
    @Override
    public void onDialogDone(String from) {
        if (commentDialog.isShowing()) {
            commentDialog.close("done");
            finish();
        }
    }
}
