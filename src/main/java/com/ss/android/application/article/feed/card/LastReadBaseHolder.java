/*
 * Abstract feed header that tells the user when they last read and offers a refresh, with any tap
 * on it sent to the adapter's header-click handler. bindView stores the root, calls the subclass's
 * initViews, then loads the localized strings and registers the click listener. Subclasses must
 * assign timeTextView and refreshTextView in initViews, because bind writes to both. bind fills
 * those views only for cells whose cellType is -1, choosing between a too-early message and a
 * time-since-last-read message.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.app.TimeFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LastReadBaseHolder extends FeedCardViewHolder implements View.OnClickListener {
    protected ViewGroup container;
    protected TextView timeTextView;
    protected TextView refreshTextView;

    protected String recentReadText;
    protected String tooEarlyDescText;
    protected String refreshText;
    protected String refreshTooEarlyText;

    protected AppData appState;

    public LastReadBaseHolder(ViewGroup parent, Context context, ArticleListAdapter adapter,
                              ArticleItemActionCallback listener,
                              EventParams impressionContainer) {
        super(parent, context, adapter, listener, impressionContainer);
        this.context = context;
    }

    @Override
    public void bindView(View view, EventParams impressionContainer) {
        container = (ViewGroup)view;
        // initViews runs before bind, so the text views are set before bind writes to them.
        initViews();
        appState = AppData.getInstance();

        // Called before the string lookups so they read from the context it prepares.
        LocaleHelper.initLocaleContext(context);
        recentReadText = context.getString(R.string.feed_last_read_recent);
        tooEarlyDescText = context.getString(R.string.feed_last_read_desc_too_early);
        refreshText = context.getString(R.string.feed_last_read_refresh);
        refreshTooEarlyText = context.getString(R.string.feed_last_read_refresh_too_early);
        container.setOnClickListener(this);
    }

    @Override
    public void bind(CellRef article, int position, AtomicBoolean clickMask) {
        // Null cells and cells of any other type leave the views unchanged.
        if (article == null || article.cellType != -1) {
            return;
        }

        // A playable cell gets the too-early texts, with the description pattern filled with 24;
        // otherwise the time text comes from the cell's extraTime.
        if (article.playable) {
            timeTextView.setText(String.format(tooEarlyDescText, Integer.valueOf(24)));
            refreshTextView.setText(refreshTooEarlyText);
        } else {
            timeTextView.setText(getLastReadText(article.extraTime));
            refreshTextView.setText(refreshText);
        }
    }

    protected abstract void initViews();

    /**
     * time is in milliseconds. Example: a gap of 500,000 ms (about 8 minutes) is under 600,000, so
     * the recent text is returned; older times are passed in seconds (time / 1000) to
     * TimeFormatter.
     */
    protected String getLastReadText(long time) {
        long now = System.currentTimeMillis();
        if (now - time < 1000 * 60 * 10L) {               // less than 10 minutes
            return recentReadText;
        } else {
            TimeFormatter timeFormatter = new TimeFormatter(context);
            return context.getString(R.string.last_read_here_desc, timeFormatter.formatTimeAgo(context, time / 1000));
        }
    }

    @Override
    public void onClick(View view) {
        // Without an adapter the tap is ignored.
        if (adapter != null) {
            adapter.onHeaderClick(view);
        }
    }
}
