package com.ss.android.application.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The signed-in user's account jobs: log out from the account page, edit the profile. */
@RunWith(StandInServer.Runner.class)
@org.robolectric.annotation.Config(shadows = com.ss.android.framework.sharedpref.ShadowMMKV.class)
public class AccountJobsTest {

    private static final String USER_INFO_PATH = "/api/830/auth/get_user_info";

    /**
     * Runs main-looper tasks one at a time, so a task that keeps posting itself cannot stall the
     * wait. Fails after 30 s.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
    }

    /** Signs Bo in the way the app refreshes an account: from the server's user info. */
    private static SocialAccountManager signedIn() throws Exception {
        // The account is filled from this answer on refresh, which is why the wait is for the name
        // and not just for the login flag.
        StandInServer.serve(USER_INFO_PATH, "{\"message\":\"success\",\"data\":{\"name\":\"Bo\",\"user_id\":7,"
                + "\"description\":\"hi\"}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();
        accounts.refreshAccount(RuntimeEnvironment.getApplication());
        waitUntil(() -> accounts.isLoggedIn() && "Bo".equals(accounts.getUserName()));
        return accounts;
    }

    @Test
    public void accountPageOpensFromItsEntryWithTheAccountFragment() throws Exception {
        signedIn();
        AccountActivity page = Robolectric.buildActivity(AccountActivity.class).setup().get();

        assertEquals(page.getString(R.string.payment_account_management),
                ((android.widget.TextView) page.findViewById(R.id.title)).getText().toString());
        // The page adds its account fragment under this tag; a missing tag fails with a null
        // pointer below.
        AccountFragment account = (AccountFragment) page.getSupportFragmentManager().findFragmentByTag("account_fragment");
        assertTrue(account.getView().findViewById(R.id.logout).isShown());
    }

    @Test
    public void logoutOnTheAccountPageTellsTheServerAndForgetsTheUser() throws Exception {
        final SocialAccountManager accounts = signedIn();
        StandInServer.serve("/api/830/auth/logout", "{\"message\":\"success\"}");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With a user signed in, the feed fragment is the account page; the cast fails otherwise.
        AccountFragment page = (AccountFragment) AppData.getInstance().getFeedFragment();
        // commitNow so the fragment's view exists before it is searched.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.getView().findViewById(R.id.logout).performClick();
        // Logout first asks for confirmation; the positive button confirms it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Logout finishes asynchronously, so the test waits for it before checking the account.
        waitUntil(() -> !accounts.isLoggedIn());
        // Exactly one logout request, not a retry.
        assertEquals(1, StandInServer.received("/api/830/auth/logout").size());
        assertEquals("", accounts.getUserName());
        assertEquals(0L, accounts.getUserId());
        // The manager keeps its own context, which can be another test's Application. The saved
        // flag is read through that context, not the current one.
        java.lang.reflect.Field appOfManager = SocialAccountManager.class.getDeclaredField("context");
        appOfManager.setAccessible(true);
        // The default is true, so a removed key fails as well as a true one.
        assertFalse(((Context) appOfManager.get(accounts))
                .getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE).getBoolean("is_login", true));
    }

