/*
 * Shows a tappable feedback row with a title, an optional subtitle and an optional icon, and hands
 * each tap to the listener without changing any state. bind first hides the icon and subtitle so a
 * recycled row starts clean. It then shows them only for a dislike option that has a subtitle or
 * an icon mapped by DislikeIconMapper.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class ClickableFeedbackViewHolder extends BaseFeedbackViewHolder<ConfigState> {
    private SSImageView icon;
    private SSTextView title;
    private SSTextView subTitle;

    public ClickableFeedbackViewHolder(View itemView, Context context, ItemEventListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        icon = itemView.findViewById(R.id.dislike_icon);
        title = itemView.findViewById(R.id.dislike_title);
        subTitle = itemView.findViewById(R.id.dislike_sub_title);
    }

    @Override
    public void bind(ConfigState item) {
        ViewUtils.setVisibility(icon, View.GONE);
        ViewUtils.setVisibility(subTitle, View.GONE);
        if (item instanceof DislikeConfig.DislikeOption) {
            title.setText(((DislikeConfig.DislikeOption) item).title);
            String subTitleText = ((DislikeConfig.DislikeOption) item).sub_title;
            // TextUtils.isEmpty treats both null and "" as no subtitle.
            if (TextUtils.isEmpty(subTitleText)) {
                ViewUtils.setVisibilitySafely(subTitle, View.GONE);
            } else {
                ViewUtils.setVisibilitySafely(subTitle, View.VISIBLE);
                subTitle.setText(subTitleText);
            }
            int iconRes = DislikeIconMapper.getIconRes(((DislikeConfig.DislikeOption) item).type);
            // -1 means the type has no icon, so the icon stays hidden from the reset above. For
            // example, type 2 maps to -1.
            if (iconRes > -1) {
                icon.setImageResource(iconRes);
                ViewUtils.setVisibility(icon, View.VISIBLE);
            }
        } else if (item instanceof ReportItem) {
            // Report items and other types show only a title, and the icon and subtitle stay
            // hidden.
            String titleText = ((ReportItem) item).content;
            title.setText(titleText);
        } else {
            title.setText("");
        }
    }

    @Override
    public void bindClick() {
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                // This reads the item field set by setItem. Without a listener the tap does
                // nothing.
                if (listener != null) {
                    listener.onItemClick(item, getAdapterPosition());
                }
            }
        });
    }
}
