package com.ss.android.application.social.account.business.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginResult;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.delegate.sso.SsoHandler;
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig;
import com.ss.android.application.social.account.service.AccountConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Sign-in with a provider's SDK: its token goes to the account API and signs the user in. */
@RunWith(StandInServer.Runner.class)
public class ThirdPartySignInTest {

    private static final String TOKEN_LOGIN_PATH = "/account/login_with_token/";

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
    }

    @Test
    public void facebookTokenSignsTheUserInAndClosesTheHopWithOk() throws Exception {
        StandInServer.serve(TOKEN_LOGIN_PATH, "{\"message\":\"success\",\"data\":{\"name\":\"Fay\",\"user_id\":9,"
                + "\"connects\":[{\"platform\":\"facebook\",\"platform_screen_name\":\"Fay F\"}]}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().launch(host, "facebook", null);
        final SSOActivity hop = Robolectric.buildActivity(SSOActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // the hop opened the provider's own login screen
        Intent sdkScreen = shadowOf(hop).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", sdkScreen.getComponent().getClassName());

        // what the provider's SDK hands back after its screen
        AccessToken token = new AccessToken("fb-token", "app", "fb-uid", Collections.<String>emptyList(),
                Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000L), new Date(), null);
        hop.facebookCallback.onSuccess(new LoginResult(token, Collections.<String>emptySet(),
                Collections.<String>emptySet()));

        waitUntil(() -> shadowOf(hop).getResultCode() == Activity.RESULT_OK);
        assertTrue(hop.isFinishing());
        String sent = StandInServer.received(TOKEN_LOGIN_PATH).get(0);
        assertTrue(sent, sent.contains("fb-token") && sent.contains("facebook"));
        assertEquals("Fay", accounts.getUserName());
        assertTrue(accounts.isPlatformLoggedIn("facebook"));
    }

    @Test
    public void browserSignInPageLoadsTheLoginAndItsSessionSignsTheUserIn() throws Exception {
        StandInServer.serve("/api/830/auth/get_user_info", "{\"message\":\"success\",\"data\":{\"name\":\"Wes\","
                + "\"user_id\":5,\"connects\":[{\"platform\":\"twitter\"}]}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();
        // as SSOActivity.openWebOAuth opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebOAuthActivity.class)
                .setData(Uri.parse(SsoUrlConfig.getInstance().getLoginUrl("twitter")));
        WebOAuthActivity page = Robolectric.buildActivity(WebOAuthActivity.class, open).setup().get();
        WebView web = page.findViewById(com.bv.android.sdk.social.account.R.id.ss_webview);
        assertEquals(open.getDataString(), shadowOf(web).getLastLoadedUrl());

        assertTrue(page.handleCallbackUrl("snssdk1211://callback?session_key=s1"));
        assertTrue(page.isFinishing());
        Intent answer = shadowOf(page).getResultIntent();
        assertEquals("twitter", answer.getStringExtra("platform"));
        // what SSOActivity does with the page's answer
        assertTrue(AccountConfigProvider.getInstance().handleAuthResult(page, shadowOf(page).getResultCode(), answer));
        waitUntil(() -> "Wes".equals(accounts.getUserName()));
        assertTrue(accounts.isPlatformLoggedIn("twitter"));
    }

    @Test
    public void loginUrlIsBuiltWithNoHandlerRegistered() {
        SsoUrlConfig urls = SsoUrlConfig.getInstance();
        SsoHandler registered = AccountConfigProvider.getInstance().getSsoHandler();
        AccountManager.getInstance().setSsoHandler(null);
        try {
            String url = urls.getLoginUrl("twitter");
            assertTrue(url, url.endsWith("/auth/login?platform=twitter&mid=1"));
        } finally {
            AccountManager.getInstance().setSsoHandler(registered);
        }
    }
}
