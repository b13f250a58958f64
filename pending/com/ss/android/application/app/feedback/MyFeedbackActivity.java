/*
 * Hosts a MyFeedbackFragment for the app key taken from the intent, and offers a
 * FeedbackInputDialog for writing a comment with an image picked through ImagePickerHelper. init
 * creates the picker and reads the app key. bindViews then wires the views, builds the dialog and
 * adds the fragment, after which the unread-feedback flag in AppConfig is cleared. Picked images
 * return through onActivityResult to the same picker, and thumbnails open in an ImageBrowser via
 * showImagePreview. Touches close the dialog's keyboard, and sliding hides the dialog. Leaving by
 * back can start a launch intent when this activity is the task root.
 */
package com.ss.android.application.app.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.article.gallery.ImageBrowser;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.base.ShareItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.resource.ResourceHolder;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;

public class MyFeedbackActivity extends AbsSlideBackActivity implements ImageBrowser.ImageBrowserListener {

    private TextView titleView;
    private TextView rightTextView;
    private MyFeedbackFragment feedbackFragment;
    private View backButton;
    private View commentInput;
    private View imagePickerView;
    private ImagePickerHelper imagePicker;
    private FeedbackInputDialog loadingDialog;
    /**
     * Null only until init; after that it is the intent's "key_appkey" extra or "", and it is
     * passed unchanged to the fragment.
     */
    private String appKey = null;
    private AppConfig session;
    private ResourceHolder resourceHolder;
    private PopupMenu popupMenu;

    @Override
    protected void init() {
        super.init();
        // The picker must exist before bindViews, which passes it to the dialog.
        imagePicker = new ImagePickerHelper(this);

        Intent intent = getIntent();
        if (intent != null) {
            appKey = intent.getStringExtra("key_appkey");
        }
        // A missing extra becomes an empty app key, so the fragment that bindViews builds never
        // gets null.
        if (appKey == null) {
            appKey = "";
        }

        bindViews();
        resourceHolder = new ResourceHolder();
        session = AppConfig.getInstance();
        // Opening this page clears the unread-feedback flag; onResume also marks the page as
        // visited on each resume.
        session.setHasUnreadFeedback(false);
    }

    @Override
    public void onSlideStateChanged(int state) {
        super.onSlideStateChanged(state);
        // Slide state 1 hides an open dialog rather than dismissing it, so startPublish can show
        // the same dialog again.
        if (state == 1) {
            if (loadingDialog.isShowing()) {
                loadingDialog.hide();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.setFeedbackPageVisited(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration runs on each start, before focusCommentInput, which needs the dialog and
        // comment view that init has already made.
        AppConfig.getInstance().registerActivity(this);
        focusCommentInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resourceHolder != null) {
            resourceHolder.release();
        }
        // The popup and dialog are dismissed and nulled, so the null checks in hideKeyboard and
        // focusCommentInput skip them afterwards.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    private void buildFragment() {
        Bundle bundle = new Bundle();
        // The fragment receives the app key under the same "key_appkey" name that the intent used.
        bundle.putString("key_appkey", appKey);

        feedbackFragment = new MyFeedbackFragment();
        feedbackFragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(com.ss.android.media.R.id.fragment_container, feedbackFragment)
                .commitAllowingStateLoss();
    }

    private void bindViews() {
        // The click listener given to the dialog is empty.
        loadingDialog = new FeedbackInputDialog(this, imagePicker, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        titleBar = (View) findViewById(R.id.title_bar);
        backButton = (View) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
        titleView.setText(com.ss.android.ad.R.string.title_feedback);

        rightTextView = (TextView) findViewById(R.id.right_text);

        commentInput = (View) findViewById(R.id.feedback_comment_input);

        imagePickerView = (View) findViewById(R.id.feedback_comment_image_picker);
        imagePickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker.pickImage();
            }
        });

        buildFragment();
    }

    // Hides the keyboard when a touch starts below the top of the screen.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // currentLocation is a fresh {0, 0}, so the test is rawY > 0: a touch at rawY 0 keeps
            // the keyboard, and any lower touch calls hideKeyboard. The event is always passed on
            // to super afterwards.
            int[] currentLocation = new int[2];
            if (event.getRawY() > currentLocation[1]) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Does nothing when the activity is inactive or previewUrl is empty; otherwise it closes the
     * popup and dialog and opens a one-image ImageBrowser at index 0.
     */
    void showImagePreview(final String previewUrl, final String originalUrl, final View imageProfileView) {
        if (!this.isActive()) {
            return;
        }

        if (StringUtils.isEmpty(previewUrl)) {
            return;
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        DialogUtils.dismissSafely(loadingDialog);
        // Builds the thumbnail's on-screen bounds: a 100 x 80 view at screen position (20, 300)
        // gives the rect (20, 300, 120, 380), which is passed to ImageBrowser.show.
        Rect rect = new Rect(0, 0, imageProfileView.getWidth(), imageProfileView.getHeight());
        int[] currentLocation = new int[2];
        imageProfileView.getLocationOnScreen(currentLocation);
        rect.offset(currentLocation[0], currentLocation[1]);

        ImageInfo info = new ImageInfo(previewUrl, originalUrl);
        ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>(1);
        imageList.add(info);
        ImageBrowser imageBrowser = ImageBrowser.newInstance(imageList, null, 0);
        imageBrowser.setListener(this);
        imageBrowser.show(this, getSupportFragmentManager(), ImageInfo.getUrlFromImageInfo(info, false), rect, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker decides whether the result is an image pick; a null Uri means there is
        // nothing to handle, and super is not called.
        Uri file = imagePicker.parseActivityResult(requestCode, resultCode, data);
        if (file != null) {
            imagePicker.handleImage(file);
        }
    }

    @Override
    public void onImageBrowserDismiss() {
    }

    @Override
    public void onShareItemClick(ShareItem shareItem, BaseDetailActionDialog.PagePosition position) {
    }

    /**
     * The publish button and the comment input both open the input dialog; any other view id is
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_btn:
            case R.id.feedback_comment_input:
                startPublish();
                break;
            default:
                break;
        }
    }

    void startPublish() {
        loadingDialog.show();
        loadingDialog.focusInput();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while finishing, or when ImageBrowser consumes it for an open image
        // browser.
        if (!isFinishing() && !ImageBrowser.handleBackPressed(getSupportFragmentManager())) {
            Intent intent = null;
            // At the task root, a launch intent for the named package is fetched before finish and
            // started right after it; elsewhere back only finishes.
            if (this.isTaskRoot()) {
                intent = DialogUtils.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing before buildFragment has created the fragment.
     */
    public void refreshFragment(){
        if(feedbackFragment != null){
            feedbackFragment.refresh();
        }
    }

    public void focusCommentInput() {
        // performClick fires the comment view's click handling; when that reaches onClick, it
        // opens the dialog through startPublish.
        if (loadingDialog != null && commentInput != null) {
            commentInput.performClick();
        }
    }

    /**
     * Focuses the dialog's decor view and hides the soft keyboard for its window token. It acts
     * only while the dialog is showing, and any Throwable is swallowed so touch dispatch goes on.
     */
    public void hideKeyboard() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Window window = loadingDialog.getWindow();
                if (window != null) {
                    View currentFocus = window.getDecorView();
                    if (currentFocus != null) {
                        currentFocus.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    public void onCommentPosted() {
    }
}
