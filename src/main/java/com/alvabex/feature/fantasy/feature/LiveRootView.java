/*
 * Drives the live quiz screen: init looks up the child views, links them to each other and may
 * open a login prompt, after which game, result and player callbacks switch the screen between the
 * video stream and the question panel. Game state is read from the FantasyController singleton
 * rather than kept here, and timed transitions go through two WeakHandlers whose message codes
 * 1024 to 1030 all land in handleMessage. startLive opens the stream and, on its first call, tears
 * down the count-down, while player errors fall back to a retry or to an alternate URL. init must
 * run before any callback, because most methods use the fields it sets without a null check, and
 * release stops the handlers, controller and player in turn.
 */
package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvabex.feature.fantasy.FantasyHandlerManager;
import com.alvabex.feature.fantasy.FantasyLiveActivity;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.CommentPage;
import com.alvabex.feature.fantasy.model.GameState;
import com.alvabex.feature.fantasy.model.LiveEventInfo;
import com.alvabex.feature.fantasy.model.LiveQuestionItem;
import com.alvabex.feature.fantasy.model.LiveResultInfo;
import com.alvabex.feature.fantasy.model.LiveRoomInfo;
import com.alvabex.feature.fantasy.model.QuestionBatch;
import com.alvabex.feature.fantasy.model.SubmitError;
import com.alvabex.feature.fantasy.api.CommentReporter;
import com.alvabex.feature.fantasy.stats.FantasyStatsManager;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;
import com.alvabex.feature.fantasy.base.FantasyLiveCallback;
import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.depend.LoginCallback;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.question.QuestionView;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.feature.share.ShareDialog;
import com.alvabex.feature.fantasy.feature.success.SuccessView;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.FantasyToast;
import com.alvabex.feature.fantasy.utils.LiveLog;
import com.alvabex.feature.fantasy.player.ILivePlayer;
import com.alvabex.feature.fantasy.player.LivePlayer;
import com.alvabex.feature.fantasy.player.LivePlayerController;
import com.alvabex.feature.fantasy.player.LivePlayerFactory;
import com.alvabex.feature.fantasy.widget.LoadingDrawable;
import com.alvabex.feature.fantasy.widget.RatioTextureView;
import com.alvabex.feature.fantasy.widget.RoundRelativeLayout;
import com.alvabex.feature.fantasy.widget.utils.TensionInterpolator;

import java.util.List;

/**
 * Serves as the message target for both handlers and as the listener for live, result, relive and
 * player events, so every event enters through this one object and acts on the shared fields
 * below.
 */
