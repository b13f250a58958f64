/*
 * Drives the status line of a user's own feed post. updateStatus picks the text, its color and
 * whether the reason icon shows, all from the Article taken from the CellRef. bindClicks sends
 * taps either to a snackbar showing the reason, with an analytics event, or to a post action
 * dialog. Both methods read the article captured in the constructor, so a helper stays tied to
 * that one CellRef.
 */
package com.ss.android.application.article.feed.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.myposts.view.MyPostActionDialog;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class FeedArticleStatusHelper {
    private View clickableView;
    private TextView statusTextView;
    private IconFontImageView statusIcon;
    private Article article;
    private CellRef feedItem;

    /**
     * feedItem must not be null. Its article reference is copied once here, so a later
     * reassignment of feedItem.article is not seen by this helper.
     */
    public FeedArticleStatusHelper(CellRef feedItem, TextView statusTextView, View clickableView, IconFontImageView statusIcon) {
        this.feedItem = feedItem;
        this.article = feedItem.article;
        this.statusTextView = statusTextView;
        this.clickableView = clickableView;
        this.statusIcon = statusIcon;
    }

    public void updateStatus() {
        // Only status 102 with a non-empty confirmReason shows the icon and makes the text
        // tappable, which is the one case where the snackbar has a reason to show.
        if (article.articleStatus == 102 && !TextUtils.isEmpty(article.confirmReason)) {
            ViewUtils.setVisibilitySafely(statusIcon, View.VISIBLE);
            statusTextView.setClickable(true);
        } else {
            ViewUtils.setVisibilitySafely(statusIcon, View.GONE);
            statusTextView.setClickable(false);
        }
        // A PGC post that is playable and at status 10 falls through to the view-count branch like
        // a normal post. A local PGC post that reaches the else-if keeps whatever text it already
        // had.
        if (article.isPgc && !(article.isPgcCanPlay && article.articleStatus == 10)) {
            // Status 102 gets the first color and every other status gets the second, matching the
            // status that reportWithdrawal reports as rejected.
            int color = article.articleStatus == 102 ? 0xFFFF585B : 0xFF3897F0;
            statusTextView.setTextColor(color);
            statusTextView.setText(article.articleStatusText);
        } else if (!article.isLocalPgc) {
            Context context = statusTextView.getContext();
            String viewStr = context.getString(R.string.view_count);
            // The view_count resource is used as a format pattern filled with the compact count.
            // The relative time is then appended after a single space.
            viewStr = String.format(viewStr, ArticleUtils.formatCount(context, article.mViewCount));
            TimeFormatter formatter = new TimeFormatter(context);
            statusTextView.setTextColor(0xFF999999);
            statusTextView.setText(viewStr + " " + formatter.formatTimeAgo(context, article.mDisplayTime));
        }
    }

    /**
     * One listener serves all three views and tells them apart by identity.
     */
    public void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text and icon taps act the same: they log the event and then show confirmReason.
                if (v == statusIcon || v == statusTextView) {
                    reportWithdrawal();
                    Snackbar.make(v, article.confirmReason, Snackbar.LENGTH_SHORT).show();
                } else {
                    // The dialog needs an Activity, so under any other context type a tap on
                    // clickableView does nothing.
                    if (v.getContext() instanceof Activity) {
                        MyPostActionDialog dialog = new MyPostActionDialog((Activity) v.getContext());
                        dialog.showFor(feedItem);
                    }
                }

            }
        };
        clickableView.setOnClickListener(listener);
        statusIcon.setOnClickListener(listener);
        statusTextView.setOnClickListener(listener);
    }

    /**
     * The withdrawal type follows the same status check as the text color: 102 gives "rejected"
     * and anything else gives "deleted". reasonType is passed through unchanged.
     */
    private void reportWithdrawal() {
        StatEventParams.PgcWithdrawnReasonShowEvent event = new StatEventParams.PgcWithdrawnReasonShowEvent();
        if (article.articleStatus == 102) {
            event.mWithdrawnType = "rejected";
        } else {
            event.mWithdrawnType = "deleted";
        }
        event.mWithdrawnReason = article.reasonType;
        EventReporter.reportEvent(event);
    }
}
