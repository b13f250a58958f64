/*
 * Shows a paged vertical list in one of four modes, chosen from the fragment arguments: a category
 * page, a followers list, a followings list, or the subscribed list when none of those apply. The
 * fragment is the view for SubscribeSourcePresenter. It asks the presenter for pages, receives
 * them through one shared LoadCallback that replaces the adapter's items, and gets follow results
 * back through updateSubscribed. Follow-button taps restyle the row at once and hand the request
 * to the presenter; row taps open a browser or a profile and report analytics. The next page loads
 * when scrolling stops with the last row visible.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.mainpage.MainPageHost;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.follow.FollowRequestManager;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.page.ArticleAbsActivity;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

public class SubscribeSourceFragment extends AbsFragment implements SubscribeSourcePresenter.SubscribeView {
    private SubscribeSourceFragment.SourceAdapter adapter;
    private CategoryItem categoryItem;
    /**
     * A positive value selects category mode; zero or less, with neither list flag set, selects
     * the subscribed-list mode.
     */
    private long categoryId;
    /**
     * The count shown in the extra header row appended to a followers list; zero means no header.
     */
    private int anonymousFollowers;
    private long userId;
    private String userName;
    /**
     * Keeps the header row from being appended more than once, even when later pages arrive.
     */
    private boolean anonymousHeaderAdded = false;
    private boolean isFollower; // open followers list
    private boolean isFollowing; // open followings list
    private boolean isAnonymous;
    private boolean isMyself = false;
    private Context context;
    private RecyclerView recyclerView;
    private CircularProgressView progressView;
    private LinearLayoutManager layoutManager;
    private SubscribeSourcePresenter presenter;
    /**
     * One callback serves the first load and every page load, so each page goes through the same
     * header and adapter logic.
     */
    private SubscribeSourcePresenter.LoadCallback loadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every flag stays false and categoryId stays 0, yet isAnonymous also
        // stays false, because it is only computed inside this block.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.categoryId = bundle.getLong("category_id");
            this.anonymousFollowers = bundle.getInt("anonymous_followers");
            this.userId = bundle.getLong("user_id");
            this.userName = bundle.getString("user_name");
            this.isFollower = bundle.getBoolean("is_follower");
            this.isFollowing = bundle.getBoolean("is_following");
            this.isMyself = bundle.getBoolean("is_myself");
            // Example: category_id 0 with both list flags false gives true; category_id 5 gives
            // false whatever the flags are.
            this.isAnonymous = this.categoryId <= 0L && !this.isFollowing && !this.isFollower;
        }

        // Must run after the arguments are read, because the tag depends on isFollower,
        // isFollowing and userName.
        this.trackSourceTag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subscribe_source_list_fragment, container, false);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.progressView = root.findViewById(R.id.progressbar);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = this.getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Built only when arguments exist; otherwise categoryItem stays null.
            this.categoryItem = new CategoryItem(bundle.getString("category"), this.getString(R.string.subscribe_follow));
        }

        this.adapter = new SubscribeSourceFragment.SourceAdapter(this.context);
        // Orientation 1 is vertical, and the layout is not reversed.
        this.layoutManager = new LinearLayoutManager(this.context, 1, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // The presenter is created before the callback and the first load, because loadSourceList
        // and the scroll listener both call it.
        this.presenter = new SubscribeSourcePresenter(this.context, this.eventParamHelper, this);
        this.loadCallback = new SubscribeSourcePresenter.LoadCallback() {
            @Override
            public void onLoadFailed(Throwable t) {
                // Failures are only printed; the list keeps whatever it showed before.
                t.printStackTrace();
            }

            @Override
            public void onLoaded(List<SourceSubscription> sources) {
                // The header is added only once the presenter reports no more pages, so it lands
                // after the last real row; the flag stops a repeated final page from adding it
                // again.
                if (SubscribeSourceFragment.this.shouldShowAnonymousHeader() && !SubscribeSourceFragment.this.anonymousHeaderAdded) {
                    SubscribeSourceFragment.this.anonymousHeaderAdded = true;
                    // The extra row only gets a name; every other field keeps the
                    // SourceSubscription default, and onBindViewHolder recognises the row by its
                    // position.
                    SourceSubscription sourceSubscription = new SourceSubscription();
                    if (SubscribeSourceFragment.this.isMyself) {
                        // anonymousFollowers picks the plural form; the own-profile string takes
                        // only the count, while the other-user string also takes userName.
                        sourceSubscription.setSourceName(SubscribeSourceFragment.this.getResources().getQuantityString(R.plurals.subscribe_anonymous_users_follow_you, SubscribeSourceFragment.this.anonymousFollowers, new Object[]{SubscribeSourceFragment.this.anonymousFollowers}));
                    } else {
                        sourceSubscription.setSourceName(SubscribeSourceFragment.this.getResources().getQuantityString(R.plurals.subscribe_anonymous_users_follow, SubscribeSourceFragment.this.anonymousFollowers, new Object[]{SubscribeSourceFragment.this.anonymousFollowers, SubscribeSourceFragment.this.userName}));
                    }

                    // Appends to the list the presenter handed over, before the adapter copies it.
                    sources.add(sourceSubscription);
                }

                // setItems clears and copies, so only the rows in this list stay shown, and
                // notifyDataSetChanged then rebinds all of them.
                SubscribeSourceFragment.this.adapter.setItems(sources);
                SubscribeSourceFragment.this.adapter.notifyDataSetChanged();
            }
        };
        this.loadSourceList();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE, and the check passes when the last adapter
                // position is visible. Example: with 20 items and last visible position 19, 19 + 1
                // == 20, so the next page is requested; at position 18 nothing loads.
                if (newState == 0 && SubscribeSourceFragment.this.layoutManager.findLastVisibleItemPosition() + 1 == SubscribeSourceFragment.this.adapter.getItemCount()) {
                    // The routing matches loadSourceList, with isFollower going to loadFollowings
                    // and isFollowing to loadFollowers. Subscribed-list mode matches none of these
                    // branches, so it never loads more pages.
                    if (SubscribeSourceFragment.this.categoryId > 0L) {
                        SubscribeSourceFragment.this.presenter.loadCategoryPage(SubscribeSourceFragment.this.categoryId, SubscribeSourceFragment.this.loadCallback);
                    } else if (SubscribeSourceFragment.this.isFollower) {
                        SubscribeSourceFragment.this.presenter.loadFollowings(SubscribeSourceFragment.this.userId, SubscribeSourceFragment.this.loadCallback);
                    } else if (SubscribeSourceFragment.this.isFollowing) {
                        SubscribeSourceFragment.this.presenter.loadFollowers(SubscribeSourceFragment.this.userId, SubscribeSourceFragment.this.loadCallback);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Tags where a follow started; a non-null userName marks another user's list and a null one
     * marks the user's own list.
     */
    private void trackSourceTag() {
        if (this.isFollower) {
            this.eventParamHelper.putObject("follow_source", this.userName != null ? "other_follower_list" : "own_follower_list");
        } else if (this.isFollowing) {
            this.eventParamHelper.putObject("follow_source", this.userName != null ? "other_following_list" : "own_following_list");
        } else {
            this.eventParamHelper.putString("follow_source", "follow_page");
        }

    }

    /**
     * Chooses the first load by mode; the subscribed-list mode is tested first, and the others
     * follow the same order as the scroll listener.
     */
    private void loadSourceList() {
        if (this.isAnonymous) {
            this.loadAnonymousUsers();
        } else if (this.isFollowing) {
            this.presenter.loadFollowers(this.userId, this.loadCallback);
        } else if (this.isFollower) {
            this.presenter.loadFollowings(this.userId, this.loadCallback);
        } else {
            this.presenter.loadCategoryPage(this.categoryId, this.loadCallback);
        }

    }

    /**
     * True only for a followers list with a non-zero anonymous count once the last page has
     * loaded. onLoaded uses it to add the header row, and onBindViewHolder uses it to treat the
     * final row as that header.
     */
    private boolean shouldShowAnonymousHeader() {
        return this.anonymousFollowers != 0 && this.isFollower && !this.presenter.hasMore();
    }

    /**
     * Does nothing outside subscribed-list mode, so the reload calls from updateSubscribed and
     * onActivityResult only take effect there.
     */
    public void loadAnonymousUsers() {
        if (this.isAnonymous) {
            this.presenter.loadSubscribedSources(this.loadCallback);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is null if the fragment is destroyed before onActivityCreated ran.
        if (this.presenter != null) {
            this.presenter.unregister();
        }

    }

    @Override
    public void showLoading() {
        // The view is null before onCreateView, so a loading call that arrives early is ignored.
        if (this.progressView != null) {
            ViewUtils.setVisibilitySafely(this.progressView, View.VISIBLE);
        }

    }

    @Override
    public void hideLoading() {
        if (this.progressView != null) {
            ViewUtils.setVisibilitySafely(this.progressView, View.GONE);
        }

    }

    @Override
    public void updateFollowState(boolean hasChanged) {
    }

    @Override
    public void updateSubscribed(long subscribeSourceId) {
        // Called after a follow request finishes. It first searches the rows on screen, so their
        // live views can be restored directly without a rebind.
        int i = 0;

        boolean update;
        int index;
        for (update = false; i < this.recyclerView.getChildCount(); ++i) {
            View view = this.recyclerView.getChildAt(i);
            // A child without an adapter position yields -1, which getItem maps to null.
            index = this.recyclerView.getChildAdapterPosition(view);
            SourceSubscription item = this.adapter.getItem(index);
            if (item != null && item.getSourceId() == subscribeSourceId) {
                SSTextView followButton = view.findViewById(R.id.follow_btn);
                CircularProgressView progressView = view.findViewById(R.id.loading_progress_view);
                // If either view is missing, the loop goes on, and a matching item without those
                // views is handled by the second pass.
                if (followButton != null && progressView != null) {
                    // Re-enables the button that the click handler disabled.
                    followButton.setEnabled(true);
                    // The button and the item take whatever state SubscribeManager now reports,
                    // whatever the tap showed beforehand.
                    boolean subscribed = SubscribeManager.getInstance().isSubscribed(subscribeSourceId);
                    ViewUtils.setVisibilitySafely(progressView, View.GONE);
                    this.setFollowButton(followButton, subscribed);
                    item.setSubscribed(subscribed ? 1 : 0);
                    update = true;
                    break;
                }
            }
        }

        if (!update) {
            // Second pass, for rows that are not on screen: only the model changes, and
            // notifyItemChanged rebinds that row.
            for (i = 0; i < this.adapter.getItemCount(); ++i) {
                SourceSubscription item = this.adapter.getItem(i);
                if (item != null && subscribeSourceId == item.getSourceId()) {
                    item.setSubscribed(SubscribeManager.getInstance().isSubscribed(subscribeSourceId) ? 1 : 0);
                    this.adapter.notifyItemChanged(i);
                    update = true;
                    break;
                }
            }
        }

        // No row matched the id, so the subscribed list is reloaded; in the other modes this does
        // nothing.
        if (!update) {
            this.loadAnonymousUsers();
        }

    }

    /**
     * With follow true the button is styled as already following (selected, following text, colour
     * and background); with false it is styled as the follow action.
     */
    private void setFollowButton(SSTextView followButton, boolean follow) {
        followButton.setSelected(follow);
        followButton.setText(follow ? R.string.subscribe_following : R.string.subscribe_follow);
        followButton.setTextColor(androidx.core.content.ContextCompat.getColor(this.context, follow ? R.color.C3_test : R.color.C0_test));
        followButton.setBackgroundResource(follow ? R.drawable.recommend_card_following_btn_bg_venus : R.drawable.recommend_card_follow_btn_bg_venus);
    }

    private void onFollowClick(final SourceSubscription source) {
        // Built with single set to false; buildSourceEvent builds its page event with true.
        AppLogEvent appLogEvent = this.buildPageEvent(false);
        // Navigation waits for the event's observable to emit and runs on the main thread; errors
        // and completion are ignored, so if nothing is emitted, nothing opens.
        appLogEvent.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                JSONObject extra = (JSONObject) o;
                // A non-empty profileUrl sends the tap to the in-app browser; if the fragment is
                // detached at that moment, the else branch runs and opens the profile instead.
                boolean isAbema = !StringUtils.isEmpty(source.profileUrl);
                if (isAbema && SubscribeSourceFragment.this.getContext() != null) {
                    SubscribeSourceFragment.this.trackFollowClick(source);

                    AbemaBrowserActivity.Companion.launch(SubscribeSourceFragment.this.getContext(), SubscribeSourceFragment.this.eventParamHelper, source.profileUrl, 0L, source.getSourceId(), "abema_profile");
                } else {
                    // The statistic fields are filled with nulls, "0" and zero ids before the
                    // profile opens, both as a JSON string and as separate params.
                    SubscribeSourceFragment.this.eventParamHelper.putString("log_extra_v1", FollowRequestManager.buildStatisticJson((String) null, "0", 0L, 0L, (String) null));
                    FollowRequestManager.fillStatisticParams(SubscribeSourceFragment.this.eventParamHelper, (String) null, "0", 0L, 0L, (String) null);
                    // The position is subscribe_page for a category list and user_homepage
                    // otherwise.
                    ProfileLauncher.getInstance().openProfileMediaFirst(SubscribeSourceFragment.this.context, source.getSourceId(), source.getIconUrl(), source.getSourceName(), SubscribeSourceFragment.this.getPositionTag(), SubscribeSourceFragment.this.categoryId > 0L ? "subscribe_page" : "user_homepage", SubscribeSourceFragment.this.eventParamHelper);
                }

            }
        });
        // Reported right away, whenever the observable above emits.
        AppEvents.SubscribeSourceClick event = new AppEvents.SubscribeSourceClick();
        event.mSubscribeSourceId = String.valueOf(source.getSourceId());
        this.reportEvent(event, (Map) null);
    }

    private void trackFollowClick(SourceSubscription source) {
        // The click and position values are fixed, whatever mode the fragment is in.
        StatEventParams.EnterHomepageEvent enterHomepageEvent = new StatEventParams.EnterHomepageEvent();
        enterHomepageEvent.mClickBy = "subscribe_tab_following_detail_list";
        enterHomepageEvent.mPosition = "subscribe_page";
        enterHomepageEvent.mOwner = "other";
        enterHomepageEvent.mToUserID = source.getSourceId();
        EventReporter.reportEvent(enterHomepageEvent);
    }

    private String getPositionTag() {
        // The followers list wins over the followings list; any other mode gets the subscribe-tab
        // tag.
        return this.isFollower ? "homepage_followers_list" : (this.isFollowing ? "homepage_following_list" : "subscribe_tab_following_detail_list");
    }

    @Override
    public void setErrorVisible(boolean finish) {
        // If finish is false or any subscription remains, the category list opens for result 123;
        // otherwise the host activity closes with the slide-out animation. Example: a count of 0
        // with finish true closes, while a count of 0 with finish false opens the list.
        if (SubscribeManager.getInstance().getSubscribedCount() > 0 || !finish) {
            Map<String, Object> extra = new HashMap();
            extra.put("View", "Subscribed Source Page");

            AppEvents.SubscribePageEnter event = new AppEvents.SubscribePageEnter();
            this.reportEvent(event, extra);
            this.startActivityForResult(new Intent(this.getActivity(), SubscribeCategoryListActivity.class), 123);
        } else {
            this.getActivity().finish();
            this.getActivity().overridePendingTransition(ArticleAbsActivity.noAnimIn, ArticleAbsActivity.slideOutLeftAnim);
        }

    }

    @Override
    public void reportEvent(AbstractEvent event, Map<String, Object> extras) {
        // Every report is merged with the source and page parameters before the extras are added.
        event.combineEvent(this.buildSourceEvent());
        event.combineMap(extras);
        EventReporter.reportEvent(event);
    }

    private AppLogEvent buildPageEvent(boolean single) {
        FragmentActivity activity = this.getActivity();
        AppEvents.ViewParamsBridge statBridgeM = new AppEvents.ViewParamsBridge();
        // Only a MainPageHost supplies parameters; any other activity yields an empty bridge.
        if (activity instanceof MainPageHost) {
            statBridgeM.combineEvent(((MainPageHost) activity).getStatParam(single));
        }

        return statBridgeM;
    }

    public AppLogEvent buildSourceEvent() {
        FragmentActivity activity = this.getActivity();
        AppEvents.LogPbEvent logPbEvent = new AppEvents.LogPbEvent();
        if (activity instanceof MainPageHost) {
            // Combines the host's source params with a page event built with single set to true.
            logPbEvent.combineEvent(((MainPageHost) activity).getSourceParam(), this.buildPageEvent(true));
        }

        return logPbEvent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // && binds tighter than ||, so the activity closes when an OK result (-1) with data
            // reports has_subscribe_changed outside a followings list, or whenever the manager is
            // empty. Example: RESULT_OK with the flag true and isFollowing false closes; a
            // cancelled result with a non-empty manager moves on to the next test.
            if (resultCode == -1 && data != null && !this.isFollowing && data.getBooleanExtra("has_subscribe_changed", false) || SubscribeManager.getInstance().isEmpty()) {
                this.getActivity().finish();
                this.getActivity().overridePendingTransition(ArticleAbsActivity.noAnimIn, ArticleAbsActivity.noAnimOut);
            } else if (SubscribeManager.getInstance().hasPendingChanges() && this.categoryId <= 0L) {
                this.loadAnonymousUsers();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Looks up the row's child views once, so binding does no further lookups.
     */
    public static class SourceViewHolder extends RecyclerView.ViewHolder {
        public SSImageView icon;
        public TextView titleView;
        public TextView descView;
        public TextView followerNumView;
        public SSTextView followButton;
        public ShiningView shiningView;
        public View divider;
        public CircularProgressView loadingView;
        public boolean selected = false;

        public SourceViewHolder(Context context, View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(butterknife.R.id.icon);
            this.titleView = itemView.findViewById(R.id.title_txt);
            this.descView = itemView.findViewById(R.id.desc_txt);
            this.followerNumView = itemView.findViewById(R.id.follower_num_txt);
            this.followButton = itemView.findViewById(R.id.follow_btn);
            this.shiningView = itemView.findViewById(R.id.shining_view);
            this.divider = itemView.findViewById(R.id.divider);
            this.loadingView = itemView.findViewById(R.id.loading_progress_view);
            // The spinner gets a default colour and thickness here; a follow tap sets its colour
            // again.
            this.loadingView.setColor(-1);
            this.loadingView.setThickness(4);
        }
    }

    /**
     * Keeps its own list: setItems copies the entries into it, so later changes to the caller's
     * list do not reach the adapter.
     */
    public class SourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        public LayoutInflater inflater;
        /**
         * Starts empty, so getItemCount is 0 before the first load.
         */
        public List<SourceSubscription> items = new ArrayList();

        public SourceAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setItems(List<SourceSubscription> list) {
            this.items.clear();
            this.items.addAll(list);
        }

        /**
         * Negative positions, such as -1 for a view without a position, return null; in
         * subscribed-list mode, a position equal to the size also returns null.
         */
        public SourceSubscription getItem(int position) {
            if (position >= 0 && this.items != null) {
                return !SubscribeSourceFragment.this.isAnonymous || position != this.items.size() ? this.items.get(position) : null;
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SourceViewHolder(this.context, this.inflater.inflate(R.layout.subscribe_source_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SubscribeSourceFragment.SourceViewHolder) {
                final SubscribeSourceFragment.SourceViewHolder vh = (SubscribeSourceFragment.SourceViewHolder) holder;
                final SourceSubscription source = this.items.get(position);
                vh.titleView.setText(source.getSourceName());
                // The description line is hidden when the description is null or empty.
                if (TextUtils.isEmpty(source.getDescription())) {
                    ViewUtils.setVisibilitySafely(vh.descView, View.GONE);
                } else {
                    ViewUtils.setVisibilitySafely(vh.descView, View.VISIBLE);
                    vh.descView.setText(source.getDescription());
                }

                // Whenever the header conditions hold, the last row is the extra header: it gets
                // no follow button, no click and a fixed face icon.
                if (SubscribeSourceFragment.this.shouldShowAnonymousHeader() && position == this.getItemCount() - 1) {
                    ViewUtils.setVisibilitySafely(vh.followButton, View.GONE);
                    // Rows are recycled, so the listener set on an earlier binding must be
                    // cleared.
                    vh.itemView.setOnClickListener(null);
                    vh.icon.setImageResource(R.drawable.vector_pic_face);
                } else {
                    // Visibility is reset first, because this holder may last have shown the
                    // header or a hidden button.
                    ViewUtils.setVisibilitySafely(vh.followButton, View.VISIBLE);
                    vh.itemView.setOnClickListener(new ThrottledClickListener(300L) {
                        @Override
                        public void onSafeClick(View v) {
                            SubscribeSourceFragment.this.onFollowClick(source);
                        }
                    });
                    // A hideFollowButton of 1 hides the button again after it was made visible
                    // above.
                    if (source.getHideFollowButton() == 1) {
                        ViewUtils.setVisibilitySafely(vh.followButton, View.GONE);
                    }

                    // The vector face serves as the placeholder while the icon loads.
                    VectorDrawableCompat iconLoadingDrawable = VectorDrawableCompat.create(vh.icon.getResources(), R.drawable.vector_pic_face, null);
                    GlideImageLoader2.loadImage(SubscribeSourceFragment.this.getContext(), source.getIconUrl(), vh.icon, iconLoadingDrawable);
                    ShiningViewUtils.bindAuthJson(vh.shiningView, source.getAuthInfo());
                    // The spinner is hidden on every bind, so a recycled row never shows a spinner
                    // left from an earlier request.
                    ViewUtils.setVisibilitySafely(vh.loadingView, View.GONE);
                    // Counts of zero or less hide the follower number; 0 and 8 are VISIBLE and
                    // GONE.
                    if (source.getFollowCount() > 0L) {
                        ViewUtils.setVisibility(vh.followerNumView, 0);
                        vh.followerNumView.setText(ArticleUtils.formatCount(source.getFollowCount()));
                    } else {
                        ViewUtils.setVisibility(vh.followerNumView, 8);
                    }

                    // The button reflects the stored subscribed flag, where 1 means following.
                    SubscribeSourceFragment.this.setFollowButton(vh.followButton, source.getSubscribed() == 1);
                    vh.followButton.setEnabled(true);
                    vh.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignored once the fragment is detached, because the colours come from
                            // its context.
                            if (SubscribeSourceFragment.this.getContext() != null) {
                                v.setEnabled(false);
                                // The target state: an item at 0 gets followed, and any other
                                // value gets unfollowed.
                                boolean setFollow = source.getSubscribed() == 0;
                                vh.loadingView.setColor(setFollow ? SubscribeSourceFragment.this.getContext().getResources().getColor(R.color.follow_btn_loading) : SubscribeSourceFragment.this.getContext().getResources().getColor(R.color.c0));
                                // The button shows the requested state at once, disabled, with its
                                // text cleared and the spinner showing; updateSubscribed is where
                                // it is re-enabled and the spinner hidden.
                                SubscribeSourceFragment.this.setFollowButton(vh.followButton, setFollow);
                                ViewUtils.setVisibilitySafely(vh.loadingView, View.VISIBLE);
                                vh.followButton.setText("");
                                SubscribeSourceFragment.this.presenter.followSource(setFollow, source);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses one view type; the header row is told apart by its position.
            return 1;
        }
    }
}
