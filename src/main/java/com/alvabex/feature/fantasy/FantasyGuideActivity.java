/*
 * Plays a guide video in a SurfaceView, drives on-screen guide steps from its playback position,
 * and then hands the user on to FantasyActivity. onCreate wires the MediaPlayer callbacks and
 * starts playback. A WeakHandler then polls the position every 100 ms and posts step messages when
 * the position enters fixed one-second windows, holding the video at two of them until a step ends
 * or a delay passes. Skipping, back, completion, onStop and most caught exceptions all lead to
 * launching FantasyActivity and finishing. On destroy the guide is marked done and any registered
 * GuideDismissListener is told.
 */
package com.alvabex.feature.fantasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.handler.WeakHandler;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.GuideLiveRootView;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.utils.FantasyUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FantasyGuideActivity extends AbsFantasyActivity implements WeakHandler.IHandler {

    private static final String TAG = "ToGui";
    /**
     * Message codes handled in handleMessage. The value 1 of MSG_GO_TO_FANTASY is also posted as a
     * literal by the completion, skip and empty-URL paths.
     */
    private static final int MSG_GO_TO_FANTASY = 1;
    private static final int MSG_ANIMATE = 10;
    private static final int MSG_COMMENT1_DONE = 11;
    private static final int MSG_COMMENT2_DONE = 12;
    private static final int MSG_COMMENT_SATISFIED = 13;
    private static final int MSG_CHECK_PROGRESS = 18;
    private static final int MSG_RESUME_PLAYING = 3;
    private static final int MSG_REPORT_SKILL = 2;
    /**
     * Poll period in milliseconds for MSG_CHECK_PROGRESS, which re-posts itself after each check.
     */
    private static final int CHECK_PROGRESS_INTERVAL = 100;
    private GuideLiveRootView rootView;
    MediaPlayer mediaPlayer;
    private SurfaceView videoView;
    private TextView skipButton;
    private ProgressBar progressBar;
    private WeakHandler handler;
    /**
     * Held weakly and statically so setListener can be called before this screen exists; onDestroy
     * calls redirectToLive on it if it is still reachable.
     */
    private static WeakReference<GuideDismissListener> listener;
    /**
     * Set once onPrepared fires; onResume and MSG_RESUME_PLAYING skip starting the player until
     * then.
     */
    private boolean prepared;

    /**
     * One-shot flags for the playback windows ending at 16, 28, 32, 49 and 60 seconds. Each window
     * is one second wide and is polled about ten times, so a flag keeps its step from being posted
     * more than once.
     */
    private boolean checkpoint16Reached = false;
    private boolean checkpoint28Reached = false;
    private boolean checkpoint32Reached = false;
    private boolean checkpoint49Reached = false;
    private boolean checkpoint60Reached = false;
    /**
     * True while the video is held at a guide step; it blocks onResume from restarting the player
     * until onSegmentEnded or MSG_RESUME_PLAYING clears it.
     */
    private boolean guidePaused;
    /**
     * Set by onSegmentEnded during the first step; the next poll that finds the player stopped
     * turns it into MSG_RESUME_PLAYING.
     */
    private boolean resumePending = false;
    /**
     * Last position in milliseconds read by the poll, updated only while playing. getSkipSegment
     * reads it, so a skip before the first poll reports position 0.
     */
    private int playbackPosition = 0;
    /**
     * Step number passed to rootView; only MSG_COMMENT1_DONE advances it, from 0 to 1.
     */
    private int stepIndex = 0;
    private static WeakReference<Activity> guideActivity;

    /**
     * Finishes the guide screen from outside and clears the handle; it does nothing when no guide
     * screen was created or the screen has been collected.
     */
    public static void finishGuide(){
        if (guideActivity!=null&&guideActivity.get()!=null){
            guideActivity.get().finish();
            guideActivity.clear();
        }
    }

    /**
     * Fallback used by the catch blocks: opens FantasyActivity with this screen's intent and
     * closes the guide.
     */
    private void exitToFantasy(){
        launchFantasyActivity();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the guide is not offered again once this screen has
        // started.
        FantasyConfig.getInstance().guideEnabled.set(false);
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "FantasyGuideActivity onCreate");
        setContentView(R.layout.activity_fantasy_new_user_guide);
        EventTracker.onEvent("million_guide_show");
        guideActivity = new WeakReference<>(this);
        FantasyUtils.init((Context) this);
        rootView = findViewById(R.id.guide_root_view);
        rootView.init(savedInstanceState);
        videoView = findViewById(R.id.fantasy_new_user_guide_video_view);
        skipButton = findViewById(R.id.skip_guide);
        progressBar = findViewById(R.id.guide_progress);
        handler = new WeakHandler(this);
        mediaPlayer = new MediaPlayer();
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportSkip("skip_button");
            }
        });
        // These callbacks bind the player to the surface once the surface exists; any failure
        // while wiring or playing falls back to exitToFantasy.
        try {
            videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    try {
                        mediaPlayer.setDisplay(surfaceHolder);
                    }catch (Exception e){
                         exitToFantasy();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    try {
                        mediaPlayer.setDisplay(null);
                    } catch (Throwable ignored) {
                        exitToFantasy();
                    }

                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    handler.sendMessage(handler.obtainMessage(1));
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Marks the player ready, so the later resume paths may call start.
                    prepared = true;
                    // The spinner stays up until the first frame can play.
                    UIUtils.setViewVisibility(progressBar, View.GONE);
                        try {
                            mediaPlayer.start();
                        }catch (Exception e){
                            exitToFantasy();
                        }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int i, int i1) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, so a playback error also leaves the guide.
                    return false;
                }
            });
        }catch (Exception e){
            exitToFantasy();
        }

        // A guide already marked done sends the user straight to FantasyActivity.
        if (FantasyHandlerManager.getInstance().isGuideDone()) {
            exitToFantasy();
        }

        startPlayback();
    }

    @Override
    public void onBackPressed() {
       // Back counts as a skip and is logged as one, replacing the default back handling.
       reportSkip("back_out");
    }

    /**
     * Logs the skip with the video segment and its trigger, then posts MSG_GO_TO_FANTASY. A JSON
     * failure is only printed; the event and the exit still happen.
     */
    private void reportSkip(String action){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skip_oppo",getSkipSegment());
            jsonObject.put("skip_position",action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.onEvent("million_guide_skip",jsonObject);
        handler.sendMessage(handler.obtainMessage(1));
    }


    /**
     * Maps the last polled position to a segment name. For example, 30500 ms gives answer_1, 50000
     * gives answer_2, and 60000 or more gives over.
     */
    private String getSkipSegment() {
        if (playbackPosition >= 0 && playbackPosition < 28000) {
            return "ask_1";
        } else if (playbackPosition > 28000 && playbackPosition < 32000) {
            return "answer_1";
        } else if (playbackPosition > 32000 && playbackPosition < 49000) {
            return "ask_2";
        } else if (playbackPosition > 49000 && playbackPosition < 60000) {
            return "answer_2";
        } else {
            return "over";
        }
    }

    /**
     * With no configured URL the guide is left at once. Otherwise preparation runs asynchronously
     * and onPrepared starts the video, while the progress poll begins right away and its step
     * checks wait until the player is playing.
     */
    private void startPlayback(){
        String guideUrl = FantasyConfig.getInstance().guideVideoUrl.get();
        if (TextUtils.isEmpty(guideUrl)){
            handler.sendMessage(handler.obtainMessage(1));
        }else {
            try {
                mediaPlayer.setDataSource(this, Uri.parse(guideUrl));
                mediaPlayer.prepareAsync();
                handler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS,CHECK_PROGRESS_INTERVAL);
            } catch (Throwable e) {
                exitToFantasy();
            }
        }
    }

    /**
     * Called when a guide step finishes. It lets onResume restart the player again, and during the
     * first step it asks the next poll to resume the video.
     */
    public void onSegmentEnded(){
        guidePaused = false;
        if (stepIndex==0){
            resumePending = true;
        }
    }

    public static void setListener(GuideDismissListener l) {
        listener = new WeakReference<>(l);
    }

    @Override
    protected void onResume() {
        // Restarts only a prepared player that is not held at a guide step, so returning to the
        // screen does not cut a step's pause short.
        if (mediaPlayer!=null && !guidePaused && prepared) {
            try {
                mediaPlayer.start();
            }catch (Exception e){
                exitToFantasy();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }catch (Exception e){
            exitToFantasy();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the foreground ends the guide: the message launches FantasyActivity and finishes
        // this screen.
        handler.sendMessage(handler.obtainMessage(MSG_GO_TO_FANTASY));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            mediaPlayer.release();
        }catch (Throwable e){
            exitToFantasy();
        }
        // Marked done even when the video was skipped or failed, so a later onCreate exits
        // straight away.
        FantasyHandlerManager.getInstance().setGuideDone(true);
        // Drops the pending poll and any delayed resume, so no queued message reaches the released
        // player.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Runs after super.onDestroy; the listener is reached through a weak reference and skipped
        // if it has been collected.
        if (listener!=null && listener.get()!=null) {
            listener.get().redirectToLive();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_PROGRESS:
                 // Polls the playback position and fires each guide step once inside its time window
                 try {
                     if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                         playbackPosition = mediaPlayer.getCurrentPosition();
                         // Example: a read of 15400 ms falls in the first window and posts
                         // MSG_ANIMATE once.
                         if (playbackPosition > 15000 && playbackPosition < 16000) {
                             if (!checkpoint16Reached) {
                                 checkpoint16Reached = true;
                                 handler.sendMessage(handler.obtainMessage(MSG_ANIMATE));
                             }

                         } else if (playbackPosition > 27000 && playbackPosition < 28000) {
                             if (!checkpoint28Reached) {
                                 checkpoint28Reached = true;
                                 handler.sendMessage(handler.obtainMessage(MSG_REPORT_SKILL));
                                 // Held here so onResume will not restart the player during the
                                 // question step; MSG_REPORT_SKILL does the actual pause.
                                 guidePaused = true;
                             }
                         } else if (playbackPosition > 31000 && playbackPosition < 32000) {
                             if (!checkpoint32Reached) {
                                 checkpoint32Reached = true;
                                 handler.sendMessage(handler.obtainMessage(MSG_COMMENT1_DONE));
                             }

                         }else if (playbackPosition > 48000 && playbackPosition <49000){
                             if (!checkpoint49Reached){
                                 checkpoint49Reached = true;
                                 handler.sendMessage(handler.obtainMessage(MSG_COMMENT2_DONE));
                             }
                         }
                         else if (playbackPosition > 59000 && playbackPosition <60000){
                             if (!checkpoint60Reached){
                                 checkpoint60Reached = true;
                                 handler.sendMessage(handler.obtainMessage(MSG_COMMENT_SATISFIED));
                                 handler.sendMessageDelayed(handler.obtainMessage(MSG_RESUME_PLAYING),3000);
                                 guidePaused = true;
                             }
                         }
                     }else {
                         // Reached while the player is stopped: a resume requested by
                         // onSegmentEnded is posted once and then cleared.
                         if (resumePending){
                             resumePending = false;
                             handler.sendMessage(handler.obtainMessage(MSG_RESUME_PLAYING));
                         }
                     }
                 }catch (Exception e){
                      exitToFantasy();
                 }

                 // Re-posted after every check, including after an exception, so polling continues
                 // until onDestroy removes the messages.
                 handler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS,CHECK_PROGRESS_INTERVAL);
                 break;
            case MSG_GO_TO_FANTASY:
                try {
                    if (videoView != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    launchFantasyActivity();
                    finish();
                }catch (Exception e){
                    exitToFantasy();
                }
                break;
            case MSG_REPORT_SKILL:
                // Tells the handler manager that the guide question step has started, then pauses
                // the video.
                FantasyHandlerManager.getInstance().onGuideQuestion();
                try {
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
                        try {
                            mediaPlayer.pause();
                        } catch (Exception e) {
                            exitToFantasy();
                        }
                        handler.removeMessages(MSG_REPORT_SKILL);
                    }
                }catch (Exception e){
                    exitToFantasy();
                }
                break;
            case MSG_RESUME_PLAYING:
                // Clears the pause hold even if the player was not prepared, then hides the guide
                // overlay.
                if (mediaPlayer!=null) {
                    if (prepared) {
                        try {
                            mediaPlayer.start();
                        }catch (Exception e){
                           exitToFantasy();
                        }
                    }
                    guidePaused = false;
                }
                if (rootView!=null){
                    rootView.hideGuide();
                }
                break;
            // Starts the countdown for the current step, then moves to the next step index.
            case MSG_COMMENT1_DONE:
                if (rootView!=null){
                    rootView.startCountdown(stepIndex);
                    stepIndex++;
                }
                break;
            case MSG_COMMENT2_DONE:
                if (rootView!=null){
                    rootView.startGuide(stepIndex);
                }
                break;
            // Starts the countdown for step 1 and pauses the video; the delayed MSG_RESUME_PLAYING
            // restarts playback.
            case MSG_COMMENT_SATISFIED:
                if (rootView!=null){
                    rootView.startCountdown(stepIndex);
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();

                        }
                    }catch (Exception e){
                        exitToFantasy();
                    }
                    handler.removeMessages(MSG_COMMENT_SATISFIED);
                }
                break;
            // First window: starts the guide overlay for step 0.
            case MSG_ANIMATE:
                if (rootView != null) {
                    rootView.startGuide(stepIndex);
                }
                break;
        }
    }

    /**
     * Reuses the incoming intent, or a new one if it is absent, so its extras reach
     * FantasyActivity.
     */
    private void launchFantasyActivity(){
        Intent intentFromGuide = getIntent();
        if (intentFromGuide == null) {
            intentFromGuide = new Intent();
        }
        intentFromGuide.setClass(this,FantasyActivity.class);
        startActivity(intentFromGuide);
    }

    /**
     * Implemented by code that must react when the guide closes; register it with setListener.
     */
    public interface GuideDismissListener {

        void redirectToLive();
    }
}
