/*
 * Shows a single text line: a dislike option's title, a report item's content, or otherwise the
 * feedback_copyright string formatted with a contact address. Its click handler consumes taps
 * without acting, so the row never calls the listener.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.uilib.ThrottledClickListener;

public class CopyrightFeedbackViewHolder extends BaseFeedbackViewHolder<ConfigState> {

    private TextView copyright;

    public CopyrightFeedbackViewHolder(View itemView, Context context, ItemEventListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        copyright = itemView.findViewById(R.id.copyright);
    }

    @Override
    public void bind(ConfigState item) {
        if (item instanceof DislikeConfig.DislikeOption) {
            copyright.setText(((DislikeConfig.DislikeOption) item).title);
        } else if (item instanceof ReportItem) {
            copyright.setText(((ReportItem) item).content);
        } else {
            // The factory also uses this holder for unknown view types, so items of any other type
            // land here.
            String copyrightText = itemView.getContext().getString(R.string.feedback_copyright, "copyright@feedback.example");
            copyright.setText(copyrightText);
        }
    }

    @Override
    public void bindClick() {
        // Setting a listener makes the row clickable, so the tap is absorbed here.
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Do nothing
            }
        });
    }
}
