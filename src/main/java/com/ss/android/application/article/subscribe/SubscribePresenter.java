/*
 * Loads the categories and sources for the subscribe page, turns them into a flat list of
 * CategoryListItem rows, and relays subscription changes to a SubscribeView. loadSources uses rows
 * cached in SubscribeManager when there are any. Otherwise it fetches and parses categories on a
 * background scheduler, delivers them on the main thread and stores them back into the manager.
 * The presenter registers with the manager when constructed and stays registered until detach,
 * updating the view on each change. toggleSubscribe asks the manager to toggle a source and
 * reports the outcome as a follow or unfollow event with the shared EventParams.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.nativeprofile.follow.FollowRequestManager;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribePresenter implements AbsSubscribeManager.OnSubscribeChangedListener {

    private static final String TAG = "e";

    private Context context;
    private EventParams statistics;
    /**
     * Either replaced by the cached list or cleared and refilled by the background load. The same
     * list object is handed to the listener and to replaceSubscribed.
     */
    private List<CategoryListItem> categories = new ArrayList<>();
    private SubscribeView view;
    private SubscribeManager subscribeManager;

    private ItemActionManager batchActionManager;

    public SubscribePresenter(Context context, EventParams statistics, SubscribeView view) {
        this.context = context;
        this.statistics = statistics;
        this.view = view;

        this.batchActionManager = new ItemActionManager(context, AppData.getInstance());
        this.subscribeManager = SubscribeManager.getInstance();
        // This registration lasts until detach; the fragment calls detach from onDestroy.
        this.subscribeManager.addListener(this);
    }

    // region   -- Subscribe Manager Listener --
    @Override
    public void onSubscribeChanged(long sourceId, boolean isSubscribed) {
        // The cell is refreshed first. The button is then shown whenever the manager holds any
        // subscription, without regard to the fragment's fromIntent flag.
        view.updateSubscribeState(sourceId);
        boolean visible = !subscribeManager.isEmpty();
        view.setStartReadingVisible(visible);
    }
    // endregion

    public void detach() {
        subscribeManager.removeListener(this);
    }

    /**
     * Subscribes to the given source and reports the follow or unfollow event.
     */
    public void toggleSubscribe(int feedChannel, final SourceSubscription subscription) {
        // The callback's subscribe flag decides which event is reported. On success the new state
        // is written to the source; on failure the view reconciles the cell with the manager. Any
        // exception is swallowed, so if reporting throws, the state write or reconcile below is
        // skipped.
        SubscribeManager.getInstance().toggleSubscribe(true, subscription, new SubscribeContract.SubscribeCallback() {
            @Override
            public void onChange(boolean success, long groupId, boolean subscribe) {
                try {
                    Map<String, Object> categoryParams = new HashMap<>();
                    categoryParams.put("View", "Subscribe Front Page");

                    FollowRequestManager.fillStatisticParams(statistics, null, "0", 0L, 0L, null);
                    String unitId = FollowRequestManager.buildStatisticJson(null, "0", 0L, 0L, null);
                    if (subscribe) {
                        AppEvents.SubscribeSourceFollow followEvent = new AppEvents.SubscribeSourceFollow();
                        followEvent.mSubscribeSourceId = String.valueOf(subscription.getSourceId());
                        // Reads the "follow_source" value that SubscribeFragment puts into the
                        // same EventParams during onCreate.
                        followEvent.mSource = (String) statistics.getParamScoped("follow_source", 2);
                        followEvent.combineJsonObject(unitId);
                        view.recordEvent(followEvent, categoryParams);
                        EventReporter.reportEvent(followEvent.buildV3Follow(statistics));
                    } else {
                        AppEvents.SubscribeSourceUnfollow unfollowEvent = new AppEvents.SubscribeSourceUnfollow();
                        unfollowEvent.mSubscribeSourceId = String.valueOf(subscription.getSourceId());
                        unfollowEvent.mSource = (String) statistics.getParamScoped("follow_source", 2);
                        unfollowEvent.combineJsonObject(unitId);
                        view.recordEvent(unfollowEvent, categoryParams);
                        EventReporter.reportEvent(unfollowEvent.buildV3Unfollow(statistics));
                    }

                    if (success) {
                        subscription.setSubscribed(subscribe ? 1 : 0);
                    } else {
                        view.updateSubscribeState(subscription.getSourceId());
                    }
                } catch (Exception e) {
                    // ignored
                }
            }

            @Override
            public void onRefresh() {
                // Shows the follow-request toast instead of changing the cell.
                ToastUtil.show(R.string.buzz_follow_private_accout_request_toast, 0);
            }
        });
    }

    public interface SubscribeDataListener {
        void onLoadError(Throwable e);

        void onSourcesLoaded(List<CategoryListItem> categories);
    }

    /**
     * Load all source categories with subscription sources, and populate them in the subscribe list
     */
    public void loadSources(SubscribeDataListener listener) {
        if (view != null) {
            view.showLoading();
        }

        // get from cached data first
        List<CategoryListItem> cached = subscribeManager.getSubscribedSources();
        if (cached != null && !cached.isEmpty()) {
            if (subscribeManager.hasPendingChanges()) {
                // With pending changes, the cached rows' states are first rewritten from the
                // manager so the grid matches the current subscriptions.
                syncSubscribeState(cached);
            }
            this.categories = cached;
            listener.onSourcesLoaded(categories);
            return;
        }

        // The network call and JSON parsing run on the background scheduler, and the results are
        // observed on the main thread so the listener can touch views.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Get all categories
                try {
                    String categoriesJson = ArticleApiClient.getInstance().getSubscribeCategories();
                    ApiResponse<SubscribeData.CategoryResponse> response = GsonHolder.getGson().fromJson(
                            categoriesJson, new TypeToken<ApiResponse<SubscribeData.CategoryResponse>>() {
                            }.getType());

                    // Rows are rebuilt only for a "success" message with non-null data.
                    // onNext(false) still reaches the subscriber below, which does not read the
                    // flag, so the listener receives the rows unchanged.
                    if (response != null && "success".equals(response.message)
                            && response.getData() != null) {
                        categories.clear();
                        SubscribeData.CategoryResponse apiCategories = response.getData();
                        // Each top category with non-null sources adds a header row (type 1) and a
                        // grid row (type 3). For example, two such categories give four rows.
                        if (apiCategories.top != null && apiCategories.top.size() > 0) {
                            for (SubscribeData.SourceCategory category : apiCategories.top) {
                                ArrayList<SourceSubscription> sources = category.getSources();
                                if (sources != null) {
                                    CategoryListItem headerCategory = new CategoryListItem();
                                    headerCategory.id = category.getId();
                                    headerCategory.name = category.getName();
                                    headerCategory.hasMore = category.isHasMore();
                                    headerCategory.itemViewType = 1;
                                    categories.add(headerCategory);

                                    CategoryListItem sourceCategory = new CategoryListItem();
                                    sourceCategory.itemViewType = 3;
                                    sourceCategory.sources = sources;
                                    categories.add(sourceCategory);
                                }
                            }
                        }

                        if (apiCategories.collapse != null && apiCategories.collapse.size() > 0) {
                            for (SubscribeData.CategoryGroup apiCategoryGroup : apiCategories.collapse) {
                                ArrayList<SubscribeData.SourceCategory> apiSourceCategories = apiCategoryGroup.getCategories();
                                if (apiSourceCategories != null) {
                                    // A collapsed group adds one header, then one name row (type
                                    // 2) per category, with no sources. For example, a group of 3
                                    // categories gives four rows.
                                    CategoryListItem headerCategory = new CategoryListItem();
                                    headerCategory.name = apiCategoryGroup.getTitle();
                                    headerCategory.itemViewType = 1;
                                    categories.add(headerCategory);

                                    for (int i = 0; i < apiSourceCategories.size(); i++) {
                                        CategoryListItem sourceCategory = new CategoryListItem();
                                        sourceCategory.name = apiSourceCategories.get(i).getName();
                                        sourceCategory.id = apiSourceCategories.get(i).getId();
                                        sourceCategory.hasMore = apiSourceCategories.get(i).isHasMore();
                                        sourceCategory.itemViewType = 2;
                                        categories.add(sourceCategory);
                                    }
                                }
                            }
                        }
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        if (listener != null) {
                            listener.onSourcesLoaded(categories);
                            // Storing the rows in the manager means the next loadSources takes the
                            // cached path.
                            subscribeManager.replaceSubscribed(categories);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onLoadError(e);
                        }
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                });
    }

    private void syncSubscribeState(List<CategoryListItem> categories) {
        // Sets each grid source to 1 if its id is a key in the manager's subscribed map, and to 0
        // otherwise, so sources removed elsewhere are cleared as well.
        Set<Long> subscribed = subscribeManager.getSubscribedMap().keySet();
        for (CategoryListItem category : categories) {
            if (category.itemViewType != 3) {
                continue;
            }
            for (SourceSubscription s: category.sources) {
                int state = subscribed.contains(s.getSourceId()) ? 1 : 0;
                s.setSubscribed(state);
            }
        }
    }

    public interface SubscribeView {
        /**
         * Callbacks that this presenter makes into the page; SubscribeFragment implements them.
         */
        void updateSubscribeState(long sourceId);

        void recordEvent(AbstractEvent event, Map<String, Object> params);

        void setStartReadingVisible(boolean visible);

        void showLoading();

        void hideLoading();
    }
}
