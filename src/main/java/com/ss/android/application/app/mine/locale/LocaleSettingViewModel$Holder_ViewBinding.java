/*
 * ButterKnife binder that fills the row holder's root view, language text and check icon from an
 * item view, and clears them on unbind. Each lookup is required, so a missing id or a view of the
 * wrong type fails at bind time.
 */
package com.ss.android.application.app.mine.locale;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.fantasy.R;
import com.ss.android.iconfont.IconFontImageView;

public class LocaleSettingViewModel$Holder_ViewBinding implements Unbinder {
    private LocaleSettingViewModel.Holder target;
    public LocaleSettingViewModel$Holder_ViewBinding(LocaleSettingViewModel.Holder target, View source) {
        this.target = target;
        target.root = Utils
                .findRequiredView(source, R.id.root_view, "field 'root'");
        target.text = Utils
                .findRequiredViewAsType(source,
                        com.ss.android.article.pagenewark.R.id.language_text, "field 'text'",
                        TextView.class);
        target.check = Utils
                .findRequiredViewAsType(source,
                        com.ss.android.article.pagenewark.R.id.check_icon, "field 'check'",
                        IconFontImageView.class);
    }

    @Override
    public void unbind() {
        LocaleSettingViewModel.Holder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated unbind hits the null check and
        // throws IllegalStateException instead of clearing the fields twice.
        this.target = null;
        target.root = null;
        target.text = null;
        target.check = null;
    }
}
