/*
 * Adapter for a recommended-user card listing ProfileInfoModel entries, with the layout chosen by
 * cardType. Each bind registers an impression, applies the model's follow state, and reports a
 * show event for positions up to maxImpressionIndex. Farther positions are reported later through
 * reportImpression. reportedIds is shared by both paths, so each media id is reported at most once
 * for the adapter's lifetime. For card type 28, events are sent at once only when the host allows
 * video; otherwise they wait in a CategoryEventCache until flushCategory is called.
 */
package com.ss.android.application.article.feed.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.nativeprofile.RecommendFollowModel;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RecommendUserAdapter extends ImpressionRecyclerAdapter {
  private CellRef article;
  private ArticleItemActionCallback host;
  private List<ProfileInfoModel> profiles = new ArrayList<>();
  private int cardType;
  /**
   * Not cleared by clearItems or by any other shown method, so a profile that returns after a
   * clear is not reported again.
   */
  private HashSet<Long> reportedIds = new HashSet<>();
  /**
   * Defaults to 0, so until it is set, only position 0 is reported from bind.
   */
  private int maxImpressionIndex;
  /**
   * Created on the first event that is held back.
   */
  private CategoryEventCache eventCache;


  public RecommendUserAdapter(CellRef article, ArticleItemActionCallback host, int cardType) {
    this.article = article;
    this.host = host;
    this.cardType = cardType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view;
    // Card type 27 uses the native profile layout. Every other type uses the other layout.
    if (cardType == 27) {
      view = inflater.inflate(R.layout.recommend_subscription_native_profile_item_layout, parent, false);
    } else {
      view = inflater.inflate(R.layout.recommend_subscription_item_layout_venus, parent, false);
    }
    return new RecommendSubscriptionViewHolder(view, host);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ProfileInfoModel profile = profiles.get(position);
    RecommendSubscriptionViewHolder mHolder = (RecommendSubscriptionViewHolder) holder;
    // The holder is bound and registered, then its follow state is refreshed from the model, and
    // this adapter becomes its callback.
    mHolder.bind(article, profile, position, cardType);
    mHolder.registerImpression(this);
    mHolder.updateFollowState(profiles.get(position).getIsFollowed());
    mHolder.setCallback(this);
    // For example, with maxImpressionIndex 1, binding positions 0, 1 and 2 reports 0 and 1 only.
    // Position 2 waits for reportImpression.
    if (!reportedIds.contains(profile.getMediaId()) && position <= maxImpressionIndex) {
      reportedIds.add(profile.getMediaId());
      reportUserEvent(article, false, profile.getMediaId(), profile.getName(), profile.getImpressionId());
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder instanceof RecommendSubscriptionViewHolder) {
      ((RecommendSubscriptionViewHolder) holder).unregisterImpression(this);
    }
  }

  @Override
  public int getItemCount() {
    return profiles.size();
  }

  @Override
  public ImpressionTracker getListener() {
    String categoryName = null;
    EventParams ep = host.getEventParamHelper();
    // The category is passed to the recorder only if the parameter exists; otherwise the recorder
    // gets null.
    if (ep != null && ep.hasParam("category_name")) {
      categoryName = ep.getParamScoped(String.class, "category_name", 2);
    }
    // The recorder is built once and reused by later calls.
    if (listener == null) {
      listener = ImpressionManager
          .getInstance()
          .getRecorder(null, 1, categoryName, host.getEventParamHelper());
    }
    return listener;
  }

  public void setArticle(CellRef article) {
    this.article = article;
  }

  public void removeItem(int position) {
    // The list shrinks before notifying. Removing position 1 from 5 profiles leaves 4, so the
    // range change covers the 3 shifted rows at positions 1 to 3.
    profiles.remove(position);
    notifyItemChanged(position);
    notifyItemRemoved(position);
    notifyItemRangeChanged(position, profiles.size() - position);
  }

  public void replaceItem(int position, ProfileInfoModel newItem) {
    // Reuses removeItem's notifications and then inserts at the same index. The position must be a
    // valid index before removal.
    removeItem(position);
    profiles.add(position, newItem);
    notifyItemInsertedAt(position);
  }

  public void notifyItemInsertedAt(int position) {
    // The insert is followed by a range change over every row from the position to the end, so the
    // shifted rows rebind with their new positions.
    notifyItemRangeInserted(position, 1);
    notifyItemRangeChanged(position, profiles.size() - position);
  }

  public void clearItems() {
    // Sends no notification and leaves reportedIds and article.profiles unchanged.
    profiles.clear();
  }

  public void updateFollowState(long userId, boolean isFollowed) {
    // Every profile with a matching media id is updated, not only the first.
    for (int i = 0; i < profiles.size(); i++) {
      if (userId == profiles.get(i).getMediaId()) {
        profiles.get(i).setIsFollowed(isFollowed);
        notifyItemChanged(i);
      }
    }
  }

  public void addProfiles(List<ProfileInfoModel> profileInfoModelList) {
    profiles.addAll(profileInfoModelList);
    // The card's profiles field is replaced with a copy of the whole accumulated list.
    article.profiles = new ArrayList<>(profiles);
  }

  public void addRecommends(RecommendFollowModel model) {
    // Appends to the adapter's list only, without notifying.
    profiles.addAll(model.getFollowRecommendsList());
  }

  public void setMaxImpressionIndex(int maxImpressionIndex) {
    this.maxImpressionIndex = maxImpressionIndex;
  }

  public void updateMaxImpressionIndex(Context context) {
    // One column is treated as 158 dp. On a 1080 px screen at 3x density, 1080 / 474 = 2.27
    // truncates to 2, so the index is 1.
    this.maxImpressionIndex =
        (int) (ViewUtils.getScreenWidth(context) / ViewUtils.dpToPx(context, 158)) - 1;
  }

  public void reportImpression(int position) {
    // Out-of-range positions and null profiles are ignored. The id is recorded before the event is
    // sent.
    if (position < 0 || position >= profiles.size()) {
      return;
    }
    ProfileInfoModel mProfile = profiles.get(position);
    if (mProfile != null && !reportedIds.contains(mProfile.getMediaId())) {
      reportedIds.add(mProfile.getMediaId());
      reportUserEvent(article, false, mProfile.getMediaId(), mProfile.getName(), mProfile.getImpressionId());
    }
  }

  private void reportEvent(boolean isDelete, String categoryName, long userId,
                           String userName, String enterFrom, String impressionId) {
    StatEventParams.RecommendCardShowEvent event;
    // The delete event is a RecommendCardShowEvent subtype, so both kinds get the same fields.
    if (isDelete) {
      event = new StatEventParams.RecommendCardDeleteEvent();
    } else {
      event = new StatEventParams.RecommendCardShowEvent();
    }
    event.mEnterFrom = enterFrom;
    event.mCategoryName = categoryName;
    event.mCardType = "user";
    // The card type is always "user" here. The user id is the profile's media id.
    event.mUserId = userId;
    event.mImprId = impressionId;
    // Card type 27 and any unlisted type are reported at once. Type 28 depends on the host.
    switch (cardType) {
      case 27:
        EventReporter.reportEvent(event);
        break;
      case 28:
        if (host != null && host.isVideoAllowed()) {
          EventReporter.reportEvent(event);
        } else {
          // Held back until the category is flushed
          if (eventCache == null) {
            eventCache = new CategoryEventCache();
          }
          eventCache.add(categoryName, event);
        }
        break;
      default:
        EventReporter.reportEvent(event);
    }
    Logger.d("recommend_card", (isDelete ? "delete" : "show") + " "
        + userId + " " + userName);
  }

  void reportUserEvent(CellRef article, boolean isDelete, long userId, String userName, String impressionId) {
    String categoryName = null;
    String enterFrom = null;
    // Card type 27 uses fixed category and enter_from values. Otherwise the card's category
    // decides: "0" maps to click_headline and anything else to click_category. When the card is
    // null, both values stay null.
    if (cardType == 27) {
      categoryName = "72";
      enterFrom = "click_home_page_list";
    } else if (article != null) {
      categoryName = article.category;
      enterFrom = "0".equals(categoryName) ?
          "click_headline" : "click_category";
    }
    reportEvent(isDelete, categoryName, userId, userName, enterFrom, impressionId);
  }

  public void flushCategory(String category) {
    // Does nothing until at least one event has been held back.
    if (eventCache != null) {
      eventCache.flush(category);
    }
  }
}
