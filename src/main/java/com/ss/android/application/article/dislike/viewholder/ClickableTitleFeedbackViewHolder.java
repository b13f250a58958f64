/*
 * Shows a tappable title row for dislike options and dislike words, with the title's selected look
 * tied to the item's flag. bind hides the icon, then fills the title, subtitle and icon for a
 * dislike option, or only the title for a dislike word. bindClick flips the flag on the item
 * stored by setItem, recolors the title and reports only the checked case to the listener.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.dislike.ui.DislikeWord;
import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class ClickableTitleFeedbackViewHolder extends BaseFeedbackViewHolder<ConfigState> {
    private SSImageView icon;
    private SSTextView title;
    private SSTextView subTitle;

    public ClickableTitleFeedbackViewHolder(View itemView, Context context, ItemEventListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        icon = itemView.findViewById(R.id.dislike_icon);
        title = itemView.findViewById(R.id.dislike_title);
        subTitle = itemView.findViewById(R.id.dislike_sub_title);
    }

    @Override
    public void bind(ConfigState item) {
        // Only the icon is reset up front. Title and subtitle are set inside the type branches, so
        // for an item of neither type they stay as they were.
        ViewUtils.setVisibility(icon, View.GONE);
        if (item instanceof DislikeConfig.DislikeOption) {
            title.setText(((DislikeConfig.DislikeOption) item).title);
            String subTitleText = ((DislikeConfig.DislikeOption) item).sub_title;
            if (!TextUtils.isEmpty(subTitleText)) {
                subTitle.setText(subTitleText);
                ViewUtils.setVisibility(subTitle, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(subTitle, View.GONE);
            }
            // For example, type 1 maps to the author icon drawable, while type 2 maps to -1 and
            // leaves the icon hidden.
            int iconRes = DislikeIconMapper.getIconRes(((DislikeConfig.DislikeOption) item).type);
            if (iconRes > -1) {
                icon.setImageResource(iconRes);
                ViewUtils.setVisibility(icon, View.VISIBLE);
            }
        }
        if (item instanceof DislikeWord) {
            title.setText(((DislikeWord) item).word_str);
            ViewUtils.setVisibilitySafely(subTitle, View.GONE);
        }
    }

    @Override
    public void bindClick() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses a plain View.OnClickListener rather than the throttled one, so each
                // tap flips the flag.
                item.setFlag(!item.getFlag());
                itemView.setSelected(item.getFlag());
                title.setSelected(item.getFlag());
                if (item.getFlag()) {
                    title.setTextColor(context.getResources().getColor(R.color.c3));
                    if (listener != null) {
                        // Checking calls onItemRemoved. Unchecking only restores the black_icon
                        // color and tells the listener nothing.
                        listener.onItemRemoved(item, getAdapterPosition());
                    }
                } else {
                    title.setTextColor(context.getResources().getColor(R.color.black_icon));
                }
            }
        });
    }
}
