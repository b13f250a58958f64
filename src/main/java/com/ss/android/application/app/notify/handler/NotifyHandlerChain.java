/*
 * Runs a push message through a fixed sequence of handlers held by a lazily created singleton,
 * stopping at the first one that returns true. The order matters. The screen-state, impression,
 * empty-text and duplicate checks can end the chain, while the badge step never does. The
 * multi-push and night-mode steps only adjust alerts, so they run last and only for messages no
 * earlier step consumed.
 */
package com.ss.android.application.app.notify.handler;

import android.content.Context;

import com.ss.android.application.app.notify.push.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class NotifyHandlerChain implements NotifyHandler {
    private List<NotifyHandler> handlers;
    private static volatile NotifyHandlerChain instance;
    public static final String TAG = "i";

    public static NotifyHandlerChain getInstance() {
        // Double-checked locking. Because instance is volatile, other threads see the fully built
        // chain.
        if (instance == null) {
            synchronized (NotifyHandlerChain.class) {
                if (instance == null) {
                    instance = new NotifyHandlerChain();
                }
            }
        }
        return instance;
    }

    private NotifyHandlerChain() {
        initHandlers();
    }

    private void initHandlers() {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }

        handlers.add(new ScreenStateHandler());
        handlers.add(new BadgeHandler());
        handlers.add(new ImprFilterHandler());
        handlers.add(new EmptyTextHandler());
        handlers.add(new DuplicateHandler());
        handlers.add(new MutiPushFilterHandler());
        handlers.add(new NightModeHandler());
    }

    @Override
    public boolean handle(Context context, PushMessage pushMessage) {
        if (handlers == null) {
            return false;
        }

        // Null entries are skipped, and a false result means no handler consumed the message.
        for (NotifyHandler handler : handlers) {
            if (handler != null) {
                boolean handled = handler.handle(context, pushMessage);
                if (handled) {
                    return true;
                }
            }
        }

        return false;
    }

}
