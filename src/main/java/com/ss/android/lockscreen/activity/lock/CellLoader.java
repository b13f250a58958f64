/*
 * Fetches data for the lock screen on background threads. loadCells downloads the feed, parses it
 * and switches to the main thread through a handler. There it sorts the cells, records refresh
 * times in settings, stores the cells in the database and reports to a weakly held callback.
 * refreshBadges fetches the app priority list, stores it in LockScreenApps and starts the lock
 * screen when this app's own package is listed. Both methods read the network client from
 * LockScreenManager and give up when it is absent.
 */
package com.ss.android.lockscreen.activity.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.lockscreen.LockScreenApps;
import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.activity.lock.feed.FeedCellTable;
import com.ss.android.lockscreen.database.DatabaseManager;
import com.ss.android.lockscreen.http.data.AppListParser;
import com.ss.android.lockscreen.http.data.FeedResponse;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.http.request.RequestUrlBuilder;
import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.utils.LogUtils;
import com.ss.android.lockscreen.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CellLoader {


    /**
     * Both methods are always called on the main thread, through the handler.
     */
    public interface LoadCallback {

        void onLoaded(final FeedResponse feedBean);

        void onLoadFailed();
    }

    /**
     * Held weakly so the loader does not keep its listener alive. If the listener has been
     * collected, results are dropped.
     */
    private WeakReference<LoadCallback> listenerRef;

    /**
     * Both this handler and listenerRef are set only by the callback constructor, and loadCells
     * uses both.
     */
    private Handler handler;

    CellLoader(LoadCallback listener) {
        listenerRef = new WeakReference<>(listener);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Leaves the handler and the listener unset. This suits refreshBadges, which uses neither.
     */
    public CellLoader() {

    }


    void loadCells(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                LockScreenHost.NetworkClient networkClient = LockScreenManager.getInstance().getNetworkClient();

                if (networkClient == null) {
                    notifyFailed();
                    return;
                }

                // resolveUrl returns the response text, which is then parsed as JSON. A null or
                // empty reply counts as a failure.
                String resolved = networkClient.resolveUrl(RequestUrlBuilder.buildFeedUrl(context, null));

                if (StringUtils.isEmpty(resolved)) {
                    notifyFailed();
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(resolved);
                    // A reply that parses but is not marked successful is logged and reported as a
                    // failure.
                    if (!RequestUrlBuilder.isSuccess(jsonObj)) {
                        LogUtils.debug("LockScreenLoader", "get article info error: " + jsonObj);
                        notifyFailed();
                        return;
                    }

                    final FeedResponse feedResponse = FeedResponse.parse(jsonObj);

                    final Boolean ready = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sorting, saving settings and storing in the database happen only
                            // when at least one cell came back. onLoaded is still called below
                            // even for an empty or null result.
                            if (ready && feedResponse != null && feedResponse.cells != null && feedResponse.cells.size() > 0) {

                                // Orders the cells by behotTime, smallest first.
                                Collections.sort(feedResponse.cells, new Comparator() {
                                    public int compare(Object obj, Object obj2) {
                                            return compareCells((ScreenCell) obj, (ScreenCell) obj2);
                                        }

                                        public int compareCells(ScreenCell cell, ScreenCell cell2) {
                                            return cell.behotTime > cell2.behotTime ? 1 : -1;
                                        }
                                 });
                                // Records the behotTime of the first cell after sorting, and the
                                // time of this refresh.
                                LockScreenSettings.getAppSettings().setLastStreamMaxBeHotTime(feedResponse.cells.get(0).behotTime);
                                LockScreenSettings.getAppSettings().setFeedLastRefreshTime(System.currentTimeMillis());

                                FeedCellTable table = new FeedCellTable();
                                // The cells are written to the feed table asynchronously and
                                // without a completion callback.
                                DatabaseManager.getInstance().insertRowsAsync(context, table, feedResponse.cells, null);
                            }

                            LoadCallback listener = listenerRef.get();
                            if (listener != null) {
                                listener.onLoaded(feedResponse);
                            }
                        }
                    });
                } catch (JSONException e) {
                    notifyFailed();
                }
            }

            // Posts to the main thread so that onLoadFailed runs on the same thread as onLoaded.
            private void notifyFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadCallback listener = listenerRef.get();
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                });;
            }
        }).start();
    }


    // Fetches the app priority list and starts the lock screen if this package is listed.
    public void refreshBadges(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                LockScreenHost.NetworkClient networkClient = LockScreenManager.getInstance().getNetworkClient();

                if (networkClient == null) {
                    return;
                }

                String resolved = networkClient.resolveUrl(RequestUrlBuilder.buildAppListUrl(context));

                if (StringUtils.isEmpty(resolved)) {
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(resolved);
                    // Maps package names to priorities. A null or empty map leaves the stored
                    // priorities unchanged.
                    androidx.collection.ArrayMap<String, Integer> prioritiesMap = AppListParser.parseAppList(jsonObj);
                    if (prioritiesMap != null && !prioritiesMap.isEmpty()) {
                        LockScreenApps.setPackagePriorities(prioritiesMap);

                        String selfPackage = context.getPackageName();
                        // The lock screen is started only when this app's own package has an entry
                        // in the new priorities.
                        if (LockScreenApps.getPackagePriorities().get(selfPackage) != null) {
                            LockScreenManager.getInstance().startLockScreenAsync();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }
}
