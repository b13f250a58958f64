/*
 * Keeps one ongoing status-bar notification that cycles through a small list of feed articles, and
 * refreshes that list in the background. All timing runs through a main-looper handler with two
 * messages. The interval message shows the next cached item and posts itself again. The latest
 * message calls loadNotifications, which fetches on an AsyncTask, rebuilds notifyList and
 * notifyMap, restarts the rotation and schedules the next refresh based on the network type. A
 * connectivity change or screen-on broadcast also triggers a reload. Each entry point first calls
 * isDisabled, which cancels the notification and both pending messages when the feature is
 * switched off.
 */
package com.ss.android.application.app.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.notify.util.IntentFilters;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.framework.compat.AsyncTaskUtils;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.push.R;
import com.ss.android.utils.app.TimeFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermanentNotifyManager implements MessageHandler.MessageCallback {

    private static final int MSG_SHOW_NOTIFY_INTERVAL = 1;
    private static final int MSG_SHOW_NOTIFY_LATEST = 2;

    /**
     * Base URI for the two click intents; appending ids 0 and 1 gives the detail intent and the
     * see-more intent different data.
     */
    public static final Uri contentUri = Uri.parse("content://com.ss.android.article.base/all_permanent_notifys");

    /**
     * Written by fetchArticles: set to the current time after a network load, or to the cache's
     * last refresh time capped at the current time.
     */
    private long lastUpdateTime = 0;
    @SuppressLint("UseSparseArrays")
    private final Map<Long, CellRef> notifyMap = new HashMap<>();
    private List<CellRef> notifyList;
    private final Context context;
    /**
     * Position in notifyList of the item last shown; -1 means none yet, so the next interval tick
     * shows index 0.
     */
    private int currentIndex = -1;
    private final AppData settings;
    private final TimeFormatter appPrefs;

    /**
     * Bound to the main looper, so handleMessage, the rotation and the AsyncTask launches all run
     * on the UI thread.
     */
    private final MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    private final NotificationManager notificationManager;

    private static PermanentNotifyManager instance;

    /**
     * Creates the single instance on first use and keeps only the application context, so no
     * activity is held.
     */
    public static synchronized PermanentNotifyManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermanentNotifyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Listens for connectivity changes and screen-on on the application context. If registration
     * throws, the manager still works but reloads only on its own timer or on explicit calls.
     */
    private PermanentNotifyManager (Context context) {
        this.context = context;
        notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        settings = AppData.getInstance();
        appPrefs = new TimeFormatter(context);
        try {
            IntentFilter ifilter = new IntentFilter();
            IntentFilters.addFilteredAction(ifilter, ConnectivityManager.CONNECTIVITY_ACTION);
            IntentFilters.addFilteredAction(ifilter, Intent.ACTION_SCREEN_ON);
            context.getApplicationContext().registerReceiver(screenReceiver, ifilter);
        } catch (Exception ex) {
            // registration failure is ignored
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // isDisabled also cancels the notification and the pending messages, so a disabled feature
        // stops the rotation here.
        if (isDisabled()) {
            return;
        }

        // Nothing is shown until a successful load has set notifyList.
        if (msg == null || context == null || notifyList == null || !settings.isPermanentNotifyOn()) {
            return;
        }

        try {
            switch (msg.what) {
                case MSG_SHOW_NOTIFY_LATEST:
                    loadNotifications();
                    break;
                case MSG_SHOW_NOTIFY_INTERVAL:
                    if (notifyMap == null || notifyMap.isEmpty()) {
                        loadNotifications();
                    } else {
                        // Advances in a cycle: with 3 items and currentIndex -1, the ticks show 0,
                        // 1, 2, then 0 again. The replace interval is in seconds, so a setting of
                        // 30 posts the next tick after 30000 ms.
                        currentIndex = ++currentIndex % notifyList.size();
                        CellRef model = notifyList.get(currentIndex);
                        showNotification(model);
                        //重复上一个动作
                        handler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFY_INTERVAL,
                                settings.getPermanentNotifyReplaceInterval() * 1000);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // ignore internal handler exception
        }


    }

    /**
     * Posts or replaces the ongoing notification for one item cell, using a custom layout with
     * title, comment count, relative time and a see-more button. Any failure while building or
     * posting is swallowed, which leaves the previous notification in place.
     */
    private void showNotification(CellRef cellRef) {
        if (isDisabled()) {
            return;
        }

        if (context == null || cellRef == null || !cellRef.isItemCell() || !settings.isPermanentNotifyOn()) {
            return;
        }
        try {
            Article article = cellRef.article;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            final long now = System.currentTimeMillis();
            builder.setOngoing(true);
            builder.setWhen(now);
            builder.setSmallIcon(R.drawable.status_icon);
            RemoteViews remoteViews = new RemoteViews(
                    "com.ss.android.article.topbuzzvideo.india",
                    com.alvabex.buzzvideo.R.layout.permanent_notification_layout);
            remoteViews.setImageViewResource(com.alvabex.buzzvideo.R.id.icon, com.alvabex.buzzvideo.R.drawable.icon);
            remoteViews.setTextViewText(com.alvabex.buzzvideo.R.id.title, article.mTitle);
            remoteViews.setTextViewText(com.alvabex.buzzvideo.R.id.comment,
                    context.getString(com.alvabex.buzzvideo.R.string.permanent_comment_prefix)
                    + ArticleUtils.formatCount(context, article.mCommentCount));
            remoteViews.setTextViewText(com.alvabex.buzzvideo.R.id.date, appPrefs.formatTimeAgo(context,
                    article.mBehotTime / 1000));
            //构建新闻详情页PendingIntent
            Uri articleUri = ContentUris.withAppendedId(contentUri, 0);
            // Request code 0 is shared with the see-more intent, so the different action and data
            // keep the two PendingIntents apart. FLAG_UPDATE_CURRENT replaces the id extras each
            // time a new article is shown.
            Intent intent = new Intent("permanent_notify_action_detail",
                    articleUri, context, PermanentNotifyActivity.class);
            intent.putExtra("group_id", article.mGroupId);
            intent.putExtra("item_id", article.mItemId);
            intent.putExtra("aggr_type", article.mAggrType);
            builder.setContentIntent(PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            //构建查看更多PendingIntent
            articleUri = ContentUris.withAppendedId(contentUri, 1);
            intent = new Intent("permanent_notify_action_more", articleUri,
                    context, PermanentNotifyActivity.class);
            remoteViews.setOnClickPendingIntent(com.alvabex.buzzvideo.R.id.action, PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setViewVisibility(com.alvabex.buzzvideo.R.id.action, View.VISIBLE);
            // The custom view is set on the built notification directly. The tag and id 0 are
            // fixed, so each call replaces the previous article instead of adding another
            // notification.
            Notification statusBarNotifycation = builder.build();
            statusBarNotifycation.contentView = remoteViews;
            notificationManager.notify("ss_permanent_notify", 0, statusBarNotifycation);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Stops both the rotation and the scheduled refresh before removing the notification;
     * isDisabled calls this on every check while the feature is off.
     */
    public void cancelNotification() {
        handler.removeMessages(MSG_SHOW_NOTIFY_INTERVAL);
        handler.removeMessages(MSG_SHOW_NOTIFY_LATEST);
        notificationManager.cancel("ss_permanent_notify", 0);
    }

    /**
     * When a list is already loaded, restarts the rotation at once and first clears any pending
     * tick, so two interval loops never run together. Otherwise it starts a load, and a successful
     * load starts the rotation.
     */
    public void startRotation() {
        if (isDisabled()) {
            return;
        }

        if (settings.isPermanentNotifyOn()) {
            if (notifyList != null) {
                handler.removeMessages(MSG_SHOW_NOTIFY_INTERVAL);
                handler.sendEmptyMessage(MSG_SHOW_NOTIFY_INTERVAL);
            } else {
                loadNotifications();
            }
        }
    }

    /**
     * Only the map changes, so the item can still be shown from notifyList until the map becomes
     * empty and the next tick reloads.
     */
    public void removeEntry(long groupId) {
        if (notifyMap != null) {
            notifyMap.remove(groupId);
        }
    }

    /**
     * Fetches on a background thread, then on the main thread restarts the rotation if the fetch
     * succeeded and schedules the next MSG_SHOW_NOTIFY_LATEST.
     */
    public void loadNotifications() {
        if (isDisabled()) {
            return;
        }

        if (!settings.isPermanentNotifyOn()) {
            return;
        }
        final AsyncTask task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            @SuppressLint("UseSparseArrays")
            protected Boolean doInBackground(Void... params) {
                return loadNotifyList(params);
            }

            @Override
            protected void onPostExecute(Boolean b) {
                applyResult(b);
            }

            @SuppressLint("UseSparseArrays")
            protected Boolean loadNotifyList(Void... params) {
                boolean success = false;
                try {
                    int maxCount = settings.getPermanentNotifyRefreshCount();
                    List<CellRef> results = fetchArticles(maxCount);
                    if (results != null && !results.isEmpty()) {
                        // The list, map and index are replaced from the background thread. Setting
                        // currentIndex to -1 makes the next tick start at the first new item. An
                        // empty or failed fetch leaves the old list rotating.
                        notifyList = results;
                        notifyMap.clear();
                        for (CellRef model : results) {
                            if (model != null) {
                                if (model.isItemCell() && model.article != null) {
                                    notifyMap.put(model.article.mGroupId, model);
                                }
                            }
                        }
                        success = true;
                        currentIndex = -1;
                    }
                } catch (Exception ex) {
                    // ignore
                }
                return success;
            }

            protected void applyResult(Boolean b) {
                super.onPostExecute(b);
                // A successful load restarts the interval loop immediately, replacing any pending
                // tick.
                if (b.equals(Boolean.TRUE)) {
                    handler.removeMessages(MSG_SHOW_NOTIFY_INTERVAL);
                    handler.sendEmptyMessage(MSG_SHOW_NOTIFY_INTERVAL);
                }
                handler.removeMessages(MSG_SHOW_NOTIFY_LATEST);
                // The refresh delay comes from settings in seconds: the wifi interval on wifi, the
                // mobile interval on any other connection, and none when offline, where only the
                // broadcast receiver restarts loading. For example, a wifi interval of 600
                // schedules the next load in 600000 ms.
                long delay = 0;
                if (NetworkUtils.isWifi(context)) {
                    delay = settings.getPermanentNotifyRefreshInterval() * 1000;
                } else if (NetworkUtils.isNetworkAvailable(context)) {
                    delay = settings.getPermanentNotifyMobileInterval() * 1000;
                }
                if (delay > 0) {
                    handler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFY_LATEST, delay);
                }
            }
        };

        // The task is always started on the main thread; calls from other threads post it to the
        // main-looper handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AsyncTaskUtils.execute(task, new Void[0]);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskUtils.execute(task, new Void[0]);
                }
            });
        }
    }

    /**
     * Reads the cache first to learn its newest time, then, if online, asks the server for items
     * newer than that. A non-empty server answer that did not come from local storage is returned
     * and stamps lastUpdateTime with the current time. Otherwise the cache is read again, and
     * lastUpdateTime takes the cache's last refresh time, capped at the current time.
     */
    private List<CellRef> fetchArticles(int maxCount) {
        if (isDisabled()) {
            return null;
        }

        if (!settings.isPermanentNotifyOn()) {
            return null;
        }

        try {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
            long curtime = System.currentTimeMillis();
            ArticleQuery query = requestFeed(maxCount, true, 0L);
            long lastBehotTime = 0l;
            if (hasArticles(query)) {
                lastBehotTime = query.topTime;
            }
            if (networkAvailable) {
                query = requestFeed(maxCount, false, lastBehotTime);
                if (hasArticles(query) && !query.dataFromLocal) {
                    lastUpdateTime = System.currentTimeMillis();
                    return query.data;
                }
                query = requestFeed(maxCount, true, 0L);
            }

            if (hasArticles(query)) {
                lastBehotTime = query.lastRefreshTime;
                if (lastBehotTime > 0) {
                    lastUpdateTime = lastBehotTime;
                    if (lastUpdateTime > curtime) {
                        lastUpdateTime = curtime;
                    }
                }
            }
            // The data may be empty here; loadNotifyList treats an empty result the same as a
            // failure.
            if (query != null) {
                return query.data;
            }
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }

    private boolean hasArticles(ArticleQuery query) {
        return query != null && query.data != null && !query.data.isEmpty();
    }

    /**
     * Builds and runs one feed query for this notification. A count that is not positive becomes
     * 5, and a cache read always starts from time 0. Returns the query only when runQuery reports
     * success.
     */
    private ArticleQuery requestFeed(int maxCount, boolean cache, long fromOldBehotTime) {
        if (isDisabled()) {
            return null;
        }

        if (context != null && settings.isPermanentNotifyOn()) {
            if (maxCount <= 0) {
                maxCount = 5;
            }
            ArticleQuery query;
            if (cache) {
                fromOldBehotTime = 0;
            }

            try {
                query = new ArticleQuery(0, "0", cache, fromOldBehotTime, 0, maxCount, false,
                        false, "permanent_notify", null, "General");
                boolean ok = ArticleQueryThread.runQuery(context, query);
                if (ok) {
                    return query;
                }
            } catch (Exception ex) {
                // ignore
                return null;
            }
        }
        return null;
    }

    /**
     * Reloads when connectivity changes or the screen turns on, but only if a network is available
     * at that moment.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDisabled()) {
                return;
            }

            if (context == null || intent == null || !settings.isPermanentNotifyOn()) {
                return;
            }
            String action = intent.getAction();
            if ((ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ||
                    Intent.ACTION_SCREEN_ON.equals(action)) && NetworkUtils.isNetworkAvailable(context)) {
                loadNotifications();
            }
        }
    };

    /**
     * Has a side effect: when the feature is not enabled, it cancels the notification and both
     * messages before returning true.
     */
    private boolean isDisabled() {
        if (!settings.isPermanentNotifyEnabled()) {
            cancelNotification();
            return true;
        }
        return false;
    }
}
