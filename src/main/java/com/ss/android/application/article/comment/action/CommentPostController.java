/*
 * Opens the comment or reply input dialog for the provider's current item, and defers the input
 * while the user is signed out. postReply first clears any deferred input. When the user is logged
 * in it shows the dialog at once. Otherwise it stores the text, reply target, source and group id,
 * then either starts sign-in (comment login style 0) or shows the dialog anyway. The sign-in
 * callback calls submitPending, which replays the stored input into the dialog or, for style 1,
 * may route through profile editing before submitting. handleMessage turns report result codes
 * into toasts and closes the progress dialog.
 */
package com.ss.android.application.article.comment.action;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.guide.GuideSharedPrefs;
import com.ss.android.application.article.comment.CommentInputDialog;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.social.ModifyResultListener;
import com.ss.android.application.social.TopBuzzAccountModifyLiteActivity;
import com.ss.android.application.social.TopBuzzSignInActivity;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.utils.kit.Logger;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;

import java.lang.ref.WeakReference;

public class CommentPostController implements ModifyResultListener {
    /**
     * Read once, when the class is loaded, from the logger's debug flag.
     */
    public static final boolean enabled = Logger.isDebug();
    /**
     * Set when a post is deferred for sign-in and reset to 0 each time the pending input is
     * cleared.
     */
    protected long pendingGroupId;
    protected CommentInputDialog commentView;
    protected String pendingText;
    private final AbsActivity activity;
    private final CommentItemProvider provider;
    private CommentItem replyTo;
    private String pendingSource;
    private View toastView;
    /**
     * Held weakly. handleMessage dismisses the dialog behind it only when a flagged result
     * arrives.
     */
    private WeakReference<ProgressDialog> progressDialog;
    private SocialAccountManager loginManager;
    private EventParams statisticTracker;
    private GuideSharedPrefs guideManager;
    private AppData appCore;

    /**
     * themeMode is passed straight to the input dialog. The four-argument constructor passes 0.
     */
    public CommentPostController(AbsActivity activity, EventParams iEventParams, CommentItemListener commentItemListener,
                                 CommentItemProvider commentItemProvider, int themeMode) {
        pendingGroupId = 0;
        this.activity = activity;
        appCore = AppData.getInstance();
        loginManager = SocialAccountManager.getInstance();
        provider = commentItemProvider;
        commentView = new CommentInputDialog(activity, iEventParams, themeMode, true, commentItemListener);
        guideManager = GuideSharedPrefs.getInstance();
        statisticTracker = iEventParams;
    }

    public CommentPostController(AbsActivity absBaseFragment, EventParams iEventParams, CommentItemListener commentItemListener,
                                 CommentItemProvider commentItemProvider) {
        this(absBaseFragment, iEventParams, commentItemListener, commentItemProvider, 0);
    }

    public void setBarParams(EventReporter iEventReportHelper) {
        if (commentView != null) {
            commentView.setAppCoreRef(iEventReportHelper);
        }
    }

    /**
     * A top-level comment is a reply with a null target, so the dialog gets pending action 1.
     */
    public void postComment(String text, String writePosition) {
        postReply(text, null, writePosition);
    }

    public void requestSignIn() {
        if (activity != null) {
            // Sign-in is tagged with the "comment" source, and its success callback replays the
            // deferred input through submitPending.
            TopBuzzSignInActivity.launch(activity, statisticTracker, "comment", new TopBuzzSignInActivity.SignInCallback() {
                @Override
                public void onSignedIn() {
                    submitPending();
                }
            });
        }
    }

    public void postReply(String text, CommentItem commentItem, String writePosition) {
        // On a destroyed activity the call returns before the earlier pending input is cleared.
        if (!activity.isNotDestroyed()) {
            return;
        }

        // Only the latest deferred post survives, because every call wipes the previous one first.
        pendingText = null;
        pendingSource = null;
        pendingGroupId = 0;
        long currentGroupId = currentGroupId();
        if (loginManager.isLoggedIn()) {
            SpipeItem currentItem = currentItem();
            // A logged-in user with no current item from the provider gets no dialog.
            if (currentItem == null) {
                return;
            }
            // Action 1 marks a new comment and action 2 marks a reply, matching whether a target
            // comment was given.
            commentView.setPendingAction(commentItem == null ? 1 : 2);
            commentView.showComment(currentItem, text, commentItem, writePosition);
        } else {
            replyTo = commentItem;
            pendingText = text;
            pendingSource = writePosition;
            pendingGroupId = currentGroupId;
            // With login style 0 no dialog opens here; the input waits in the pending fields until
            // sign-in triggers submitPending.
            if (appCore.getCommentLoginStyle() == 0) {
                requestSignIn();
                return;
            }
            commentView.setPendingAction(commentItem == null ? 1 : 2);
            // Other login styles open the dialog while signed out, filled from the just-stored
            // pending fields.
            commentView.showComment(currentItem(), pendingText, replyTo, pendingSource);
        }
    }

