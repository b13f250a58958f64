/*
 * Screen that hosts one HistoryArticleFragment under a title bar with a back button and an
 * Edit/Cancel toggle. initViews reads the enterby and detail_source extras and binds the title
 * bar. It then creates and shows the fragment with those extras as arguments. Edit mode lives in
 * the editMode field and setEditMode pushes it to the fragment; setEditEnabled and
 * setEditButtonState let callers disable or grey out the toggle.
 */
package com.ss.android.application.article.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.helper.LikedPageHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.util.StatusBarUtils;

public class HistoryActivity extends AbsSlideBackActivity implements AuthResultListener {

  /**
   * Whether the list is in edit mode; it drives the toggle text and setEditEnabled resets it.
   */
  private boolean editMode = false;
  private HistoryArticleFragment historyFragment = null;
  private boolean pendingRefresh = false;
  protected LikedPageHelper pageTracker;
  private String detailSource;
  private String enterBy;

  @Override
  protected int getLayoutId() {
    return R.layout.history_activity;
  }

  @Override
  protected void initViews() {
    super.initViews();
    eventParamHelper.putString("view_tab", "mine");

    // Order matters: readEnterBy binds the title bar while historyFragment is still null, and
    // initData creates the fragment afterwards with enterBy already read.
    readEnterBy();
    initData();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!StatisticFlags.isTracingEnabled()) {
      StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    } else {
      statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
    }
  }

  /**
   * Ignores new intents; getIntent() keeps returning the one that started the activity, so its
   * extras are not replaced.
   */
  @Override
  protected void onNewIntent(Intent intent) {

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // pageTracker is created in initData, so it is null if the views were never initialised.
    if (pageTracker != null) {
      pageTracker.release();
    }
  }

  private void readEnterBy() {
    enterBy = getIntent().getStringExtra("enterby");
    if (enterBy == null) {
      // A missing extra becomes the literal "unKnown", which is passed on in the fragment
      // arguments.
      enterBy = "unKnown";
    }
    bindViews();
  }

  private void bindViews() {
    backView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    titleView.setText(R.string.title_history);

    rightTextView.setText(R.string.favorite_btn_edit);
    rightTextView.setTextColor(getResources().getColor(R.color.C7_test));
    rightTextView.setClickable(true);
    rightTextView.setVisibility(View.VISIBLE);
    rightTextView.setOnClickListener(new ThrottledClickListener(350L) {
      @Override
      public void onSafeClick(View v) {
        setEditMode(!editMode);
        if (editMode && historyFragment != null) {
          historyFragment.reportEditIconClick();
        }
      }
    });

    // The toggle starts disabled and out of edit mode until setEditEnabled(true, ...) is called.
    setEditEnabled(false, false);
  }

  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
    if (editMode) {
      rightTextView.setText(R.string.favorite_btn_cancel);
    } else {
      rightTextView.setText(R.string.favorite_btn_edit);
    }
    // The fragment changes mode only while shown, but its bottom bar follows 200 ms later either
    // way. The runnable captures the mode argument at call time.
    if (historyFragment != null) {
      if (!historyFragment.isHidden()) {
        historyFragment.setEditMode(editMode);
      }
      rightTextView.postDelayed(new Runnable() {
        @Override
        public void run() {
          historyFragment.setBottomBarVisible(editMode);
        }
      }, 200L);
    }
  }

  private void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      detailSource = intent.getStringExtra("detail_source");
    }
    pageTracker = new LikedPageHelper();

    setupFragment();
  }

  private void setupFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // The fragment is created only once, and a later call just shows the existing instance.
    // commitAllowingStateLoss lets the commit proceed even after state has been saved.
    if (historyFragment == null) {
      historyFragment = new HistoryArticleFragment();
      Bundle bundle = new Bundle();
      bundle.putString("enterby", enterBy);
      bundle.putString("detail_source", detailSource);
      historyFragment.setArguments(bundle);
      ft.add(R.id.history_article, historyFragment);
    }
    ft.show(historyFragment);
    ft.commitAllowingStateLoss();

  }

  @Override
  public Fragment getCurrentFragment() {
    return historyFragment;
  }

  public void setEditEnabled(boolean enabled, boolean forceDisable) {
    // Disabling or forcing also clears edit mode in this field and resets the label; the
    // fragment's own mode is not changed here. With enabled true and forceDisable true, the mode
    // is reset but the button stays enabled.
    if (!enabled || forceDisable) {
      rightTextView.setText(R.string.favorite_btn_edit);
      editMode = false;
    }
    rightTextView.setEnabled(enabled);
  }

  @Override
  public void onBackPressed() {
    // When this screen is the task's root, finishing would leave the app, so the launch intent for
    // the named package starts right after finish().
    if (isFinishing()) return;
    Intent intent = null;
    if (isTaskRoot()) {
      intent = IntentHelper
          .getLaunchIntent(HistoryActivity.this, "com.ss.android.article.topbuzzvideo.india");
    }
    finish();
    if (intent != null) {
      startActivity(intent);
    }
  }

  @Override
  public void onResult(boolean success, int from) {
    if (!isNotDestroyed()) {
      return;
    }
    if (!success) {
      return;
    }

    if (pendingRefresh) {
      pendingRefresh = false;
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

  }


  /**
   * Changes only colour and clickability; unlike setEditEnabled, it keeps the text, the enabled
   * flag and editMode.
   */
  public void setEditButtonState(boolean enable) {
    if (enable) {
      rightTextView.setTextColor(getResources().getColor(R.color.C7_test));
      rightTextView.setClickable(true);
    } else {
      rightTextView.setTextColor(getResources().getColor(R.color.C3_test));
      rightTextView.setClickable(false);
    }
  }
}
