/*
 * Epoxy model base that renders one language row. bind puts the title into the text view, attaches
 * clickListener to the whole row and shows the check icon only when checked is set. The holder's
 * views are injected by ButterKnife when Epoxy creates a holder for an item view.
 */
package com.ss.android.application.app.mine.locale;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;

public abstract class LocaleSettingViewModel extends EpoxyModelWithHolder<LocaleSettingViewModel.Holder> {
    /**
     * The callback for when the model is bound.
     */
    @Override
    public void bind(Holder holder) {
        holder.text.setText(title);
        holder.root.setOnClickListener(clickListener);
        // GONE rather than INVISIBLE, so unchecked rows reserve no space for the icon.
        holder.check.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * The callback for when the model is bound, given the model previously bound to the holder.
     */
    @Override
    public void bind(Holder holder, EpoxyModel<?> previouslyBoundModel) {
        // The base implementation calls bind(holder), so every field is rebound without comparing
        // against the previously bound model.
        super.bind(holder, previouslyBoundModel);
    }

    String title;
    boolean checked;
    View.OnClickListener clickListener;
    static class Holder extends EpoxyHolder {
        @BindView(R.id.root_view)
        View root;
        @BindView(R.id.language_text)
        TextView text;
        @BindView(R.id.check_icon)
        IconFontImageView check;
        @Override
        protected void bindView(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
