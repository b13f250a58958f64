/*
 * Large-image layout variant that looks up its views into public fields. populateHolder copies
 * those views into an ArticleCellViews, so shared cell-binding code can drive this layout through
 * the holder's slots. Every constructor runs initViews, so the fields are set however the view is
 * created.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.cell.ArticleCellViews;
import com.ss.android.uilib.base.SSImageView;

public class FeedLargeImagelayoutVenusOptView extends ConstraintLayout {

    public SSImageView imageView;
    public View timeLayout;
    public TextView timeTextView;
    public ImageView timeIcon;
    public TextView viewCountView;
    public ImageView playIcon;
    public ImageView saveIcon;
    public View saveProgress;
    public TextView galleryCountView;
    public ViewGroup fragmentContainer;
    public ViewGroup rootView;

    public FeedLargeImagelayoutVenusOptView(Context context) {
        super(context);
        initViews();
    }

    public FeedLargeImagelayoutVenusOptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedLargeImagelayoutVenusOptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.feed_large_image_layout_venus_opt, this);
        // rootView is this layout itself, which populateHolder hands over as infoContainer.
        rootView = this;
        imageView = (SSImageView) rootView.findViewById(R.id.large_image_venus_opt);
        timeLayout = rootView.findViewById(R.id.video_cover_time_layout_venus_opt);
        timeTextView = (TextView) rootView.findViewById(R.id.video_cover_time_txt_venus_opt);
        timeIcon = (ImageView) rootView.findViewById(R.id.video_cover_time_icon_venus_opt);
        viewCountView = (TextView) rootView.findViewById(R.id.video_view_count_txt_venus_opt);
        playIcon = (ImageView) rootView.findViewById(R.id.video_cover_play_icon_venus_opt);
        saveIcon = (ImageView) rootView.findViewById(R.id.feed_save_video_icon_venus_opt);
        saveProgress = rootView.findViewById(R.id.feed_save_video_progress_venus_opt);
        galleryCountView = (TextView) rootView.findViewById(R.id.large_image_gallery_count_txt_venus_opt);
        fragmentContainer = (ViewGroup) rootView.findViewById(R.id.fragment_container_venus_opt);
    }

    /**
     * The holder slots do not match the view names. The time layout goes to bottomDivider, the
     * play icon to statusIcon, the save icon to moreButton, the save progress to actionBar and the
     * gallery count to sourceText. Code that binds the holder drives these views under those slot
     * names. Slots not assigned here keep whatever the holder already held.
     */
    public void populateHolder(ArticleCellViews holder){
        holder.coverImage = imageView;
        holder.infoContainer = rootView;
        holder.bottomDivider = timeLayout;
        holder.durationText = timeTextView;
        holder.durationIcon = timeIcon;
        holder.viewCountText = viewCountView;
        holder.statusIcon = playIcon;
        holder.moreButton = saveIcon;
        holder.actionBar = saveProgress;
        holder.sourceText = galleryCountView;
        holder.extraContainer = fragmentContainer;
    }
}
