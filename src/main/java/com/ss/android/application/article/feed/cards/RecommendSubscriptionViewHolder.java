/*
 * Renders one recommended-account card in a RecyclerView and handles its three tap targets (close
 * icon, follow button and card body) through one shared throttled click listener. bind stores the
 * profile, feed cell, adapter position and page type, and every later click and callback reads
 * these, so bind must run before any of them is handled. A follow tap puts the button into a
 * loading state, reports tracking events, then asks SubscribeManager to toggle the subscription.
 * The callback restores the button through updateFollowState; after a completed follow it also
 * fetches a replacement recommendation, which the adapter swaps into the same position. The holder
 * registers itself with SubscribeManager at construction, so follow changes made elsewhere for the
 * same media id are mirrored on this card.
 */
package com.ss.android.application.article.feed.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.NativeProfileRecommendCard;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.impression.ImpressionRecyclerAdapter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.nativeprofile.RecommendFollowModel;
import com.ss.android.nativeprofile.RecommendUserItemModel;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.ShiningViewUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 单个推荐订阅视图
 */
public class RecommendSubscriptionViewHolder extends RecyclerView.ViewHolder implements
        AbsSubscribeManager.OnSubscribeChangedListener {
    public View itemView;
    private ImageView closeButton;
    private SSImageView avatarView;
    private TextView nameView;
    private ShiningView shiningView;
    private TextView descView;
    private TextView followButton;
    private CircularProgressView loadingView;
    private ProfileInfoModel profile;
    private CellRef article;
    /**
     * Dispatches by comparing the clicked view with the stored views. A close tap removes the card
     * at the bound position and, when a profile is bound, reports a user event through the
     * adapter. If callback is null, a close tap does nothing, because the close view matches
     * neither of the later branches.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener(1000) {
        @Override
        public void onSafeClick(View view) {
            if (view == closeButton && callback != null) {
                callback.removeItem(position);
                if (profile != null) {
                    callback.reportUserEvent(article, true, profile.getMediaId(), profile.getName(), profile.getImpressionId());
                }
            } else if (view == followButton) {
                onFollowClick(view.getContext());
            } else if (view == itemView) {
                openProfile(view.getContext());
            }
        }
    };
    /**
     * Adapter that owns the card; it is used to remove, replace and refresh the card at the stored
     * position. It is set through setCallback, not the constructor.
     */
    private RecommendUserAdapter callback;
    /**
     * Adapter position captured in bind; removeItem, replaceItem and notifyItemChanged all use
     * this stored value, not a live lookup.
     */
    private int position;
    private ArticleItemActionCallback feedContext;
    private ImpressionHolder impressionTracker = new ImpressionHolder();
    private String impressionId;
    /**
     * Page type from bind: 27 gives the "user_homepage" position for tracking and profile launch,
     * and any other value gives "channel".
     */
    private int pageType;

    /**
     * Looks up the card views once and wires the shared click listener onto the root, close and
     * follow views. Adding the holder as a SubscribeManager listener is what routes follow changes
     * for any media id into onSubscribeChanged.
     */
    public RecommendSubscriptionViewHolder(View view, ArticleItemActionCallback feedContext) {
        super(view);
        this.feedContext = feedContext;
        itemView = view;
        itemView.setOnClickListener(clickListener);

        closeButton = (ImageView) view.findViewById(R.id.recommend_subscription_close);
        closeButton.setOnClickListener(clickListener);

        avatarView = (SSImageView) view.findViewById(R.id.recommend_subscription_avatar);
        nameView = (TextView) view.findViewById(R.id.recommend_subscription_name);

        shiningView = (ShiningView) view.findViewById(R.id.shining_view);

        descView = (TextView) view.findViewById(R.id.recommend_subscription_desc);
        followButton = (TextView) view.findViewById(R.id.recommend_subscription_follow);
        followButton.setOnClickListener(clickListener);
        loadingView = (CircularProgressView) view
                .findViewById(R.id.loading_progress_view);
        loadingView.setThickness(4);

        SubscribeManager.getInstance().addListener(this);

    }

    /**
     * Fills name, verification badge, avatar and description from the model, and stores the cell,
     * position, impression id and page type for later clicks and callbacks. The image loader gets
     * the avatar URL together with a vector face drawable.
     */
    public void bind(CellRef article, ProfileInfoModel model, int position, int pageType) {
        profile = model;
        this.article = article;
        nameView.setText(model.getName());
        ShiningViewUtils.bindAuthJson(shiningView, model.getVerify());

        VectorDrawableCompat drawable = VectorDrawableCompat.create(avatarView.getResources(), R.drawable.vector_pic_face, null);
        GlideImageLoader2.loadImage(avatarView.getContext(), model.getAvatarUrl(), avatarView, drawable);

        descView.setText(model.getDescription());

        this.position = position;
        impressionId = model.getImpressionId();

        this.pageType = pageType;
    }

    public void setCallback(RecommendUserAdapter callback) {
        this.callback = callback;
    }

    /**
     * Shows the spinner, clears the label and disables both the follow and close buttons before
     * the request, so neither can be pressed again until updateFollowState re-enables them. The
     * requested direction is the opposite of the profile's current followed flag; with no profile
     * bound, the value passed is false.
     */
    private void onFollowClick(Context context) {
        // Show loading state
        loadingView.setColor(profile != null && profile.getIsFollowed() ?
                R.color.follow_btn_unselected_pressed : -1);
        loadingView.setVisibility(View.VISIBLE);
        followButton.setText("");
        followButton.setEnabled(false);
        closeButton.setEnabled(false);
        //subscription track info
        trackFollowClick(context);
        // Invoke the server method
        SubscribeManager.getInstance().toggleSubscribe(profile != null && !profile.getIsFollowed(), buildSubscribeParams(), new SubscribeContract.SubscribeCallback() {
            @Override
            public void onChange(boolean success, long mediaId, boolean isFollowed) {
                // On failure the displayed state falls back to the profile's current followed
                // flag; on success the server's isFollowed wins. Example: tapping Follow on an
                // unfollowed profile and failing keeps following false, so the button goes back to
                // its follow label.
                boolean following = success ? isFollowed : profile != null && profile.getIsFollowed();
                // Narrowed to mean a completed follow, so an unfollow never fetches a replacement
                // recommendation.
                success = success && isFollowed;
                if (success) {
                    requestRecommendations();
                }
                // 更新关注按钮
                updateFollowState(following);
            }

            @Override
            public void onRefresh() {
                // Shows the private-account request toast; the button state is not changed in this
                // branch.
                ToastUtil.show(R.string.buzz_follow_private_accout_request_toast, 0);
            }
        });
    }


    /**
     * Reports up to two events for one follow tap. The first is a source-follow event merged with
     * the feed's impression data, the media id and the profile's impression id under "Impr ID".
     * The second, sent only when the feed supplies event params, is a v3 follow event built from
     * those params, with media id, follow source and card impression id added.
     */
    private void trackFollowClick(Context context) {
        AppEvents.SubscribeSourceFollow captureEvent = new AppEvents.SubscribeSourceFollow();
        if (feedContext != null) {
            captureEvent.combineEvent(feedContext.getImpressionHelper());
        }
        if (profile != null) {
            captureEvent.mSubscribeSourceId = String.valueOf(profile.getMediaId());
        }
        if (profile != null) {
            String impressionId = profile.getImpressionId();
            if (!TextUtils.isEmpty(impressionId)) {
                Map extra = new LinkedHashMap<>(1);
                extra.put("Impr ID", impressionId);
                captureEvent.combineMap(extra);
            }
        }
        // Source is fixed to "recommend_card"; position is "user_homepage" for page type 27 and
        // "channel" for every other value.
        captureEvent.mSource = "recommend_card";
        if (pageType == 27) { //个人页进入推荐card
            captureEvent.mPosition = "user_homepage";
        } else {
            captureEvent.mPosition = "channel";
        }
        EventReporter.reportEvent(captureEvent);

        EventParams eventParam = feedContext != null ? feedContext.getEventParamHelper() : null;
        if (eventParam != null) {
            if (profile != null) {
                eventParam.putLong("media_id", profile.getMediaId());
            }
            eventParam.putString("follow_source", captureEvent.mSource);
            // Refers to the impressionId field set in bind; the local of the same name above
            // exists only inside its own block.
            if (!TextUtils.isEmpty(impressionId)) {
                eventParam.putString("recommend_card_impr_id", impressionId);
            }
            EventReporter.reportEvent(captureEvent.buildV3Follow(eventParam));

        }
    }

    /**
     * Sets the label from result, re-enables both buttons and hides the spinner, which ends the
     * loading state that onFollowClick started. Background and text colour change only for page
     * types 27 and 28; for any other page type they keep their current values.
     */
    public void updateFollowState(boolean result) {
        followButton.setText(result ? R.string.subscribe_following : R.string.subscribe_follow);

        switch (pageType) {
            case 27:
                followButton.setBackgroundResource(result ? R.drawable.recommend_card_following_btn_bg_venus : R.drawable.recommend_card_follow_btn_bg_venus);
                followButton.setTextColor(followButton.getResources().getColor(
                        result ? R.color.C3_test : R.color.C0_test));
                break;
            case 28:
                followButton.setBackgroundResource(result ? R.drawable.recommend_card_following_btn_bg_venus : R.drawable.recommend_card_follow_btn_bg_venus);
                followButton.setTextColor(followButton.getResources().getColor(
                        result ? R.color.C3_test : R.color.C0_test));
                break;
        }

        followButton.setEnabled(true);
        closeButton.setEnabled(true);
        loadingView.setVisibility(View.GONE);

    }

    /**
     * Does nothing until a profile is bound. When both exist, adds the card impression id to the
     * feed's event params. It then opens the profile by media id, passing avatar and name, with
     * "recommend_card" as the source and the page-type position.
     */
    private void openProfile(Context context) {
        if (profile == null) {
            return;
        }

        EventParams eventParam = feedContext != null ? feedContext.getEventParamHelper() : null;
        if (eventParam != null && !TextUtils.isEmpty(impressionId)) {
            eventParam.putString("recommend_card_impr_id", impressionId);
        }

        String position;
        if (pageType == 27) {
            position = "user_homepage";
        } else {
            position = "channel";
        }
        ProfileLauncher.getInstance().openProfileMediaFirst(context,
                profile.getMediaId(), profile.getAvatarUrl(), profile.getName(), "recommend_card", position, eventParam);
    }

    /**
     * Impression tracking is per holder: the adapter receives this holder's ImpressionHolder, and
     * unregisterImpression must be given the same adapter to remove it.
     */
    public void registerImpression(ImpressionRecyclerAdapter adapter) {
        adapter.addImpression(impressionTracker);
    }

    public void unregisterImpression(ImpressionRecyclerAdapter adapter) {
        adapter.removeImpression(impressionTracker);
    }

    /**
     * Returns null when no profile is bound. Otherwise it copies description, avatar, media id and
     * name into a SourceSubscription, with subscribed set to 0.
     */
    private SourceSubscription buildSubscribeParams() {
        if (profile == null) {
            return null;
        }
        SourceSubscription subscription = new SourceSubscription();
        subscription.setDescription(profile.getDescription());
        subscription.setIconUrl(profile.getAvatarUrl());
        subscription.setSubscribed(0);
        subscription.setSourceId(profile.getMediaId());
        subscription.setSourceName(profile.getName());
        return subscription;
    }

    /**
     * Requests recommendations for the followed media id (-1 when no profile is bound) on a
     * background scheduler and receives them on the main thread. The first returned item replaces
     * this card at its stored position. A null or empty list leaves the card unchanged, and an
     * error removes the card.
     */
    private void requestRecommendations() {
        long mediaId = profile != null ? profile.getMediaId() : -1L;
        NativeProfileRecommendCard.requestFollowRecommend(mediaId)
                .subscribeOn(ThreadPools.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                callback.removeItem(position);
            }

            @Override
            public void onNext(Object obj) {

                handleResult((RecommendFollowModel) obj);

            }

            public void handleResult(RecommendFollowModel recommendFollowModel) {
                List<RecommendUserItemModel> recommendModels = recommendFollowModel != null ? recommendFollowModel.getFollowRecommendsList() : null;
                if (recommendModels != null && recommendModels.size() >= 1) {
                    RecommendUserItemModel recommendModel = recommendModels.get(0);
                    callback.replaceItem(position, recommendModel);
                }
            }


        });

    }

    /**
     * Receives every subscription change the manager broadcasts but applies only the one for the
     * bound media id, and ignores all of them until both bind and setCallback have run. Updating
     * the model's flag makes the next follow tap toggle in the right direction; the button is then
     * redrawn and the adapter is told the item changed.
     */
    @Override
    public void onSubscribeChanged(long mediaId, boolean isSubscribed) {
        if (profile == null || callback == null) {
            return;
        }
        if (profile.getMediaId() == mediaId) {
            profile.setIsFollowed(isSubscribed);
            updateFollowState(isSubscribed);
            callback.notifyItemChanged(position);
        }
    }
}
