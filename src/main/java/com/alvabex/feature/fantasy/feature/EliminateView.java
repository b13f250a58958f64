/*
 * Shows a dimmed overlay card for a player who is out of the game, in one of two layouts picked by
 * a mode value, and lets the player share the result, continue watching, or close the card. show()
 * clears old children, inflates the layout for the mode, binds its content from FantasyController,
 * slides the card in, and then stores the controller's GameState. The click and share-item
 * handlers later read that stored state, together with mode and defeatCount, to build the share
 * content. The visible flag stops a second hide from starting another slide-out.
 */
package com.alvabex.feature.fantasy.feature;

import android.app.Activity;
import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.feature.question.OptionBinder;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.feature.share.ShareDialog;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.GameState;
import com.alvabex.feature.fantasy.model.QuestionBatch;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareLayout;
import com.alvabex.feature.fantasy.widget.utils.AnimationEndListener;

/**
 * 淘汰视图
 */

public class EliminateView extends FrameLayout implements View.OnClickListener, ShareItemClickListener {

  /**
   * The inflated card root, which receives the slide animations while this frame's dim background
   * stays in place.
   */
  private View cardView;
  private View shareContainer;
  private TextView shareButton;
  private TextView continueWatchButton;
  private Context context;
  private GameState gameState;
  /**
   * Number of people beaten, as passed to show(); mode 1025 reuses it in the title and in the
   * share content.
   */
  private long defeatCount;
  /**
   * 1024 selects the normal layout and 1025 the beat layout; onClick and onShareItemClick switch
   * on the same values to pick which share content to create.
   */
  private int mode;
  /**
   * Created on the first share click, and only when the context is an Activity; it is reused on
   * later clicks.
   */
  private ShareDialog shareDialog;

  /**
   * Set true by showWithAnimation and false by hideWithAnimation, so repeated close clicks run the
   * slide-out only once.
   */
  private boolean visible;

  public EliminateView(Context context) {
    super(context);
    this.context = context;
  }

  public EliminateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public EliminateView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * Sets mode, defeatCount and gameState, which the click handlers rely on. removeAllViews drops a
   * card left by an earlier call, so repeated calls do not stack cards.
   */
  public void show(int mode, long defeatCount) {
    this.mode = mode;
    this.defeatCount = defeatCount;
    removeAllViews();
    switch (mode) {
      case 1024:
        inflateLayout(R.layout.fantasy_view_eliminate_normal);
        bindNormalContent();
        break;
      case 1025:
        inflateLayout(R.layout.fantasy_view_eliminate_beat);
        bindBeatContent(defeatCount);
        break;
      default:
        break;
    }
    showWithAnimation();
    // The state is read after the card is bound; share content built later uses this stored
    // reference's questionIndex and questionId.
    gameState = FantasyController.getInstance().getGameState();
  }

