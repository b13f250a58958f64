package com.ss.android.application.article.subscribe;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.subscribe.SourceSubscription;

import java.util.ArrayList;

/**
 * The follow tab's feed: the articles of the followed sources, under a row of those sources whose
 * first entry asks for more sources to follow.
 */
public class SubscribedSourcesFragment extends ArticleFeedFragment {
    public interface SourceSelectionListener {
        void onRefreshRequested();

        void onSourceSelected(SourceSubscription source);
    }

    private SourceSelectionListener listener;
    private SubscribeSourceAdapter sourceAdapter;

    /**
     * Call before the view is made: the source adapter takes the listener once, in onViewCreated,
     * and later calls do not reach it.
     */
    public void setListener(SourceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a RelativeLayout root no row is added, sourceAdapter stays null and showSources
        // does nothing.
        if (!(view instanceof RelativeLayout)) {
            return;
        }
        RecyclerView sources = new RecyclerView(view.getContext());
        // A generated id so the feed list can be placed BELOW this row.
        sources.setId(View.generateViewId());
        sources.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        sourceAdapter = new SubscribeSourceAdapter(view.getContext(), listener);
        sources.setAdapter(sourceAdapter);
        ((ViewGroup) view).addView(sources, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without the BELOW rule the feed list would sit at the top and overlap the row.
        View list = view.findViewById(R.id.refresh_layout);
        if (list != null && list.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) list.getLayoutParams()).addRule(RelativeLayout.BELOW, sources.getId());
        }
        showSources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so follows changed on other pages show up here.
        showSources();
    }

    private void showSources() {
        if (sourceAdapter != null) {
            // A snapshot of the followed sources, in the map's own iteration order.
            sourceAdapter.setData(new ArrayList<>(SubscribeManager.getInstance().getSubscribedMap().values()));
        }
    }
}
