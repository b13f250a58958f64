/*
 * Shows a dimmed full-size overlay with a card asking the user to update the app. When the config
 * allows it and the app is in front, showUpdate rebuilds the card, fills in its texts and slides
 * it up. The close and continue-watch buttons slide it down, and the update button starts an
 * optional info request plus an APK download. The download task reports to a WeakHandler whose
 * callback is this view, and handleMessage shows or dismisses a progress dialog. isShowing records
 * whether the card is up and gates the hide animation; window attach and detach also set it.
 */
package com.alvabex.feature.fantasy.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.handler.WeakHandler;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.RewardResult;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.api.RankDataSource;
import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.download.DownloadTask;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.utils.FantasyToast;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.widget.utils.AnimationEndListener;

public class UpdateAppView extends FrameLayout implements View.OnClickListener, WeakHandler.WeakHandlerCallback {

    private View container;
    private TextView updateButton;
    private View closeView;
    private View continueWatchView;
    private TextView titleView;
    private TextView descView;
    private ProgressDialog progressDialog;
    /**
     * Replaced on each startDownload call; the download task posts its messages to it.
     */
    private WeakHandler downloadHandler;
    private Context context;
    /**
     * True while the card is up; playHideAnimation checks it so that a hide runs only once.
     */
    private boolean isShowing;


    public UpdateAppView(Context context) {
        super(context);
        // Kept for inflating, loading animations, toasts and the progress dialog.
        this.context = context;
        inflateLayout(R.layout.fantasy_update_view);
    }

    public UpdateAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout(R.layout.fantasy_update_view);
    }

    public void showUpdate(String title, String desc, String firstButton) {
        // Shown only when the setting allows it and a game screen is in front; otherwise the call is
        // ignored.
        if (FantasyConfig.getInstance().updateViewSetting.get() != 0) {
            if (!AbsFantasyActivity.isBackground()) {
                // Removing the old card before inflating stops repeated calls from stacking cards,
                // and the view fields are rebound to the new card.
                removeAllViews();
                inflateLayout(R.layout.fantasy_update_view);
                bindTexts(title, desc, firstButton);
                playShowAnimation();
            }
        }
    }


    private void inflateLayout(int layoutId) {
        // Inflated without attaching so that addView does the insertion; findViewById below then
        // searches this whole overlay.
        container = LayoutInflater.from(context).inflate(layoutId, this, false);
        addView(container);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fantasy_black_50));

        closeView = findViewById(R.id.close);
        continueWatchView = findViewById(R.id.continue_watch);
        updateButton = (TextView) findViewById(R.id.update);

        updateButton.setOnClickListener(this);
        // The root listener takes taps on the dimmed backdrop and the clickable container takes
        // taps on the card, so neither passes through to views below. onClick acts only on the
        // three ids it checks.
        setOnClickListener(this);
        container.setClickable(true);
        closeView.setOnClickListener(this);
        continueWatchView.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.update_title);
        descView = (TextView)findViewById(R.id.update_desc);

        AvatarImageView iconView = (AvatarImageView) findViewById(R.id.avatar);
        iconView.setPlaceHolderImage(R.drawable.fantasy_update_icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setRoundAsCircle(true);
        // Setting value 2 hides the close button (8 is GONE); any other value shows it (0 is
        // VISIBLE).
        if (FantasyConfig.getInstance().updateViewSetting.get() != 2) {
            UIUtils.setViewVisibility(closeView, 0);
        } else {
            UIUtils.setViewVisibility(closeView, 8);
        }
    }

    private void bindTexts(String title, String desc, String firstButton) {
        UIUtils.setText(titleView, title);
        UIUtils.setText(descView, desc);
        UIUtils.setText(updateButton, firstButton);
    }

    private void playShowAnimation() {
        // Set before the animation starts, so a close during the slide-in still hides the card.
        isShowing = true;
        setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fantasy_card_slide_up_in);
        animation.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(animation);
    }

    private void playHideAnimation() {
        // The flag is cleared at once, so a second tap while the card slides down starts no new
        // animation.
        if (isShowing) {
            isShowing = false;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fantasy_card_slide_down_out);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay becomes GONE only after the slide-down ends, so the card stays
                    // visible while it moves.
                    setVisibility(View.GONE);
                }
            });
            container.startAnimation(animation);
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.update) {
            // The info request only logs its result message; the download starts right away
            // without waiting for it.
            loadUpdateInfo();
            startDownload();
        } else if (view.getId() == R.id.continue_watch) {
            playHideAnimation();
            reportContinueWatch();
        } else if (view.getId() == R.id.close) {
            playHideAnimation();
        }
    }

    public void setContinueWatchHidden(boolean hidden) {
        if (continueWatchView != null) {
            if (hidden) {
                UIUtils.setViewVisibility(continueWatchView, View.GONE);
            } else {
                UIUtils.setViewVisibility(continueWatchView, View.VISIBLE);
            }
        }
    }


    private void loadUpdateInfo() {
        // Runs only when updateRequestSetting is true; a failed request does nothing.
        if (FantasyConfig.getInstance().updateRequestSetting.get()) {
            new LiveEventDispatcher().request(new RankDataSource.RankCallback<RewardResult>() {
                @Override
                public void onRankInfoLoaded(RewardResult result) {
                    Logger.log("UpdateView", result.message);
                }

                @Override
                public void onRankLoadFailed() { }
            });
        }
    }

    public void startDownload() {
        if (context == null) {
            return;
        }
        // A fresh handler is made on each call; its messages arrive at handleMessage.
        downloadHandler = new WeakHandler(this);
        // With an empty or null URL no download starts, and a hint toast is shown instead.
        if (!TextUtils.isEmpty(FantasyConfig.getInstance().updateApkUrl.get())) {
            new DownloadTask(context, FantasyConfig.getInstance().updateApkUrl.get(), downloadHandler).start();
        } else {
            FantasyToast.show(context, R.string.fantasy_update_hint);
        }
    }

    private void reportContinueWatch() {
        EventTracker.onEvent("million_pound_continue");
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 1 shows the progress dialog and code 2 dismisses it; other codes are ignored.
        switch (msg.what) {
            // 1: 开始下载，显示进度框
            case 1: {
                // The dialog is created once and reused for later downloads.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                if (context != null) {
                    try {
                        progressDialog.show();
                        progressDialog.setTitle(R.string.fantasy_update_start_down);
                    } catch (Exception e) {

                    }
                }
                break;
            }
            // 2: 关闭进度框
            case 2: {
                if (progressDialog != null && (context != null)) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
                break;
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching marks the overlay as showing even before showUpdate runs. Detaching clears the
        // flag, so a later close does not animate.
        isShowing = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShowing = false;
    }
}
