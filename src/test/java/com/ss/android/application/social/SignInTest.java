package com.ss.android.application.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.business.view.SSOActivity;
import com.ss.android.application.social.account.client.email.view.EmailLoginActivity;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;
import com.bv.android.sdk.social.account.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Sign-in as the app opens it through AccountManager (IntentNavigator), against the API stand-in. */
@RunWith(StandInServer.Runner.class)
public class SignInTest {

    private static final String EMAIL_LOGIN_PATH = "/api/830/login/email";
    private static final String USER_INFO_PATH = "/api/830/auth/get_user_info";

    /** Runs the main looper's tasks one at a time: the login button's spinner repeats endlessly. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
    }

    @Test
    public void navigatorOpensTheEmailScreenForEmailAndTheSsoHopForOtherPlatforms() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().launch(host, "email", null);
        assertEquals(EmailLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        AccountManager.getInstance().launch(host, "twitter", null);
        Intent sso = shadowOf(host).getNextStartedActivity();
        assertEquals(SSOActivity.class.getName(), sso.getComponent().getClassName());
        assertEquals("twitter", sso.getStringExtra("platform"));
    }

    @Test
    public void signInScreenShowsTheServersPlatformsAndATapOpensThatLogin() {
        com.ss.android.application.app.display.AccountSettingsModel.getInstance().loginPlatformOrder
                .setValue(java.util.Arrays.asList("email", "facebook", "myspace"));
        TopBuzzSignInActivity screen = Robolectric.buildActivity(TopBuzzSignInActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        android.view.ViewGroup rows = screen.findViewById(com.alvabex.buzzvideo.R.id.siginin_platform_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("email", rows.getChildAt(0).getTag());

        rows.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EmailLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("email", next.getStringExtra("platform"));
        assertEquals(1, next.getIntExtra("allow_subscription", 0));
    }

    @Test
    public void emailSignInSendsTheAddressAndSavesTheAccount() throws Exception {
        StandInServer.serve(EMAIL_LOGIN_PATH, "{\"message\":\"success\",\"data\":{\"name\":\"Ann\",\"user_id\":42,"
                + "\"email\":\"ann@example.com\"}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().launch(host, "email", null);
        final EmailLoginActivity page = Robolectric.buildActivity(EmailLoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View login = page.findViewById(R.id.login_button);
        ((TextInputLayout) page.findViewById(R.id.input_email)).getEditText().setText("ann@example.com");
        assertFalse(login.isEnabled());
        ((TextInputLayout) page.findViewById(R.id.input_password)).getEditText().setText("pa ss");
        assertTrue(login.isEnabled());
        login.performClick();

        waitUntil(page::isFinishing);
        String sent = StandInServer.received(EMAIL_LOGIN_PATH).get(0);
        assertTrue(sent, sent.contains("\"email\":\"ann@example.com\""));
        waitUntil(() -> "Ann".equals(accounts.getUserName()));
        assertTrue(accounts.isLoggedIn());
        assertEquals("ann@example.com", accounts.getSavedEmail());
        // the manager is a process-wide singleton: it keeps the Application of the test that made it
        java.lang.reflect.Field appOfManager = SocialAccountManager.class.getDeclaredField("context");
        appOfManager.setAccessible(true);
        SharedPreferences saved = ((Context) appOfManager.get(accounts))
                .getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("is_login", false));
        assertEquals(42L, saved.getLong("user_id", 0));
    }

    @Test
    public void emailSignInSendsThePasswordInTheBodyNotTheUrl() throws Exception {
        StandInServer.serve(EMAIL_LOGIN_PATH, "{\"message\":\"success\"}");
        new EmailLoginTask(RuntimeEnvironment.getApplication(), "ann@example.com", "pa ss", new EmailLoginTask.EmailLoginCallback() {
            @Override public void onLoginSuccess() { }
            @Override public void onLoginFailed(String message) { }
        }, null).start();
        waitUntil(() -> !StandInServer.received(EMAIL_LOGIN_PATH).isEmpty());
        String sent = StandInServer.received(EMAIL_LOGIN_PATH).get(0);
        assertFalse(sent, sent.contains("password="));
        assertTrue(sent, sent.contains("\"password\":\""));
    }

    @Test
    public void emailSignInWhoseAnswerIsNotJsonShowsAnErrorOnTheScreen() throws Exception {
        StandInServer.serve(EMAIL_LOGIN_PATH, "Service Unavailable");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager.getInstance().launch(host, "email", null);
        final EmailLoginActivity page = Robolectric.buildActivity(EmailLoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((TextInputLayout) page.findViewById(R.id.input_email)).getEditText().setText("ann@example.com");
        final TextInputLayout password = page.findViewById(R.id.input_password);
        password.getEditText().setText("pa ss");
        page.findViewById(R.id.login_button).performClick();

        waitUntil(() -> password.getError() != null);
        assertFalse(page.isFinishing());
    }

    @Test
    public void refreshFetchesTheProfileFromTheServer() throws Exception {
        StandInServer.serve(USER_INFO_PATH, "{\"message\":\"success\",\"data\":{\"name\":\"Bo\",\"user_id\":7,"
                + "\"avatar_url\":\"http://127.0.0.1/a.png\",\"description\":\"hi\"}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();
        int before = StandInServer.received(USER_INFO_PATH).size();
        accounts.refreshAccount(RuntimeEnvironment.getApplication());
        waitUntil(() -> "Bo".equals(accounts.getUserName()));
        assertEquals(before + 1, StandInServer.received(USER_INFO_PATH).size());
        assertTrue(accounts.isLoggedIn());
        assertEquals(7L, accounts.getUserId());
        assertEquals("hi", accounts.getUserDescription());
    }

    @Test
    public void profileUpdateLinkOpensTheUsersProfilePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(com.ss.android.application.app.schema.UrlRouter.getInstance()
                .openUrl(host, "sslocal://profile.example/update_profile", null));
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertTrue(String.valueOf(profile), profile.getComponent().getClassName().contains("Profile"));
        assertFalse(com.ss.android.application.social.ProfileNavigator.INSTANCE
                .isProfileUpdateUrl("sslocal://profile.example/update_profile?x=1"));
    }
}
