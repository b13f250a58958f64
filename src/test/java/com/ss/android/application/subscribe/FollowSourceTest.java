package com.ss.android.application.subscribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** Following a source (set up by SubscribeModuleInit at the start): the action goes to the server, then the source counts as followed. */
@RunWith(RobolectricTestRunner.class)
public class FollowSourceTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
        LocalApi.server().serve("/api/830/subscription/subscribed_list", "{\"message\":\"success\",\"data\":"
                + "{\"user_subscription_list\":[{\"source_id\":505,\"source_name\":\"Town Hall\"}]}}");
    }

    @Test
    public void theStartLoadsTheFollowedSources() throws Exception {
        assertTrue(LocalApi.until(() -> SubscribeManager.getInstance().isSubscribed(505L)
                && !SubscribeManager.getInstance().isRefreshing()));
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

    @Test
    public void signingInLoadsTheAccountsFollowedSources() throws Exception {
        String list = "/api/830/subscription/subscribed_list";
        LocalApi.server().serve("/api/830/login/email", "{\"message\":\"success\",\"data\":{\"name\":\"Ann\",\"user_id\":42}}");
        LocalApi.server().serve(list, "{\"message\":\"success\",\"data\":{\"user_subscription_list\":["
                + "{\"source_id\":606,\"source_name\":\"Garden Weekly\"}]}}");
        assertFalse(SubscribeManager.getInstance().isSubscribed(606L));
        int before = LocalApi.server().received(list).size();
        SocialAccountManager.getInstance().loginWithEmail(RuntimeEnvironment.getApplication(), "ann@example.com", "pw",
                new EmailLoginTask.EmailLoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                    }

                    @Override
                    public void onLoginFailed(String message) {
                    }
                });
        LocalApi.await(list, before + 1);
        assertTrue(LocalApi.until(() -> SubscribeManager.getInstance().isSubscribed(606L)));
    }
}
