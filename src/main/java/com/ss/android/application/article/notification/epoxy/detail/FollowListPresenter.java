/*
 * Loads and pages the notification users shown in the follow list and keeps them in sync with
 * follow changes. loadPage subscribes to an Rx chain: requestNotifications fetches and parses a
 * page on a background scheduler and updates the paging cursor, then requestFollowList merges the
 * page into the stored NotificationList and converts it to a FollowStatusList. Results reach the
 * controller and the status layout on the main thread. Type 0 loads the first page and type 1
 * loads the next page. The stored list is shared with the subscribe listener, which patches follow
 * flags and triggers a rebuild.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.Logger;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.notification.NotificationList;
import com.ss.android.application.article.notification.NotificationStatus;
import com.ss.android.application.article.notification.epoxy.list.FooterLoadMoreListener;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.social.FollowStatusList;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.application.article.notification.NetworkNotAvailableException;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.GsonHolder;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class FollowListPresenter {
    public static final String TAG = "FollowListPresenter";
    private long maxBehotTime = 0;
    /**
     * Sent as the max cursor on a next-page request. It is refreshed from every successful
     * response.
     */
    private long minBehotTime = 0;
    /**
     * Accumulated list across pages. Merges replace it, and the subscribe listener mutates its
     * items in place.
     */
    private NotificationList notificationList;
    private long msgId = 0;
    private int msgType = 0;

    /**
     * Filled by bindStatusLayout; null until that call.
     */
    @BindView(R.id.notification_status_image)
    ImageView mNotificationStatusImage;
    @BindView(R.id.notification_status_text)
    TextView mNotificationStatusText;

    private ViewGroup statusLayout;

    private FollowListController controller;
    private Context context;

    /**
     * When a user's follow state changes anywhere, this updates every stored item for that user
     * and rebuilds the rows, so their follow buttons match.
     */
    private AbsSubscribeManager.OnSubscribeChangedListener subscribeListener =
        new AbsSubscribeManager.OnSubscribeChangedListener() {
            @Override
            public void onSubscribeChanged(long userId, boolean isSubscribe) {
                if (notificationList != null && notificationList.mNotifications != null) {
                    boolean shouldDo = false;
                    for (NotificationList.NotificationItem item : notificationList.mNotifications) {
                        if (item.mUser != null && item.mUser.mUserId == userId) {
                            item.mUser.mHasFollowed = isSubscribe;
                            shouldDo = true;
                        }
                    }

                    // Decide whether should refresh the list.
                    if (shouldDo) {
                        // Rebuilds the rows from the patched stored list rather than the last
                        // emitted one, so the rows show the patched follow flags.
                        controller.setFollowStatusList(notificationList.toFollowList());
                        controller.requestModelBuild();
                    }
                }
            }
        };

    public FollowListPresenter(Context context, long msgId, int msgType,
                               FollowListController controller) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.controller = controller;
        this.context = context;
        this.controller.setFooterLoadMoreListener(new FooterLoadMoreListener()  {
            @Override
            public void onLoadMore() {
                if (!NetworkUtils.isNetworkAvailable(FollowListPresenter.this.context)) {
                    FollowListPresenter.this.controller.setFooterStatus(1);
                }
                FollowListPresenter.this.controller.setFooterStatus(0);
                // Rebuilds with the footer idle, then requests the next page with load type 1.
                FollowListPresenter.this.controller.requestModelBuild();
                loadPage(1);
            }
        });

        // The registration lasts until unsubscribe is called; the fragment calls it when its view
        // is destroyed.
        SubscribeManager.getInstance().addListener(subscribeListener);
    }

    public void unsubscribe() {
        SubscribeManager.getInstance().removeListener(subscribeListener);
    }

    /**
     * Cold Observable: nothing is fetched until a subscriber arrives, and the work then runs on
     * the background scheduler. Without network it fails with NetworkNotAvailableException. A
     * response emits one NotificationList only when its message is "success" and it has data. Any
     * other response completes without an item. Parse or request exceptions go to onError.
     */
    public Observable<NotificationList> requestNotifications(final long msgId, final int msgType,
                                                       final int loadType) {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object o) {
                emit((Subscriber<? super NotificationList>) o);
            }

            public void emit(Subscriber<? super NotificationList> subscriber) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    subscriber.onError(new NetworkNotAvailableException());
                    return;
                }

                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("msg_id", msgId);
                    params.put("msg_type", msgType);
                    switch (loadType) {
                        case 1:
                            // Only next-page loads send a cursor. Type 0 and any other type fetch
                            // from the start.
                            params.put(ArticleApiClient.maxCursorKey, minBehotTime);
                            break;
                        default:
                            break;
                    }

                    String json = ArticleApiClient.getInstance().getNotificationInfo(params);
                    ApiResponse resp = GsonHolder.getGson().fromJson(json, new
                        TypeToken<ApiResponse<NotificationList>>() {
                        }.getType());

                    if (resp != null && "success".equals(resp.message) && resp.getData() != null) {
                        NotificationList notificationList = (NotificationList) resp.getData();
                        // The cursor is updated before onNext, so a next-page request started from
                        // this result already sees the new value.
                        updateCursors(notificationList, loadType);
                        subscriber.onNext(notificationList);
                    }
                    // Also reached when no item was emitted. loadPage's observer then gets neither
                    // onNext nor onError, so the screen stays as it was.
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(ThreadPools.backgroundScheduler());
    }

    /**
     * Adds the merge step to the fetch. The merge runs in map, before loadPage switches to the
     * main thread.
     */
    public Observable<FollowStatusList> requestFollowList(final long msgId,
                                                                final int msgType,
                                                                final int loadType) {
        return requestNotifications(msgId, msgType, loadType).map(new Func1() {
            @Override
            public Object call(Object o) {
                return mergeResponse((NotificationList) o);
            }

            // The first page is stored as-is for any load type. Afterwards, type 0 replaces the
            // stored list and type 1 appends with de-duplication. Example: stored ids [5,4,3] plus
            // page [3,2] gives [5,4,3,2]. Other types leave the stored list as it is.
            public FollowStatusList mergeResponse(final NotificationList notificationList) {
                if (FollowListPresenter.this.notificationList == null) {
                    FollowListPresenter.this.notificationList = notificationList;
                } else {
                    switch (loadType) {
                        case 0:
                            FollowListPresenter.this.notificationList = notificationList;
                            break;

                        case 1:
                            FollowListPresenter.this.notificationList = FollowListPresenter.this
                                .notificationList.mergeFrom(notificationList, true);
                            break;
                        default:
                            break;
                    }
                }
                return FollowListPresenter.this.notificationList.toFollowList();
            }
        });
    }

    /**
     * Type 0 reports failure on the status layout as no network or no data. Type 1 reports failure
     * on the footer with status 2. Success resets the footer to idle, shows the merged list, and
     * hides the status layout unless the list is empty.
     */
    public void loadPage(final int aimType) {
        requestFollowList(msgId, msgType, aimType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<FollowStatusList>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    switch (aimType) {
                        case 0:
                            if (e instanceof NetworkNotAvailableException) {
                                showStatus(NotificationStatus.NO_NETWORK);
                            } else {
                                showStatus(NotificationStatus.NO_DATA);
                            }
                            break;

                        case 1:
                            controller.setFooterStatus(2);
                            controller.requestModelBuild();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onNext(FollowStatusList followStatusList) {
                    controller.setFooterStatus(0);
                    controller.setFollowStatusList(followStatusList);
                    controller.requestModelBuild();
                    showStatus(followStatusList.items.size() == 0 ?
                                   NotificationStatus.NO_DATA
                                   : NotificationStatus.HAS_DATA);
                }
            });
    }

    /**
     * Must run before any load result arrives, because showStatus uses the layout and the bound
     * views without null checks.
     */
    public void bindStatusLayout(ViewGroup statusLayout) {
        this.statusLayout = statusLayout;
        ButterKnife.bind(this, statusLayout);
    }

    /**
     * A first-page load sets both cursors. A next-page load moves only the lower cursor. Example:
     * a page with min_behot_time 1500 makes the next request send 1500. A response without that
     * field stores Long.MAX_VALUE.
     */
    private void updateCursors(final NotificationList notificationList,
                               final int aimType) {
        switch (aimType) {
            case 0:
                minBehotTime = notificationList.mMinBehotTime;
                maxBehotTime = notificationList.mMaxBehotTime;
                break;

            case 1:
                minBehotTime = notificationList.mMinBehotTime;
                break;
            default:
        }
    }

    /**
     * NOT_FOUND changes only the image and keeps whatever text was set before. HAS_DATA hides the
     * layout. SEVER_ERROR falls through without changing anything.
     */
    private void showStatus(NotificationStatus status) {
        Logger.debug(TAG, "updateNotificationStatus: " + status);
        switch (status) {
            case NOT_FOUND:
                statusLayout.setVisibility(View.VISIBLE);
                mNotificationStatusImage
                    .setImageResource(R.drawable.loading_404);
                break;
            case NO_NETWORK:
                statusLayout.setVisibility(View.VISIBLE);
                mNotificationStatusImage
                    .setImageResource(R.drawable.not_network_loading);
                mNotificationStatusText.setText(R.string.notification_status_no_network);
                break;
            case NO_DATA:
                statusLayout.setVisibility(View.VISIBLE);
                mNotificationStatusImage
                    .setImageResource(R.drawable.pic_no_notification_notification);
                mNotificationStatusText.setText(R.string.notification_status_empty);
                break;
            case HAS_DATA:
                statusLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }
}