public class LiveRootView
    extends RelativeLayout
    implements com.bytedance.common.utility.handler.WeakHandler.IHandler, FantasyLiveCallback, FantasyResultCallback, ReliveTaskView.ReliveListener, ILivePlayer.PlayerListener
{
  /**
   * Carries the UI timing codes 1024, 1025, 1027, 1028 and 1030. It is cleared wholesale by
   * removeCallbacksAndMessages(null) in onResultReady, onRoomStart and release.
   */
  private com.bytedance.common.utility.handler.WeakHandler mainHandler;
  /**
   * Carries only the logo replay code 1029. Because it is a separate handler, clearing mainHandler
   * in onResultReady or onRoomStart leaves the replay loop running, and only release stops it.
   */
  private com.bytedance.common.utility.handler.WeakHandler lifeHandler;
  /**
   * Created in init and released and nulled in release. Every use is null-checked, so player calls
   * made after release do nothing.
   */
  private LivePlayer livePlayer;
  /**
   * Created in startLive only when a stream URL exists, started again on DISPLAYED_PLAY, then
   * stopped and nulled in release.
   */
  private LivePlayerController playerController;
  private LiveVideoManager videoManager;
  private RatioTextureView videoView;
  private LottieAnimationView logoView;
  private CountDownView countDownView;
  private LiveOverlayView overlayView;
  private QuestionView questionView;
  private LateView lateView;
  private EliminateView resultView;
  private SuccessView successView;
  private ReliveTaskView reliveTaskView;
  private TextView watchTipView;
  private ProgressBar loadingProgress;
  private boolean visibleState;
  private ShareDialog shareDialog;
  /**
   * Set at the end of startLive, so the fade-out and count-down teardown run only on the first
   * call.
   */
  private boolean liveStarted;
  private Context context;
  
  public LiveRootView(Context context)
  {
    super(context);
    this.context = context;
  }
  
  public LiveRootView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }
  
  public LiveRootView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
  }
  
  /**
   * COMPLETE_PLAY and MEDIA_ERROR both arrive here, so an ended stream is handled like a failed
   * one. With no play info, or an empty fallback URL, the same stream is retried; otherwise the
   * player switches to the fallback URL. For example, a fallback of "" leads to retry().
   */
  private void handlePlayError(String message)
  {
    LiveLog.log("onLiveplayError: " + message);
    com.bytedance.common.utility.UIUtils.setViewVisibility(this.loadingProgress, View.GONE);
    onBufferStart();
    if (FantasyController.getInstance().getPlayInfo() == null)
    {
      if (this.livePlayer != null) {
        this.livePlayer.retry();
      }
    }
    else
    {
      String fallbackUrl = FantasyController.getInstance().getPlayInfo().getFallbackUrl();
      if (TextUtils.isEmpty(fallbackUrl))
      {
        if (this.livePlayer != null) {
          this.livePlayer.retry();
        }
      }
      else if (this.livePlayer != null) {
        this.livePlayer.switchUrl(fallbackUrl);
      }
    }
  }
  
  /**
   * Acts only while the tip is VISIBLE, which is 0 in the check below. The animated path shrinks
   * and fades the tip over 600 ms and sets it GONE once the animation ends. The immediate path
   * first cancels any running show animation, so the tip does not keep growing after it is hidden.
   */
  private void hideWatchTip(boolean animated)
  {
    if (this.watchTipView.getVisibility() == 0)
    {
      if (animated)
      {
        this.watchTipView.animate().scaleX(0.0F).scaleY(0.0F).alpha(0.0F).setDuration(600L).setInterpolator(new TensionInterpolator(0.8F)).setListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animator)
          {
            LiveRootView.this.watchTipView.setVisibility(View.GONE);
          }
        }).start();
      }
      else
      {
        this.watchTipView.animate().cancel();
        this.watchTipView.setVisibility(View.GONE);
      }
      // Drops any scheduled auto-hide, so a 1028 queued by showWatchTip cannot fire after the tip
      // has already been hidden here.
      this.mainHandler.removeMessages(1028);
    }
  }
  
  private void log(String message)
  {
    LiveLog.log(message, "LiveRootView");
  }
  
  /**
   * Moves to a lower-quality stream only when play info, the player and a non-empty downgrade URL
   * all exist; otherwise the current stream keeps playing.
   */
  private void onBufferDowngrade()
  {
    LiveLog.log("onLiveBufferDowngrade");
    if ((FantasyController.getInstance().getPlayInfo() != null) && (this.livePlayer != null))
    {
      String downgradeUrl = FantasyController.getInstance().getPlayInfo().getDowngradeUrl();
      if (!TextUtils.isEmpty(downgradeUrl)) {
        this.livePlayer.switchUrl(downgradeUrl);
      }
    }
  }
  
  private void onBufferStart() {}
  
  /**
   * Picks the spinner drawable by API level, then tints it white and sets it as both the
   * indeterminate and the progress drawable. A null context, or a null drawable, leaves the
   * ProgressBar's default drawable in place.
   */
  private void setupLoadingDrawable(Context context, View anchorView)
  {
    if (context != null)
    {
      Drawable drawable = null;
      if (Build.VERSION.SDK_INT < 21)
      {
        LoadingDrawable loadingDrawable = new LoadingDrawable(context, anchorView);
        loadingDrawable.setStyle(1);
        loadingDrawable.setAlpha(255);
        loadingDrawable.setTrimRange(0.0F, 0.8F);
        loadingDrawable.setScale(1.0F);
        // mutate() gives this drawable its own state, so the tint applied below does not change
        // other drawables that share that state.
        drawable = loadingDrawable.mutate();
      }
      else
      {
        // Reads only indeterminateDrawable from the platform's large Material Light progress
        // style, so index 0 in the returned array is that attribute.
        TypedArray typedArray = context.obtainStyledAttributes(android.R.style.Widget_Material_Light_ProgressBar_Large, new int[] { android.R.attr.indeterminateDrawable });
        if (typedArray != null)
        {
          drawable = typedArray.getDrawable(0);
          // recycle() returns the TypedArray to the pool; it must come after getDrawable, because
          // the array cannot be read once recycled.
          typedArray.recycle();
        }
      }
      if (drawable != null)
      {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.fantasy_white));
        this.loadingProgress.setIndeterminateDrawable(drawable);
        this.loadingProgress.setProgressDrawable(drawable);
      }
    }
  }
  
  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1024:
      showLiveContent();
      break;
    case 1025:
      this.videoManager.hide();
      break;
    case 1027:
      this.questionView.hideTip();
      break;
    case 1028:
      hideWatchTip(true);
      break;
    case 1029:
      // replays the logo animation every 30 seconds
      if (this.logoView != null)
      {
        this.logoView.playAnimation();
        // Removing before re-sending keeps at most one 1029 pending, even when startLive has also
        // queued one.
        this.lifeHandler.removeMessages(1029);
        this.lifeHandler.sendEmptyMessageDelayed(1029, 30000L);
      }
      break;
    case 1030:
      FantasyHandlerManager.getInstance().cancelPending();
      // 1030 queues itself again every 500 ms while the manager reports no pending 1031, and it
      // stops once that count is positive.
      if (FantasyHandlerManager.getInstance().getPendingCount(1031) <= 0) {
        this.mainHandler.sendEmptyMessageDelayed(1030, 500L);
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Pauses the question view without hiding it; showLiveContent calls this after the panel starts
   * animating out.
   */
  public void exitQuestion()
  {
    if (this.questionView != null) {
      this.questionView.onPause();
    }
  }
  
  /**
   * Must run after the children are inflated, since every view is looked up with findViewById. The
   * handlers and player are created first, so later callbacks find them in place.
   */
  public void init(Bundle bundle)
  {
    this.mainHandler = new com.bytedance.common.utility.handler.WeakHandler(this);
    this.lifeHandler = new com.bytedance.common.utility.handler.WeakHandler(this);
    this.livePlayer = LivePlayerFactory.create();
    this.countDownView = ((CountDownView)findViewById(R.id.fantasy_count_down_view));
    this.videoView = ((RatioTextureView)findViewById(R.id.video_view));
    this.logoView = ((LottieAnimationView)findViewById(R.id.logo));
    RoundRelativeLayout liveLayout = (RoundRelativeLayout)findViewById(R.id.fantasy_live_layout);
    this.overlayView = ((LiveOverlayView)findViewById(R.id.live_overlay_view));
    this.questionView = ((QuestionView)findViewById(R.id.fantasy_question_view));
    this.lateView = ((LateView)findViewById(R.id.late_view));
    this.resultView = ((EliminateView)findViewById(R.id.result_view));
    this.successView = ((SuccessView)findViewById(R.id.success_view));
    this.watchTipView = ((TextView)findViewById(R.id.watch_tip));
    this.loadingProgress = ((ProgressBar)findViewById(R.id.loading_progress));
    this.reliveTaskView = ((ReliveTaskView)findViewById(R.id.live_relive_task_view));
    this.videoManager = new LiveVideoManager(this.context, liveLayout, this.videoView, this.logoView);
    // The links set below let the question view, relive task view, count-down and overlay call
    // back into each other and into this view.
    this.questionView.setLiveRootView(this);
    this.reliveTaskView.setReliveListener(this);
    this.countDownView.setLiveOverView(this.overlayView);
    this.overlayView.setCountDownView(this.countDownView);
    if (this.overlayView != null) {
      // Shows the current life count before any game event arrives.
      this.overlayView.updateLifeCount();
    }
    setupLoadingDrawable(this.context, liveLayout);
    AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
    AccountService accountService = DependManager.getAccountService();
    // The login prompt opens only when the config flag is on, both dependencies exist, the account
    // is not yet bound, the controller asks for a prompt and the handler manager allows one; if
    // any one of these fails, no prompt is shown.
    if ((FantasyConfig.getInstance().loginPrompt.get()) && (appInfoProvider != null) && (accountService != null) && (!accountService.isBindComplete()) && (FantasyController.getInstance().needLoginPrompt()) && (FantasyHandlerManager.getInstance().isPromptEnabled()))
    {
      Bundle loginArgs = new Bundle();
      loginArgs.putBoolean("isBack", false);
      loginArgs.putString("section", "login_enter_window");
      // The page value records whether the prompt opened over the count-down page or over the live
      // page.
      loginArgs.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
      loginArgs.putString("oppo", CommonParams.getOppo());
      loginArgs.putString("enter_from", CommonParams.getEnterFrom());
      accountService.login(this.context, loginArgs, new LoginCallback()
      {
        @Override
        public void onLoginResult(boolean success, boolean extra)
        {
          super.onLoginResult(success, extra);
          if (success) {
            // Only a successful login refreshes the view; a failed or cancelled login leaves it as
            // it was.
            LiveRootView.this.refreshAfterLogin();
          }
        }
      });
    }
  }
  
  @Override
  public void onCommentsLoaded(CommentPage commentPage)
  {
    // Comments are appended only for a successful page with at least one entry; a null comment
    // list counts as zero, so nothing is added.
    if ((commentPage != null) && (commentPage.success) && ((commentPage.comments == null ? 0 : commentPage.comments.size()) > 0)) {
      this.overlayView.addComments(commentPage.comments);
    }
  }
  
  @Override
  public void onCountDownEnd()
  {
    if (this.countDownView != null) {
      this.countDownView.refreshInviteState();
    }
    if (this.overlayView != null)
    {
      this.overlayView.updateLiveCount();
      this.overlayView.updateLifeCount();
    }
  }
  
  public void onDetach() {}
  
  @Override
  public void onEventInfo(LiveEventInfo eventInfo) {}
  
  @Override
  public void onExit()
  {
    if ((this.context instanceof Activity)) {
      ((Activity)this.context).finish();
    }
  }
  
  @Override
  public void onLifeGained()
  {
    if (this.overlayView != null) {
      this.overlayView.playLifeAnimation();
    }
  }
  
  @Override
  public void onLifeUpdated()
  {
    if (this.overlayView != null) {
      this.overlayView.updateLifeCount();
    }
  }
  
  @Override
  public void onLiveEnded()
  {
    this.overlayView.updateLiveCount();
  }
  
  @Override
  public void onLiveError(boolean flag, String message)
  {
    if (this.countDownView != null) {
      this.countDownView.refreshInviteState();
    }
    if (this.overlayView != null)
    {
      this.overlayView.updateLiveCount();
      this.overlayView.updateLifeCount();
    }
  }
  
  @Override
  public void onLiveStart()
  {
    startLive();
  }
  
  public void onPause()
  {
    if (com.bytedance.common.utility.UIUtils.isViewVisible(this.reliveTaskView)) {
      this.reliveTaskView.claimReward();
    }
    this.countDownView.refreshInviteState();
  }
  
  @Override
  public void onPlaybackPrepared() {}
  
  @Override
  public void onPlayerMessage(ILivePlayer.PlayerMessage playerMessage, Object data)
  {
    switch (playerMessage)
    {
    case COMPLETE_PLAY:
      Log.d("LivePlayerRootView", "COMPLETE_PLAY");
      LiveLog.log("LiveRootView onPlayerMessage COMPLETE_PLAY");
      // data is cast to String, so for this message it must be a String or null.
      handlePlayError((String)data);
      break;
    case MEDIA_ERROR:
      Log.d("LivePlayerRootView", "MEDIA_ERROR");
      LiveLog.log("LiveRootView onPlayerMessage MEDIA_ERROR");
      handlePlayError((String)data);
      break;
    case MEDIA_DEFAULT_ERROR:
      Log.d("LivePlayerRootView", "MEDIA_DEFAULT_ERROR");
      break;
    case MEDIA_CAN_HORIZONTAL:
      Log.d("LivePlayerRootView", "MEDIA_CAN_HORIZONTAL");
      break;
    case DISPLAYED_PLAY:
      // The first frame is on screen, so the spinner that startLive showed for a room that was not
      // ready is hidden, and the controller is started.
      com.bytedance.common.utility.UIUtils.setViewVisibility(this.loadingProgress, View.GONE);
      if (this.playerController != null) {
        this.playerController.start();
      }
      Log.d("LivePlayerRootView", "DISPLAYED_PLAY");
      break;
    case STOP_WHEN_PLAYING_OTHER:
      Log.d("LivePlayerRootView", "STOP_WHEN_PLAYING_OTHER");
      break;
    case MEDIA_BUFFER_DOWNGRADE:
      onBufferDowngrade();
      break;
    case MEDIA_BUFFER_START:
      onBufferStart();
      break;
    default:
      break;
    }
  }
  
  @Override
  public void onQuestionEnter()
  {
    if (this.questionView != null) {
      this.questionView.onEnter();
    }
  }
  
  @Override
  public void onQuestionStart()
  {
    this.questionView.reset();
    this.questionView.showTip(1024, false);
    FantasyHandlerManager.getInstance().cancelPending();
    FantasyHandlerManager.getInstance().sendMessage(1025);
    this.mainHandler.sendEmptyMessageDelayed(1027, 1500L);
    // Replaces any earlier pending 1024. For example, if onResultReady queued it 10 s out and a
    // question starts 3 s later, live content now returns at 4.5 s instead.
    this.mainHandler.removeMessages(1024);
    this.mainHandler.sendEmptyMessageDelayed(1024, 1500L);
  }
  
  @Override
  public void onQuestionsLoaded(List<LiveQuestionItem> questions) {}
  
  @Override
  public void onRelive()
  {
    if (this.overlayView != null)
    {
      this.overlayView.updateLifeCount();
      this.overlayView.playGetLifeAnimation();
    }
    if (this.countDownView != null) {
      this.countDownView.refreshInviteState();
    }
  }
  
  @Override
  public void onResultFailed()
  {
    log("onResultFailed");
    if (FantasyController.getInstance().getQuestionBatch() != null)
    {
      long remaining = FantasyController.getInstance().getResultEndTime() - FantasyController.getInstance().getServerTime();
      if (remaining <= 0L) {
        this.resultView.show(1024, 0L);
      } else {
        this.resultView.show(1025, remaining);
      }
      // Both reports are sent whichever of the two branches ran.
      CommonParams.reportResultShow();
      CommonParams.reportResultFailed();
    }
  }
  
  @Override
  public void onResultInfo(LiveResultInfo resultInfo) {}
  
  @Override
  public void onResultReady()
  {
    GameState gameState = FantasyController.getInstance().getGameState();
    final QuestionBatch questionBatch = FantasyController.getInstance().getQuestionBatch();
    if ((gameState != null) && (questionBatch != null) && (questionBatch.durationSeconds > 0L))
    {
      hideWatchTip(false);
      this.videoManager.pause();
      // Clearing happens before the new 1024 is queued below, so the clear cannot cancel it. The
      // 1027 and 1025 added in the animation callback are queued later still.
      this.mainHandler.removeCallbacksAndMessages(null);
      this.questionView.reset();
      this.questionView.restoreState();
      FantasyStatsManager.getInstance().getResultStats().resultTime = System.currentTimeMillis();
      this.questionView.animateIn(new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animator)
        {
          // With live status 0, the video is readied, a winner tip (1025) or a non-winner tip
          // (1026) is shown, and after 1.5 s both the tip and the video are hidden. Any other
          // status shows the grey watch tip and pauses the question panel.
          if (FantasyController.getInstance().getLiveStatus() == 0)
          {
            LiveRootView.this.onVideoReady();
            boolean winner = FantasyController.getInstance().isWinner();
            LiveRootView.this.questionView.showTip(winner ? 1025 : 1026, false);
            FantasyHandlerManager.getInstance().sendMessage(winner ? 1027 : 1028);
            LiveRootView.this.mainHandler.sendEmptyMessageDelayed(1027, 1500L);
            LiveRootView.this.mainHandler.sendEmptyMessageDelayed(1025, 1500L);
          }
          else
          {
            FantasyHandlerManager.getInstance().sendMessage(1029);
            // With a non-zero status, showWatchTip queues no auto-hide, so this tip stays until
            // something else hides it.
            LiveRootView.this.showWatchTip(false);
            if (LiveRootView.this.questionView != null) {
              LiveRootView.this.questionView.onPause();
            }
          }
        }
      });
      FantasyHandlerManager.getInstance().cancelPending();
      // Returns to live content when the batch time runs out, on either branch; for example,
      // durationSeconds of 10 gives 10000 ms.
      this.mainHandler.sendEmptyMessageDelayed(1024, questionBatch.durationSeconds * 1000L);
      CommonParams.reportQuestionBatch(gameState, questionBatch);
    }
  }
  
  public void onResume() {}
  
  @Override
  public void onRoomStart()
  {
    GameState gameState = FantasyController.getInstance().getGameState();
    FantasyStatsManager.getInstance().getLiveStats().startTime = System.currentTimeMillis();
    if ((gameState != null) && (gameState.questionIndex > 0L))
    {
      FantasyStatsManager.getInstance().getLiveStats().setStartCount(gameState.questionIndex);
      if (FantasyController.getInstance().getLiveStatus() == 0) {
        // A refresh is posted 200 ms later only while the live status is 0.
        FantasyHandlerManager.getInstance().postDelayedRefresh(this.context, 200L);
      }
      hideWatchTip(false);
      this.videoManager.pause();
      this.mainHandler.removeCallbacksAndMessages(null);
      this.questionView.reset();
      this.questionView.animateIn(null);
      if (FantasyController.getInstance().getEventInfo() != null)
      {
        // The live and anchor ids are copied into the stats only when event info exists; otherwise
        // the earlier values stay.
        FantasyStatsManager.getInstance().getLiveStats().liveId = FantasyController.getInstance().getEventInfo().liveId;
        FantasyStatsManager.getInstance().getLiveStats().anchorId = FantasyController.getInstance().getEventInfo().anchorId;
      }
      FantasyStatsManager.getInstance().getLiveStats().liveStatus = FantasyController.getInstance().getLiveStatus();
      this.questionView.startQuestion();
      FantasyHandlerManager.getInstance().cancelPending();
      FantasyHandlerManager.getInstance().sendMessage(1024);
      CommonParams.reportGameState(gameState);
    }
  }
  
  public void onStart() {}
  
  public void onStop() {}
  
  @Override
  public void onSubmitError(SubmitError submitError)
  {
    if ((submitError != null) && (submitError.isError()))
    {
      if (this.overlayView != null) {
        this.overlayView.updateLifeCount();
      }
      if (submitError.errorType == 1) {
        FantasyToast.show(this.context, R.string.fantasy_submit_timeout);
      } else {
        FantasyToast.show(this.context, submitError.errorMessage);
      }
    }
    // The report is sent even when submitError is null or is not an error.
    CommonParams.reportSubmitError(submitError);
  }
  
  @Override
  public void onSubmitTimeout(QuestionBatch questionBatch)
  {
    if (questionBatch != null)
    {
      if (this.overlayView != null) {
        this.overlayView.updateLifeCount();
      }
      FantasyToast.show(this.context, R.string.fantasy_submit_timeout);
      SubmitError submitError = new SubmitError();
      submitError.questionBatch = questionBatch;
      submitError.errorType = 2;
      CommonParams.reportSubmitError(submitError);
    }
  }
  
  @Override
  public void onSuccessShown()
  {
    this.successView.refresh();
  }
  
  @Override
  public void onTipDismissed()
  {
    hideWatchTip(false);
  }
  
  @Override
  public void onVideoReady()
  {
    this.videoManager.onVideoReady();
  }
  
  @Override
  public void onVisibilityChanged(boolean visible)
  {
    if ((this.context instanceof AbsFantasyActivity))
    {
      if ((!((AbsFantasyActivity)this.context).isInForeground()) && (!(AbsFantasyActivity.getTopActivity() instanceof FantasyLiveActivity))) {
        return;
      }
      CommentReporter.getInstance().report();
      this.visibleState = visible;
    }
  }
  
  public void refreshAfterLogin()
  {
    if (this.countDownView != null)
    {
      if ((DependManager.getAccountService() != null) && (!DependManager.getAccountService().isLoggedIn())) {
        this.countDownView.hideHint();
      } else {
        this.countDownView.refreshInviteState();
      }
      // Each call registers a listener on a new dispatcher, which refreshes the invite state
      // whenever its event fires.
      new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener()
      {
        @Override
        public void onEventTriggered()
        {
          if (LiveRootView.this.countDownView != null) {
            LiveRootView.this.countDownView.refreshInviteState();
          }
        }
      });
      if (this.overlayView != null) {
        this.overlayView.onActionFinished();
      }
    }
  }
  
  public void release()
  {
    this.mainHandler.removeCallbacksAndMessages(null);
    this.lifeHandler.removeCallbacksAndMessages(null);
    FantasyHandlerManager.getInstance().cancelPending();
    this.countDownView.stopCountDown();
    this.successView.cancelMessages();
    if (this.playerController != null)
    {
      this.playerController.stop();
      this.playerController = null;
    }
    if (this.questionView != null) {
      this.questionView.reset();
    }
    com.bytedance.common.utility.UIUtils.setViewVisibility(this.loadingProgress, View.GONE);
    if (this.livePlayer != null)
    {
      this.livePlayer.release();
      this.livePlayer = null;
    }
  }
  
  @Override
  public void setCommentSectionVisibility(int visibility)
  {
    this.overlayView.setCommentVisibility(visibility);
  }
  
  @Override
  public void setLoginViewVisibility(int visibility)
  {
    this.overlayView.setLoginVisibility(visibility);
  }
  
  public void showLiveContent()
  {
    hideWatchTip(false);
    this.questionView.animateOut();
    this.videoManager.show();
    exitQuestion();
    // Sets GONE even when hideWatchTip did nothing, for example when the tip was INVISIBLE rather
    // than VISIBLE.
    this.watchTipView.setVisibility(View.GONE);
    this.overlayView.setCommentVisibility(0);
    this.overlayView.setLoginVisibility(0);
  }
  
  public boolean showReliveTask()
  {
    boolean shown = true;
    AppInfoProvider appInfoProvider = DependManager.getAppInfoProvider();
    final AccountService accountService = DependManager.getAccountService();
    if ((FantasyConfig.getInstance().reliveTask.get()) && (FantasyConfig.getInstance().lastReliveTaskId.get().longValue() != FantasyController.getInstance().getReliveId()) && (!FantasyController.getInstance().isReliveDone()) && (appInfoProvider != null) && (accountService != null))
    {
      FantasyConfig.getInstance().lastReliveTaskId.set(Long.valueOf(FantasyController.getInstance().getReliveId()));
      appInfoProvider.showDialog(getContext(), null, getContext().getString(R.string.fantasy_relive_task_exit), this.context.getString(R.string.go_to_get), this.context.getString(R.string.fantasy_exit), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // An unbound account goes through login first, and the share dialog follows only after
          // success. A bound account gets the share dialog at once.
          if (!accountService.isBindComplete())
          {
            accountService.login(LiveRootView.this.getContext(), null, new LoginCallback()
            {
              @Override
              public void onLoginResult(boolean success, boolean extra)
              {
                super.onLoginResult(success, extra);
                if (success)
                {
                  // The share dialog is built once and reused, and only when the context is an
                  // Activity; otherwise it stays null and nothing is shown.
                  if ((LiveRootView.this.getContext() instanceof Activity) && (LiveRootView.this.shareDialog == null)) {
                    LiveRootView.this.shareDialog = new ShareDialog((Activity)LiveRootView.this.getContext());
                  }
                  new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener()
                  {
                    @Override
                    public void onEventTriggered()
                    {
                      if (LiveRootView.this.countDownView != null) {
                        LiveRootView.this.countDownView.refreshInviteState();
                      }
                      if (LiveRootView.this.shareDialog != null) {
                        LiveRootView.this.shareDialog.setShareContent(FantasyShareContent.create(FantasyShareContent.ShareStyle.EXIT_SHARE)).showWithStyle(ShareDialog.Style.WITH_INTRODUCE);
                      }
                    }
                    
                    // A skipped event still shows the share dialog but leaves the invite state
                    // unchanged.
                    public void onEventSkipped()
                    {
                      if (LiveRootView.this.shareDialog != null) {
                        LiveRootView.this.shareDialog.setShareContent(FantasyShareContent.create(FantasyShareContent.ShareStyle.EXIT_SHARE)).showWithStyle(ShareDialog.Style.WITH_INTRODUCE);
                      }
                    }
                  });
                }
              }
            });
          }
          else
          {
            if ((LiveRootView.this.getContext() instanceof Activity) && (LiveRootView.this.shareDialog == null)) {
              LiveRootView.this.shareDialog = new ShareDialog((Activity)LiveRootView.this.getContext());
            }
            if (LiveRootView.this.shareDialog != null) {
              LiveRootView.this.shareDialog.setShareContent(FantasyShareContent.create(FantasyShareContent.ShareStyle.EXIT_SHARE)).showWithStyle(ShareDialog.Style.WITH_INTRODUCE);
            }
          }
        }
      }, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // The exit choice ends the live session only when the host is a FantasyLiveActivity.
          if ((LiveRootView.this.getContext() instanceof FantasyLiveActivity)) {
            ((FantasyLiveActivity)LiveRootView.this.getContext()).finishLive();
          }
        }
      }, true);
    }
    else
    {
      shown = false;
    }
    return shown;
  }
  
  @Override
  public void showWatchTip(boolean highlighted)
  {
    FantasyHandlerManager.getInstance().postDelayedRefresh(this.context, 10L);
    if (highlighted)
    {
      this.watchTipView.setBackgroundResource(R.drawable.bg_fantasy_watch_tip);
      this.watchTipView.setTextColor(ContextCompat.getColor(getContext(), R.color.fantasy_white));
    }
    else
    {
      this.watchTipView.setBackgroundResource(R.drawable.bg_fantasy_watch_tip_gray);
      this.watchTipView.setTextColor(ContextCompat.getColor(getContext(), R.color.fantasy_text_color_dark_blue));
    }
    boolean hasLiveStatus = FantasyController.getInstance().getLiveStatus() != 0;
    if ((!hasLiveStatus) && (this.watchTipView.getVisibility() == 0))
    {
      this.mainHandler.removeMessages(1028);
      this.mainHandler.sendEmptyMessageDelayed(1028, 1400L);
    }
    else if ((!hasLiveStatus) || (this.watchTipView.getVisibility() != 0))
    {
      this.watchTipView.setVisibility(View.VISIBLE);
      this.watchTipView.setAlpha(0.0F);
      this.watchTipView.setScaleX(0.0F);
      this.watchTipView.setScaleY(0.0F);
      // View.animate() returns the same animator for each call on a view, so clearing the listener
      // stops an earlier animated hide from setting the tip GONE when this show finishes.
      this.watchTipView.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(600L).setInterpolator(new TensionInterpolator(0.8F)).setListener(null).start();
      this.mainHandler.removeMessages(1028);
      // the tip hides itself only while the live status is 0
      if (!hasLiveStatus) {
        this.mainHandler.sendEmptyMessageDelayed(1028, 1400L);
      }
    }
  }
  
  public void startLive()
  {
    log("onLiveStart");
    if (!this.liveStarted) {
      this.videoManager.fadeOut(150L, new AnimatorListenerAdapter()
      {
        @Override
        public void onAnimationEnd(Animator animator)
        {
          if (LiveRootView.this.countDownView.isFinished()) {
            CommonParams.reportLiveEnter();
          }
          LiveRootView.this.countDownView.stopCountDown();
          com.bytedance.common.utility.UIUtils.setViewVisibility(LiveRootView.this.countDownView, View.GONE);
          if (LiveRootView.this.logoView != null)
          {
            LiveRootView.this.lifeHandler.removeMessages(1029);
            LiveRootView.this.lifeHandler.sendEmptyMessageDelayed(1029, 30000L);
          }
        }
      });
    }
    LiveRoomInfo roomInfo = FantasyController.getInstance().getPlayInfo();
    String streamUrl;
    if (roomInfo == null) {
      streamUrl = null;
    } else {
      streamUrl = roomInfo.getStreamUrl();
    }
    // With no room info, playback starts at offset 0.
    long startOffset = roomInfo == null ? 0L : roomInfo.startOffset;
    if (!TextUtils.isEmpty(streamUrl))
    {
      // A non-empty URL means roomInfo is non-null, so the isReady() calls in this branch are safe
      // from null.
      this.playerController = new LivePlayerController(this.context, this.livePlayer);
      this.playerController.start();
      if (this.livePlayer != null)
      {
        this.livePlayer.release();
        this.livePlayer.play(streamUrl, this.videoView, startOffset, this, roomInfo.isReady());
      }
      // The spinner stays up until the room is ready or DISPLAYED_PLAY hides it.
      com.bytedance.common.utility.UIUtils.setViewVisibility(this.loadingProgress, roomInfo.isReady() ? View.GONE : View.VISIBLE);
    }
    else if (this.livePlayer != null)
    {
      // Without a stream URL the player is only prepared on the texture view, and no controller is
      // created.
      this.livePlayer.prepare(this.videoView, this);
    }
    if (this.overlayView != null) {
      this.overlayView.onShown();
    }
    if ((FantasyController.getInstance().isLateStage()) && (FantasyController.getInstance().getLiveStatus() == 2)) {
      // The late view appears only in the late stage with live status 2.
      this.lateView.show();
    }
    FantasyHandlerManager.getInstance().cancelPending();
    CommonParams.reportLiveStart();
    CommonParams.reportLiveShow();
    // Result show is reported only when the live status is non-zero.
    if (FantasyController.getInstance().getLiveStatus() != 0) {
      CommonParams.reportResultShow();
    }
    this.liveStarted = true;
  }
  
  public void updateCountDown(long remainingSeconds)
  {
    log("onCountingDown: " + remainingSeconds);
    // clamp the remaining time to [0, 3600]
    long clamped = remainingSeconds >= 0L ? remainingSeconds : 0L;
    clamped = clamped <= 3600L ? clamped : 3600L;
    this.countDownView.startCountDown(clamped);
    // The relive task view is shown automatically only for a bound account, with both auto-show
    // flags on and the live session not over.
    boolean accountBound = (DependManager.getAccountService() != null) && (DependManager.getAccountService().isBindComplete());
    if ((accountBound) && (FantasyConfig.getInstance().autoShowRelive.get()) && (FantasyConfig.getInstance().autoShowOverlay.get()) && (!FantasyController.getInstance().isLiveOver())) {
      this.reliveTaskView.show();
    }
  }
}
