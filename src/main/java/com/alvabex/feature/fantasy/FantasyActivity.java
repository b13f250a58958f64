/*
 * Shows the waiting screen before a live room opens and decides when to move the user into
 * FantasyLiveActivity. onCreate may first divert to a guide or policy screen. It then registers a
 * callback with FantasyHandlerManager, starts CommentReporter polling and heartbeat, and builds
 * one of two NotStartedView layouts. Room updates arrive through the callback, which refreshes the
 * view and, from the countdown, either launches the live activity at once or schedules message
 * 1024 for when the entrance window opens. The liveStarted flag stops the callback and the delayed
 * message from launching twice, and onDestroy tears down the shared singletons that onCreate set
 * up.
 */
package com.alvabex.feature.fantasy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.handler.WeakHandler;
import com.alvabex.feature.fantasy.model.LiveEventInfo;
import com.alvabex.feature.fantasy.model.LiveQuestionItem;
import com.alvabex.feature.fantasy.model.LiveRoomInfo;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.base.FantasyLiveCallback;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;
import com.alvabex.feature.fantasy.api.CommentReporter;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.feature.FantasyPolicyActivity;
import com.alvabex.feature.fantasy.feature.notstarted.DefaultNotStartedView;
import com.alvabex.feature.fantasy.feature.notstarted.NewNotStartedView;
import com.alvabex.feature.fantasy.feature.notstarted.NotStartedView;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.FantasyToast;
import com.alvabex.feature.fantasy.utils.LiveStartTracker;

import java.util.List;

