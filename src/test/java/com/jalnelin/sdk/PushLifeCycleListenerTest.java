package com.jalnelin.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.ss.android.message.IPushLifeCycleListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The hub passes each service callback to its listeners in the order they were added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushLifeCycleListenerTest {

    private static IPushLifeCycleListener recorder(final String name, final List<String> calls) {
        return new IPushLifeCycleListener() {
            @Override
            public void onNotifyServiceCreate(Context context) {
                calls.add(name + ":create");
            }

            @Override
            public void onNotifyServiceStart(Intent intent) {
                calls.add(name + ":start:" + intent.getAction());
            }

            @Override
            public void onNotifyDestroy() {
                calls.add(name + ":destroy");
            }
        };
    }

    @Test
    public void serviceCallbacksReachEachRegisteredListenerInOrder() {
        List<String> calls = new ArrayList<>();
        IPushLifeCycleListener first = recorder("first", calls);
        IPushLifeCycleListener second = recorder("second", calls);
        PushLifeCycleListener hub = PushLifeCycleListener.getInstance();
        hub.addPushLifeCycleListener(first);
        // A null listener must neither throw nor show up among the calls.
        hub.addPushLifeCycleListener(null);
        hub.addPushLifeCycleListener(second);
        try {
            hub.onNotifyServiceCreate(RuntimeEnvironment.getApplication());
            hub.onNotifyServiceStart(new Intent("push.start"));
            // Removed before destroy, so only second receives onNotifyDestroy.
            hub.removePushLifeCycleListener(first);
            hub.onNotifyDestroy();
        } finally {
            hub.removePushLifeCycleListener(first);
            hub.removePushLifeCycleListener(second);
        }
        assertEquals("[first:create, second:create, first:start:push.start, second:start:push.start, second:destroy]",
                calls.toString());
    }
}