    /**
     * Returns false only for a destroyed activity or a missing current item; every other path
     * returns true, even when nothing is done.
     */
    public boolean submitPending() {
        if (!activity.isNotDestroyed()) {
            return false;
        }
        SpipeItem currentItem = currentItem();
        if (currentItem == null) {
            return false;
        }
        // Style 0, logged in, with the dialog hidden: the stored input reopens the dialog and the
        // pending fields are cleared so it cannot replay twice.
        if (appCore.getCommentLoginStyle() == 0 && loginManager.isLoggedIn() && !commentView.isShowing()) {
            commentView.showComment(currentItem, pendingText, replyTo, pendingSource);
            pendingText = null;
            pendingSource = null;
            pendingGroupId = 0;
            replyTo = null;
        } else if (appCore.getCommentLoginStyle() != 1 || !loginManager.isLoggedIn() || !commentView.isShowing()) {
            return true;
        } else {
            // When the profile still needs editing, the edit page opens with this controller as
            // its listener. Its dismissComment call then submits the dialog later.
            if (guideManager.shouldModifyProfile()) {
                TopBuzzAccountModifyLiteActivity.open(activity, "comment", this);
                return true;
            }
            dismissComment();
        }
        return true;
    }

    @Override
    public void dismissComment() {
        commentView.submit();
    }

    /**
     * The keyboard is hidden before the dismiss. The return value tells whether a dialog was
     * actually showing.
     */
    public boolean hideCommentDialog() {
        releaseCommentView();
        if (commentView.isShowing()) {
            IntentHelper.dismissDialog(commentView);
            return true;
        }
        return false;
    }

    private void releaseCommentView() {
        if (commentView != null) {
            commentView.hideKeyboard();
        }
    }

    public boolean isCommentShowing() {
        return commentView.isShowing();
    }

    private SpipeItem currentItem() {
        return provider != null ? provider.getItem() : null;
    }

    private long currentGroupId() {
        return provider != null ? provider.getGroupId() : 0;
    }

    private void showFontIconToast(int iconStyle, int messageId) {
        // Toasts are skipped once the page is destroyed.
        if (activity != null && !activity.isPageDestroyed()) {
            ToastUtil.show(IconDrawableBuilder.create(activity, iconStyle), messageId, 0);
        }
    }

    /**
     * Returns false for unknown codes so the caller can handle them elsewhere. Codes 1034 and 1035
     * show the success or failure toast and mark the progress dialog for dismissal; code 100 hides
     * toastView if one is set.
     */
    public boolean handleMessage(Message message) {
        int dismissProgress = 0;
        boolean handled = true;
        AppSettings.getInstance().getClass();
        switch (message.what) {
            case 1034:
                showFontIconToast(R.style.FontIcon_CommentPostOkay, R.string.toast_report_ok);
                dismissProgress = 1;
                break;
            case 1035:
                showFontIconToast(R.style.FontIcon_CommentPostFail, R.string.toast_report_fail);
                dismissProgress = 1;
                break;
            case 100:
                if (toastView == null) {
                    break;
                }
                toastView.setVisibility(View.GONE);
                break;
            default:
                handled = false;
                break;
        }
        // The progress dialog is dismissed only when a toast code was handled, a reference exists
        // and the activity is still alive.
        if (!(dismissProgress == 0 || progressDialog == null || !activity.isNotDestroyed())) {
            IntentHelper.dismissDialog(progressDialog.get());
        }
        return handled;
    }

    /**
     * Supplies the item and group id for the dialog. With no provider, the item is null and the
     * group id is 0.
     */
    public interface CommentItemProvider {
        SpipeItem getItem();

        long getGroupId();
    }
}
