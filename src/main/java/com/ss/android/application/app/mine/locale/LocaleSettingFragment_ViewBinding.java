/*
 * ButterKnife binder that sets the fragment's recyclerView from the given root view and clears it
 * again on unbind. Binding fails if the id is missing or the view is not a RecyclerView. unbind
 * works once; a second call throws IllegalStateException.
 */
package com.ss.android.application.app.mine.locale;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.fantasy.R;

public class LocaleSettingFragment_ViewBinding implements Unbinder {
    private LocaleSettingFragment target;
    public LocaleSettingFragment_ViewBinding(LocaleSettingFragment target, View source) {
        this.target = target;
        target.recyclerView = Utils
                .findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
                        RecyclerView.class);
    }

    @Override
    public void unbind() {
        LocaleSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recyclerView = null;
    }
}
