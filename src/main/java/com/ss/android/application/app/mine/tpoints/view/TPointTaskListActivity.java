/*
 * Shows the task list web page in a BrowserFragment placed in the layout's container and keeps it
 * fresh. initViews loads the task list URL with common parameters appended, titles the screen,
 * reports a show event with the login state and an optional enter_from extra, and registers on the
 * default EventBus. The page reloads on every resume and whenever a RefreshTaskListEvent is
 * posted; the registration is dropped in onDestroy.
 */
package com.ss.android.application.app.mine.tpoints.view;

import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mine.tpoints.statistic.event.TaskListShowEvent;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.media.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Task list
 */

public class TPointTaskListActivity extends AbsSlideBackActivity {
	private BrowserFragment browserFragment;

	@Override
	protected int getLayoutId() {
		return com.ss.android.article.pagenewark.R.layout.tpoint_task_list_activity;
	}

	@Override
	protected void initViews() {
		super.initViews();
		String url = AppApiUrls.TASK_LIST_URL;
		browserFragment = new BrowserFragment();

		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("bundle_url", BaseApiClient.appendCommonParams(url));
		browserFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the transaction run even after the activity state has been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, browserFragment).commitAllowingStateLoss();
		setTitle(getResources().getString(com.ss.android.ad.R.string.task_list));

		TaskListShowEvent event = new TaskListShowEvent();
		// login_status is 1 when logged in and 0 otherwise; enter_from is set only when the
		// launching intent carries a non-empty value.
		event.login_status = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("enter_from"))) {
			event.enter_from = intent.getStringExtra("enter_from");
		}
		EventReporter.reportEvent(event);

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (browserFragment != null) {
			browserFragment.refresh(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when the registration made in initViews is actually in place.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Delivered on the main thread whatever thread posts the event, so refresh runs on the UI
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshTaskList(RefreshTaskListEvent event) {
		if (browserFragment != null) {
			browserFragment.refresh(true);
		}
	}


	/**
	 * Marker event with no data; posting an instance to the default EventBus makes an open task
	 * list reload.
	 */
	public static class RefreshTaskListEvent {
	}
}