public class FantasyActivity extends AbsFantasyActivity implements WeakHandler.WeakHandlerCallback, FantasyGuideActivity.GuideDismissListener {
    private boolean firstResume = true;
    private NotStartedView contentView;
    private boolean liveStarted;
    private WeakHandler handler;
    /**
     * Time the guide screen was opened in onCreate, or 0. redirectToLive uses it to work out the
     * remaining countdown, and setting it back to 0 once the live is about to start turns that
     * redirect off.
     */
    private long startTimeMillis;
    /**
     * Last countdown in seconds taken from the room info, read by redirectToLive.
     */
    private int countdownSeconds;
    private boolean isLiveOnScreen;
    private FantasyLiveCallback mainCallback = new FantasyLiveCallback.FantasyCallbackAdapter() {
        @Override
        public void onInfoUpdated(boolean clicked, String text) {
            // A click-triggered update only redraws the view; room data is not re-read.
            if (clicked) {
                if (FantasyActivity.this.contentView != null) {
                    FantasyActivity.this.contentView.updateState();
                    FantasyActivity.this.contentView.updateLayout();
                }
            } else {
                LiveRoomInfo liveData = FantasyController.getInstance().getLiveRoomInfo();
                // Every part used below must be present and the activity id positive; otherwise
                // the view is only redrawn.
                if (liveData != null && liveData.isValid() && liveData.liveStatus != null && liveData.roomActivity != null && liveData.roomActivity.id > 0L && liveData.basicInfo != null && liveData.extraInfo != null) {
                    int countdown = (int) liveData.roomActivity.countdown;
                    countdownSeconds = countdown;
                    if (FantasyActivity.this.contentView != null) {
                        FantasyActivity.this.contentView.onDataReady();
                    }
                    if (FantasyActivity.this.contentView != null) {
                        FantasyActivity.this.contentView.updateState();
                    }

                    // The timing logic runs only while the live status state is 0. Other states
                    // just get the refresh above.
                    if (liveData.liveStatus.state == 0) {
                        // A negative countdown is clamped to 0 and is treated as already due.
                        if (countdown < 0) {
                            countdown = 0;
                        }

                        // Within 300 seconds of the start, the guide is closed and entering is
                        // allowed. Resetting startTimeMillis turns off the redirectToLive path.
                        if (countdown <= 300) {
                            FantasyHandlerManager.getInstance().setLiveStarting(true);
                            FantasyGuideActivity.finishGuide();
                            FantasyHandlerManager.getInstance().setCanEnterLive(true);
                            startTimeMillis = 0L;
                        }

                        // Absolute start time in epoch milliseconds; a countdown of 90 gives now +
                        // 90000.
                        long entranceMillis = countdown * 1000L + System.currentTimeMillis();
                        long entranceSeconds = FantasyConfig.getInstance().getEntranceSeconds();
                        if (FantasyActivity.this.contentView != null) {
                            FantasyActivity.this.contentView.setStartTime(entranceMillis);
                        }

                        // Inside the entrance window the live activity opens at once, only once
                        // per activity, and only if entering is allowed. liveStarted is set even
                        // when the launch is skipped, so the delayed message does not try again.
                        if (countdown < entranceSeconds) {
                            if (!FantasyActivity.this.liveStarted) {
                                FantasyActivity.this.liveStarted = true;
                                contentView.onLiveStarted();
                                if (FantasyHandlerManager.getInstance().canEnterLive()) {
                                    FantasyLiveActivity.launch(FantasyActivity.this, countdown);
                                }
                                LiveStartTracker.getInstance().onLiveStart();
                            }

                        } else {
                            // Otherwise a message fires when the window opens, carrying
                            // entranceSeconds as a boxed Long. A countdown of 600 with
                            // entranceSeconds 120 posts it 480000 ms later. Each such update posts
                            // another message, and handleMessage ignores all of them after the
                            // first launch.
                            Message msg = new Message();
                            msg.what = 1024;
                            msg.obj = entranceSeconds;
                            handler.sendMessageDelayed(msg, (countdown - entranceSeconds) * 1000L);
                            // The reminder needs the feature flag, more than 60 seconds before the
                            // window opens (480 qualifies, 45 does not) and entering allowed.
                            if (FantasyConfig.getInstance().reminderEnabled.get() && countdown - entranceSeconds > 60L && FantasyHandlerManager.getInstance().canEnterLive()) {
                                contentView.showReminder();
                            }

                            // When entering is blocked, as while the guide opened in onCreate is
                            // showing, the tip is shown instead if it is enabled.
                            if (!FantasyHandlerManager.getInstance().canEnterLive() && FantasyConfig.getInstance().tipEnabled.get()) {
                                if (FantasyActivity.this.contentView != null) {
                                    FantasyActivity.this.contentView.showTip();
                                }
                            }

                        }

                        if (FantasyActivity.this.contentView != null) {
                            FantasyActivity.this.contentView.updateLayout();
                        }

                    }

                } else {
                    if (FantasyActivity.this.contentView != null) {
                        FantasyActivity.this.contentView.updateState();
                        FantasyActivity.this.contentView.updateLayout();
                    }

                }

            }

        }

        @Override
        public void onLiveStart() {
            // An explicit start skips the countdown checks. It runs the same steps as the
            // within-300-seconds case, then launches with 0 and logs the start.
            if (!FantasyActivity.this.liveStarted) {
                FantasyHandlerManager.getInstance().setLiveStarting(true);
                FantasyGuideActivity.finishGuide();
                FantasyHandlerManager.getInstance().setCanEnterLive(true);
                FantasyActivity.this.startTimeMillis = 0L;
                FantasyActivity.this.liveStarted = true;
                contentView.onLiveStarted();
                FantasyLiveActivity.launch(FantasyActivity.this, 0L);
                LiveStartTracker.getInstance().onLiveStart();
                CommonParams.logLiveStart();
            }

        }

        @Override
        public void onStateChanged() {
            if (FantasyActivity.this.contentView != null) {
                FantasyActivity.this.contentView.updateState();
                FantasyActivity.this.contentView.updateViews();
            }

        }

        @Override
        public void onScreenChanged(boolean onScreen) {
            // Acted on only while this screen is in the foreground or on top, so a background
            // instance does not change the reporter or the on-screen flag.
            if (FantasyActivity.this.isInForeground() || AbsFantasyActivity.getTopActivity() instanceof FantasyActivity) {
                CommentReporter.getInstance().requestUpdate();
                FantasyActivity.this.isLiveOnScreen = onScreen;
            }

        }

        @Override
        public void onDataChanged() {
            if (FantasyActivity.this.contentView != null) {
                FantasyActivity.this.contentView.updateState();
                FantasyActivity.this.contentView.updateViews();
            }

        }

        @Override
        public void onEventInfo(LiveEventInfo eventInfo) {
            if (eventInfo != null && FantasyActivity.this.contentView != null) {
                FantasyActivity.this.contentView.setEventInfo(eventInfo);
            }

        }

        @Override
        public void onQuestions(List<LiveQuestionItem> questions) {
            if (questions != null && FantasyActivity.this.contentView != null) {
                FantasyActivity.this.contentView.setQuestions(questions);
            }

        }
    };
    private LiveEventDispatcher statsTracker;

    public static void startFantasy(Context context, long roomId, String from) {
        // The order of the checks matters. The policy screen is launched only when dependencies,
        // the flag and the agreement all require it, and if that launch returns false this
        // activity is started directly instead. The locale is updated in both cases.
        if (DependManager.isAvailable() && FantasyConfig.getInstance().policyEnabled.get() && DependManager.getAgreementCallback().isPolicyRequired() && FantasyPolicyActivity.launch(context)) {
            ;
        } else {
            context.startActivity(createIntent(context, roomId, from));
        }

        LocaleProvider.updateLocale(context);
    }

