/*
 * Fills a feed card view with a fantasy card's image, title, formatted display time and text, and
 * sends taps on either the whole card or its button to FantasyLauncher. bindViews must run before
 * bind, because bind uses itemView and the views that ButterKnife.bind assigns. Every call to bind
 * also reports a FantasyCardEvent. The attach, detach and recycle hooks are empty.
 */
package com.ss.android.application.fantasy.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.article.article.ArticleEntry;
import com.ss.android.application.article.feed.FeedCells;
import com.ss.android.application.fantasy.FantasyLauncher;
import com.ss.android.fantasy.TimeFormatter;
import com.ss.android.framework.impression.ImpressionItem;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.Events;
import com.ss.android.uilib.base.SSImageView;

public class FantasyCardViewHolder extends ImpressionItem implements
        FeedCells.Bindable,
        FeedCells.Trackable {

    @BindView(R.id.image)
    SSImageView image;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.button)
    Button button;

    private Context context;

    View itemView;

    /**
     * Only stores the context; the view fields stay null until bindViews runs.
     */
    public FantasyCardViewHolder(Context context) {
        this.context = context;
    }

    public void bindViews(View view) {
        itemView = view;
        ButterKnife.bind(this, view);
    }

    /**
     * Reads every value from entry.fantasyCard, so the entry must carry a card that has a middle
     * image. One event is reported per call, so binding the same row again reports again.
     */
    public void bind(ArticleEntry entry, int position) {
        GlideImageLoader.load(context, entry.fantasyCard.middleImage.getUrl(), image);
        title.setText(entry.fantasyCard.title);

        long time = entry.fantasyCard.displayTime;

        this.time.setText(TimeFormatter.format(context, time));
        text.setText(entry.fantasyCard.text);

        itemView.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);

        Events.FantasyCardEvent event = new Events.FantasyCardEvent();
        event.enterFrom = "click_cell";

        EventReporter.report(BaseApplication.getInstance(), event);
    }

    /**
     * The card and its button share this one listener, so both open the launcher with the same
     * "click_cell" source and false flag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FantasyLauncher.open(context, "click_cell", false);
        }
    };

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public void onRecycled() {

    }
}
