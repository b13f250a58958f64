/*
 * Loads lists of sources for a subscribe screen, merges them into one list and reports follow and
 * unfollow actions. Each loader does its work on an RxJava background scheduler and delivers to a
 * LoadCallback on the main thread. It shows the view's loading indicator before the work and hides
 * it on completion or error. The three paged loaders (category, and two user-profile lists) share
 * one cursor, one has-more flag and one accumulated list, so a presenter instance should page
 * through a single list. The constructor registers the presenter with SubscribeManager, and
 * unregister must be called to remove it.
 */
package com.ss.android.application.article.subscribe;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.nativeprofile.follow.FollowRequestManager;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.buzz.event.StatisticEvents;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.nativeprofile.ProfileInfoModel;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SubscribeSourcePresenter implements AbsSubscribeManager.OnSubscribeChangedListener {
    private static final String TAG = "k";

    /**
     * Sent to the server as "cursor". It starts at 0 and is replaced by the server's next cursor
     * after each successful page.
     */
    private long mCursor = 0;
    private int mPageSize = 20;
    private EventParams mEventParams;
    private ItemActionManager mBatchAction;
    private SubscribeManager mFollowManager;
    private Context mAppContext;
    private SubscribeView mView;
    /**
     * Taken from each successful response. Once it is false, every paged loader returns at once,
     * without showing loading or calling the callback. Nothing in this class sets it back to true.
     */
    private boolean mHasMore = true;
    /**
     * The same list instance is passed to callbacks every time. It grows with each page, and
     * loadSubscribedSources clears and refills it.
     */
    private List<SourceSubscription> mSubscribeList = new ArrayList<>();
    private boolean mHasChanged = false;

    /**
     * Registers this presenter as a subscription listener on the SubscribeManager singleton. Call
     * unregister when the screen goes away, or the manager keeps a reference to it and keeps
     * calling into the view.
     */
    public SubscribeSourcePresenter(Context context, EventParams eventParams, SubscribeView view) {
        mEventParams = eventParams;
        mView = view;
        mBatchAction = new ItemActionManager(context, AppData.getInstance());
        mFollowManager = SubscribeManager.getInstance();
        mFollowManager.addListener(this);
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onSubscribeChanged(long id, boolean subscribe) {
        mView.updateSubscribed(id);
        mView.updateFollowState(!mFollowManager.isEmpty());
        mHasChanged = true;
    }

    public void unregister() {
        mFollowManager.removeListener(this);
    }

    public boolean hasMore() {
        return mHasMore;
    }

    /**
     * Builds analytics and reports each action twice: once through the view with the readable map,
     * and once as a v3 event from mEventParams. It then asks SubscribeManager to toggle the
     * subscription. The statistic params are filled with fixed "0" and zero values, not with data
     * from the source.
     */
    public void followSource(boolean follow, final SourceSubscription source) {
        boolean isLogin = SocialAccountManager.getInstance().isLoggedIn();
        Map<String, Object> map = new HashMap<>();
        map.put("Subscribe Source ID", String.valueOf(source.getSourceId()));
        map.put("View", "Subscribe Category Page");
        FollowRequestManager.fillStatisticParams(mEventParams, null, "0", 0L, 0L, null);
        String statsJsonString = FollowRequestManager.buildStatisticJson(null, "0", 0L, 0L, null);

        // These keys are written into the shared mEventParams, so they stay set for later events
        // built from it, including the result event from reportFollowResult.
        mEventParams.putLong("media_id", source.getSourceId());
        mEventParams.putInt("login_status", isLogin ? 1 : 0);
        if (follow) {
            AppEvents.SubscribeSourceFollow f = new AppEvents.SubscribeSourceFollow();
            f.mSubscribeSourceId = String.valueOf(source.getSourceId());
            f.mSource = (String) mEventParams.getParamScoped("follow_source", 2);
            f.combineJsonObject(statsJsonString);
            f.mPosition = "subscribe_page";

            mView.reportEvent(f, map);
            EventReporter.reportEvent(f.buildV3Follow(mEventParams));
        } else {
            AppEvents.SubscribeSourceUnfollow f = new AppEvents.SubscribeSourceUnfollow();
            f.mSubscribeSourceId = String.valueOf(source.getSourceId());
            f.mSource = (String) mEventParams.getParamScoped("follow_source", 2);
            f.combineJsonObject(statsJsonString);
            f.mPosition = "subscribe_page";

            mView.reportEvent(f, map);
            EventReporter.reportEvent(f.buildV3Unfollow(mEventParams));
        }
        // The callback reports a result only for follows, not unfollows. Any exception thrown
        // while updating the view in onChange is swallowed, so it cannot escape the callback.
        SubscribeManager.getInstance().toggleSubscribe(follow,
                source,
                new SubscribeContract.SubscribeCallback() {
                    @Override
                    public void onChange(boolean success, long id, boolean isSubscribed) {
                        try {
                            if (follow) {
                                reportFollowResult(success, false);
                            }
                            mView.updateSubscribed(source.getSourceId());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onRefresh() {
                        // Reached when a follow becomes a request instead of a direct follow. It
                        // shows a toast, refreshes the row, and for a follow reports it as a
                        // failure with is_banned set to 1.
                        ToastUtil.show(R.string.buzz_follow_private_accout_request_toast, 0);
                        mView.updateSubscribed(source.getSourceId());
                        if (follow) {
                            reportFollowResult(false, true);
                        }
                    }
                });
    }

    /**
     * Loads the next page of sources for a category. It does nothing once the server has reported
     * no more pages.
     */
    public void loadCategoryPage(final long categoryId, final LoadCallback callback) {
        if (!hasMore()) {
            return;
        }
        Logger.debug(TAG, "HasMore is " + hasMore());
        if (mView != null) {
            mView.showLoading();
        }
        // The request and parsing run on the network scheduler, and results and errors are
        // delivered on the main thread.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("category_id", categoryId);
                    map.put("cursor", mCursor);
                    map.put("count", mPageSize);

                    String resp = ArticleApiClient.getInstance().getSubscribeMediasByCategory(map);
                    ApiResponse<SubscribeData.SourceResponse> r = GsonHolder.getGson().fromJson(resp,
                            new TypeToken<ApiResponse<SubscribeData.SourceResponse>>() {}.getType());

                    // A page counts only when the message is exactly "success" and data is
                    // present. Otherwise the callback gets null, and the cursor and has-more flag
                    // stay as they were, so the next call asks for the same page again.
                    if (r != null && "success".equals(r.message) && r.getData() != null) {
                        SubscribeData.SourceResponse response = r.getData();
                        mHasMore = response.has_more;
                        mCursor = response.next_cursor;
                        // Drops sources whose id is already in the accumulated list, so
                        // overlapping pages do not add rows twice.
                        List<SourceSubscription> list = excludeDuplicates(mSubscribeList, response.source);
                        if (list != null) {
                            mSubscribeList.addAll(list);
                        }
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                } catch(Exception e) {
                    // Network and JSON exceptions go to onError, which calls onLoadFailed and
                    // hides the loading indicator.
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.networkScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onLoadFailed(e);
                        }
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    private void handleResult(Boolean result) {
                        if (callback != null) {
                            // On success the callback gets the whole accumulated list, not just
                            // the new page.
                            callback.onLoaded(result ? mSubscribeList : null);
                        }
                    }
                });
    }

    /**
     * Same paging flow as loadCategoryPage, keyed by user id and served by getFollowingList.
     * Profile models are converted with toSubscribeItems before duplicates are removed.
     */
    public void loadFollowers(final long userId, final LoadCallback callback) {
        if (!hasMore()) {
            return;
        }
        if (mView != null) {
            mView.showLoading();
        }
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("user_id", userId);
                    map.put("cursor", mCursor);
                    map.put("count", mPageSize);

                    String resp = ArticleApiClient.getInstance().getFollowingList(map);
                    ApiResponse<SubscribeData.ProfileResponse> r = GsonHolder.getGson().fromJson(resp,
                            new TypeToken<ApiResponse<SubscribeData.ProfileResponse>>() {}.getType());

                    if (r != null && "success".equals(r.message) && r.getData() != null) {
                        SubscribeData.ProfileResponse response = r.getData();
                        mHasMore = response.hasMore;
                        mCursor = response.cursor;
                        List<SourceSubscription> list =excludeDuplicates(mSubscribeList, toSubscribeItems(response.data));

                        if (list != null) {
                            mSubscribeList.addAll(list);
                        }
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                } catch(Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.networkScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onLoadFailed(e);
                        }
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    private void handleResult(Boolean result) {
                        if (callback != null) {
                            callback.onLoaded(result ? mSubscribeList : null);
                        }
                    }
                });
    }

    /**
     * Same paging flow as loadFollowers, but the request goes to getFollowerList.
     */
    public void loadFollowings(final long userId, final LoadCallback callback) {
        if (!hasMore()) {
            return;
        }
        if (mView != null) {
            mView.showLoading();
        }
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("user_id", userId);
                    map.put("cursor", mCursor);
                    map.put("count", mPageSize);

                    String resp = ArticleApiClient.getInstance().getFollowerList(map);
                    ApiResponse<SubscribeData.ProfileResponse> r = GsonHolder.getGson().fromJson(resp,
                            new TypeToken<ApiResponse<SubscribeData.ProfileResponse>>() {}.getType());

                    if (r != null && "success".equals(r.message) && r.getData() != null) {
                        SubscribeData.ProfileResponse response = r.getData();
                        mHasMore = response.hasMore;
                        mCursor = response.cursor;
                        List<SourceSubscription> list = excludeDuplicates(mSubscribeList, toSubscribeItems(response.data));

                        if (list != null) {
                            mSubscribeList.addAll(list);
                        }
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                } catch(Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.networkScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onLoadFailed(e);
                        }
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    private void handleResult(Boolean result) {
                        if (callback != null) {
                            callback.onLoaded(result ? mSubscribeList : null);
                        }
                    }
                });
    }

    /**
     * Returns null for a null or empty page, which excludeDuplicates then treats as nothing to
     * add. Each model becomes a new SourceSubscription, and its user id is used as the source id.
     */
    private List<SourceSubscription> toSubscribeItems(List<ProfileInfoModel> models) {
        if (models == null || models.size() == 0) {
            return null;
        }
        List<SourceSubscription> list = new ArrayList<>();
        long userId = SocialAccountManager.getInstance().getUserId();

        for(int i = 0; i < models.size(); ++i) {
            SourceSubscription s = new SourceSubscription();

            s.setSourceName(models.get(i).getName());
            s.setSourceId(models.get(i).getUserId());
            // The boolean follow state is stored as 1 or 0.
            s.setSubscribed(models.get(i).getIsFollowing() ? 1 : 0);
            s.setIconUrl(models.get(i).getAvatarUrl());
            s.setDescription(models.get(i).getDescription());
            s.setHideFollowButton(models.get(i).getHideFollowButton());
            s.setAuthInfo(models.get(i).getVerify());
            s.profileUrl = models.get(i).profileUrl;
            list.add(s);
            // The current user cannot follow themselves
            if (userId == models.get(i).getUserId()) {
                s.setHideFollowButton(1);
            }
        }
        return list;
    }

    /**
     * Rebuilds the list from SubscribeManager's local map on the background scheduler. It makes no
     * network call, does not page and ignores the has-more flag.
     */
    public void loadSubscribedSources(final LoadCallback callback) {
        if (mView != null) {
            mView.showLoading();
        }
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    mSubscribeList.clear();
                    List<SourceSubscription> sourceList = new ArrayList<>();
                    if (mFollowManager.getSubscribedMap() != null) {
                        for(Map.Entry<Long, SourceSubscription> entry : mFollowManager.getSubscribedMap().entrySet()) {
                            SourceSubscription s = entry.getValue();
                            // Skips entries with a non-positive id or an empty name.
                            // setSubscribed(1) is applied to the manager's own objects, not to
                            // copies.
                            if (s.getSourceId() > 0 && !TextUtils.isEmpty(s.getSourceName())) {
                                s.setSubscribed(1);
                                sourceList.add(s);
                            }
                        }
                    }
                    mSubscribeList.addAll(sourceList);
                    // When no entry qualifies, onNext is never called, so the callback is not
                    // invoked at all. Only onCompleted runs and hides the loading indicator.
                    if (!mSubscribeList.isEmpty()) {
                        subscriber.onNext(true);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.backgroundScheduler()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onLoadFailed(e);
                        }
                        if (mView != null) {
                            mView.hideLoading();
                        }
                    }

                    private void handleResult(Boolean result) {
                        if (callback != null) {
                            callback.onLoaded(result ? mSubscribeList : null);
                        }
                    }
                });
    }

    /**
     * Writes login state, the banned flag and "success" or "fail" into the shared mEventParams,
     * then sends a FollowResultEvent built from it.
     */
    private void reportFollowResult(boolean result, boolean isCancelled) {
        String followResult = result ? "success" : "fail";
        boolean isLogin = SocialAccountManager.getInstance().isLoggedIn();
        mEventParams.putInt("login_status", isLogin ? 1 : 0);
        mEventParams.putInt("is_banned", isCancelled ? 1 : 0);
        mEventParams.putString("follow_result", followResult);
        EventReporter.reportEvent(new StatisticEvents.FollowResultEvent(mEventParams));
    }

    /**
     * Returns null when there are no new items. Returns newItems itself, not a copy, when the
     * existing list is empty. Otherwise it returns a copy without any item whose source id is
     * already in the list. Example: existing ids {1, 2} and new ids {2, 3} give [3]. Repeated ids
     * within newItems itself are not removed.
     */
    private List<SourceSubscription> excludeDuplicates(List<SourceSubscription> list, List<SourceSubscription> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return null;
        }
        if (list == null || list.isEmpty()) {
            return newItems;
        }
        Iterator<SourceSubscription> iter;
        List<SourceSubscription> newList = new ArrayList<>(newItems);
        iter = newList.iterator();
        while(iter.hasNext()) {
            SourceSubscription src = iter.next();
            for(SourceSubscription s : list) {
                if (s.getSourceId() == src.getSourceId()) {
                    iter.remove();
                }
            }
        }
        return newList;
    }

    /**
     * onLoaded gets the presenter's accumulated list after a successful load, or null when the
     * server did not return success.
     */
    public interface LoadCallback {
        void onLoadFailed(Throwable t);
        void onLoaded(List<SourceSubscription> source);
    }

    public interface SubscribeView {
        void updateSubscribed(long id);
        void reportEvent(AbstractEvent event, Map<String, Object> eventMap);
        void updateFollowState(boolean enableFollow);
        void setErrorVisible(boolean visible);
        void showLoading();
        void hideLoading();
    }
}
