/*
 * Implements the AppLog event storage callbacks by forwarding each call, with its arguments
 * unchanged, to the shared AppData instance. Deleting, querying with a limit and observable
 * loading of stored events therefore all happen there.
 */
package com.ss.android.framework.statistic;

import com.ss.android.common.applog.AppLog;
import java.util.List;

import org.json.JSONArray;

import com.ss.android.application.app.core.AppData;
import com.ss.android.hotfix.ConfigEntry;

import rx.Observable;

public class AppLogDelegate implements AppLog.EventStorage {
    @Override
    public void deleteEventsBefore(long timeInMillis) {
        AppData.getInstance().deleteEventsBefore(timeInMillis);
    }

    @Override
    public List<ConfigEntry> queryEvents(long timeInMillis, String category, int limit) {
        return AppData.getInstance().queryEvents(timeInMillis, category, limit);
    }

    @Override
    public Observable<JSONArray> loadEventsObservable(long timeInMillis) {
        return AppData.getInstance().loadEventsObservable(timeInMillis);
    }
}
