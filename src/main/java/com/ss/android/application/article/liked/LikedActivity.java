/*
 * Shows the user's liked articles in a LikedArticleFragment, and the title bar's right button
 * switches that list into and out of selection mode. initViews reads the intent extras, wires the
 * title bar and adds the list fragment, passing it the entry and detail source extras as
 * arguments. While resumed, the activity is registered with SocialAccountManager for login
 * results. Back finishes the screen; if it was the task root, the app's launch intent is started
 * afterwards.
 */
package com.ss.android.application.article.liked;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.helper.LikedPageHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.util.StatusBarUtils;

public class LikedActivity
        extends AbsSlideBackActivity
        implements AuthResultListener {
    @Override
    protected int getLayoutId() {
        return R.layout.liked_activity;
    }
    /**
     * Mirrors the right button: true while it reads cancel, false while it reads edit.
     */
    private boolean selecting = false;
    /**
     * Created once by showListFragment and never cleared here; null before that call.
     */
    private LikedArticleFragment listFragment = null;

    protected LikedPageHelper pageHelper;
    private String enterBy;
    private String detailSource;

    @Override
    protected void initViews() {
        super.initViews();
        eventParamHelper.putString("view_tab", "mine");
        // Extras are read before initFromIntent, so enterBy is set by the time showListFragment
        // copies it into the fragment arguments.
        this.readIntentExtras();
        this.initFromIntent();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onPause, so onResult only arrives while the screen is in
        // front.
        SocialAccountManager.getInstance().addLoginListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        SocialAccountManager.getInstance().removeLoginListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageHelper != null)
            pageHelper.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        onNewIntentShowList();
    }

    private void readIntentExtras() {
        enterBy = this.getIntent().getStringExtra("enterby");
        // A missing enterby extra becomes unKnown, so the fragment argument is never null.
        if (enterBy == null) {
            enterBy = "unKnown";
        }
        this.setupViews();
    }

    private void setupViews() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText(R.string.title_likes);
        rightTextView.setText(R.string.favorite_btn_edit);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View v) {
                // Each tap that reaches onSafeClick flips between selection and normal mode.
                setSelectionMode(!selecting);
            }
        });
        // The button starts disabled and labeled edit until a later updateEditState call enables
        // it.
        updateEditState(false, false);
    }

    /**
     * The fragment's edit mode changes at once, but only while it is visible; its delete button
     * follows 200 ms later through a post on the button view. The final local holds the value of
     * this call, so if the mode is toggled again within those 200 ms, each delayed runnable
     * applies the value from its own call.
     */
    public void setSelectionMode(boolean selectMode) {
        final boolean selecting = selectMode;
        this.selecting = selectMode;
        if (selecting) {
            rightTextView.setText(R.string.favorite_btn_cancel);
        } else {
            rightTextView.setText(R.string.favorite_btn_edit);
        }
        if (listFragment != null) {
            if (!listFragment.isHidden()) {
                listFragment.setEditMode(selecting);
            }
            rightTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listFragment.setDeleteButtonVisible(selecting);
                }
            }, 200);
        }
    }


    private void initFromIntent() {
        final Intent intent = this.getIntent();
        if (intent != null) {
            detailSource = intent.getStringExtra("detail_source");
        }

        // Released again in onDestroy.
        pageHelper = new LikedPageHelper();

        this.showListFragment();
    }


    private void onNewIntentShowList() {
        if (listFragment == null) {
            updateEditState(false, false);
            this.showListFragment();
        }
    }

    private void showListFragment() {
        // Adds the fragment only on the first call; later calls just show it again.
        // commitAllowingStateLoss avoids the exception a plain commit throws once the state is
        // saved.
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        if (this.listFragment == null) {
            this.listFragment = new LikedArticleFragment();
            Bundle args = new Bundle();
            args.putString("enterby", enterBy);
            args.putString("detail_source", detailSource);
            this.listFragment.setArguments(args);
            fragmentTransaction.add(R.id.liked_article, this.listFragment);
        }
        fragmentTransaction.show(this.listFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public Fragment getCurrentFragment() {
        return listFragment;
    }

    /**
     * Disabling, or passing showEdit true, resets the label to edit and clears selecting. Enabling
     * with showEdit false only enables the button and keeps the current label. The list fragment's
     * own edit mode is not changed here.
     */
    public void updateEditState(boolean enabled, boolean showEdit) {
        if (!enabled || showEdit) {
            rightTextView.setText(R.string.favorite_btn_edit);
            selecting = false;
        }
        rightTextView.setEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        // Keeps a back press that arrives while finishing from running the exit steps twice.
        if (isFinishing())
            return;

        Intent intent = null;
        // Builds the launch intent before finish and starts it after, so a screen that was the
        // task root hands over to the app's launch screen instead of leaving the task empty.
        if (this.isTaskRoot())
            intent = IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");

        finish();

        if (intent != null)
            startActivity(intent);
    }

    private boolean pendingRefresh = false;
    @Override
    public void onResult(boolean success, int source) {
        if (!isViewValid()) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 110 are passed on to the list fragment, but only once it
        // exists.
        if (requestCode == 110 && listFragment != null) {
            listFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike updateEditState, this changes only the text color and clickability and leaves the
     * enabled state and the selection flag as they are.
     */
    public void setEditEnabled(boolean shouldEnable) {
        if (shouldEnable) {
            rightTextView.setTextColor(getResources().getColor(R.color.C7_test));
            rightTextView.setClickable(true);
        } else {
            rightTextView.setTextColor(getResources().getColor(R.color.C3_test));
            rightTextView.setClickable(false);
        }
    }
}
