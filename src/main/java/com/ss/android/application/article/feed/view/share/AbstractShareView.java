/*
 * Horizontal share strip that shows up to two share-target icons plus a text label, each piece
 * shown or hidden by an integer state. Construction inflates the subclass layout and measures the
 * two icon layouts once. computeState turns a free width into a state from those widths.
 * bindShareItems picks two ShareAction entries, draws their icons, attaches the click handler and
 * applies a state. Icon clicks reach the registered OnShareClickListener along with the action
 * bound to that icon.
 */
package com.ss.android.application.article.feed.view.share;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.share.ShareIconBinder;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.util.ViewUtils;

import java.util.List;

public abstract class AbstractShareView extends LinearLayout {
  View firstIconLayout;
  View secondIconLayout;
  /**
   * Natural widths of the two icon layouts, measured once in init; computeState compares free
   * space against them.
   */
  int firstIconWidth;
  int secondIconWidth;
  int iconSpacing;
  TextView shareLabel;
  ObjectAnimator slideAnimator;
  OnShareClickListener shareClickCallback;
  /**
   * Width above which all three pieces fit: both icon widths plus iconSpacing plus 2dp, computed
   * in init from the iconSpacing value at that moment.
   */
  int stateThreshold;

  private ShareAction firstShareAction;
  private ShareAction secondShareAction;

  /**
   * Called from init inside the superclass constructor, before subclass field initializers run, so
   * it must return a value that needs no subclass state.
   */
  protected abstract int getLayoutId();

  public AbstractShareView(Context context) {
    super(context);
    init(context);
  }

  public AbstractShareView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  protected void init(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    LayoutInflater.from(context).inflate(getLayoutId(), this);
    firstIconLayout = findViewById(R.id.share_icon1_layout);
    secondIconLayout = findViewById(R.id.share_icon2_layout);
    // Unspecified specs make each icon layout report its wrap-content width regardless of any
    // parent constraint.
    measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    firstIconWidth = firstIconLayout.getMeasuredWidth();
    secondIconWidth = secondIconLayout.getMeasuredWidth();
    stateThreshold = (int) (firstIconWidth + secondIconWidth + iconSpacing
        + ViewUtils.dpToPx(BaseApplication.getInstance(), 2));
  }

  /**
   * Chooses two actions for the content, draws each icon, wires the shared click handler to both
   * icon layouts and the label, and then applies a visibility state.
   */
  public void bindShareItems(int shareSource, ShareProvider.ShareContent shareOptions) {
    IconFontImageView first_icon = (IconFontImageView) firstIconLayout
        .findViewById(R.id.share_icon1);
    IconFontImageView second_icon = (IconFontImageView) secondIconLayout
        .findViewById(R.id.share_icon2);

    ShareProvider mgr = ShareProvider.getInstance();
    List<ShareAction> actions = ShareProvider.getInstance().getAvailableActions(shareOptions);

    // With fewer than two available actions, the provider's actions at indices 0 and 1 fill both
    // slots instead.
    if (actions == null || actions.size() < 2) {
      firstShareAction = mgr.getAction(0);
      secondShareAction = mgr.getAction(1);
    } else {
      firstShareAction = actions.get(0);
      secondShareAction = actions.get(1);
    }

    // A positive icon resource id is drawn directly with its background; otherwise ShareIconBinder
    // draws the icon, given the value 12.
    if (firstShareAction.getIconResId() > 0) {
      first_icon.setImageResource(firstShareAction.getIconResId());
      first_icon.setBackgroundResource(firstShareAction.getBackgroundResId());
    } else {
      ShareIconBinder.setIcon(first_icon, firstShareAction, 12);
    }

    if (secondShareAction.getIconResId() > 0) {
      second_icon.setImageResource(secondShareAction.getIconResId());
      second_icon.setBackgroundResource(secondShareAction.getBackgroundResId());
    } else {
      ShareIconBinder.setIcon(second_icon, secondShareAction, 12);
    }

    ViewUtils.setOnClickListener(firstIconLayout, iconClickListener);
    ViewUtils.setOnClickListener(secondIconLayout, iconClickListener);
    ViewUtils.setOnClickListener(shareLabel, iconClickListener);

    // shareSource is used as the state code: 1 to 3 show the strip, any other value hides it.
    setState(shareSource);
  }

  /**
   * Strict comparisons. Example with both icons 40px wide and a threshold of 84px: 100 gives 3; 82
   * gives 2, since it exceeds 80 but not 84; 60 gives 1; exactly 40 gives 0.
   */
  public int computeState(int remainSpace) {
    int state;
    if (remainSpace > stateThreshold) {
      state = 3;
    } else if (remainSpace > firstIconWidth + secondIconWidth) {
      state = 2;
    } else if (remainSpace > firstIconWidth) {
      state = 1;
    } else {
      state = 0;
    }
    return state;
  }

