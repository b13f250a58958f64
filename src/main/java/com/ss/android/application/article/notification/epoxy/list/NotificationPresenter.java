/*
 * Loads notification pages for the list and drives the empty and error status panel. loadPage
 * builds an Observable that runs on the io pool: it checks connectivity, then either queries the
 * API with a cursor chosen by load type or reads the cached response, parses it, updates the
 * cursors and emits the list. On the main thread the result replaces or merges into
 * notificationData, which is handed to the controller for a rebuild. refreshCursor and
 * loadMoreCursor are shared across loads and change only after a successful parse. A subscription
 * listener keeps follow flags in sync, and markAsRead posts unread ids in batches.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.notification.MessageIdsRequest;
import com.ss.android.application.article.notification.NotificationCallback;
import com.ss.android.application.article.notification.NotificationList;
import com.ss.android.application.article.notification.NotificationStatus;
import com.ss.android.application.article.notification.SeverErrorException;
import com.ss.android.application.article.notification.epoxy.EpoxyException;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.i18n.cache.CacheManager;
import com.ss.android.i18n.cache.base.CacheAccess;
import com.ss.android.application.article.notification.NetworkNotAvailableException;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.GsonHolder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class NotificationPresenter {

    public static final String TAG = "NotificationPresenter";

    private final Context context;
    private final NotificationController controller;
    private RetryListener retryListener;

    /**
     * Entries live on disk under "notification" for up to 7 days, which is 604800 seconds. Only
     * initial and refresh responses are written, all under the single key "notification".
     */
    private CacheAccess cache = new CacheManager.CacheBuilder()
            .setCacheDir(BaseApplication.getInstance(), "notification")
            .setMaxAge((int) TimeUnit.DAYS.toSeconds(7L))
            .build();

    private ViewGroup statusContainer;

    /**
     * refreshCursor holds the newest item's mMaxBehotTime and is sent as the minimum cursor on
     * refresh. loadMoreCursor holds the oldest mMinBehotTime and is sent as the maximum cursor on
     * load more. Both stay 0 until a load that sets them succeeds.
     */
    private long refreshCursor = 0L;
    private long loadMoreCursor = 0L;

    @BindView(R.id.notification_status_image)
    ImageView mNotificationStatusImage;
    @BindView(R.id.notification_status_text)
    TextView mNotificationStatusText;
    @BindView(R.id.page_placeholder)
    View netWorkStatusLayout;

    /**
     * The list currently shown. It is null until the first successful result and is shared with
     * markAsRead and the subscription listener.
     */
    private NotificationList notificationData;

    public NotificationPresenter(Context context, final NotificationController controller, RetryListener retryListener) {
        this.context = context;
        this.controller = controller;
        this.retryListener = retryListener;
        this.controller.setFooterLoadMoreListener(new FooterLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    controller.setFooterStatus(1);
                }
                controller.setFooterStatus(0);
                // Type 2 asks for items older than loadMoreCursor. A failure sets the footer to
                // status 2 in onError below.
                loadPage(2);
                controller.requestModelBuild();
            }
        });

        // release() removes this listener. Until then the singleton manager keeps a reference to
        // the listener, and through it to this presenter.
        SubscribeManager.getInstance().addListener(subscribeListener);
    }

    public void release() {
        SubscribeManager.getInstance().removeListener(subscribeListener);
        retryListener = null;
    }

    public void bindStatusView(ViewGroup container) {
        this.statusContainer = container;
        // Binds the status image, the text and the placeholder into this object's fields, and
        // routes placeholder clicks to onClickRetry.
        ButterKnife.bind(this, container);
    }

    public void loadPage(int loadType) {
        // With a null callback, completion and errors affect only the list, footer and status UI.
        loadPage(loadType, null);
    }

    public void loadPage(final int loadType, final NotificationCallback callback) {
        Observable<NotificationList> notificationObservable = createLoadObservable(loadType);

        // The work runs on the io pool because createLoadObservable sets subscribeOn. observeOn
        // moves the callbacks below to the main thread, so they can touch views.
        notificationObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotificationList>() {
                    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
                    @Override
                    public void onNext(NotificationList result) {
                        applyResult(result);
                    }

                    @Override
                    public void onCompleted() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        final boolean hasNetworkError = e instanceof EpoxyException;

                        // Only types 2 and 0 change the UI on error. Failures of refresh (1) and
                        // cached reads (3) reach only the callback. For example, an offline
                        // initial load gets NetworkNotAvailableException and shows the no-network
                        // text.
                        switch (loadType) {
                            case 2:
                                controller.setFooterStatus(2);
                                controller.requestModelBuild();
                                break;
                            case 0:
                                if (e instanceof NetworkNotAvailableException) {
                                    updateStatus(NotificationStatus.NO_NETWORK);
                                } else if (e instanceof SeverErrorException) {
                                    updateStatus(NotificationStatus.SEVER_ERROR);
                                } else {
                                    updateStatus(NotificationStatus.NO_DATA);
                                }
                                break;
                        }

                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
                    public void applyResult(NotificationList notifications) {
                        // The first result is taken as it is, whatever its type. Later results
                        // work this way: 0 replaces the list, 1 merges with false, 2 merges with
                        // true, and 3 keeps the current list, although the controller still
                        // rebuilds with it.
                        if (notificationData == null) {
                            notificationData = notifications;
                        } else {
                            switch (loadType) {
                                case 0:
                                    notificationData = notifications;
                                    break;
                                case 1:
                                    notificationData = notificationData.mergeFrom(notifications, false);
                                    break;
                                case 2:
                                    notificationData = notificationData.mergeFrom(notifications, true);
                                    break;
                            }
                        }
                        controller.setNotificationList(notificationData);
                        controller.requestModelBuild();

                        // The status follows the merged list, so an empty refresh on a non-empty
                        // list still reports HAS_DATA.
                        updateStatus(notificationData.mNotifications.size() == 0 ?
                                NotificationStatus.NO_DATA : NotificationStatus.HAS_DATA);
                    }
                });
    }

    // loadType: 0 initial, 1 refresh, 2 load more, 3 cached copy of the last response
    private Observable<NotificationList> createLoadObservable(final int loadType) {
        return Observable.create(new Observable.OnSubscribe<NotificationList>() {
            @Override
            public void call(Subscriber<? super NotificationList> subscriber) {
                loadAndEmit(subscriber);
            }

            public void loadAndEmit(Subscriber<? super NotificationList> subscriber) {
                // The connectivity check runs for every type, including the cached read (3).
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    subscriber.onError(new NetworkNotAvailableException());
                    return;
                }
                controller.setFooterStatus(0);

                Map<String, Object> query = new ArrayMap<>();
                // Types 0 and 3 send no cursor. For example, after an initial load returns a min
                // of 100 and a max of 200, a load more sends a max cursor of 100 and a refresh
                // sends a min cursor of 200.
                switch (loadType) {
                    case 0:
                        Logger.debug(TAG, "loadType: initial");
                        break;
                    case 2:
                        query.put(ArticleApiClient.maxCursorKey, loadMoreCursor);
                        Logger.debug(TAG, "loadType: load more " + loadMoreCursor);
                        break;
                    case 1:
                        query.put(ArticleApiClient.minCursorKey, refreshCursor);
                        Logger.debug(TAG, "loadType: refresh " + refreshCursor);
                        break;

                }
                String response = null;
                try {
                    // If the cache returns null, Gson's fromJson gives null, and the load ends
                    // below as SeverErrorException.
                    if (loadType == 3) {
                        response = (String) cache.get("notification");
                    } else {
                        response = ArticleApiClient.getInstance().getNotificationList(query, buildFilters());
                        // Load-more pages are not stored, so the cached copy holds an initial or
                        // refresh page only.
                        if (loadType == 1 || loadType == 0) {
                            cache.put("notification", response);
                        }
                    }
                } catch (Exception e) {
                    // API and cache exceptions go straight to onError, without a Crashlytics log.
                    subscriber.onError(e);
                    return;
                }

                Logger.debug(TAG, "doLoadNotifications: " + response);
                ApiResponse<NotificationList> result = GsonHolder.getGson().fromJson(response,
                        new TypeToken<ApiResponse<NotificationList>>() {
                        }.getType());

                // A response counts only when its message equals "success" and its data is
                // present. Anything else becomes SeverErrorException, which an initial load shows
                // as the server-error status.
                if (result != null && "success".equals(result.message)
                        && result.getData() != null) {
                    NotificationList notifications = result.getData();
                    updateCursors(notifications, loadType);
                    subscriber.onNext(notifications);
                } else {
                    subscriber.onError(new SeverErrorException());
                    if (result == null) {
                        // A cached read with nothing to parse is not logged, so an empty cache
                        // does not produce a crash report.
                        if (loadType != 3) {
                            Crashlytics.logException(new Exception("NotificationList error: " + result + " " + response));
                        }
                    } else {
                        Crashlytics.logException(new Exception("NotificationList error: " + result.message + " " + result.getData()));
                    }
                }

                // After an onError, the SafeSubscriber that subscribe() wraps around the
                // subscriber drops this call, so the callback sees either onError or onComplete,
                // not both.
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.io());
    }

    /**
     * Each notification category turned off in local settings adds its type code to the "filters"
     * array, in the order checked here. With all categories on, the result is {"filters":[]}. With
     * comments and likes off, it is {"filters":[32,40]}.
     */
    public static JsonObject buildFilters() {
        JsonObject filters = new JsonObject();

        JsonArray filtersArray = new JsonArray();

        if (!AppLocalSettingModel.getInstance().showSettingsNotificationIncome.getValue()) {
            filtersArray.add(101);
        }

        if (!AppLocalSettingModel.getInstance().showSettingsNotificationComment.getValue()) {
            filtersArray.add(32);
        }

        if (!AppLocalSettingModel.getInstance().showSettingsNotificationLike.getValue()) {
            filtersArray.add(40);
        }

        if (!AppLocalSettingModel.getInstance().showSettingsNotificationViewCount.getValue()) {
            filtersArray.add(100);
        }

        if (!AppLocalSettingModel.getInstance().showSettingsNotificationInviteIncome.getValue()) {
            filtersArray.add(43);
        }

        filters.add("filters", filtersArray);
        return filters;
    }

    private void updateStatus(NotificationStatus status) {
        Logger.debug(TAG, "updateNotificationStatus: " + status);
        // HAS_DATA hides the whole panel. NO_DATA and NO_NETWORK set their text and show the
        // panel. NOT_FOUND shows the panel with whatever text it had before.
        switch (status) {
            case HAS_DATA:
                statusContainer.setVisibility(View.GONE);
                break;
            case NOT_FOUND:
                statusContainer.setVisibility(View.VISIBLE);
                break;
            case NO_DATA:
                mNotificationStatusText.setText(R.string.notification_status_empty);
                statusContainer.setVisibility(View.VISIBLE);
                break;
            case NO_NETWORK:
                mNotificationStatusText.setText(R.string.notification_status_no_network);
                statusContainer.setVisibility(View.VISIBLE);
                break;
            case SEVER_ERROR:
                // The server-error message appears only while the list is empty, so a failed
                // reload leaves an existing list on screen.
                if (controller != null && controller.isEmpty()) {
                    mNotificationStatusText.setText(R.string.ss_error_network_error);
                    statusContainer.setVisibility(View.VISIBLE);
                    netWorkStatusLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void updateCursors(NotificationList locals, int loadType) {
        // Type 0 sets both cursors, 1 only the refresh cursor and 2 only the load-more cursor; a
        // cached read (3) moves neither. For example, a load more returning a min of 50 makes the
        // next load more send 50.
        switch (loadType) {
            case 0:
                loadMoreCursor = locals.mMinBehotTime;
                refreshCursor = locals.mMaxBehotTime;
                break;

            case 1:
                refreshCursor = locals.mMaxBehotTime;
                break;

            case 2:
                loadMoreCursor = locals.mMinBehotTime;
                break;
        }
        Logger.debug(TAG, "update Cursor" + refreshCursor + " " + loadMoreCursor);
    }

    private AbsSubscribeManager.OnSubscribeChangedListener subscribeListener = new AbsSubscribeManager.OnSubscribeChangedListener() {
        @Override
        public void onSubscribeChanged(long userId, boolean hasSubscribed) {
            if (notificationData != null && notificationData.mNotifications != null) {
                boolean hasChanged = false;
                for (NotificationList.NotificationItem item : notificationData.mNotifications) {
                    if (item.mUser != null && item.mUser.mUserId == userId) {
                        item.mUser.mHasFollowed = hasSubscribed;
                        hasChanged = true;
                    }
                }
                if (hasChanged) {
                    controller.requestModelBuild();
                }
            }
        }
    };

    public void markAsRead() {

        // Does nothing before the first result. Ids of unread items, those with mStatus 2, are
        // grouped in lists of up to 300, and each list is one request. For example, 650 unread
        // items give posts of 300, 300 and 50, and with no unread items nothing is posted.
        if (this.notificationData != null) {
            // The grouping runs on the background pool; observeOn moves each post to the io pool.
            getUnreadIds().observeOn(ThreadPools.io())
                    .flatMap(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return postReadIds((List<Long>) o);
                        }

                        public Observable<ApiResponse> postReadIds(List<Long> msgIds) {
                            for (int i = 0; i < msgIds.size(); i++) {
                                Logger.debug(TAG, "postNotificationRead onNext: " + String.valueOf(msgIds.get(i)));
                            }
                            ApiResponse response = null;

                            MessageIdsRequest request = new MessageIdsRequest(msgIds);

                            String responseStr = null;
                            // A failed request is caught, leaving responseStr null, which fromJson
                            // turns into a null response. The bare subscribe() below does not use
                            // the emitted value.
                            try {
                                responseStr = ArticleApiClient.getInstance().postNotificationRead(request);
                            } catch (Exception e) {
                            }

                            response = (ApiResponse) GsonHolder.getGson().fromJson(responseStr, ApiResponse.class);

                            return Observable.just(response);
                        }
                    }).subscribe();

        }
    }

    /**
     * Called by the placeholder's click listener from the binding class. It does nothing once
     * release() has cleared retryListener.
     */
    @OnClick
    public void onClickRetry() {
        if (retryListener != null)
            retryListener.onRetry();
    }

    private Observable<List<Long>> getUnreadIds() {
        return Observable.from(notificationData.mNotifications)
                .subscribeOn(ThreadPools.background())
                .filter(new Func1<NotificationList.NotificationItem, Boolean>() {
                    @Override
                    public Boolean call(NotificationList.NotificationItem itemLocal) {
                        return itemLocal.mStatus == 2L;
                    }
                })
                .map(new Func1<NotificationList.NotificationItem, Long>() {
                    @Override
                    public Long call(NotificationList.NotificationItem itemLocal) {
                        return itemLocal.mMsgId;
                    }
                })
                .buffer(300)
                .asObservable();
    }


    /**
     * Implemented by the fragment, which reloads and shows the refresh spinner.
     */
    interface RetryListener {
        void onRetry();
    }
}
