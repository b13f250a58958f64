/*
 * A full-screen overlay for a relive task: the player shares content, then a reward claim adds a
 * relive to the user record. The order is `show()`, then the player shares through the active
 * button's dialog or the share row (either sets `reliveEnabled`), then `claimReward()`. The claim
 * returns early unless the view is visible, no claim is already running and sharing has been
 * enabled. A successful claim updates the controller's user info and calls the registered
 * `ReliveListener`. Drop-in and shrink-out animations match the other overlay views, guarded by
 * the `showing` flag.
 */
package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.RewardResult;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.api.RankDataSource;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.feature.share.ShareDialog;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;
import com.alvabex.feature.fantasy.widget.utils.TensionInterpolator;

public class ReliveTaskView extends FrameLayout implements View.OnClickListener, ShareDialog.ShareDialogListener,
        ShareItemClickListener{

    /**
     * Called only after a claim returns error code 0, after the user info has been updated.
     */
    public interface ReliveListener {
        void onRelive();
    }

    private TextView descriptionView;
    private TextView activeButton;
    private TextView titleView;
    private View shareContainer;
    private View closeButton;
    private View contentView;
    private Context context;
    private int screenHeight;
    private boolean showing;
    /**
     * Set when a claim request starts, so further `claimReward()` calls return without sending
     * another request.
     */
    private boolean requesting = false;
    /**
     * Set by either share path. Without it, `claimReward()` does nothing.
     */
    private boolean reliveEnabled = false;
    private ReliveListener reliveListener;

    public ReliveTaskView(Context context) {
        super(context);
        initView(context);
    }

    public ReliveTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReliveTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ReliveTaskView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Created on the first active-button tap and reused afterward, so its listener is registered
     * only once.
     */
    private ShareDialog shareDialog;

    private void initView(Context context) {
        this.context = context;
        screenHeight = UIUtils.getScreenHeight(context);
        setBackgroundColor(Color.parseColor("#88000000"));
        contentView = LayoutInflater.from(context).inflate(R.layout.fantasy_view_relive_task, this, false);
        addView(contentView);

        closeButton = contentView.findViewById(R.id.close);
        activeButton = (TextView) contentView.findViewById(R.id.active_btn);
        titleView = (TextView) contentView.findViewById(R.id.title);
        descriptionView = (TextView) contentView.findViewById(R.id.content);
        // Looked up on this view after `addView`, so the share row inside the inflated content is
        // found.
        shareContainer = findViewById(R.id.share_container);
        ((ShareLayout)findViewById(R.id.share_container)).setOnShareItemClickListener(this);

        activeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The close button, the backdrop (this view) and the active button share one handler,
        // which tells them apart by id.
        setOnClickListener(this);
    }

    public void show() {
        showing = true;
        setVisibility(View.VISIBLE);
        setAlpha(1);
        // These views are set visible on every show so the card always opens in the same state,
        // whatever changes were made while it was open before.
        UIUtils.setViewVisibility(descriptionView, View.VISIBLE);
        UIUtils.setViewVisibility(activeButton, View.VISIBLE);
        UIUtils.setViewVisibility(shareContainer, View.VISIBLE);
        titleView.setText(getResources().getString(R.string.fantasy_relive_task_title));

        // Tells the controller the task card appeared. This happens before the animation starts.
        FantasyController.getInstance().onReliveTaskShown();

        contentView.setAlpha(1.0f);
        contentView.setScaleX(1.0f);
        contentView.setScaleY(1.0f);
        // The card starts one screen height above its place and slides down over 400 ms.
        // `setListener(null)` drops the GONE callback that `hide()` leaves on the card's animator.
        contentView.setTranslationY(-screenHeight);
        contentView.animate().translationY(0).setInterpolator(new TensionInterpolator(1.4f))
                .setDuration(400).setListener(null).start();
    }

    private void hide() {
        if (showing) {
            showing = false;
            // The card shrinks to 0.5 while the root fades to 0. The view becomes GONE only when
            // the card animation ends.
            contentView.animate().scaleX(0.5f).scaleY(0.5f).setInterpolator(new TensionInterpolator(1.4f))
                    .setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            }).start();
            animate().alpha(0).setInterpolator(new TensionInterpolator(1.4f)).setDuration(400).start();
        }
    }

    public void setReliveListener(ReliveListener reliveListener) {
        this.reliveListener = reliveListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.active_btn) {
            // If the context is not an Activity, no dialog is created, the tap does nothing and
            // `reliveEnabled` stays false.
            if (shareDialog == null && getContext() instanceof Activity) {
                shareDialog = new ShareDialog((Activity) getContext());
                shareDialog.setDialogListener(this);
            }
            if (shareDialog != null) {
                FantasyShareContent fantasyShareItemStruct = FantasyShareContent.create(FantasyShareContent.ShareStyle.SHARE_RELIVE_TASK);
                // The share text is taken from the active button's current label.
                fantasyShareItemStruct.setShareText(activeButton.getText().toString());
                shareDialog.setShareContent(fantasyShareItemStruct);
                shareDialog.show();
                reliveEnabled = true;
            }
        } else {
            // Any click other than the active button, whether on the close button or the backdrop,
            // hides the card.
            hide();
        }
    }

    public void claimReward() {
        // All three checks must pass. For example, a visible view whose share was never started
        // returns here without a request.
        if (!UIUtils.isViewVisible(this) || requesting || !reliveEnabled) {
            return;
        }
        requesting = true;

        LiveEventDispatcher eventDispatcher = new LiveEventDispatcher();
        eventDispatcher.request(new RankDataSource.RankCallback<RewardResult>() {
            @Override
            public void onRankInfoLoaded(RewardResult rewardResult) {
                hide();
                // The overlay is hidden whatever the result, but the user record changes only on
                // error code 0. For example, a `reliveCount` of 1 becomes 2 and the task is marked
                // finished. A missing user info skips the update but still notifies the listener.
                if (rewardResult.errorCode == 0) {
                    if (FantasyController.getInstance().getUserInfo() != null) {
                        FantasyController.getInstance().getUserInfo().reliveCount += 1;
                        FantasyController.getInstance().getUserInfo().reliveTaskFinished = true;
                    }
                    if (reliveListener != null) {
                        reliveListener.onRelive();
                    }
                }
            }

            @Override
            public void onRankLoadFailed() {
                hide();
            }
        });
    }

    @Override
    public void onShareItemClick(String shareStyle) {
        // The task counts as started once the player shares; leaving for the share app claims it.
        reliveEnabled = true;
        FantasyShareContent fantasyShareItemStruct = FantasyShareContent.create(FantasyShareContent.ShareStyle.SHARE_RELIVE_TASK);
        // This share path requires the construction context to be an Activity.
        ShareHelper.share((Activity) context, shareStyle, fantasyShareItemStruct, true);
    }
}