  public void setState(int state) {
    applyState(state, false, null);
  }

  /**
   * State 1 shows only the first icon, 2 shows both icons, and 3 shows both icons and the label.
   * With animate true, the icons become visible through slideView rather than at once, and
   * slideListener goes to every slide started.
   */
  private void applyState(int state, boolean animate, SlideAnimationListener slideListener) {
    switch (state) {
      case 1:
        ViewUtils.setVisibilitySafely(this, View.VISIBLE);
        ViewUtils.setVisibilitySafely(secondIconLayout, View.GONE);
        ViewUtils.setVisibilitySafely(shareLabel, View.GONE);
        if (animate) {
          slideView(firstIconLayout, state, 10, 0, slideListener);
        } else {
          ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
        }
        break;
      case 2:
        ViewUtils.setVisibilitySafely(this, View.VISIBLE);
        ViewUtils.setVisibilitySafely(shareLabel, View.GONE);
        if (animate) {
          slideView(firstIconLayout, state, 10, 0, slideListener);
          slideView(secondIconLayout, state, 10, 0, slideListener);
        } else {
          ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
          ViewUtils.setVisibilitySafely(secondIconLayout, View.VISIBLE);
        }
        break;
      case 3:
        ViewUtils.setVisibilitySafely(this, View.VISIBLE);
        ViewUtils.setVisibilitySafely(shareLabel, View.VISIBLE);
        if (animate) {
          slideView(firstIconLayout, state, 10, 0, slideListener);
          slideView(secondIconLayout, state, 10, 0, slideListener);
        } else {
          ViewUtils.setVisibilitySafely(firstIconLayout, View.VISIBLE);
          ViewUtils.setVisibilitySafely(secondIconLayout, View.VISIBLE);
        }
        break;
      // Any state outside 1 to 3, including 0, hides the children and the strip itself.
      default:
        ViewUtils.setVisibilitySafely(firstIconLayout, View.GONE);
        ViewUtils.setVisibilitySafely(secondIconLayout, View.GONE);
        ViewUtils.setVisibilitySafely(shareLabel, View.GONE);
        ViewUtils.setVisibilitySafely(this, View.GONE);
        break;
    }
  }

  /**
   * Dispatches on view id. The label's id matches no case, so label clicks reach no callback, and
   * nothing is reported while no callback is set.
   */
  private final OnClickListener iconClickListener = new ThrottledClickListener(600L) {
    @Override
    public void onSafeClick(View v) {
      int id = v.getId();
      switch (id) {
        case R.id.share_icon1_layout:
          if (shareClickCallback != null) {
            shareClickCallback.onShareClick(v, firstShareAction);
          }
          break;
        case R.id.share_icon2_layout:
          if (shareClickCallback != null) {
            shareClickCallback.onShareClick(v, secondShareAction);
          }
          break;
      }
    }
  };

  /**
   * Moves the view along X from startDp left of its resting place to endDp over 200 ms with
   * easing, making it visible on start, end and cancel. Each icon gets its own animator, so in
   * states 2 and 3 the listener hears two starts and two ends for the same state.
   */
  private void slideView(final View view, final int state, int startDp, int endDp,
      final SlideAnimationListener listener) {

    // The field holds only the animator started last.
    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
        PropertyValuesHolder.ofFloat("translationX",
            -ViewUtils.dpToPx(BaseApplication.getInstance(), startDp),
            ViewUtils.dpToPx(BaseApplication.getInstance(), endDp)));
    slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    slideAnimator.setDuration(200L);
    slideAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        if (listener != null) {
          listener.onSlideStart(state);
        }
        ViewUtils.setVisibilitySafely(view, View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        if (listener != null) {
          listener.onSlideEnd(state);
        }
        ViewUtils.setVisibilitySafely(view, View.VISIBLE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        if (listener != null) {
          listener.onSlideCancel(state);
        }
        ViewUtils.setVisibilitySafely(view, View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    slideAnimator.start();
  }


  public interface OnShareClickListener {
    void onShareClick(View view, ShareAction shareAction);
  }

  public void setOnShareClickCallback(OnShareClickListener callback) {
    shareClickCallback = callback;
  }

  /**
   * Has no behaviour here; subclasses override it to react to a state code.
   */
  public void onStateChanged(int state) {
  }

  public interface SlideAnimationListener {
    void onSlideStart(int state);

    void onSlideEnd(int state);

    void onSlideCancel(int state);
  }
}
