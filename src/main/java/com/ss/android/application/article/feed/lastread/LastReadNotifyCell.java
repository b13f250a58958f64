/*
 * Fills a feed row that marks where the user's earlier reading stopped. initViews finds the
 * description text view and caps its width, and bind writes into that view, so bind relies on
 * initViews having run first. The context, the text templates and the view itself are fields
 * inherited from LastReadBaseHolder.
 */
package com.ss.android.application.article.feed.lastread;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.card.LastReadBaseHolder;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.util.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Notify Last Read position.
 */
public class LastReadNotifyCell extends LastReadBaseHolder implements View.OnClickListener {
    public LastReadNotifyCell(ViewGroup container, Context context, ArticleListAdapter adapter, ArticleItemActionCallback articleItemActionCallback, EventParams impressionExtras) {
        super(container, context, adapter, articleItemActionCallback, impressionExtras);
        this.context = context;
    }

    @Override
    protected void initViews() {
        timeTextView = (TextView) container.findViewById(R.id.last_read_desc_tv);
        // The cap is the screen width less 80dp. On a 1080-pixel-wide screen where 80dp is 240
        // pixels, the text may grow to 840 pixels.
        int maxWidth = ViewUtils.getScreenWidth(context) - (int) ViewUtils.dpToPx(context, 80);
        timeTextView.setMaxWidth(maxWidth);
    }

    @Override
    public void bind(CellRef cellRef, int position, AtomicBoolean showRefreshTips) {
        // Only a non-null cell whose cellType is -1 is written; any other cell leaves the previous
        // text in place.
        if (cellRef != null && cellRef.cellType == -1) {
            if (cellRef.playable) {
                // The number 24 is filled into the tooEarlyDescText format, and
                // refreshTooEarlyText is appended after it.
                String hours = String.format(tooEarlyDescText, 24);
                timeTextView.setText(hours + refreshTooEarlyText);
            } else {
                // In the other case, the text is getLastReadText applied to extraTime, followed by
                // refreshText.
                String lastReadTime = getLastReadText(cellRef.extraTime);
                timeTextView.setText(lastReadTime + refreshText);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.last_read_notify_layout_venus;
    }
}
