/*
 * Shows a checkable feedback row. The title comes from a dislike option's title or a report item's
 * content. The checked look (c3 color, checked font icon) or the unchecked look (black_icon color,
 * normal icon) follows the item's flag. bind paints from the flag, while bindClick flips the flag
 * on the item stored by setItem, repaints the same views and notifies the listener.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.R;

import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.ThrottledClickListener;

public class CheckFeedbackViewHolder extends BaseFeedbackViewHolder<ConfigState> {

    private TextView title;
    private IconFontImageView checkIcon;

    public CheckFeedbackViewHolder(View itemView, Context context, ItemEventListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        title = itemView.findViewById(R.id.text);
        checkIcon = itemView.findViewById(com.alvabex.buzzvideo.R.id.check_icon);
    }

    @Override
    public void bind(ConfigState item) {
        // bind always sets both the row's and the icon's selection from the flag, so a recycled
        // holder does not keep the previous row's look.
        itemView.setSelected(item.getFlag());
        checkIcon.setSelected(item.getFlag());
        if (item.getFlag()) {
            checkIcon.setImageViewIcSrc(com.alvabex.buzzvideo.R.style.FontIcon_CheckedIcon);
            title.setTextColor(itemView.getContext().getResources().getColor(com.alvabex.buzzvideo.R.color.c3));
        } else {
            checkIcon.setImageViewIcSrc(com.alvabex.buzzvideo.R.style.FontIcon_NormalIcon);
            title.setTextColor(itemView.getContext().getResources().getColor(com.alvabex.buzzvideo.R.color.black_icon));
        }
        if (item instanceof DislikeConfig.DislikeOption) {
            String titleText = ((DislikeConfig.DislikeOption) item).title;
            title.setText(titleText);
        } else if (item instanceof ReportItem) {
            String titleText = ((ReportItem) item).content;
            title.setText(titleText);
        } else {
            // Any other ConfigState gets an empty title instead of the text left from a recycled
            // row.
            title.setText("");
        }

    }

    @Override
    public void bindClick() {
        itemView.setOnClickListener(new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View v) {
                // This reads the item field, not the argument given to bind, so setItem must have
                // run before the first click. The flag is flipped on the shared object, so the
                // adapter's data sees the change.
                item.setFlag(!item.getFlag());
                itemView.setSelected(item.getFlag());
                checkIcon.setSelected(item.getFlag());
                if (item.getFlag()) {
                    title.setTextColor(context.getResources().getColor(com.alvabex.buzzvideo.R.color.c3));
                    checkIcon.setImageViewIcSrc(com.alvabex.buzzvideo.R.style.FontIcon_CheckedIcon);
                    if (listener != null) {
                        // Checking reports through onItemCountChanged and unchecking through
                        // onItemRangeChanged, both with 0 as the third argument.
                        // getAdapterPosition can be NO_POSITION (-1) while the row is leaving the
                        // adapter.
                        listener.onItemCountChanged(item, getAdapterPosition(), 0);
                    }
                } else {
                    checkIcon.setImageViewIcSrc(com.alvabex.buzzvideo.R.style.FontIcon_NormalIcon);
                    title.setTextColor(context.getResources().getColor(com.alvabex.buzzvideo.R.color.black_icon));
                    if (listener != null) {
                        listener.onItemRangeChanged(item, getAdapterPosition(), 0);
                    }
                }
            }
        });
    }
}