  private void inflateLayout(int layout) {
    // Inflated with attachToRoot false and then added explicitly, so cardView is the card root
    // rather than this frame.
    cardView = LayoutInflater.from(context).inflate(layout, this, false);
    addView(cardView);
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fantasy_black_50));
    View closeButton = findViewById(R.id.close);
    View continueWatchButton = findViewById(R.id.continue_watch);
    shareButton = (TextView) findViewById(R.id.share);
    shareContainer = findViewById(R.id.share_container);
    this.continueWatchButton = (TextView) findViewById(R.id.continue_watch);

    shareButton.setOnClickListener(this);
    // The frame's own click falls into onClick's last branch and hides the card, while making the
    // card clickable keeps taps on the card from reaching the frame.
    setOnClickListener(this);
    cardView.setClickable(true);
    closeButton.setOnClickListener(this);
    continueWatchButton.setOnClickListener(this);

    ((ShareLayout) findViewById(R.id.share_container)).setOnShareItemClickListener(this);

    this.continueWatchButton.setOnClickListener(this);
    // When the share config flag is on, the share row replaces the continue-watch button;
    // otherwise only continue-watch is shown.
    if (FantasyConfig.getInstance().shareConfig.get()) {
      UIUtils.setViewVisibility(this.continueWatchButton, GONE);
      UIUtils.setViewVisibility(shareContainer, VISIBLE);
    } else {
      UIUtils.setViewVisibility(this.continueWatchButton, VISIBLE);
      UIUtils.setViewVisibility(shareContainer, GONE);
    }
  }

  /**
   * Fills the normal card with the logged-in user's avatar, the question number and title, and the
   * chosen option with its count and ratio, or a not-answered row when there is no selected
   * answer. Only the avatar is bound when the controller has no game state or no question batch.
   */
  private void bindNormalContent() {
    AvatarImageView avatar2 = (AvatarImageView) findViewById(R.id.avatar);
    avatar2.setPlaceHolderImage(R.drawable.fantasy_avatar_placeholder);
    avatar2.setScaleType(ImageView.ScaleType.CENTER_CROP);
    avatar2.setRoundAsCircle(true);

    TextView title = (TextView) findViewById(R.id.normal_title);
    TextView infoText = (TextView) findViewById(R.id.top_info);
    OptionBinder optionBinder = new OptionBinder(findViewById(R.id.answer));

    AccountService accountService = DependManager.getAccountService();
    if (null != accountService) {
      if (accountService.isLoggedIn()) {
        String avatar = accountService.getAvatarUrl();
        avatar2.setUrl(avatar);
      }
    }

    GameState state = FantasyController.getInstance().getGameState();
    QuestionBatch batch = FantasyController.getInstance().getQuestionBatch();
    AnswerItem answer = FantasyController.getInstance().getSelectedAnswer();
    if (state != null && batch != null) {
      // The format string receives questionIndex as its single argument, formatted with the app's
      // locale.
      infoText.setText(String.format(LocaleProvider.getLocale(), context.getString(R.string.fantasy_failed_text), state.questionIndex));
      title.setText(state.questionTitle);

      if (answer != null) {
        // Scans the batch for the option whose id equals the selected answer's id; if several
        // match the last one wins, and if none matches no binder setter is called.
        for (int i = 0; i < batch.options.size(); i++) {
          AnswerItem item = batch.options.get(i);
          if (item.id == answer.id) {
            optionBinder.setType(1028);
            optionBinder.setText(item.text);
            optionBinder.setCount(item.count);
            optionBinder.setRatio(item.ratio);
          }
        }
      } else {
        // Type 1030 with zero count and zero ratio is used for the not-answered row, while type
        // 1028 is used for a chosen option.
        optionBinder.setType(1030);
        optionBinder.setText(context.getString(R.string.not_answer));
        optionBinder.setCount(0L);
        optionBinder.setRatio(0f);
      }
    }
  }

  private void bindBeatContent(long defeatCount) {
    TextView title = (TextView) findViewById(R.id.beat_title);
    title.setText(String.format(LocaleProvider.getLocale(), context.getString(R.string.defeat_people), defeatCount));
  }

  /**
   * Only cardView is animated, so the dim backdrop appears at once while the card slides up.
   */
  private void showWithAnimation() {
    visible = true;
    setVisibility(VISIBLE);
    Animation animation = AnimationUtils.loadAnimation(context,
        R.anim.fantasy_card_slide_up_in);
    animation.setInterpolator(new DecelerateInterpolator());
    cardView.startAnimation(animation);
  }

  /**
   * The view becomes GONE only after the slide-down finishes, so the card stays on screen for the
   * whole animation.
   */
  private void hideWithAnimation() {
    if (!visible) {
      return;
    }
    visible = false;
    Animation animation = AnimationUtils.loadAnimation(context,
        R.anim.fantasy_card_slide_down_out);
    animation.setInterpolator(new DecelerateInterpolator());
    animation.setAnimationListener(new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        setVisibility(GONE);
      }
    });
    cardView.startAnimation(animation);
  }

  @Override
  public void onClick(View v) {
    // Share content is built on every click, close clicks included, and stays null for an unknown
    // mode or when show() found no game state. Mode 1024 passes questionIndex cast to int and
    // questionId as a string; mode 1025 passes questionIndex and defeatCount.
    FantasyShareContent fantasyShareContent = null;
    switch (mode) {
      case 1024:
        if (gameState != null) {
          fantasyShareContent = FantasyShareContent.createWrongQuestion((int) gameState.questionIndex, "" + gameState.questionId);
        }
        break;
      case 1025:
        if (gameState != null) {
          fantasyShareContent = FantasyShareContent.createWinXWindow((int) gameState.questionIndex, defeatCount);
        }
        break;
      default:
        break;
    }
    // Share shows the dialog only when both a dialog and content exist, using the share button's
    // current label as share text. Continue-watch hides the card and logs an event. Any other id,
    // including the backdrop and the close button, only hides the card.
    if (v.getId() == R.id.share) {
      if (shareDialog == null && getContext() instanceof Activity) {
        shareDialog = new ShareDialog((Activity) getContext());
      }

      if (shareDialog != null && fantasyShareContent != null) {
        fantasyShareContent.setShareText(shareButton.getText().toString());
        shareDialog.setShareContent(fantasyShareContent);
        shareDialog.show();
      }
    } else if (v.getId() == R.id.continue_watch) {
      hideWithAnimation();
      reportContinueWatch();
    } else {
      hideWithAnimation();
    }
  }

  private void reportContinueWatch() {
    EventTracker.onEvent("million_pound_continue");
  }


  /**
   * Called by the share row with the chosen platform; rebuilds the same content as onClick and
   * passes it to ShareHelper together with the view's context cast to Activity.
   */
  @Override
  public void onShareItemClick(String platformName) {
    FantasyShareContent fantasyShareContent = null;
    switch (mode) {
      case 1024:
        if (gameState != null) {
          fantasyShareContent = FantasyShareContent.createWrongQuestion((int) gameState.questionIndex, "" + gameState.questionId);
        }
        break;
      case 1025:
        if (gameState != null) {
          fantasyShareContent = FantasyShareContent.createWinXWindow((int) gameState.questionIndex, defeatCount);
        }
        break;
      default:
        break;
    }
    ShareHelper.share((Activity) context, platformName, fantasyShareContent, true);
  }

}
