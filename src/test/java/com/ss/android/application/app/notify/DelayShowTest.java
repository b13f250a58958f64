package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.strategy.ScreenStateReceiver;
import com.ss.android.application.article.favor.FavoriteActivity;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start's delayed init registers the screen receiver; screen off drops a delayed push that was showing. */
@RunWith(RobolectricTestRunner.class)
public class DelayShowTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void screenOffCancelsTheDelayedPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a screen in the foreground, then DelayedInitAction runs 7 s after the start
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof ScreenStateReceiver));

        PushMessage msg = new PushMessage();
        msg.fromJsonString("{\"id\":5,\"title\":\"t\",\"content\":\"c\",\"extra\":{\"delay_show_strategy_type\":1}}");
        DelayShowModel model = DelayShowModel.getInstance();
        model.saveMessage(msg);
        model.updateDelayState(System.currentTimeMillis(), true);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(LocalApi.until(() -> !model.notifyIsShowing.getValue()));
        assertEquals(-1L, (long) model.delayShowScreenOnTime.getValue());
    }
}
