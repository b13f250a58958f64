/*
 * Shows a share sheet at the bottom of the owner activity, full width, with a card that slides up
 * when shown and down when dismissed. Callers set a FantasyShareContent and then call show or
 * showWithStyle. Picking a share item dismisses the card and passes the owner activity, the item
 * name and that content to ShareHelper. The owner activity's state gates showing, the show
 * animation and dismissing, and the isDismissing flag stops a second dismiss animation while one
 * is running.
 */
package com.alvabex.feature.fantasy.feature.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener, ShareItemClickListener {

    private FantasyShareContent shareContent;
    private Activity ownerActivity;
    private View ruleContainer;
    private View cardView;
    private ShareDialogListener dialogListener;
    private boolean isDismissing;
    private TextView inviteCodeView;
    private TextView inviteCodeTextView;

    public enum Style {
        ONLY_SHARE,
        WITH_INTRODUCE
    }

    public interface ShareDialogListener {
    }

    public ShareDialog(Activity activity) {
        this(activity, R.style.FantasyShareDialog);
    }

    public ShareDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.ownerActivity = context;

    }

    /**
     * True only while the owner activity exists and is not finishing; showWithStyle, dismiss and
     * onShow all do nothing otherwise.
     */
    private boolean isActivityAlive() {
        return ownerActivity != null && !ownerActivity.isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fantasy_dialog_share);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
        ruleContainer = findViewById(R.id.rule_container);
        cardView = findViewById(R.id.card);
        inviteCodeView = (TextView) findViewById(R.id.invite_code);
        inviteCodeTextView = (TextView) findViewById(R.id.invite_code_text);
        ShareLayout shareLayout = (ShareLayout) findViewById(R.id.share_container);
        shareLayout.setOnShareItemClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        // The invite code is filled in here once and set again on each showWithStyle, which may
        // replace it with the share-to-friend text.
        inviteCodeView.setText(FantasyController.getInstance().getInviteCode());
        setOnShowListener(this);
        new LiveEventDispatcher().request(null);
    }

    public ShareDialog setShareContent(FantasyShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Dialog's show runs onCreate on the first call, so super.show() has to come before any view
     * is touched. A dialog that is already showing is left as it is, style included. The introduce
     * style shows the rule container and records a tracking event.
     */
    public void showWithStyle(Style style) {
        if (!isActivityAlive()) {
            return;
        }
        if (!isShowing()) {
            super.show();
            if (style == Style.WITH_INTRODUCE) {
                UIUtils.setViewVisibility(ruleContainer, View.VISIBLE);
                trackReviveCard();
            } else {
                UIUtils.setViewVisibility(ruleContainer, View.GONE);
            }
            // The invite code and its label appear only when the code is non-empty and either the
            // user is logged in or there is no account service to ask. Otherwise the
            // share-to-friend text replaces the code and the label is hidden.
            if (!TextUtils.isEmpty(FantasyController.getInstance().getInviteCode()) && (DependManager.getAccountService() == null ||
                    DependManager.getAccountService().isLoggedIn())) {
                inviteCodeView.setText(FantasyController.getInstance().getInviteCode());
                inviteCodeTextView.setVisibility(View.VISIBLE);
            } else {
                inviteCodeView.setText(getContext().getResources().getString(R.string.fantasy_share_to_friend));
                inviteCodeTextView.setVisibility(View.GONE);
            }
        }
    }

    public void setDialogListener(ShareDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void show() {
        showWithStyle(Style.ONLY_SHARE);
    }

    /**
     * Slides the card down by its height plus 30 dp over 200 ms and closes the dialog only when
     * the animation ends. isDismissing is set when the animation starts, so a second call during
     * the slide returns early. The close button and share clicks both go through this path.
     */
    @Override
    public void dismiss() {
        if (!isActivityAlive()) {
            return;
        }
        if (isDismissing) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(cardView, "translationY", 0, cardView.getHeight() + UIUtils.dip2Px(getContext(), 30));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isDismissing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ShareDialog.super.dismiss();
                isDismissing = false;
            }
        });
        animator.setDuration(200).start();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (!isActivityAlive()) {
            return;
        }
        // Places the card below the visible area first, using the same offset as dismiss, then
        // animates it to its resting position over 200 ms.
        cardView.setTranslationY(cardView.getHeight() + UIUtils.dip2Px(getContext(), 30));
        cardView.animate().translationY(0).setDuration(200).start();
    }

    @Override
    public void onShareItemClick(String shareItemName) {
        // The dialog starts closing before sharing begins. The content is whatever setShareContent
        // last set, and it is null if setShareContent was never called.
        dismiss();
        ShareHelper.share(ownerActivity, shareItemName, shareContent, true);
    }

    /**
     * Sends the click_revive_card event with the oppo value from CommonParams. A JSON failure only
     * prints the stack trace and skips the event.
     */
    private void trackReviveCard() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oppo", CommonParams.getOppo());
            EventTracker.onEvent("click_revive_card", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
