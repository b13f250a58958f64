package com.ss.android.application.subscribe;

import static org.junit.Assert.assertTrue;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.subscribe.SubscribeManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** Following a source (set up by SubscribeModuleInit at the start): the action goes to the server, then the source counts as followed. */
@RunWith(RobolectricTestRunner.class)
public class FollowSourceTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void followSendsTheActionAndMarksTheSource() throws Exception {
        LocalApi.server().serve("/api/830/action/push", "{\"message\":\"success\",\"data\":{}}");
        SourceSubscription source = new SourceSubscription();
        source.setSourceId(4242L);
        final boolean[] changed = new boolean[2];
        int before = LocalApi.server().received("/api/830/action/push").size();
        SubscribeManager.getInstance().toggleSubscribe(true, source, new SubscribeContract.SubscribeCallback() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onChange(boolean success, long sourceId, boolean subscribed) {
                changed[0] = success;
                changed[1] = subscribed;
            }
        });
        ApiStubServer.Received sent = LocalApi.await("/api/830/action/push", before + 1).get(before);
        assertTrue(sent.body, sent.body.contains("4242"));
        assertTrue(LocalApi.until(() -> changed[0] && changed[1]));
        assertTrue(SubscribeManager.getInstance().isSubscribed(4242L));
    }
}
