/*
 * Shows a plain text row for a dislike word, report item or dislike option, with the text color
 * tracking the item's flag (c3 when set, black_icon when clear). bindClick flips the flag on the
 * item stored by setItem and recolors the text. It reports a check as onItemRemoved and an uncheck
 * as onItemRangeChanged.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.dislike.ui.DislikeWord;
import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.application.article.report.ReportItem;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.uilib.ThrottledClickListener;

public class PureTextFeedbackViewHolder extends BaseFeedbackViewHolder<ConfigState> {

  private TextView titleInfo;

  public PureTextFeedbackViewHolder(View itemView, Context context, ItemEventListener listener) {
    super(itemView);
    this.context = context;
    this.listener = listener;

    titleInfo = itemView.findViewById(R.id.dislike_title_info);
  }

  @Override
  public void bind(ConfigState item) {
    itemView.setSelected(item.getFlag());
    if (item.getFlag()) {
      titleInfo.setTextColor(context.getResources().getColor(R.color.c3));
    } else {
      titleInfo.setTextColor(context.getResources().getColor(R.color.black_icon));
    }
    // Dislike words are checked first. An item of none of the three types gets an empty title
    // rather than a recycled row's text.
    if (item instanceof DislikeWord) {
      titleInfo.setText(((DislikeWord) item).word_str);
    } else if (item instanceof ReportItem) {
      titleInfo.setText(((ReportItem) item).content);
    } else if (item instanceof DislikeConfig.DislikeOption) {
      titleInfo.setText(((DislikeConfig.DislikeOption) item).title);
    } else {
      titleInfo.setText("");
    }
  }

  @Override
  public void bindClick() {
    itemView.setOnClickListener(new ThrottledClickListener(400L) {
      @Override
      public void onSafeClick(View v) {
        // The flag change lands on the shared item object, so a later bind of the same item shows
        // the new state.
        item.setFlag(!item.getFlag());
        itemView.setSelected(item.getFlag());
        if (item.getFlag()) {
          titleInfo.setTextColor(context.getResources().getColor(R.color.c3));
          if (listener != null) {
            listener.onItemRemoved(item, getAdapterPosition());
          }
        } else {
          titleInfo.setTextColor(context.getResources().getColor(R.color.black_icon));
          if (listener != null) {
            listener.onItemRangeChanged(item, getAdapterPosition(), 0);
          }
        }
      }
    });
  }
}