    /**
     * These extras are the ones onCreate reads: activity_id as the room id and enter_from as the
     * entry source.
     */
    public static Intent createIntent(Context context, long roomId, String from) {
        Intent intent = new Intent(context, FantasyActivity.class);
        intent.putExtra("activity_id", roomId);
        intent.putExtra("enter_from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ever_show_policy is the flag set on the policy redirect below. Intents that carry it
        // skip transition style 1025, which has to be set before super.onCreate.
        if (!this.getIntent().getBooleanExtra("ever_show_policy", false)) {
            setTransitionStyle(1025);
        }

        super.onCreate(savedInstanceState);
        // Without dependencies, the guide may be opened over this screen with the same intent.
        // Entering live is blocked until the guide lets it through, and the guide's start time is
        // kept for redirectToLive.
        if (!DependManager.isAvailable()) {
            if (FantasyConfig.getInstance().guideEnabled.get() && FantasyConfig.getInstance().guideAvailable.get()) {
                Intent intent = this.getIntent();
                intent.setClass(this, FantasyGuideActivity.class);
                FantasyHandlerManager.getInstance().setCanEnterLive(false);
                this.startActivity(intent);
                this.startTimeMillis = System.currentTimeMillis();
            }
        } else if (FantasyConfig.getInstance().policyEnabled.get() && DependManager.getAgreementCallback().isPolicyRequired()) {
            Intent intent = this.getIntent();
            intent.setClass(this, FantasyPolicyActivity.class);
            intent.putExtra("ever_show_policy", true);
            this.startActivity(intent);
            this.finish();
        }

        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.handler = new WeakHandler(this);
        long roomId = this.getIntent().getLongExtra("activity_id", 0L);
        String from = this.getIntent().getStringExtra("enter_from");
        FantasyController.getInstance().setStandaloneApp(this.getIntent().getBooleanExtra("is_standalone_app", false));
        FantasyController.getInstance().setStandaloneDebugMode(this.getIntent().getBooleanExtra("is_standalone_debug_mode", false));
        // A missing entry source is recorded as others.
        if (from == null) {
            from = "others";
        }

        CommonParams.setEnterFrom(from);
        // This registration pairs with onDestroy, which removes the same listener and callback
        // before destroying the manager.
        CommentReporter.getInstance().addListener(FantasyHandlerManager.getInstance());
        FantasyHandlerManager.getInstance().addCallback(this.mainCallback);
        CommentReporter.getInstance().setRoomId(roomId);
        CommentReporter.getInstance().startQuery();
        CommentReporter.getInstance().startHeartbeat();
        CommonParams.setEnterType(1);
        // Both layouts bind the same not_started_view id; the flag only picks the layout file and
        // the view class.
        if (FantasyConfig.getInstance().newLayoutEnabled.get()) {
            this.setContentView(R.layout.activity_fantasy_new);
            this.contentView = new NewNotStartedView(this, this.findViewById(R.id.not_started_view), true);
        } else {
            this.setContentView(R.layout.activity_fantasy);
            this.contentView = new DefaultNotStartedView(this, this.findViewById(R.id.not_started_view), true);
        }

        if (FantasyController.getInstance().isDeveloperMode()) {
            this.showDeveloperEntry();
        }

        // Registers this activity as the guide's listener; see redirectToLive.
        FantasyGuideActivity.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FantasyController.getInstance().setForeground(true);
    }

    @Override
    protected void onStop() {
        FantasyController.getInstance().setForeground(false);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.firstResume) {
            this.firstResume = false;
        }

        if (this.statsTracker == null) {
            this.statsTracker = new LiveEventDispatcher();
        }

        // Each resume refreshes the view and asks it to reload data, so changes made while paused
        // show up.
        if (this.contentView != null) {
            this.contentView.onResume(this);
            this.contentView.updateState();
            this.contentView.updateViews();
            this.contentView.refreshData();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.contentView != null) {
            this.contentView.onPause(this);
        }

    }

