/*
 * Fragment that shows the follow list for one notification. After the view is created, it binds
 * its views, attaches a FollowListController to a vertical RecyclerView, and creates a
 * FollowListPresenter from the message id and type in its arguments. The first resume starts the
 * initial load. Destroying the view detaches the presenter's follow-change listener.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.ListDividerDecoration;

public class FollowListFragment extends AbsFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.notification_status_layout)
    ViewGroup statusLayout;

    FollowListController controller;
    FollowListPresenter presenter;
    private long msgId;
    private int msgType;

    /**
     * Cleared after the first load, so later resumes do not refetch and overwrite a list that is
     * already loaded or paged.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        controller = new FollowListController(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 8));
        // Arguments must be present. These keys must match the extras that the launching intent
        // carries.
        msgId = getArguments().getLong("notification_detail_msg_id");
        msgType = getArguments().getInt("notification_detail_msg_type");
        // The presenter registers a follow-change listener in its constructor. onDestroyView
        // removes that listener.
        presenter = new FollowListPresenter(getContext(), msgId, msgType, controller);
        presenter.bindStatusLayout(statusLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only load on the first resume.
        if (firstLoad) {
            // Load type 0 fetches the first page with no cursor and replaces any stored list.
            presenter.loadPage(0);
            firstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this call, the subscribe manager would keep a listener that refers to this
        // presenter and controller.
        presenter.unsubscribe();
    }
}
