/*
 * Drives the tutorial version of the live quiz screen: it shows a question over a dim mask, points
 * at an option with a looping Lottie hint, and reacts to guide callbacks. startGuide and
 * startCountdown each clear pending handler messages, reset the question view and attach an
 * animation listener before showing the question or its options. Delayed WeakHandler messages
 * later hide the tip or slide the question out, while the live-play callback methods here are
 * empty. init must run after inflation and before any other method, since it creates the handler
 * and looks up the child views.
 */
package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.FantasyGuideActivity;
import com.alvabex.feature.fantasy.FantasyHandlerManager;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.feature.question.QuestionView;

public class GuideLiveRootView extends RelativeLayout implements com.bytedance.common.utility.handler.WeakHandler.IHandler,
    FantasyResultCallback, LivePresenter.Callback {

  /**
   * Handler message ids that handleMessage dispatches on.
   */
  private static final int MSG_HIDE_GOT_IT=1027;
  private static final int MSG_HIDE_QUESTION_VIEW=1028;

  private Context context;


  /**
   * 答题view
   * */
  private QuestionView questionView;

  /**
   * 遮罩view
   * */
  private View maskView;

  /**
   * 提示view
   * */
  private View guideHelper;

  /**
   * 选择完成后点击
   * */
  private TextView selectOptionView;


  /**
   * Created in init. Every delayed hide goes through it, and removeCallbacksAndMessages(null) at
   * the start of each step discards hides left over from the previous step.
   */
  private com.bytedance.common.utility.handler.WeakHandler handler;

  private LottieAnimationView lottieView;

  public GuideLiveRootView(Context context) {
    super(context);
    this.context = context;
  }

  public GuideLiveRootView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public GuideLiveRootView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }


  public void init(Bundle savedInstanceState) {
    handler = new com.bytedance.common.utility.handler.WeakHandler(this);
    questionView = (QuestionView) findViewById(R.id.fantasy_question_view);
    guideHelper = findViewById(R.id.guide_helper);
    maskView = findViewById(R.id.mask_view);
    selectOptionView = (TextView) findViewById(R.id.select_option);
    lottieView = (LottieAnimationView) findViewById(R.id.guide_lottie_view);
    questionView.setLiveRootView(this);


    // The overlay button sits over the highlighted option; tapping it ends the guide segment and
    // switches its background to the selected look.
    selectOptionView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onSelectOptionClick();
        selectOptionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_fantsy_guide_question_selected));
      }
    });
  }

  @Override
  public void onLiveStart() {

  }

  @Override
  public void onLiveEnd() {

  }

  @Override
  public void setAnswerEnabled(boolean enabled) {

  }

  @Override
  public void showWinResult() {

  }

  @Override
  public void showLoseResult() {

  }

  @Override
  public void setCommentSectionVisibility(int visibility) {

  }

  @Override
  public void setLoginViewVisibility(int visibility) {

  }

  /**
   * Starts one guide step: the question slides in over the mask while sound 1024 replaces any
   * running sound. For step 0 only, the end of that slide-in positions the overlay button over an
   * option row and starts the looping hint animation.
   */
  public void startGuide(final int step) {

    FantasyHandlerManager.getInstance().vibrate(context,200);
    handler.removeCallbacksAndMessages(null);
    questionView.reset();

    questionView.setAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if(step==0){
          try {
            // Child index 2 is the third child row currently in the option list. If it is absent
            // the overlay is not shown, and any exception here is only printed.
            RecyclerView recyclerView=(RecyclerView) questionView.findViewById(R.id.option_list);
            View questionView=recyclerView.getChildAt(2);
            if(questionView!=null){
              int[] xy=new int[2];
              questionView.getLocationInWindow(xy);
              // The overlay takes the row's width and height and gets the row's window coordinates
              // as left and top margins; for example, a row at (40, 900) yields margins 40 and
              // 900.
              UIUtils.updateLayout(selectOptionView, questionView.getWidth(), questionView.getHeight());
              UIUtils.updateLayoutMargin(selectOptionView, xy[0], xy[1], 0, 0);
              guideHelper.setVisibility(VISIBLE);
              lottieView.loop(true);
              lottieView.playAnimation();
            }
          }catch (Exception e){
            e.printStackTrace();
          }
        }
      }
    });
    questionView.showQuestion(step);

    FantasyHandlerManager.getInstance().stopSound();
    FantasyHandlerManager.getInstance().playSound(1024);
    UIUtils.setViewVisibility(maskView, VISIBLE);

  }

  /**
   * Shows the options for a step and schedules the question to slide out 4500 ms later for step 0,
   * or 3000 ms later otherwise. When the options animation ends, step 0 plays sound 1027; later
   * steps restore the question view's state and play 1028 if the options are not ready, else 1027.
   */
  public void startCountdown(final int step){
    FantasyHandlerManager.getInstance().vibrate(context,200);
    FantasyHandlerManager.getInstance().stopSound();
    handler.removeCallbacksAndMessages(null);
    questionView.reset();

    questionView.setAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if(step==0){
          FantasyHandlerManager.getInstance().playSound(1027);
        }else {
          questionView.restoreState();
          FantasyHandlerManager.getInstance().playSound(!questionView.isOptionsReady()? 1028 : 1027);
        }
      }
    });
    questionView.refreshOptions(step);

    handler.sendEmptyMessageDelayed(MSG_HIDE_QUESTION_VIEW, step == 0 ? 4500 : 3000);
    UIUtils.setViewVisibility(maskView, VISIBLE);
  }

  /**
   * Tells the hosting FantasyGuideActivity that the segment ended, when the context is one, and
   * then hides the tip.
   */
  public void onSelectOptionClick(){
    if (context instanceof FantasyGuideActivity){
      ((FantasyGuideActivity) context).onSegmentEnded();
    }
    questionView.hideTip();
  }

  /**
   * The null check covers calls made before init. The mask and the helper are hidden at once while
   * the question animates out.
   */
  public void hideGuide(){
    if (questionView != null) {
      questionView.animateOut();
      UIUtils.setViewVisibility(maskView, GONE);
      guideHelper.setVisibility(GONE);
    }
  }

  /**
   * MSG_HIDE_GOT_IT hides the tip; MSG_HIDE_QUESTION_VIEW slides the question out and hides the
   * mask. These are the messages scheduled by onGuideNext and startCountdown.
   */
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what){
      case MSG_HIDE_GOT_IT:
        questionView.hideTip();
        break;
      case MSG_HIDE_QUESTION_VIEW:
        questionView.animateOut();
        UIUtils.setViewVisibility(maskView, GONE);
        break;
      default:break;
    }
  }

  /**
   * Pauses the question view, shows tip 1024, swaps to sound 1025 and schedules the tip to hide
   * after 1500 ms.
   */
  @Override
  public void onGuideNext() {
    questionView.onPause();

    questionView.showTip(1024, true);

    FantasyHandlerManager.getInstance().stopSound();
    FantasyHandlerManager.getInstance().playSound(1025);
    handler.sendEmptyMessageDelayed(MSG_HIDE_GOT_IT, 1500);
  }

  /**
   * Finishes the guide and, when a guide record exists, counts one more forecast and marks it
   * viewed, then records forecast_page as the current page.
   */
  @Override
  public void onForecastNext() {
    FantasyController.getInstance().finishGuide();
    if (FantasyController.getInstance().getGuideRecord() != null) {
      FantasyController.getInstance().getGuideRecord().forecastCount++;
      FantasyController.getInstance().getGuideRecord().forecastViewed = true;
    }
    CommonParams.setCurrentPage("forecast_page");
  }

  @Override
  public void onForecastShown() {

  }

  /**
   * Closing the forecast finishes the guide without updating the guide record.
   */
  @Override
  public void onForecastClose() {
    FantasyController.getInstance().finishGuide();
  }

  @Override
  public void onQuestionShown() {

  }
}
