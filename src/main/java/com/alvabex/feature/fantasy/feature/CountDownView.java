/*
 * Countdown screen shown before the live round: it plays a countdown video, ticks the remaining
 * time every 500 ms and shows the formatted total bonus. It switches between a login button and
 * the user's invite code, and handles sharing and the hint dialog. A WeakHandler drives the timed
 * UI: 1024 shows the life tips banner and 1025 hides it, 1206 refreshes the login and invite
 * state, and MSG_WHAT_LOGO_REFRESH replays the logo every 30 s. The owner calls startCountDown to
 * begin and stopCountDown to cancel the timer, save the video position, release the player and
 * drop every pending handler message.
 */
package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.handler.WeakHandler;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.ActivityInfo;
import com.alvabex.feature.fantasy.common.VideoPlayer;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.depend.LoginCallback;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.feature.share.ShareDialog;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.FontUtils;
import com.alvabex.feature.fantasy.utils.MoneyFormatter;
import com.alvabex.feature.fantasy.utils.TimeFormatter;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;
import com.alvabex.feature.fantasy.widget.utils.TensionInterpolator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 倒计时
 */
public class CountDownView extends FrameLayout
        implements View.OnClickListener, WeakHandler.WeakHandlerCallback,
        HintView.HintStatusListener, HintDialog.HintDialogListener, ShareItemClickListener {

    /**
     * Equals 1029, kept apart from the handler's other codes (1024, 1025, 1206).
     */
    private static final int MSG_WHAT_LOGO_REFRESH = 1000 + 29;

    private Context context;
    private TextureView countdownVideoView;
    private TextView timeText;
    private TextView rightNowText;
    private TextView loginButton;
    private TextView inviteCodeText;
    private TextView shareContentText;
    private TextView bonusNumText;
    private TextView bonusUnitText;
    private HintView hintView;
    private View lifeTipsView;
    private LottieAnimationView logoAnimation;
    private CountDownTimer countDownTimer;
    private ShareDialog shareDialog;
    private WeakHandler messageHandler;
    /**
     * Negative 10 dp in pixels; the tips banner slides between this offset and zero.
     */
    private int tipsOffset;
    private VideoPlayer videoPlayer;
    /**
     * Filled once in initViews, from the configured tips or else from the bundled resource array.
     */
    private final List<String> countingTips = new ArrayList<>();

    private HintDialog hintDialog;
    private LiveOverlayView liveOverlay;

    public CountDownView(Context context) {
        super(context);
        initViews(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Shared by all constructors. The layout is inflated with this view as its parent, so every
     * findViewById below searches it, and the context is kept for sharing.
     */
    private void initViews(final Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.fantasy_view_count_down, this);
        this.context = ctx;
        ShareLayout shareLayoutContainer = (ShareLayout) findViewById(R.id.share_container);
        shareLayoutContainer.setOnShareItemClickListener(this);

        messageHandler = new WeakHandler(this);
        // Example: at density 3.0, 10 dp is 30 px, so the offset is -30.
        tipsOffset = (0 - (int) UIUtils.dip2Px(ctx, 10));

        timeText = (TextView) findViewById(R.id.time);
        rightNowText = (TextView) findViewById(R.id.right_now);
        countdownVideoView = (TextureView) findViewById(R.id.countdown_video_view);
        lifeTipsView = findViewById(R.id.life_tips);
        timeText.setTypeface(FontUtils.getTypeface());

        loginButton = (TextView) findViewById(R.id.login);
        inviteCodeText = (TextView) findViewById(R.id.invite_code);
        hintView = (HintView) findViewById(R.id.hide_view);
        bonusNumText = (TextView) findViewById(R.id.bonus_num);
        bonusUnitText = (TextView) findViewById(R.id.bonus_unit);
        bonusNumText.setTypeface(FontUtils.getTypeface());
        shareContentText = (TextView) findViewById(R.id.share_content);

        loginButton.setOnClickListener(this);
        hintView.setStatusListener(this);
        logoAnimation = (LottieAnimationView) findViewById(R.id.logo);

        // 如果请求不到提示语,就使用本地默认的提示语
        Set<String> defaultTips = (Set<String>) FantasyConfig.getInstance().countingTips.get();
        if (defaultTips == null || defaultTips.isEmpty()) {
            String[] defaultTipStrings =
                    ctx.getResources().getStringArray(R.array.fantasy_default_counting_tips);
            if (defaultTipStrings.length > 0) {
                countingTips.addAll(Arrays.asList(defaultTipStrings));
            }
        } else {
            countingTips.addAll(defaultTips);
        }

        videoPlayer = new VideoPlayer();

        lifeTipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the tips right away
                messageHandler.removeMessages(1025);
                messageHandler.sendEmptyMessage(1025);

                showShareDialog(ShareDialog.Style.WITH_INTRODUCE);
            }
        });

        // The banner appears at most once while the lifeTipsShown flag stays false; handling 1024
        // sets the flag.
        if(!FantasyConfig.getInstance().lifeTipsShown.get()) {
            messageHandler.sendEmptyMessageDelayed(1024, 1000L);
        }

        ActivityInfo activityInfo = FantasyController.getInstance().getActivityInfo();
        if (activityInfo != null) {
            if (DependManager.isOverseas()) {
                // Overseas, totalBonus is divided by 100.00 and formatted by MoneyFormatter, with
                // no separate unit.
                bonusNumText.setText(MoneyFormatter.getInstance().format(activityInfo.totalBonus/100.00));
                bonusUnitText.setText("");
            } else {
                // Integer division. Example: 123456789012 gives 1234567890, which is at least
                // 100000000, so "12.3" with the hundred-million unit. 5678900 gives 56789, which
                // shows "5" with the ten-thousand unit, dropping the remainder. Zero or less shows
                // "-" with the bonus label.
                long getMoney = activityInfo.totalBonus / 100;
                DecimalFormat df = new DecimalFormat("0.0");
                if (getMoney >= 100000000) {
                    bonusNumText.setText(""+df.format(getMoney / 100000000.0));
                    bonusUnitText.setText(getContext().getString(R.string.hundred_million));
                } else if (getMoney >= 10000) {
                    bonusNumText.setText(getMoney / 10000 + "");
                    bonusUnitText.setText(getContext().getString(R.string.ten_thousand));
                } else {
                    if (getMoney > 0) {
                        bonusNumText.setText(getMoney + "");
                        bonusUnitText.setText(R.string.fantasy_money_char);
                    }else {
                        bonusNumText.setText("-");
                        bonusUnitText.setText("");
                        bonusUnitText.setText(getContext().getResources().getString(R.string.fantasy_bonus));
                    }
                }
            }
        } else {
            // Without activity info, the same "-" placeholder is shown as for a non-positive
            // amount.
            bonusUnitText.setText(getContext().getResources().getString(R.string.fantasy_bonus));
            bonusNumText.setText("-");
        }

        refreshInviteState();
        scheduleLogoRefresh();
    }

    /**
     * Logged in: hides the login button and shows the invite code in upper case, leaving the old
     * text if the code is empty. Logged out or without an account service: shows the login button
     * and the share prompt. Any attached overlay is refreshed too.
     */
    public void refreshInviteState() {
        if(DependManager.getAccountService() != null && DependManager.getAccountService().isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            inviteCodeText.setVisibility(View.VISIBLE);
            String inviteCode = FantasyController.getInstance().getInviteCode();
            if (!TextUtils.isEmpty(inviteCode)) {
                inviteCodeText.setText(inviteCode.toUpperCase());
            }
            shareContentText.setText(R.string.fantasy_invitation_code_instruction);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            inviteCodeText.setVisibility(View.GONE);
            shareContentText.setText(R.string.fantasy_share_to_get_invite_code);
        }

        if (liveOverlay != null) {
            liveOverlay.refreshLoginState();
        }
    }

    /**
     * Optional; while it is null, login and life changes are not passed to an overlay.
     */
    public void setLiveOverView(LiveOverlayView liveOverlay) {
        this.liveOverlay = liveOverlay;
    }

    /**
     * Set only when the timer finishes and never reset.
     */
    private boolean finished;

    /**
     * serverTime is in seconds; example: 90 becomes a 90000 ms timer that updates the text about
     * every 500 ms. The video URL comes from the config.
     */
    public void startCountDown(long serverTime) {
        videoPlayer.play(countdownVideoView, FantasyConfig.getInstance().countdownVideoUrl.get());
        countDownTimer = new CountDownTimer(serverTime * 1000L, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(TimeFormatter.formatCountDown(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The time text is hidden and replaced by the right-now text; it is still set to
                // the zero value.
                finished = true;
                timeText.setVisibility(View.GONE);
                rightNowText.setVisibility(View.VISIBLE);
                timeText.setText(TimeFormatter.formatCountDown(0L));
                CommonParams.onCountDownFinished();
            }
        };
        countDownTimer.start();
    }

    /** The room's countdown ran out. */
    public boolean isFinished() {
        return finished;
    }

    /**
     * The video position is read and stored in the config before the player is released. Clearing
     * every handler message also stops the banner timers and the logo loop.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        FantasyConfig.getInstance().countdownVideoPosition.set((int) getCurrentPosition());
        videoPlayer.release();
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the handler created in initViews. The animation end listeners fix the final
     * translation and alpha, or visibility, once each animation ends.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1024:
                FantasyConfig.getInstance().lifeTipsShown.set(true);
                lifeTipsView.setVisibility(View.VISIBLE);
                lifeTipsView.setTranslationY(tipsOffset);
                lifeTipsView.setAlpha(0);
                lifeTipsView.animate().translationY(0).
                        alpha(1).setDuration(450).setInterpolator(new TensionInterpolator(1.4f))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lifeTipsView.setTranslationY(0);
                                lifeTipsView.setAlpha(1);
                            }
                        }).start();
                // The banner hides itself 10 s after it appears, unless a tap has already hidden
                // it.
                messageHandler.sendEmptyMessageDelayed(1025, 10 * 1000L);
                break;
            case 1025:
                lifeTipsView.setTranslationY(0);
                lifeTipsView.setAlpha(1);
                lifeTipsView.animate().alpha(0).
                        translationY(tipsOffset).setDuration(450).setInterpolator(new TensionInterpolator(1.4f))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lifeTipsView.setVisibility(View.GONE);
                            }
                        }).start();

                break;
            case 1206:
                refreshInviteState();
                break;
            case MSG_WHAT_LOGO_REFRESH:
                if (logoAnimation != null) {
                    // Each replay schedules the next, giving a 30 s loop that runs until
                    // stopCountDown clears the messages.
                    logoAnimation.playAnimation();
                    scheduleLogoRefresh();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            // Login starts only when an account service exists; the extras name the page and
            // section the login came from.
            final AccountService accountService = DependManager.getAccountService();
            if (accountService != null) {
                Bundle extras = new Bundle();
                extras.putBoolean("isBack", false);
                extras.putString("section", "login_button");
                extras.putString("page", "count_down_page");
                extras.putString("oppo", CommonParams.getOppo());
                extras.putString("enter_from", CommonParams.getEnterFrom());
                accountService.login(getContext(), extras, new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean result, boolean isFinish) {
                        super.onLoginResult(result, isFinish);
                        if (result) {
                            // After a successful login with binding still incomplete, the hint
                            // view gets its content. Otherwise the invite state is refreshed
                            // through message 1206.
                            if (DependManager.getAccountService() != null
                                    && !DependManager.getAccountService().isBindComplete()) {
                                hintView.setContent();
                            } else {
                                messageHandler.sendEmptyMessage(1206);
                            }

                            // Every successful login registers a new LiveEventDispatcher listener
                            // that refreshes the invite state when its event fires.
                            new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener() {
                                @Override
                                public void onEventTriggered() {
                                    refreshInviteState();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Works only with an Activity context. The dialog is created once and reused, while the share
     * content is rebuilt on each call.
     */
    private void showShareDialog(ShareDialog.Style type) {
        if (getContext() instanceof Activity) {
            if (shareDialog == null) {
                shareDialog = new ShareDialog((Activity) getContext());
            }

            FantasyShareContent content = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
            content.setShareText(getResources().getString(R.string.fantasy_get_invite));
            shareDialog.setShareContent(content)
                    .showWithStyle(type);
        }
    }

    /**
     * Calls setContent on the hint view when it exists.
     */
    public void hideHint() {
        if (hintView != null) {
            hintView.setContent();
        }
    }

    @Override
    public void onHintShown() {

    }

    @Override
    public void onHintHidden() {
        // The refresh is posted through the handler instead of running inline.
        messageHandler.sendEmptyMessage(1206);
    }

    /**
     * The local life count goes up by one and is marked changed right after refreshUserState is
     * requested. Then the overlay, the invite state and the log are updated.
     */
    @Override
    public void onLifeAdded() {
        FantasyController.getInstance().refreshUserState();

        if (FantasyController.getInstance().getUserState() != null) {
            FantasyController.getInstance().getUserState().lifeCount += 1;
            FantasyController.getInstance().getUserState().lifeChanged = true;
        }

        if (liveOverlay != null) {
            liveOverlay.updateLifeCount();
        }

        refreshInviteState();
        CommonParams.logLifeAdded("count_down_page");
    }

    @Override
    public void onDismissed() {
        refreshInviteState();
    }

    @Override
    public void onInviteCodeUsed() {
        FantasyController.getInstance().refreshUserState();
        refreshInviteState();
    }

    /**
     * The dialog is created only with an Activity context; with any other context nothing is shown
     * and nothing is logged.
     */
    public void showHintDialog() {
        if (hintDialog == null && getContext() instanceof Activity) {
            hintDialog = new HintDialog(
                    (Activity)getContext());
            hintDialog.setListener(this);
        }

        if (hintDialog != null) {
            hintDialog.show();
            CommonParams.logHintDialogShow("count_down_page");
        }
    }

    /**
     * Returns 0 when there is no player.
     */
    public long getCurrentPosition(){
        return videoPlayer != null ? videoPlayer.getCurrentPosition() : 0L;
    }

    /**
     * Pending refreshes are removed first, so at most one is queued at a time.
     */
    private void scheduleLogoRefresh() {
        if (logoAnimation != null) {
            messageHandler.removeMessages(MSG_WHAT_LOGO_REFRESH);
            messageHandler.sendEmptyMessageDelayed(MSG_WHAT_LOGO_REFRESH, 30 * 1000L);
        }
    }

    @Override
    public void onShareItemClick(String platform) {
        // Uses the context stored in initViews, not getContext().
        FantasyShareContent content = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
        // Sharing needs an Activity context; with any other context nothing is shared.
        if (context instanceof Activity) {
            ShareHelper.share((Activity)context, platform, content, true);
        }
    }

    public boolean isPlaying() {
        // False when there is no player.
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    /** Holds the countdown video, e.g. while the player signs in. */
    public void pause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void resume() {
        // Does nothing when there is no player.
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }
}
