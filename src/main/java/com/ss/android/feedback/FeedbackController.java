package com.ss.android.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.uilib.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The feedback screen's writer: picks an image, posts a message (text or image) through the fetch
 * task, then refreshes the thread and reports the result to the screen.
 */
public class FeedbackController implements MessageHandler2.MessageCallback {
    static final int REQUEST_PICK_IMAGE = 1001;
    private final MyFeedbackActivity activity;
    private final MessageHandler2 handler = new MessageHandler2(this);
    private String questionId;

    public FeedbackController(MyFeedbackActivity activity) {
        this.activity = activity;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public Uri handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancel or an empty result gives null, so callers upload only a
        // picked image.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getData();
    }

    /** Posts the picked image as a message of its own. */
    public void uploadImage(Uri uri) {
        // A file uri is read in place; other uris are copied to the cache first, since the fetch
        // task takes a file path.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
        // A failed copy posts nothing.
        if (path != null) {
            post(null, path);
        }
    }

    public void publishFeedback(String content) {
        // Whitespace-only text is not posted.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            post(content, null);
        }
    }

    private void post(String content, String imagePath) {
        FeedbackDraft draft = new FeedbackDraft();
        draft.appKey = activity.getIntent().getStringExtra("key_appkey");
        draft.content = content;
        draft.imagePath = imagePath;
        draft.questionId = questionId;
        draft.userId = SocialAccountManager.getInstance().getUserId();
        new FeedbackFetchTask(handler, activity, draft).start();
    }

    private String copyToCache(Uri uri) {
        // One fixed cache file, so each picked image overwrites the last.
        File file = new File(activity.getCacheDir(), "feedback_image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the copy.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies that arrive after the screen has closed are dropped.
        if (activity.isFinishing()) {
            return;
        }
        // A what of 10 takes the success path; any other value shows the error for the code in
        // arg1.
        if (msg.what == 10) {
            activity.onPublishSuccess();
            activity.refreshFeedbackList();
        } else {
            activity.onPublishFail();
            ViewUtils.showToast(activity, activity.getString(NetworkServiceHelper.getErrorStringResId(msg.arg1)));
        }
    }
}
