/*
 * Hosts the live game screen and hands most of the work to LiveRootView. onCreate registers the
 * view with FantasyHandlerManager as its live and result callback, starts CommentReporter, and
 * picks the view's starting mode from the controller's live status. onDestroy unregisters the
 * view, stops the reporter and releases shared CommonParams data. Lifecycle calls are forwarded to
 * the view, and the notification stream stays muted from onCreate until onDestroy. finish() is
 * overridden to ask for confirmation or offer a relive task depending on game and login state,
 * while finishLive closes without asking.
 */
package com.alvabex.feature.fantasy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvabex.feature.fantasy.api.CommentReporter;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.base.FantasyLiveCallback;
import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.feature.LiveRootView;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.MoneyFormatter;

public class FantasyLiveActivity extends AbsFantasyActivity {

    private LiveRootView liveRootView;
    private AudioManager audioManager;

    /**
     * Starts the screen with the countdown time in the count_down_time extra, which onCreate reads
     * with a default of 0.
     */
    public static void launch(Context context, long countTime) {
        Intent intent = new Intent(context, FantasyLiveActivity.class);
        intent.putExtra("count_down_time", countTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantasy_live);
        liveRootView = (LiveRootView) findViewById(R.id.live_player_root_view);
        liveRootView.init(savedInstanceState);

        FantasyHandlerManager.getInstance().addCallback((FantasyLiveCallback) liveRootView);
        FantasyHandlerManager.getInstance().setResultCallback((FantasyResultCallback) liveRootView);
        CommentReporter.getInstance().start();
        CommentReporter.getInstance().clear();

        Intent intent = getIntent();
        if (intent != null) {
            long countDownTime = intent.getLongExtra("count_down_time",0);
            // Statuses 0 and 1 show the countdown; 2, 4 and 6 start the live view; 3 also marks
            // the result ready. Any other status closes the screen through the overridden finish,
            // so its prompts still apply.
            switch (FantasyController.getInstance().getLiveStatus()) {
                case 0:
                case 1:
                    liveRootView.updateCountDown(countDownTime);
                    break;

                case 2:
                    liveRootView.startLive();
                    break;

                case 3:
                    liveRootView.startLive();
                    liveRootView.onResultReady();
                    break;

                case 4:
                    liveRootView.startLive();
                    break;

                case 6:
                     liveRootView.startLive();
                    break;

                default:
                    finish();
                    break;
            }
        }
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        setMuted(audioManager,true);
    }


    /**
     * API 23 and later mute through adjustStreamVolume; older versions use setStreamMute. Any
     * error, including a null manager, is swallowed, so muting never stops the screen.
     */
    private void setMuted(AudioManager audioManager,boolean isMute) {
        try {
            if (isMute) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                }
            }
        } catch (Throwable ignored) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (liveRootView != null) {
            liveRootView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while resumed; onPause clears the flag.
        if (liveRootView != null) {
            liveRootView.onResume();
            liveRootView.setKeepScreenOn(true);
        }
    }

    @Override
    protected void onPause() {
        if (liveRootView != null) {
            liveRootView.onPause();
            liveRootView.setKeepScreenOn(false);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (liveRootView != null) {
            liveRootView.onStop();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
        AccountService accountService = DependManager.getAccountService();

        // Decides whether closing needs the user's consent; the first matching branch wins, and
        // only finishLive actually closes. Without dependencies or game info there is nothing to
        // confirm, so the screen closes directly.
        if (appInfoProvider == null ||
                accountService == null ||
                FantasyController.getInstance().getGameInfo() == null) {
            finishLive();
        } else if (FantasyController.getInstance().isAlive()) {
            if (FantasyConfig.getInstance().skipLeaveConfirm.get()) {
                finishLive();
            } else {
                // An empty configured tip falls back to the default text with totalBonus divided
                // by 100.0, so 250000 is formatted from 2500.0.
                String tip = FantasyConfig.getInstance().leaveLiveTip.get();
                appInfoProvider.showDialog(this,
                        null,
                        TextUtils.isEmpty(tip) ? String.format(getString(R.string.fantasy_default_leave_live_tip), MoneyFormatter.getInstance().format(FantasyController.getInstance().getGameInfo().totalBonus / 100.0)) : tip,
                        getString(R.string.fantasy_stay),
                        getString(R.string.fantasy_leave),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishLive();
                            }
                        }, true);
            }
        } else if (FantasyController.getInstance().isGameRunning()
                && accountService.isLoggedIn()
                && FantasyController.getInstance().getLoginState() == 0) {
            // A logged-in user with login state 0 during a running game is asked to confirm, and
            // only the yes button closes.
            appInfoProvider.showDialog(this,
                    null,
                    getString(R.string.fantasy_quit_confirm),
                    getString(R.string.fantasy_yes),
                    getString(R.string.fantasy_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLive();
                        }
                    },
                    null, true);
        } else if (FantasyController.getInstance().isGameOver() || !accountService.isLoggedIn()) {
            // After the game is over, or when logged out, a relive task is shown instead of
            // closing whenever showReliveTask returns true.
            if (!liveRootView.showReliveTask()) {
                finishLive();
            }
        } else {
            finishLive();
        }
    }

    /**
     * Closes without any prompt after detaching the view; the dialog buttons and the direct
     * branches of finish use it.
     */
    public void finishLive() {
        if (liveRootView != null) {
            liveRootView.onDetach();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (liveRootView != null) {
            FantasyHandlerManager.getInstance().removeCallback(liveRootView);
            FantasyHandlerManager.getInstance().setResultCallback(null);
            liveRootView.release();
        }
        // Stopped with the current game id, then the shared question, answer, comment and resource
        // data are released.
        CommentReporter.getInstance().stop(FantasyController.getInstance().getGameId());
        CommonParams.releaseQuestions();
        CommonParams.releaseAnswers();
        CommonParams.releaseComments();
        CommonParams.releaseResources();
        super.onDestroy();
        // Runs after super.onDestroy and restores the stream muted in onCreate.
        setMuted(audioManager,false);
    }

    @Override
    protected void onLeave() {
        CommonParams.reset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
