package com.ss.android.application.article.myposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts' earnings dashboard: the server's earnings show, and "get my earnings" opens the server's settlement page. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsDashboardTest {

    @BeforeClass
    public static void api() throws Exception {
        // MyPostActionTest's stubs are registered first; this class only adds the dashboard
        // response on top of them.
        MyPostActionTest.api();
        LocalApi.server().serve("/api/830/pgc/dashboard", "{\"message\":\"success\",\"data\":{\"earning_amount\":\"12.50\","
                + "\"settlement_url\":\"https://pay.example/earnings\"}}");
    }

    @Test
    public void earningsShowAndOpenTheSettlementPage() throws Exception {
        MyPostsActivity page = MyPostActionTest.openSignedIn();
        TextView earnings = page.findViewById(R.id.my_earnings);
        // The earnings arrive with the dashboard response, so the text is waited for rather than
        // read at once.
        assertTrue(LocalApi.until(() -> "12.50".contentEquals(earnings.getText())));

        page.findViewById(R.id.get_my_earnings).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals("com.ss.android.application.app.browser.BrowserActivity", browser.getComponent().getClassName());
        // The settlement URL is opened with line_installed and ugc_supported appended; this exact
        // match fails if either value or their order changes.
        assertEquals("https://pay.example/earnings?line_installed=0&ugc_supported=0", browser.getDataString());
    }
}
