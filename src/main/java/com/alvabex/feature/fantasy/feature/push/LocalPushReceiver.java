/*
 * Handles the LOCAL_POP broadcasts that LocalPushService sends, parses the carried message and
 * passes the item to the account service's onPopItem unless a check drops it. Show times are kept
 * in a process-wide static set so each time fires once, items over ten minutes late are dropped,
 * and user-type-1 items are dropped while popFilter is off. Every parsed item, shown or dropped,
 * ends with a restart of LocalPushService so the next item gets scheduled.
 */
package com.alvabex.feature.fantasy.feature.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.alvabex.feature.fantasy.base.locale.LocaleProvider;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.config.FantasyConfig;

import java.util.HashSet;
import java.util.Set;

public class LocalPushReceiver extends BroadcastReceiver {

    private static final String TAG = LocalPushReceiver.class.getSimpleName();

    private static Set<Long> shownItemIds = new HashSet<>();

    @Override
    public void onReceive(Context c, Intent i) {
        if (c == null || i == null) {
            return;
        }

        Context context = LocaleProvider.attachLocale(c);

        String action = i.getAction();

        if ("com.alvabex.fantasy.action.LOCAL_POP".equals(action)
                && FantasyConfig.getInstance().pushEnabled.get()) {
            String msg = i.getStringExtra("com.alvabex.fantasy.arg.MSG");

            Logger.info(TAG, "receive: " + msg);

            // An empty message, like an unparsable one below, returns without restarting the
            // service, so later items are not scheduled until something else starts it.
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            FantasyPushMessage item = FantasyPushMessage.parse(msg);

            if (item != null) {
                // 判断是否弹过
                long id = item.getShowTime();
                if (shownItemIds.contains(id)) {
                    Logger.warn(TAG, "pop item has schedule: " + item.message);

                    this.startPushService(context);
                } else if ((System.currentTimeMillis() - id) > (10 * 60 * 1000)) {
                    // 超出调度时间
                    Logger.warn(TAG, "超出调度时间间隔 10分钟" + item.message);

                    this.startPushService(context);
                } else {
                    // Marked before the user-type check, so a filtered item also counts as shown
                    // and a repeat broadcast for it is not reconsidered.
                    shownItemIds.add(id);

                    //如果用户类型为 1, 需要进行有效性判断
                    if (item.userType == 1 && !FantasyConfig.getInstance().popFilter.get()) {
                        Logger.warn(TAG, "skip user type 1");

                        this.startPushService(context);
                    } else {
                        AccountService accountService = DependManager.getAccountService();
                        if (accountService != null) {
                            accountService.onPopItem(item);
                        }

                        this.startPushService(context);
                    }
                }
            } else {
                Logger.warn(TAG, "local pop item null");
            }
        }
    }

    private void startPushService(Context context) {
        try {
            // Any failure to start the service is logged rather than thrown, so onReceive always
            // returns normally.
            context.startService(new Intent(context, LocalPushService.class));
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }
}