    @Override
    protected void onDestroy() {
        // Pending 1024 messages are dropped first, so no launch fires from a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        CommentReporter.getInstance().stopQuery();
        contentView.onDestroy(this);
        CommentReporter.getInstance().removeListener(FantasyHandlerManager.getInstance());
        CommentReporter.getInstance().release();
        // The callback is removed before the manager singleton is destroyed. The controller,
        // common params and liveEnterTime are then reset, so the next entry starts from defaults.
        FantasyHandlerManager.getInstance().removeCallback(this.mainCallback);
        FantasyHandlerManager.destroyInstance();
        FantasyController.reset();
        CommonParams.clear();
        FantasyConfig.getInstance().liveEnterTime.set(Long.valueOf(0L));
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        switch(msg.what) {
            case 1024:
                // Acts only if no launch has happened yet, the payload is the Long posted by
                // onInfoUpdated, and the controller reports the entrance open. The value passed on
                // is entranceSeconds, which is about what remains when the delay ends.
                if (!this.liveStarted && obj instanceof Long && FantasyController.getInstance().isEntranceOpen()) {
                    long entranceTime = (Long)obj;
                    this.liveStarted = true;
                    contentView.onLiveStarted();
                    if (FantasyHandlerManager.getInstance().canEnterLive()) {
                        FantasyLiveActivity.launch(this, entranceTime);
                    }

                    LiveStartTracker.getInstance().onLiveStart();
                }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonParams.logBack();
    }

    @Override
    protected void onGuideFinished() {
        CommonParams.logExit();
    }

    private void showDeveloperEntry() {
        // The debug label is added to the root content frame.
        View contentView = this.findViewById(android.R.id.content);
        // Runs only when the content root is a ViewGroup. The label is pinned to the bottom with
        // 15 dp padding.
        if (contentView != null && contentView instanceof ViewGroup) {
            TextView textView = new TextView(this);
            textView.setText(R.string.fantasy_developer_mode);
            textView.setTextColor(ContextCompat.getColor(this, R.color.fantasy_white));
            textView.setTextSize(16.0F);
            textView.setTypeface(null, Typeface.BOLD);
            int padding = (int)UIUtils.dip2Px(this, 15.0F);
            textView.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            ((ViewGroup)contentView).addView(textView, params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Developer mode is checked again at click time; the developer screen is
                    // opened by class name only.
                    if (FantasyController.getInstance().isDeveloperMode()) {
                        Intent intent = new Intent();
                        intent.setClassName(FantasyActivity.this, "com.alvabex.feature.mine.developer.DeveloperActivity");
                        FantasyActivity.this.startActivity(intent);
                    }

                }
            });
            // The long press for room entry is attached only when room input is enabled.
            if (FantasyConfig.getInstance().roomInputEnabled.get()) {
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FantasyActivity.this.showRoomInputDialog();
                        return true;
                    }
                });
            }

        }

    }

    private void showRoomInputDialog() {
        final EditText input = new EditText(this);
        // Numeric keyboard only; the Done key and the positive button both go through enterRoom.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    FantasyActivity.this.enterRoom(input);
                    return true;
                } else {
                    return false;
                }
            }
        });
        (new AlertDialog.Builder(this)).setMessage(this.getString(R.string.please_input_room_number)).setView(input).setPositiveButton(this.getString(R.string.fantasy_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                FantasyActivity.this.enterRoom(input);
            }
        }).setNegativeButton(this.getString(R.string.fantasy_cancel), null).show();
    }

    private void enterRoom(final EditText input) {
        long roomId = 0L;
        if (input != null) {
            try {
                // Empty or non-numeric text, or a value beyond long range, shows a toast and keeps
                // this screen open. A null input leaves the room id at 0.
                roomId = Long.parseLong(input.getText().toString().trim());
            } catch (Throwable e) {
                FantasyToast.show(this, this.getString(R.string.please_input_right_room_number));
                return;
            }
        }

        // The screen finishes before the relaunch. A separate main-looper Handler is used because
        // onDestroy clears this activity's WeakHandler, which would drop the delayed start. After
        // 500 ms the room reopens as a standalone debug entry.
        this.finish();
        final long finalRoomID = roomId;
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = createIntent(FantasyActivity.this, finalRoomID, "standalone_app");
                intent.putExtra("is_standalone_app", true);
                intent.putExtra("is_standalone_debug_mode", true);
                FantasyActivity.this.startActivity(intent);
            }
        }, 500L);
    }

    @Override
    public void redirectToLive() {
        long spent;
        // Runs only if the guide was opened and the live was not yet marked as starting. Remaining
        // seconds are countdownSeconds minus the time spent in the guide: a countdown of 200 with
        // 50 s elapsed gives 150. That launches only if the value is above 0 and below
        // entranceSeconds.
        if (this.startTimeMillis > 0L) {
            spent = System.currentTimeMillis() - this.startTimeMillis;
            spent = this.countdownSeconds - spent / 1000L;
            if (spent > 0L && spent < FantasyConfig.getInstance().getEntranceSeconds()) {
                this.liveStarted = true;
                FantasyLiveActivity.launch(this, spent);
            }
        }

    }
}
