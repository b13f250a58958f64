/*
 * Shows a dimmed overlay card asking the user to turn on push notifications, sliding it up on show
 * and down on hide. Every constructor leads to initViews, which inflates the card and routes
 * clicks on the backdrop, the close button and the submit button to onClick. setContent fills the
 * texts and shows the card. The shown flag, checked together with the view's visibility, keeps
 * show and hide from repeating, and the optional HintStatusListener hears when the card appears
 * and when it has fully slid away.
 */
package com.alvabex.feature.fantasy.feature;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.widget.utils.AnimationEndListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HintView extends FrameLayout implements View.OnClickListener {

  private TextView textView;
  private TextView titleView;
  private TextView submitButton;
  /**
   * True from a show until the next hide starts. Because it is checked together with visibility, a
   * second show cannot run and a hide only runs after a show.
   */
  private boolean shown;
  private View cardView;
  private HintStatusListener statusListener;

  public HintView(Context context) {
    this(context, null);
  }

  public HintView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The other constructors delegate here, so initViews runs exactly once whichever constructor is
   * used.
   */
  public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fantasy_black_50));
    cardView = LayoutInflater.from(getContext()).inflate(R.layout.fantasy_view_notice, this, false);
    addView(cardView);
    submitButton = (TextView) findViewById(R.id.hint_view_submit);
    titleView = (TextView) findViewById(R.id.hint_view_title);
    textView = (TextView) findViewById(R.id.hint_view_text);

    findViewById(R.id.hint_view_close_button).setOnClickListener(this);
    submitButton.setOnClickListener(this);
    // The backdrop is clickable and routes to onClick, so tapping it falls into the hide branch.
    setClickable(true);
    setOnClickListener(this);
  }

  public void setContent() {
    titleView.setText(getResources().getString(R.string.fantasy_push_title));
    textView.setText(getResources().getString(R.string.fantasy_push_hint));
    submitButton.setText(getResources().getString(R.string.fantasy_go_open_push));
    show();
  }

  /**
   * Runs only when the view is not visible and not already shown. It notifies the listener and
   * logs the shown event as the slide-in starts.
   */
  private void show() {
    if (getVisibility() != VISIBLE) {
      if (!shown) {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(),
            R.anim.fantasy_card_slide_up_in);
        animation.setInterpolator(new DecelerateInterpolator());
        cardView.startAnimation(animation);
        if (statusListener != null) {
          statusListener.onHintShown();
        }
        shown = true;
        reportRemindShown();
      }
    }
  }

  /**
   * shown is cleared as soon as the slide-down starts, but the view becomes GONE and the listener
   * hears onHintHidden only when the animation ends.
   */
  private void hide() {
    if (getVisibility() != GONE) {
      if (shown) {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
            R.anim.fantasy_card_slide_down_out);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new AnimationEndListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            setVisibility(GONE);
            if (statusListener != null) {
              statusListener.onHintHidden();
            }
          }
        });
        cardView.startAnimation(animation);
        shown = false;
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Submit opens notification settings through the account service when one is registered, and
    // logs the event either way without hiding the card; every other click hides it.
    if (v.getId() == R.id.hint_view_submit) {
      if (DependManager.getAccountService() != null) {
        DependManager.getAccountService().openNotificationSettings(getContext());
      }
      reportOpenPush();
    } else {
      hide();
    }
  }

  public void setStatusListener(HintStatusListener statusListener) {
    this.statusListener = statusListener;
  }

  public interface HintStatusListener {

    void onHintShown();

    void onHintHidden();
  }

  /**
   * A JSON failure is only printed; the event is still sent with whatever the object holds.
   */
  private void reportOpenPush() {
    JSONObject object = new JSONObject();
    try {
      object.put("message_type", "app_message");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    EventTracker.onEvent("million_pound_open_notification",object);
  }

  private void reportRemindShown() {
    JSONObject object = new JSONObject();
    try {
      object.put("reason", "million_pound_remind");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    EventTracker.onEvent("sys_push_guide_feed_show",object);
  }
}
