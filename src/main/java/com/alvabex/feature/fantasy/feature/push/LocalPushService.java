/*
 * Keeps a list of timed pop messages and schedules the next one as a LOCAL_POP broadcast to
 * LocalPushReceiver, which restarts this service after handling it, so items fire one after
 * another. Each start takes the JSON list from an ON_GET_SETTINGS intent and saves it to
 * SharedPreferences, or else reloads the saved copy. parsePopItems rebuilds popItems, pollNextItem
 * picks the earliest future item not yet in scheduledIds, and schedule sends it through a
 * main-thread Handler when it is due within ten minutes, or an exact AlarmManager alarm otherwise.
 * All of this runs on the main thread, so popItems and scheduledIds are touched from one thread.
 */
package com.alvabex.feature.fantasy.feature.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;

public class LocalPushService extends Service implements Handler.Callback {

    private static final String TAG = LocalPushService.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleProvider.attachLocale(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A main-looper handler with this service as its callback, so delayed messages land in
        // handleMessage on the same thread as onStartCommand.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.prefs = this.getSharedPreferences("com.alvabex.fantasy.push.settings", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String popItemsJson;
            // A settings intent lacking the extra saves null, which SharedPreferences treats as
            // removing the key; parsePopItems then keeps whatever list it already had.
            if (intent != null && "com.alvabex.fantasy.action.ON_GET_SETTINGS".equals(intent.getAction())) {
                popItemsJson = intent.getStringExtra("com.alvabex.fantasy.arg.POPITEMS");

                //保存配置
                this.prefs.edit().putString("com.alvabex.fantasy.arg.POPITEMS", popItemsJson).apply();

            } else {
                popItemsJson = this.prefs.getString("com.alvabex.fantasy.arg.POPITEMS", null);
            }

            Logger.debug(TAG, "onStartCommand: " + popItemsJson);

            this.parsePopItems(popItemsJson);

            FantasyPushMessage item = this.pollNextItem();

            if (item != null) {
                schedule(item);
            } else {
                if (Logger.isDebug()) {
                    Logger.warn(TAG, "onStartCommand: no available pop item");
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }

        // Not sticky: if the process is killed the service is not recreated, so only items already
        // handed to AlarmManager survive, and LocalPushReceiver restarts the service on the next
        // pop.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 解析新的记录
     */
    private void parsePopItems(String json) {
        // Empty input or an empty array leaves the previous popItems untouched; only a non-empty
        // array replaces it, dropping entries that parse to null.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(json);
            final int length = jsonArray.length();

            if (length > 0) {
                popItems = new ArrayList<>(length);

                for (int i = 0; i < length; i++) {
                    FantasyPushMessage item = FantasyPushMessage.parse(jsonArray.optJSONObject(i));

                    if (item != null) {
                        popItems.add(item);
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 选取下一个可展示的项目
     * 这里会对项目进行一次排序，并且会对正在调度的项目进行标记
     */
    private FantasyPushMessage pollNextItem() {
        if (popItems == null || popItems.isEmpty()) {
            Logger.warn(TAG, "no pop item available");
            return null;
        }

        // 排序 按开始展示时间进行排序
        Collections.sort(popItems, new Comparator<FantasyPushMessage>() {
            @Override
            public int compare(FantasyPushMessage o1, FantasyPushMessage o2) {
                long t1 = o1.getShowTime();
                long t2 = o2.getShowTime();

                return t1 == t2? 0 : (t1 < t2? -1 : +1);
            }
        });

        long time = System.currentTimeMillis();

        FantasyPushMessage item = null;

        // 选择下一个要展示的项目
        for (FantasyPushMessage i : popItems) {
            if (i == null) continue;

            long startAt = i.getShowTime();

            // Only future items qualify, so an item whose show time has passed is skipped for
            // good. Show time doubles as the item's id, so two items with equal times count as
            // one. Example: at 10:00, with items at 9:55, 10:02 and 10:30 and 10:02 already
            // marked, this picks 10:30.
            if (startAt >= time && !scheduledIds.contains(startAt)) {
                item = i;

                break;
            }
        }

        if (item != null) {
            long startAt = item.getShowTime();
            if (scheduledIds.contains(startAt)) {
                Logger.warn(TAG, "item has scheduled: " + startAt);
                return null;
            }

            // 标记
            scheduledIds.add(startAt);
        }

        return item;
    }

    private void schedule(FantasyPushMessage item) {
        if (Logger.isDebug()) {
            Logger.info(TAG, "schedule: " + item.message);
        }

        long startAt = item.getShowTime();
        long now = System.currentTimeMillis();

        // 延时
        long delay = startAt - now;

        // Negative only if the show time passed between pollNextItem and here; the item stays
        // marked and is not scheduled.
        if (delay < 0) {
            Logger.error(TAG, "show time error");
        } else {
            // delayRange is in milliseconds and is truncated to whole seconds, and the added
            // jitter is 1 to range-1 seconds. Example: delayRange 5000 gives range 5 and
            // nextInt(4), so 1 to 4 s are added; anything under 2000 adds nothing.
            int range = (int) (item.delayRange / 1000);

            if (range > 1) {
                final Random random = new Random(SystemClock.uptimeMillis());
                delay += (1 + random.nextInt(range - 1)) * 1000L;
            }

            // The jittered delay picks the path, but the alarm below fires at startAt itself, so
            // alarm-scheduled items get no jitter.
            if (delay <= PERIOD_OF_HANDLER_DELAY_MSG) {
                Message msg = this.handler.obtainMessage(MSG_ID_HANDLER, item);
                this.handler.sendMessageDelayed(msg, delay);

                Logger.info(TAG, "schedule by handler   " + startAt + " " + delay);
            } else {
                // An alarm item stays unmarked, so a later start takes it again and sets its alarm
                // anew instead of replacing it with a later item's.
                scheduledIds.remove(startAt);
                AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

                if (alarmManager != null) {
                    try {
                        Intent intent = new Intent(this, LocalPushReceiver.class);
                        intent.setAction("com.alvabex.fantasy.action.LOCAL_POP");
                        intent.putExtra("com.alvabex.fantasy.arg.MSG", item.message);

                        // Uses the same request code, target and action each time, so this yields
                        // the same PendingIntent with its message extra replaced. Setting it again
                        // replaces the pending alarm, so at most one alarm-scheduled item is
                        // pending.
                        PendingIntent pi = PendingIntent.getBroadcast(this,
                                REQUEST_CODE_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // From API 19 a plain set may be batched and delivered late, so setExact
                        // keeps the alarm on time.
                        if (Build.VERSION.SDK_INT >= 19) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, startAt, pi);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, startAt, pi);
                        }

                        Logger.info(TAG, "schedule by alarm manager    " + startAt);
                    } catch (Throwable t) {
                        Logger.logException(t);
                    }
                }
            }
        }
    }

    /**
     * 如果是以Handler调度的, 那么在进程被回收之后调度信息就会丢失了
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        // Builds the same LOCAL_POP intent as the alarm path, so the receiver cannot tell which
        // path delivered it; other messages return false.
        if (msg != null && msg.what == MSG_ID_HANDLER && msg.obj instanceof FantasyPushMessage) {
            FantasyPushMessage item = (FantasyPushMessage) msg.obj;

            try {
                Intent intent = new Intent(this, LocalPushReceiver.class);
                intent.setAction("com.alvabex.fantasy.action.LOCAL_POP");
                intent.putExtra("com.alvabex.fantasy.arg.MSG", item.message);

                this.sendBroadcast(intent);
            } catch (Throwable t) {
                Logger.logException(t);
            }
            handled = true;
        }

        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(LocaleProvider.updateConfiguration(newConfig));
    }

    private Handler handler;

    private SharedPreferences prefs;

    /**
     * 待广播的项目
     */
    private List<FantasyPushMessage> popItems;

    /**
     * 已调度
     */
    private final Set<Long> scheduledIds = new HashSet<>();

    private static final int MSG_ID_HANDLER = 0;

    /**
     * Ten minutes in milliseconds (600000): delays up to this go through the Handler, and longer
     * ones through AlarmManager.
     */
    private static final long PERIOD_OF_HANDLER_DELAY_MSG = 10 * 60 * 1000;
    private static final int REQUEST_CODE_ALARM = 1;
}
