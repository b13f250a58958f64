/*
 * Shows a selectable row for alert items, with a label, an image loaded from the item's extra
 * string and an arrow. The label color follows the item's flag. bind paints the color, text and
 * images. bindClick flips the flag on the item stored by setItem, recolors the label and notifies
 * the listener: removal on check, range change on uncheck. Other ConfigState types get an empty
 * label.
 */
package com.ss.android.application.article.dislike.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.alert.AlertItem;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.dislike.ui.ItemEventListener;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class GenderFeedbackViewHolder extends BaseFeedbackViewHolder<ConfigState> {

    private TextView titleInfo;
    private SSImageView textIcon;
    private IconFontImageView arrowIcon;

    public GenderFeedbackViewHolder(View itemView, Context context, ItemEventListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        titleInfo = itemView.findViewById(R.id.dislike_title_info);
        textIcon = itemView.findViewById(R.id.text_icon);
        arrowIcon = itemView.findViewById(R.id.arrow_icon);
    }

    @Override
    public void bind(ConfigState item) {
        itemView.setSelected(item.getFlag());
        if (item.getFlag()) {
            titleInfo.setTextColor(context.getResources().getColor(R.color.c3));
        } else {
            titleInfo.setTextColor(context.getResources().getColor(R.color.black_icon));
        }
        if (item instanceof AlertItem) {
            titleInfo.setText(((AlertItem) item).label);
            // The icon and arrow are only ever set visible here. The else branch leaves their
            // visibility unchanged.
            ViewUtils.setVisibilitySafely(textIcon, View.VISIBLE);
            ViewUtils.setVisibilitySafely(arrowIcon, View.VISIBLE);
            // With an empty extra nothing is loaded, so textIcon keeps whatever image it already
            // shows.
            if (!TextUtils.isEmpty(((AlertItem) item).extra)) {
                GlideImageLoader2.loadImage(context, ((AlertItem) item).extra, textIcon, R.drawable.headportrait_loading);
            }
        } else {
            titleInfo.setText("");
        }
    }

    @Override
    public void bindClick() {
        itemView.setOnClickListener(new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View v) {
                item.setFlag(!item.getFlag());
                itemView.setSelected(item.getFlag());
                if (item.getFlag()) {
                    titleInfo.setTextColor(context.getResources().getColor(R.color.c3));
                    if (listener != null) {
                        // On check the item is reported through onItemRemoved, and on uncheck
                        // through onItemRangeChanged with 0. Both take getAdapterPosition, which
                        // is NO_POSITION (-1) once the row has left the adapter.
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
