/*
 * Shows up to 30 video thumbnails from a CellRef list, followed by one "more" cell when the list
 * holds over 30 items. Video cells load a thumbnail plus a duration or GIF label and forward
 * clicks to ThumbClickListener. Cells without an article are collapsed to zero width and margins,
 * and their saved sizes come back when the holder is rebound with an article. The more cell logs
 * through ThumbActions and opens either LikedActivity or HistoryActivity, depending on the AppData
 * thumbnail style, passing the detail-source JSON along. Both setters must be called before
 * clicks, because the handlers use the listener and actions without null checks.
 */
package com.ss.android.application.app.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The ThumbAdapter for thumbnail list
 */
public class ThumbAdapter extends RecyclerView.Adapter {
  /**
   * Owned copy of the caller's list; setItems replaces its contents in place.
   */
  private List<CellRef> items = new ArrayList<>();
  private final int VIEW_TYPE_VIDEO = 1;
  private final int VIEW_TYPE_MORE = 2;
  /**
   * Cap that drives both the item count and the view type. With 31 items the count is 31:
   * positions 0 to 29 are videos and 30 is the more cell. With 30 items the count is 30 and there
   * is no more cell.
   */
  private final int MAX_ITEMS = 30;
  private final String TAG = "ThumbAdapter";
  private LayoutInflater inflater;
  private Context context;
  private ThumbClickListener itemClickListener;
  private ThumbActions actions;

  public ThumbAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  public void setItemClickListener(ThumbClickListener listener) {
    this.itemClickListener = listener;
  }

  public void setActions(ThumbActions actions) {
    this.actions = actions;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    // Unknown view types fall back to the video layout.
    switch (viewType) {
      case VIEW_TYPE_MORE:
        view = inflater.inflate(R.layout.thumbnail_view_more, parent, false);
        return new ViewMoreViewHolder(view);

      case VIEW_TYPE_VIDEO:
      default:
        view = inflater.inflate(R.layout.history_thumbnail_item_video_layout, parent, false);

        return new VideoViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof VideoViewHolder) {
      final CellRef data = items.get(position);
      Article article = data.article;
      // A cell without an article collapses its slot and drops the click listener of its last item.
      VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
      videoViewHolder.bindArticle(article);
      if (article != null) {
        // The listener captures the position at bind time, so a rebind is needed to report a new
        // position.
        videoViewHolder.bindClickListener(data, position);
      } else {
        videoViewHolder.itemView.setOnClickListener(null);
      }
    } else if (holder instanceof ViewMoreViewHolder) {
      ViewMoreViewHolder actionViewHolder = (ViewMoreViewHolder) holder;
      actionViewHolder.bindArticle(null);
      actionViewHolder.bindPosition(position);
    }
  }

  @Override
  public int getItemViewType(int position) {
    Log.d(getClass().getSimpleName(), "position-------" + position);
    // Given getItemCount, position 30 is the only one that can reach the more branch.
    if (position > MAX_ITEMS - 1) {
      return VIEW_TYPE_MORE;
    } else {
      return VIEW_TYPE_VIDEO;
    }
  }

  /**
   * The adapter is not notified here, so new items appear only after the caller triggers a
   * refresh.
   */
  public void setItems(List<CellRef> items) {
    this.items.clear();
    this.items.addAll(items);
  }

  @Override
  public int getItemCount() {
    // one extra slot for the "view more" item once the limit is exceeded
    return items.size() > MAX_ITEMS ? MAX_ITEMS + 1 : items.size();
  }

  /**
   * Logs through trackClick, then opens HistoryActivity for result with request code 3289. The
   * click is logged even when the context is not an Activity and nothing is opened.
   */
  private void refreshDetailSource() {
    actions.trackClick("click_history_more_icon");
    JSONObject detailSource = actions.getDetailSource(false);
    Intent intent = new Intent(context, HistoryActivity.class);
    intent.putExtra("enterby", "click_history_more_icon");
    if (detailSource != null) {
      intent.putExtra("detail_source", detailSource.toString());
    }
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 3289);
    }
  }

  /**
   * Like refreshDetailSource, but logs through trackEvent and opens LikedActivity with request
   * code 3288.
   */
  private void hasMore() {
    actions.trackEvent("click_likes_more_icon");
    JSONObject detailSource = actions.getDetailSource(false);
    Intent intent = new Intent(context, LikedActivity.class);
    intent.putExtra("enterby", "click_likes_more_icon");
    if (detailSource != null) {
      intent.putExtra("detail_source", detailSource.toString());
    }
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 3288);
    }
  }

  /**
   * Zero width and margins leave the slot taking no space until restoreItemMargins runs.
   */
  private void resetItemMargins(View view) {
    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
    if (layoutParams == null) return;
    layoutParams.width = 0;
    layoutParams.leftMargin = 0;
    layoutParams.rightMargin = 0;
    view.setLayoutParams(layoutParams);
  }

  private class VideoViewHolder extends RecyclerView.ViewHolder {
    private SSImageView thumbnailView;
    private TextView durationView;
    /**
     * Captured once from the inflated layout params; if those were null, the defaults stay 0 and
     * restoring also collapses the item.
     */
    private int defaultWidth;
    private int defaultLeftMargin;
    private int defaultRightMargin;

    public VideoViewHolder(View view) {
      super(view);
      thumbnailView = (SSImageView) view.findViewById(R.id.history_image_info);
      durationView = (TextView) view.findViewById(R.id.video_cover_time_txt);
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
      if (layoutParams != null) {
        defaultWidth = layoutParams.width;
        defaultLeftMargin = layoutParams.leftMargin;
        defaultRightMargin = layoutParams.rightMargin;
      }
    }

    /**
     * Needed because a recycled holder may still carry the zeroed params from resetItemMargins.
     */
    private void restoreItemMargins() {
      RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
      if (layoutParams == null) return;
      layoutParams.width = defaultWidth;
      layoutParams.leftMargin = defaultLeftMargin;
      layoutParams.rightMargin = defaultRightMargin;
      itemView.setLayoutParams(layoutParams);
    }

    protected void bindArticle(Article data) {

      final Article article = data;
      if (article == null) {
        resetItemMargins(itemView);
      } else {
        restoreItemMargins();
        // Image is requested at a 93 x 60 dp size.
        GlideImageLoader2.load(context, ImageSource.fromImageInfo(article.mLargeImage),
            thumbnailView, 0, null, (int) ViewUtils.dpToPx(context, 93),
            (int) ViewUtils.dpToPx(context, 60), false);
        // GIF videos show a fixed label in place of a duration; the duration is truncated to int
        // before formatting.
        if (article.mVideo.isGif()) {
          durationView.setText(context.getResources().getString(R.string.story_type_gif));
        } else {
          durationView.setText(FeedViewBinder.formatDuration((int) article.mVideo.duration));
        }
      }
    }

    protected void bindClickListener(final CellRef cellRef, final int position) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reports the position and cell captured in bindClickListener.
          itemClickListener.onItemClick(position, cellRef);
        }
      });
    }
  }

  private class ViewMoreViewHolder extends RecyclerView.ViewHolder {

    public ViewMoreViewHolder(View view) {
      super(view);
    }

    /**
     * Nothing to bind; present only so onBindViewHolder treats both holder types alike.
     */
    protected void bindArticle(Article data) {
    }

    protected void bindPosition(int position) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Style 1 opens the liked list; any other value opens history.
          if (AppData.getInstance().getThumbnailShowStyle() == 1) {
            hasMore();
          } else {
            refreshDetailSource();
          }
        }
      });
    }
  }
}
