package com.ss.android.application.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.google.android.material.tabs.TabLayout;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.mine.tpoints.view.CashOutActivity;
import com.ss.android.application.app.mine.tpoints.view.IncomeActivity;
import com.ss.android.application.app.mine.tpoints.view.IncomeDetailActivity;
import com.ss.android.application.app.mine.tpoints.view.InviteDialog;
import com.ss.android.application.app.mine.tpoints.view.InviteFriendActivity;
import com.ss.android.application.app.mine.tpoints.view.PaymentAccountActivity;
import com.ss.android.application.app.mine.tpoints.view.TPointTaskListActivity;
import com.ss.android.framework.statistic.context.EventParams;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/** The points screens (each opened from its manifest entry) and the first-start language dialog. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    private static String base;

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
        base = System.getProperty(ApiStubServer.BASE_URL_PROPERTY);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.ss_webview)).getLastLoadedUrl();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void taskListShowsItsPageUnderItsTitle() {
        TPointTaskListActivity screen = open(TPointTaskListActivity.class);
        assertEquals(screen.getString(R.string.task_list), title(screen));
        assertTrue(loaded(screen), loaded(screen).startsWith(base + "/tpoints/page/task_list/?"));
    }

    @Test
    public void aVideoOnTheTaskPageGoesFullScreenAndBack() {
        TPointTaskListActivity screen = open(TPointTaskListActivity.class);
        WebChromeClient client = shadowOf((WebView) screen.findViewById(R.id.ss_webview)).getWebChromeClient();
        View frame = screen.findViewById(R.id.customview_layout);
        client.onShowCustomView(new View(screen), () -> { });
        assertEquals(View.VISIBLE, frame.getVisibility());
        client.onHideCustomView();
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void incomeShowsItsPageAndItsDetailButtonOpensTheDetail() {
        IncomeActivity screen = open(IncomeActivity.class);
        assertEquals(screen.getString(R.string.income), title(screen));
        assertTrue(loaded(screen), loaded(screen).startsWith(base + "/tpoints/page/income/?login_status=0&tpoint_task=0&"));
        TextView detail = screen.findViewById(R.id.right_text);
        assertEquals(screen.getString(R.string.income_detail), detail.getText().toString());
        detail.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle opens again
        assertEquals(IncomeDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomeDetailHasThePointsAndCashTabs() {
        IncomeDetailActivity screen = open(IncomeDetailActivity.class);
        assertEquals(screen.getString(R.string.income_detail), title(screen));
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(screen.getString(R.string.t_points), tabs.getTabAt(0).getText().toString());
        assertEquals(screen.getString(R.string.cash_title), tabs.getTabAt(1).getText().toString());
        assertTrue(loaded(screen), loaded(screen).startsWith(base + "/tpoints/page/points_detail/?"));
    }

    @Test
    public void inviteScreenCountsTheInvitesAndOffersItsDialog() throws Exception {
        LocalApi.server().serve("/api/830/tpoints/invite_info",
                "{\"message\":\"success\",\"data\":{\"invite_count\":3,\"action_url\":\"sslocal://invite_share\"}}");
        InviteFriendActivity screen = open(InviteFriendActivity.class);
        assertEquals(screen.getString(R.string.invite_friends), title(screen));
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertTrue(LocalApi.until(() -> screen.findViewById(R.id.right_text).getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.list_of_invites) + "(3)", tabs.getTabAt(1).getText().toString());
        assertTrue(LocalApi.server().received("/api/830/tpoints/invite_info").get(0).pathAndQuery.contains("dialog_type=1"));
        // first visit: the screen offers the invite dialog by itself
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InviteDialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.invite_button).getVisibility());
    }

    @Test
    public void cashOutTakesOnlyAnAmountWithinTheLimitsAndSendsIt() throws Exception {
        LocalApi.server().serve("/api/830/tpoints/cash_out_info", "{\"message\":\"success\",\"data\":{\"available_amount\":300,"
                + "\"min_amount\":10,\"max_amount\":500,\"available_text\":\"$3.00\",\"min_cash_text\":\"$0.10\","
                + "\"max_cash_text\":\"$5.00\",\"currency_symbol\":\"$\"}}");
        LocalApi.server().serve("/api/830/tpoints/cash_out",
                "{\"message\":\"success\",\"data\":{\"success\":true,\"message\":\"Cash out requested\"}}");
        CashOutActivity screen = open(CashOutActivity.class);
        TextView notice = screen.findViewById(R.id.notice);
        assertTrue(LocalApi.until(() -> notice.getText().toString().equals(screen.getString(R.string.cash_available, "$3.00"))));
        assertEquals(screen.getString(R.string.cash_amount_tips, "$0.10", "$5.00"),
                ((TextView) screen.findViewById(R.id.tips)).getText().toString());
        EditText amount = screen.findViewById(R.id.cashOutAmount);
        Button submit = screen.findViewById(R.id.submit);

        amount.setText("400"); // more than the 300 available
        assertFalse(submit.isEnabled());
        assertEquals(screen.getString(R.string.exceed_amount), notice.getText().toString());
        amount.setText("5"); // below the least
        assertFalse(submit.isEnabled());
        amount.setText("200");
        assertTrue(submit.isEnabled());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle opens again
        assertTrue(LocalApi.until(screen::isFinishing));
        assertEquals("Cash out requested", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalApi.server().received("/api/830/tpoints/cash_out").get(0).body.contains("amount=200"));
    }

    @Test
    public void paymentAccountShowsTheLinkAndUnlinksIt() throws Exception {
        LocalApi.server().serve("/api/830/tpoints/payment/status", "{\"message\":\"success\",\"data\":{\"linked\":true}}");
        LocalApi.server().serve("/api/830/tpoints/payment/unlink", "{\"message\":\"success\",\"data\":{}}");
        PaymentAccountActivity screen = open(PaymentAccountActivity.class);
        assertEquals(screen.getString(R.string.payment_account_management), title(screen));
        TextView status = screen.findViewById(R.id.paypal_status);
        assertTrue(LocalApi.until(() -> status.getText().toString().equals(screen.getString(R.string.unlink))));

        screen.findViewById(R.id.paypal_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle opens again
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LocalApi.until(() -> status.getText().toString().equals(screen.getString(R.string.authorize))));
    }

    @Test
    public void languageDialogRowChangesTheAppLanguage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Locale japanese = new Locale("ja", "JP");
        SplashUpLanguageDialog dialog = new SplashUpLanguageDialog(activity, new EventParams(MineScreensTest.class), null);
        dialog.setLanguages(Arrays.asList(new LanguageItem(Locale.US.getDisplayName(Locale.US)),
                new LanguageItem(japanese.getDisplayName(japanese))));
        dialog.showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.recycler_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 2000);
        assertEquals(2, list.getChildCount());
        TextView row = (TextView) list.getChildAt(1);
        assertEquals(japanese.getDisplayName(japanese), row.getText().toString());

        row.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ja_JP", activity.getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .getString("internal_language", null));
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity()); // the app restarts in it
    }
}
