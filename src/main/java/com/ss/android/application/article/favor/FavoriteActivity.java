/*
 * Hosts one favorites list fragment under a header with a back button, a title and an edit/cancel
 * toggle. The base activity calls initViews, which tags the event parameters, wires the header and
 * then runs initData; initData reads the "detail_source" extra before it creates the fragment, so
 * the fragment's arguments carry it. The editMode flag is shared by the toggle, setEditMode and
 * updateEditButton, and changes reach the fragment through its setEditMode and
 * setDeleteBarVisible. Login result callbacks are registered only between onResume and onPause.
 */
package com.ss.android.application.article.favor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.application.app.core.model.AppFlags;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.helper.LikedPageHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.util.StatusBarUtils;

public class FavoriteActivity extends AbsSlideBackActivity implements AuthResultListener {

    /**
     * True while the header button reads cancel; updateEditButton resets it to false when it
     * disables the button or is forced.
     */
    private boolean editMode = false;
    protected LikedPageHelper favorManager;
    /**
     * Stays null until showFavoriteFragment creates it, so every use checks for null first.
     */
    private FavoriteFragment favoriteFragment = null;
    private boolean pendingRefresh = false;
    private String detailSource;

    @Override
    protected void initViews() {
        super.initViews();
        eventParamHelper.putString("view_tab", "mine");
        // The header is wired before initData creates the fragment that the header's click handler
        // forwards to.
        initUi();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorite_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a plain white status bar when the tracing flag is off, otherwise a resource color
        // through the base class helper.
        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        } else {
            statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the removal in onPause, so onResult is delivered only while the screen is in
        // the foreground.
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
        // favorManager is built only in initData, so it can still be null here.
        if (this.favorManager != null) {
            this.favorManager.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The new intent's extras are not read, so detailSource keeps the value from the first
        // launch.
        refreshList();
    }

    private void initUi() {
        setupHeader();
    }

    private void setupHeader() {
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteActivity.this.onBackPressed();
            }
        });
        this.titleView
                .setText(AppFlags.showDownloadTitle ? R.string.video_download_downloaded : R.string.title_favorite);
        this.rightTextView.setText(R.string.favorite_btn_edit);
        this.rightTextView.setVisibility(View.VISIBLE);
        // The 350 ms throttle keeps a quick double tap from toggling edit mode twice.
        this.rightTextView.setOnClickListener(new ThrottledClickListener(350L) {
            @Override
            public void onSafeClick(View view) {
                // For example, editMode false becomes setEditMode(true), and the button then reads
                // cancel.
                FavoriteActivity.this.setEditMode(!FavoriteActivity.this.editMode);
                if (FavoriteActivity.this.favoriteFragment != null) {
                    AppEvents.UnfavoriteEdit event = new AppEvents.UnfavoriteEdit();
                    event.combineEvent(FavoriteActivity.this.favoriteFragment.getImpressionHelper());
                    EventReporter.reportEvent(event);
                }
            }
        });
        // Starts disabled with the edit label until something calls updateEditButton with
        // interactive true.
        updateEditButton(false, false);
    }

    public void setEditMode(final boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            this.rightTextView.setText(R.string.favorite_btn_cancel);
        } else {
            this.rightTextView.setText(R.string.favorite_btn_edit);
        }
        if (this.favoriteFragment != null) {
            // A hidden fragment is not switched into edit mode, but its delete bar still follows
            // the new state.
            if (!this.favoriteFragment.isHidden()) {
                this.favoriteFragment.setEditMode(editMode);
            }
            // The delete bar changes 200 ms later, posted on the button's view so it runs on the
            // main thread.
            this.rightTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FavoriteActivity.this.favoriteFragment.setDeleteBarVisible(editMode);
                }
            }, 200);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // detailSource stays null when the extra is absent, and null is passed on to the
            // fragment.
            this.detailSource = intent.getStringExtra("detail_source");
        }
        this.favorManager = new LikedPageHelper();
        showFavoriteFragment();
    }

    private void refreshList() {
        // With no fragment yet, the button is reset and the fragment is created; otherwise the
        // fragment is asked to recheck its empty state.
        if (this.favoriteFragment == null) {
            updateEditButton(false, false);
            showFavoriteFragment();
            return;
        }
        this.favoriteFragment.notifyActivityEmptyState(true);
    }

    private void showFavoriteFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added only once; later calls just show the existing instance again.
        if (this.favoriteFragment == null) {
            this.favoriteFragment = new FavoriteFragment();
            Bundle args = new Bundle();
            args.putString("detail_source", this.detailSource);
            this.favoriteFragment.setArguments(args);
            transaction.add(R.id.favorite_article, this.favoriteFragment);
        }
        transaction.show(this.favoriteFragment);
        // Allowing state loss lets this run after the state is saved, for example from
        // onNewIntent, without an exception, at the risk that the transaction is lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Fragment getCurrentFragment() {
        return favoriteFragment;
    }

    public void updateEditButton(boolean interactive, boolean force) {
        // With interactive false the button is reset and disabled. With interactive and force both
        // true it is reset and enabled. With interactive true and force false the label and mode
        // stay as they are and only enabling happens. The fragment is not told in any case.
        if (!interactive || force) {
            this.rightTextView.setText(R.string.favorite_btn_edit);
            this.editMode = false;
        }
        this.rightTextView.setEnabled(interactive);
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            // When this is the only activity in the task, relaunch the main app after closing.
            Intent homeIntent = null;
            // The home intent is built before finish() and started after it.
            if (isTaskRoot()) {
                homeIntent = IntentHelper.createIntent(this, "com.ss.android.article.topbuzzvideo.india");
            }
            finish();
            if (homeIntent != null) {
                startActivity(homeIntent);
            }
        }
    }

    @Override
    public void onResult(boolean success, int requestId) {
        // Results that arrive after destruction, or that report failure, are ignored.
        if (!isNotDestroyed()) {
            return;
        }
        if (!success) {
            return;
        }
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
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
        // Only request code 110 is routed to the fragment, and only once the fragment exists.
        if (requestCode == 110 && this.favoriteFragment != null) {
            this.favoriteFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setEditButtonState(boolean hasItems) {
        // Sets the color and clickability separately from the enabled flag that updateEditButton
        // sets.
        if (hasItems) {
            this.rightTextView.setTextColor(getResources().getColor(R.color.C7_test));
            this.rightTextView.setClickable(true);
            return;
        }
        this.rightTextView.setTextColor(getResources().getColor(R.color.C3_test));
        this.rightTextView.setClickable(false);
    }
}
