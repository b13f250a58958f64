/*
 * initViews reads the app key, entry position and question id from the launch intent and builds
 * the dialog, list fragment and keyboard detector, then reports the open event. Each onStart
 * reopens the input dialog by simulating a click on the comment box. Image picks, uploads and the
 * question id go through FeedbackController. Publish results and back presses report result events
 * for a non-empty entry position; resultReported keeps back from adding a cancel after a success
 * or failure.
 */
package com.ss.android.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.largeimage.LargeImageFragment;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.common.util.ShortcutHelper;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.helper.LikedPageHelper;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;

/**
 * Shows the user's feedback list with a bottom input dialog and reports open and result events for
 * the entry position. UrlRouter's feedback_detail address opens it through ARouter.
 */
@Route(path = "/topbuzz/myfeedback")
public class MyFeedbackActivity extends AbsSlideBackActivity
        implements LargeImageFragment.ShareListener, SoftKeyboardDetector.KeyboardListener {

    private ListPopupWindow loadingPopup;
    private FeedbackFragment feedbackListFragment;

    private SoftKeyboardDetector keyboardHelper;

    private LikedPageHelper stateTracker;
    private AppData appState;

    private FeedbackDialog feedbackDialog;
    private FeedbackController feedbackController;

    private View commentInput;
    private View titleBar;

    /**
     * Set once onPublishSuccess or onPublishFail has reported, so that onBackPressed does not also
     * report a cancel.
     */
    private boolean resultReported;

    /**
     * Defaults to empty when the intent has no key_appkey, so the list fragment never receives
     * null.
     */
    private String appKey = null;
    private String enterPosition;
    private String questionId;

    @Override
    protected void initViews() {
        super.initViews();
        // Must exist before bindViews, which hands it to the dialog.
        feedbackController = new FeedbackController(this);
        Intent intent = getIntent();
        if (null != intent) {
            appKey = intent.getStringExtra("key_appkey");
            enterPosition = intent.getStringExtra("enter_feedback_position");
            questionId = intent.getStringExtra("question_id");
        }
        if (null == appKey) {
            appKey = "";
        }
        // The list fragment that bindViews adds takes the app key, so it is read first.
        bindViews();
        if (!TextUtils.isEmpty(enterPosition)) {
            reportOpenEvent(enterPosition);
        }
        feedbackController.setQuestionId(questionId);
        stateTracker = new LikedPageHelper();
        appState = AppData.getInstance();
        appState.setRefreshPending(false);
    }

    /**
     * Only the value 1 has an effect: it hides the input dialog if it is showing. Other values are
     * ignored.
     */
    public void onKeyboardStateChanged(int open) {
        if (open == 1) {
            if (feedbackDialog.isShowing()) {
                feedbackDialog.hide();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appState.setFeedbackAlert(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppData.getInstance().onAppCreate(MyFeedbackActivity.this);
        // Every start, including a return from another screen, reopens the input dialog through a
        // simulated click on the comment box.
        openCommentInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases each helper and closes both windows. The window fields are nulled, so later
        // calls such as hideFeedbackDialog find no dialog.
        if (keyboardHelper != null) {
            keyboardHelper.clearListeners();
        }
        if (stateTracker != null) {
            stateTracker.release();
        }

        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }

        if (feedbackDialog != null) {
            feedbackDialog.dismiss();
            feedbackDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity;
    }

    private void addFeedbackFragment() {
        Bundle bundle = new Bundle();
        // The fragment reads the app key from its arguments under the same key_appkey name the
        // intent uses.
        bundle.putString("key_appkey", appKey);
        feedbackListFragment = new FeedbackFragment();
        feedbackListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, feedbackListFragment).commit();
    }

    private void bindViews() {
        // A null edit listener leaves the dialog's text field with its default click handling.
        feedbackDialog = new FeedbackDialog(this, feedbackController, null);

        titleBar = findViewById(R.id.title_bar);
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        ((TextView) findViewById(butterknife.R.id.title)).setText(R.string.title_feedback);

        commentInput = findViewById(R.id.feedback_comment_input);
        // The write box and the publish button open the input dialog (onClick).
        commentInput.setOnClickListener(this::onClick);
        findViewById(R.id.publish_btn).setOnClickListener(this::onClick);

        findViewById(R.id.feedback_comment_image_picker)
                .setOnClickListener(v -> onImagePickerClicked(v));
        addFeedbackFragment();
        View feedbackRoot = findViewById(R.id.feedback_root);
        // 监听输入法高度，逆风抬高feedback列表(见onKeyboardOpened和onKeyboardClosed回调方法)
        if (null == keyboardHelper) {
            // The null check keeps a second bindViews from attaching another detector and
            // listener.
            keyboardHelper = new SoftKeyboardDetector(feedbackRoot);
            keyboardHelper.addListener(this);
        }
    }


    private void onBackClicked(final View v) {
        onBackPressed();
    }

    private void onImagePickerClicked(final View v) {
        feedbackController.pickImage();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger-down closes the input dialog and keyboard unless its raw screen y is 0 or
        // less. The touch is then dispatched as usual.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float y = ev.getRawY();
                if (y > 0) {
                    hideFeedbackDialog();
                }
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    void showImagePreview(String url, String localPath, View imageView) {
        // Nothing happens when the activity is no longer usable or when the image has no URL.
        if (!isViewValid()) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            return;
        }

        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        DialogUtils.dismissDialog(feedbackDialog);
        // Converts the image view's size into screen bounds. A 100 by 80 view located at (20, 300)
        // gives the rect 20, 300, 120, 380, which the large image fragment receives.
        final Rect rect = new Rect(0, 0, imageView.getWidth(), imageView.getHeight());
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        rect.offset(location[0], location[1]);
        ImageInfo imageInfo = new ImageInfo(url, localPath);
        ArrayList<ImageInfo> infos = new ArrayList<>(1);
        infos.add(imageInfo);
        final LargeImageFragment fragment = LargeImageFragment.newInstance(infos, null, 0);
        fragment.setListener(this);
        fragment.show(this, getSupportFragmentManager(), ImageInfo.getUrlFromImageInfo(imageInfo, false), rect, true, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller turns the returned data into a file Uri; a null result means there is
        // nothing to upload.
        Uri realFilePathUri = feedbackController.handleActivityResult(requestCode, resultCode, data);
        if (realFilePathUri != null) {
            feedbackController.uploadImage(realFilePathUri);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Both views share one branch; falling through into default afterward has no effect.
            case R.id.feedback_comment_input:
            case R.id.publish_btn:
                showFeedbackDialog();
            default:
                break;
        }
    }

    void showFeedbackDialog() {
        // Shows the dialog, then clicks its text field so the field reacts as it would to a tap.
        feedbackDialog.show();
        feedbackDialog.triggerPublish();
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        // An open large image preview takes the back press first, and the screen stays open.
        if (LargeImageFragment.dismissExisting(getSupportFragmentManager())) {
            return;
        }

        // A cancel result is reported only when the screen was opened from a known position and no
        // success or failure has been reported.
        if (!TextUtils.isEmpty(enterPosition) && !resultReported) {
            reportResultEvent(enterPosition, "cancel");
        }
        Intent intent = null;
        // When this is the task's only screen, the launch intent of a fixed package is looked up
        // before finishing. If one is returned, it is started after finish.
        if (isTaskRoot()) {
            intent = ShortcutHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
        }
        finish();
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void refreshFeedbackList() {
        if (feedbackListFragment != null) {
            feedbackListFragment.refresh();
        }
    }

    public void openCommentInput() {
        if ((feedbackDialog != null) && (commentInput != null)) {
            commentInput.performClick();
        }
    }

    public void hideFeedbackDialog() {

        // The dialog is dismissed first; then its decor view takes focus and its window token is
        // used to hide the keyboard. Any Throwable on this path is swallowed, including one from
        // the touch handler that calls it.
        try {
            if (feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
                Window window = feedbackDialog.getWindow();
                if (null != window) {
                    View view = window.getDecorView();
                    view.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Throwable ignored) {

        }

    }


    @Override
    public void onShareClick(ShareAction action, EventParams shareParams) {
    }

    @Override
    public void onClose() {
    }

    public void onPublishSuccess() {
        // Reported only for a known entry position. The flag is set first so that a later back
        // press skips the cancel report.
        if (!TextUtils.isEmpty(enterPosition)) {
            resultReported = true;
            reportResultEvent(enterPosition, "success");
        }
    }

    public void onPublishFail() {
        // Same as the success path, but with the result fail.
        if (!TextUtils.isEmpty(enterPosition)) {
            resultReported = true;
            reportResultEvent(enterPosition, "fail");
        }
    }

    private void reportOpenEvent(String enterPosition) {
        StatEventParams.EnterWriteFeedbackPageEvent enterWriteFeedbackPageEvent = new StatEventParams.EnterWriteFeedbackPageEvent();
        enterWriteFeedbackPageEvent.position = enterPosition;
        EventReporter.reportEvent(enterWriteFeedbackPageEvent);
    }

    private void reportResultEvent(String enterPosition, String result) {
        StatEventParams.FeedbackPostResultEvent feedbackPostResultEvent = new StatEventParams.FeedbackPostResultEvent();
        feedbackPostResultEvent.position = enterPosition;
        feedbackPostResultEvent.result = result;
        EventReporter.reportEvent(feedbackPostResultEvent);
    }

    @Override
    public void onKeyboardOpened(int offset) {
        // 抬高feedback的fragment的ListView底部高度为输入法的高度，否则一直内容到底的时候就看不全了
        if (feedbackListFragment != null && feedbackListFragment.isAdded()) {
            feedbackListFragment.raiseBottomMargin(offset);
        }
    }

    @Override
    public void onKeyboardClosed() {
        // isAdded skips the call whenever the fragment is not attached to this activity.
        if (feedbackListFragment != null && feedbackListFragment.isAdded()) {
            feedbackListFragment.resetBottomMargin();
        }
    }

}
