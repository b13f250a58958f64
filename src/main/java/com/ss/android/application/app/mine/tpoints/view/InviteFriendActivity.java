/*
 * Shows the invite page and the invite list as two web tabs, fetches InviteInfo, and may show an
 * invite dialog or a reward. initViews and onNewIntent read the enter_from and with_dialog extras
 * and then call loadInviteData, which wires the header button and requests the info. When the info
 * arrives, the list tab title gains the invite count, the header button appears, and the dialog
 * may be shown. A ShareSuccessEvent from EventBus closes a showing dialog; for the invite_reward
 * action it also completes the task and shows the reward.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mine.tpoints.TPointsApi;
import com.ss.android.application.app.mine.tpoints.data.TPointsSettings;
import com.ss.android.application.app.mine.tpoints.event.TPointsEvents.InvitePageEvent;
import com.ss.android.application.app.mine.tpoints.event.TPointsEvents.InviteTabEvent;
import com.ss.android.application.app.mine.tpoints.util.TPointsUrlUtils;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class InviteFriendActivity extends WebViewPagerActivity {
    private BrowserFragment inviteFragment;
    private BrowserFragment listFragment;
    /**
     * Also selects the fetch argument (0 when true, 1 when false) and the dialog variant.
     */
    private boolean withDialog;
    /**
     * Starts as the plain label; after a fetch it carries the count, such as "(3)" for three
     * invites.
     */
    private String listTitle;
    private InviteDialog inviteDialog;
    private TPointsApi.InviteInfo inviteInfo;
    private String enterFrom;

    @Override
    protected void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        titleView.setText(R.string.invite_friends);
        Intent intent = getIntent();
        listTitle = getString(R.string.list_of_invites);
        enterFrom = intent.getStringExtra("enter_from");
        withDialog = intent.getBooleanExtra("with_dialog", false);
        loadInviteData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        enterFrom = intent.getStringExtra("enter_from");
        withDialog = intent.getBooleanExtra("with_dialog", false);
        loadInviteData();
    }

    public void loadInviteData() {
        initRightButton();
        requestInviteInfo();
    }

    private void initRightButton() {
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // inviteInfo is read at click time. The button is made visible only after a
                // non-null result has been stored.
                UrlRouter.getInstance().openUrl(getApplication(), inviteInfo.actionUrl, (EventParams) null);
            }
        });
    }

    private void requestInviteInfo() {
        TPointsApi.fetchInviteInfo(this, withDialog? 0 : 1).subscribe(new Subscriber<TPointsApi.InviteInfo>() {
            @Override
            public void onNext(TPointsApi.InviteInfo inviteInfo) {
                handleResult(inviteInfo);
            }

            @Override
            public void onCompleted() {

            }

            // Errors are ignored: the header button stays hidden, the tab title is unchanged, and
            // no dialog is shown.
            @Override
            public void onError(Throwable throwable) {
            }

            public void handleResult(TPointsApi.InviteInfo result) {
                // Stored even when null. The dialog check below still runs in that case, passing
                // null on to InviteDialog.
                inviteInfo = result;
                if (inviteInfo != null) {
                    listTitle = getString(R.string.list_of_invites) + "(" + inviteInfo.inviteCount + ")";
                    rightTextView.setVisibility(View.VISIBLE);
                    // notifyDataSetChanged makes the pager read getTabTitle again so the new count
                    // appears; invalidate redraws the tabs.
                    pagerAdapter.notifyDataSetChanged();
                    tabLayout.invalidate();
                }
                // The dialog is shown if the intent asked for it or if the settings say it is due.
                if (withDialog || TPointsSettings.getInstance().shouldShowInviteDialog()) {
                    showInviteDialog();
                }
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(ShareSuccessEvent event) {
        // Acts only while the invite dialog is showing; otherwise the event is ignored.
        if (null != inviteDialog && inviteDialog.isShowing()) {
            if (TextUtils.equals(event.action, "invite_reward")) {
                // The task is completed only for a logged-in user, but the reward is shown either
                // way.
                if(SocialAccountManager.getInstance().isLoggedIn()) {
                    TPointsApi.completeTask(this, 2, -1L);
                }
                AppData.getInstance().getTPointsRewardHelper().showReward(TPointsSettings.getInstance().inviteRewardSetting.getValue(), this);
            }
            // The dialog closes for any share action, not only invite_reward.
            inviteDialog.dismiss();
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>(2);
        inviteFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", BaseApiClient.appendCommonParams(AppApiUrls.INVITE_URL + TPointsUrlUtils.buildQuery(this)));
        inviteFragment.setArguments(bundle);
        fragments.add(inviteFragment);
        listFragment = new BrowserFragment();
        Bundle listBundle = new Bundle();
        // Reports the invite page when the fragments are built, in addition to each time tab 0 is
        // selected.
        reportInvitePageEvent();
        listBundle.putString("bundle_url", BaseApiClient.appendCommonParams(AppApiUrls.INVITE_LIST_URL + TPointsUrlUtils.buildQuery(this)));
        listFragment.setArguments(listBundle);
        fragments.add(listFragment);
        return fragments;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected String getTabTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = getString(R.string.invite);
                break;
            case 1:
                // An empty title falls back to the plain label with "(0)".
                title = TextUtils.isEmpty(listTitle) ? getString(R.string.list_of_invites) + "(0)" : listTitle;
                break;
        }
        return title;
    }

    @Override
    protected void onFragmentSelected(int position, Fragment fragment) {
        if (fragment instanceof BrowserFragment) {
            if (position == 0) {
                reportInvitePageEvent();
            }
            if (position == 1) {
                InviteTabEvent event = new InviteTabEvent();
                // Logged-in users are sent as 1 and others as 0.
                event.login_status = SocialAccountManager.getInstance().isLoggedIn() ? 1: 0;
                EventReporter.reportEvent(event);
            }
        }
    }

    public void reportInvitePageEvent() {
        InvitePageEvent event = new InvitePageEvent();
        if (!TextUtils.isEmpty(enterFrom)) {
            event.enter_from = enterFrom;
        }
        EventReporter.reportEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the invite tab reloads on resume; the list tab keeps its page.
        if (inviteFragment != null) {
            inviteFragment.refresh(true);
        }
    }

    private void showInviteDialog() {
        // If the intent asked for the dialog and the user is logged in, the reward is shown with
        // no dialog. If the dialog was asked for but the user is logged out, variant 0 is shown.
        // Otherwise variant 1 is shown after the current time is stored.
        if (withDialog && SocialAccountManager.getInstance().isLoggedIn()) {
            AppData.getInstance().getTPointsRewardHelper().showReward(TPointsSettings.getInstance().inviteRewardSetting.getValue(), this);
        } else {
            if (withDialog) {
                inviteDialog = new InviteDialog(this, 0, inviteInfo, enterFrom);
            } else {
                // Saves the show time in lastInviteDialogTime.
                TPointsSettings.getInstance().lastInviteDialogTime.setValue(System.currentTimeMillis());
                inviteDialog = new InviteDialog(this, 1, inviteInfo, enterFrom);
            }
            inviteDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * action is compared with "invite_reward" to decide whether to grant the reward.
     */
    public static class ShareSuccessEvent {
        public String action;
    }
}
