/*
 * Epoxy controller that turns a list of language tags plus the current locale into one checkable
 * row per tag. Tapping a row asks ActivityInitHelper to switch the app to that tag's locale.
 * Models are rebuilt only when setData is called.
 */
package com.ss.android.application.app.mine.locale;

import android.content.Context;
import android.view.View;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.Typed2EpoxyController;
import com.ss.android.application.app.mine.ActivityInitHelper;
import com.ss.android.framework.locale.EventRegistry;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.Logger;

import java.util.List;
import java.util.Locale;

public class LocaleSettingController extends Typed2EpoxyController<List<String>, Locale> {
    public static final String TAG = "LocaleSettingController";

    private Context mContext;

    public LocaleSettingController(Context context) {
        mContext = context;
    }

    @Override
    protected void buildModels(List<String> list, Locale locale) {
        // Each tag is also the model id, so tags in the list must be unique for Epoxy to tell the
        // rows apart.
        for (final String language : list) {
            Logger.log(TAG, "buildModels: " + language + " -> "
                            + EventRegistry.getDisplayName(language));
            new LocaleItemModel()
                    .id(language)
                    .title(EventRegistry.getDisplayName(language))
                    .checked(language.equalsIgnoreCase(
                            LocaleUtils.localeToKey(locale)))
                    .clickListener(new OnModelClickListener<LocaleItemModel, LocaleSettingViewModel.Holder>(){
                        @Override
                        public void onClick(
                                LocaleItemModel model, LocaleSettingViewModel.Holder holder, View clickedView, int
                                position) {
                            // Captures this iteration's tag. The controller does not rebuild here,
                            // so the check mark moves only when setData runs again.
                            ActivityInitHelper.changeLocale(mContext, LocaleUtils.parseLocale(language));
                        }
                    })
                    .addTo(this);
        }
    }
}
