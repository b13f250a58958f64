/*
 * Lists the supported languages in a vertical list with dividers, driven by
 * LocaleSettingController, and marks the language that matches AppLocaleResolver's current locale.
 * Views are bound with ButterKnife before the controller is attached. The same data is pushed
 * again on every resume, so the check mark follows locale changes made while the screen was
 * hidden.
 */
package com.ss.android.application.app.mine.locale;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.locale.EventRegistry;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.uilib.decoration.DividerItemDecoration;
import com.ss.android.utils.app.AppLocaleResolver;

import java.util.Arrays;

public class LocaleSettingFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private LocaleSettingController controller;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.locale_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before recyclerView is touched; the field stays null until it is bound.
        ButterKnife.bind(this, view);
        controller = new LocaleSettingController(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(controller.getAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // Supported tags go in as a fixed-size list view over the array, together with the locale
        // currently resolved for the app.
        controller.setData(
                Arrays.asList(EventRegistry.getSupportedLanguages()),
                AppLocaleResolver.getInstance().getLocale());
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this repeats the push from onViewCreated; on later resumes it picks
        // up a locale that changed since the fragment was last visible.
        controller.setData(
                Arrays.asList(EventRegistry.getSupportedLanguages()),
                AppLocaleResolver.getInstance().getLocale());
    }
}
