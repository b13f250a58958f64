/*
 * Keeps an offset between server time and device time in LocaleModel and applies it when the push
 * setting for client time fixing is enabled. syncServerTime parses a server timestamp in seconds
 * on a background scheduler, turns it into an offset from System.currentTimeMillis, and stores it
 * through setTimeOffset. adjustTime and currentTime add the stored offset to device times.
 */
package com.ss.android.application.app.notify.util;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.setting.PushSettingModel;
import com.ss.android.application.app.display.LocaleModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.threadpool.ThreadPools;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * 根据服务器时间和设备时间的时差修正时间
 */
public class ClientTimeFix {
    /**
     * With a floor of zero, setTimeOffset treats offsets from -10000 ms up to 0 as no offset.
     */
    private static final long MIN_OFFSET_MILLIS = TimeUnit.SECONDS.toMillis(0);
    private static final String TAG = ClientTimeFix.class.getSimpleName();

    /**
     * 更新服务器时间到设备时间的时差
     *
     * @param serverTime 服务器返回的时间，单位为秒
     */
    public static void syncServerTime(final String serverTime) {
        // With the setting off, no offset is computed and the stored one is left as it is.
        if (!PushSettingModel.getInstance().mEnableClientTimeFix.getValue()) {
            return;
        }
        try {
            Observable.just(serverTime)
                    .subscribeOn(ThreadPools.getScheduler())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            try {
                                applyServerTime((String)o);
                            } catch (Throwable throwable) {
                                CrashReporter.logException(throwable);
                            }
                        }

                        public void applyServerTime(String serverTimeStr) {
                            if (!TextUtils.isEmpty(serverTimeStr)) {
                                // Seconds are converted to milliseconds through BigDecimal so
                                // fractional input is kept, e.g. "1500000000.5" becomes
                                // 1500000000500. Non-numeric input throws inside the subscriber,
                                // where call() catches and reports it.
                                long longInt = new BigDecimal(serverTime).multiply(BigDecimal.valueOf(1000)).longValue();
                                // Zero or negative server times are ignored; otherwise the offset
                                // is server minus device time, e.g. server 1000500 ms against
                                // device 1000000 ms stores 500.
                                if (longInt > 0) {
                                    setTimeOffset(longInt - System.currentTimeMillis());
                                }
                            }
                        }
                    });
        } catch (Throwable throwable) {
            CrashReporter.logException(throwable);
        }
    }

    public static void setTimeOffset(long serverTime) {
        Logger.debug(TAG, "setClientTimeFix " + serverTime);
        // Small negative offsets snap to 0, e.g. -4000 becomes 0, while -20000 and +300 are stored
        // as they are.
        if (serverTime <= MIN_OFFSET_MILLIS && serverTime >= -10000) {
            serverTime = 0;
        }
        Logger.debug(TAG, "setted " + serverTime);
        LocaleModel.getInstance().clientTimeFix.setValue(serverTime);
    }

    /**
     * 根据从服务端获取到的时差，调整时间
     *
     * @param time 以设备时间为基准的时间
     * @return 加上时差后的时间
     */
    public static long adjustTime(long time) {
        // Zero and negative times, and any time while the setting is off, are returned unchanged.
        if (time > 0 && PushSettingModel.getInstance().mEnableClientTimeFix.getValue()) {
            return time + LocaleModel.getInstance().clientTimeFix.getValue();
        }
        return time;
    }

    /**
     * 获取加上时差后的当前时间
     *
     * @return 修正后的当前时间
     * @see #adjustTime(long)
     */
    public static long currentTime() {
        return adjustTime(System.currentTimeMillis());
    }
}
