/*
 * Shows the debug rows from DebugFantasyController in a vertical list with dividers. onViewCreated
 * binds the RecyclerView through ButterKnife and attaches the controller's adapter. It then calls
 * requestModelBuild, which makes the controller run buildModels and fill the list.
 */
package com.ss.android.application.app.debug.fantasy;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.uilib.decoration.DividerItemDecoration;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseFragment;

public class DebugFantasyFragment extends BaseFragment {

    DebugFantasyController controller;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.debug_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, since it assigns recyclerView, which the lines below use.
        ButterKnife.bind(this, view);
        controller = new DebugFantasyController(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // Requested after the adapter is attached, so the built models go straight to the list.
        controller.requestModelBuild();
    }
}