    @Test
    public void unbindingALinkedPlatformAsksTheServerAndTurnsTheRowOff() throws Exception {
        StandInServer.serve(USER_INFO_PATH, "{\"message\":\"success\",\"data\":{\"name\":\"Bo\",\"user_id\":7,"
                + "\"connects\":[{\"platform\":\"facebook\",\"screen_name\":\"Bo F\"}]}}");
        final SocialAccountManager accounts = SocialAccountManager.getInstance();
        accounts.refreshAccount(RuntimeEnvironment.getApplication());
        waitUntil(() -> accounts.isLoggedIn() && "Bo".equals(accounts.getUserName()));
        StandInServer.serve("/api/830/auth/unbind", "{\"message\":\"success\"}");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AccountFragment page = (AccountFragment) AppData.getInstance().getFeedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        android.view.ViewGroup rows = page.getView().findViewById(R.id.ss_accounts_container);
        android.view.View linked = null;
        // Finds the row whose switch is on; if several are on, the last one wins. With none on,
        // linked stays null and the next line fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((android.widget.Checkable) rows.getChildAt(i).findViewById(R.id.connect_switch)).isChecked()) {
                linked = rows.getChildAt(i);
            }
        }
        // The linked account's screen name is shown in parentheses.
        assertEquals("(Bo F)", ((android.widget.TextView) linked.findViewById(R.id.ss_nickname)).getText().toString());
        linked.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> !StandInServer.received("/api/830/auth/unbind").isEmpty());
        // the platform, then the app's common params
        String unbind = StandInServer.received("/api/830/auth/unbind").get(0);
        // The platform comes first in the query.
        assertTrue(unbind, unbind.startsWith("/api/830/auth/unbind?platform=facebook&"));
        final android.view.View row = linked;
        // The row's nickname clears only after the server answers.
        waitUntil(() -> ((android.widget.TextView) row.findViewById(R.id.ss_nickname)).getText().length() == 0);
        assertFalse(((android.widget.Checkable) row.findViewById(R.id.connect_switch)).isChecked());
    }

    @Test
    public void savingAnEditedNameSendsTheChangeAndClosesTheEditor() throws Exception {
        signedIn();
        StandInServer.serve("/api/830/auth/update_user_info", "{\"message\":\"success\",\"data\":{}}");
        ActivityController<TopBuzzAccountModifyActivity> controller =
                Robolectric.buildActivity(TopBuzzAccountModifyActivity.class).setup();
        final TopBuzzAccountModifyActivity editor = controller.get();
        EditText name = editor.findViewById(R.id.account_name_text);
        assertEquals("Bo", name.getText().toString());
        name.setText("Bob");
        editor.findViewById(R.id.ss_change_account_save).performClick();

        waitUntil(editor::isFinishing);
        assertEquals(122, shadowOf(editor).getResultCode());
        // The update carries both the new name and the old one.
        assertTrue(lastUpdateSent(), lastUpdateSent().contains("\"name\":\"Bob\"")
                && lastUpdateSent().contains("\"old_name\":\"Bo\""));
    }

    private static String lastUpdateSent() throws Exception {
        java.util.List<String> sent = StandInServer.received("/api/830/auth/update_user_info");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void nameCardSavesTheNewNameAndTellsTheScreenThatOpenedIt() throws Exception {
        signedIn();
        StandInServer.serve("/api/830/auth/update_user_info", "{\"message\":\"success\",\"data\":{}}");
        com.ss.android.uilib.base.page.BasePagesTest.Page host =
                Robolectric.buildActivity(com.ss.android.uilib.base.page.BasePagesTest.Page.class).setup().get();
        // An array, so the lambda can record the call.
        final boolean[] told = {false};
        TopBuzzAccountModifyLiteActivity.open(host, "comment", () -> told[0] = true);
        org.robolectric.shadows.ShadowActivity.IntentForResult card = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TopBuzzAccountModifyLiteActivity.class.getName(), card.intent.getComponent().getClassName());

        final TopBuzzAccountModifyLiteActivity lite =
                Robolectric.buildActivity(TopBuzzAccountModifyLiteActivity.class, card.intent).setup().get();
        ((EditText) lite.findViewById(R.id.modify_proxy_activity_edit_name)).setText("Bea");
        lite.findViewById(R.id.modify_proxy_activity_save).performClick();

        waitUntil(lite::isFinishing);
        assertTrue(lastUpdateSent(), lastUpdateSent().contains("\"name\":\"Bea\""));
        // Robolectric does not pass results between separately built activities. Passing it here
        // is what runs the callback given to open.
        shadowOf(host).receiveResult(card.intent, shadowOf(lite).getResultCode(), shadowOf(lite).getResultIntent());
        assertTrue(told[0]);
    }
}
