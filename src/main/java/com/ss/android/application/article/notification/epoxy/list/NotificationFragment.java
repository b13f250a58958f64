/*
 * Runs the notification list screen: a pull-to-refresh list whose rows come from the
 * NotificationController adapter, plus a status area that NotificationPresenter manages.
 * onViewCreated binds the views, hooks the swipe gesture to a refresh load, builds the controller
 * and then the presenter, and flags the next onResume to load. That first resume shows the spinner
 * and asks the presenter for the cached copy and then the initial page, and each callback turns
 * the spinner off. onPause reports unread items as read, and onDestroyView unregisters the
 * presenter's subscription listener and drops its retry listener.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.notification.NotificationCallback;
import com.ss.android.framework.IntentHelper;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.ListDividerDecoration;

import org.json.JSONObject;

public class NotificationFragment extends AbsFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private NotificationPresenter presenter;

    private NotificationController controller;

    @BindView(R.id.notification_status_layout)
    ViewGroup statusLayout;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled from the "detail_source" argument and copied into the controller's ext JSON; it stays
     * null when the fragment has no arguments.
     */
    private String detailSource;

    /**
     * Set true whenever the view is created so only the first onResume after that triggers a load.
     * Later resumes keep the list already shown.
     */
    private boolean needsRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key gives an empty string, but a missing bundle leaves the
            // field null.
            detailSource = bundle.getString("detail_source", "");
        }

        // Binding has to come before the listener and adapter setup below, because the three bound
        // fields are null until this call.
        ButterKnife.bind(this, view);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 is the presenter's refresh: it sends refreshCursor as the minimum cursor
                // and merges the newer items into the list already held.
                presenter.loadPage(1, new NotificationCallback() {
                    @Override
                    public void onComplete() {
                        // Both outcomes stop the spinner, so a failed refresh does not leave it
                        // running.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.C7_test));
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        // 1 matches SwipeRefreshLayout.DEFAULT, the normal indicator size; the distance above is
        // in pixels.
        swipeRefreshLayout.setSize(1);
        swipeRefreshLayout.setEnabled(true);

        // eventParamHelper comes from the base fragment. The same helper is tagged with enter_from
        // at the end of this method.
        controller = new NotificationController(getContext(), eventParamHelper);
        controller.setExtJson(buildExtJson());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 8));

        // The presenter is created after the controller because its constructor registers the
        // footer's load-more listener on that controller. A retry reloads through the same path as
        // the first resume.
        presenter = new NotificationPresenter(getContext(), controller, new NotificationPresenter.RetryListener() {
            @Override
            public void onRetry() {
                loadNotifications();
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // This has to run before any load result arrives, because the presenter's updateStatus
        // writes to statusContainer and to the text view bound here.
        presenter.bindStatusView(statusLayout);
        // Reset on each view creation, so a newly created view loads once on its next resume.
        needsRefresh = true;

        eventParamHelper.putValue("enter_from", "click_message", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After release, taps on the retry placeholder do nothing, because the presenter's retry
        // listener is null.
        presenter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            swipeRefreshLayout.setRefreshing(true);
            loadNotifications();
            needsRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause. markAsRead does nothing when no list has loaded yet.
        markNotificationsRead();
    }

    private void markNotificationsRead() {
        presenter.markAsRead();
    }

    // Shows the cached list first, then loads the initial page from the server
    private void loadNotifications() {
        // The two requests run at the same time on the io pool. Whichever finishes first clears
        // the spinner. A cached result that arrives after the server page changes nothing, because
        // applyResult has no case for type 3 once data exists. Both requests pass the network
        // check first, so with no connection both fail.
        presenter.loadPage(3, new NotificationCallback() {
            @Override
            public void onComplete() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        presenter.loadPage(0, new NotificationCallback() {
            @Override
            public void onComplete() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * If putDetailSource throws, the JSON from buildTrackJson is returned without the detail
     * source.
     */
    private JSONObject buildExtJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = buildTrackJson(true);
            jsonObject = IntentHelper.putDetailSource(jsonObject, getDetailSource());
        } catch (Exception e) {

        }
        return jsonObject;
    }

    private String getDetailSource() {
        return detailSource;
    }


    /**
     * true writes {"View":"Message"} and false writes {"Source":"Message"}. This class passes only
     * true.
     */
    private JSONObject buildTrackJson(boolean isFromPage) {
        JSONObject extJson = new JSONObject();
        try {
            extJson.put(isFromPage ? "View" : "Source", "Message");
        } catch (Exception e) {
        }
        return extJson;
    }
}
