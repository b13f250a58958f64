package com.ss.android.application.app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.favor.FavoriteActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** A server alert's sslocal://rate link: the star dialog shows each star's text, and the chosen button is reported. */
@RunWith(RobolectricTestRunner.class)
public class StarRateDialogTest {
    static final String PATH = "/api/830/action/push";

    @BeforeClass
    public static void api() {
        LocalApi.server().serve(PATH, "{\"message\":\"success\"}");
    }

    private static String star(String title, String button) {
        return Uri.encode("{\"title\":\"" + title + "\",\"button0_id\":\"" + button + "\",\"button0_title\":\"OK\",\"cancel_title\":\"Later\"}");
    }

    @Test
    public void fiveStarsShowTheirTextAndTheButtonIsReported() throws Exception {
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        String url = "sslocal://rate?id=9&notice=" + star("Rate us", "b0") + "&1star=" + star("One", "b1")
                + "&2star=" + star("Two", "b2") + "&3star=" + star("Three", "b3") + "&4star=" + star("Four", "b4")
                + "&5star=" + star("Thanks a lot", "b5");
        AppData.getInstance().getAlertManager().openUrl(url);
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("star_rate");
        assertNotNull(dialog);
        View root = dialog.getView();
        assertEquals("Rate us", ((TextView) root.findViewById(R.id.ts_title)).getText().toString());
        root.findViewById(R.id.img_star_5).performClick();
        assertEquals("Thanks a lot", ((TextView) root.findViewById(R.id.ts_title)).getText().toString());
        root.findViewById(R.id.btn_confirm).performClick();

        List<ApiStubServer.Received> sent = LocalApi.await(PATH, 1);
        String body = sent.get(sent.size() - 1).body + sent.get(sent.size() - 1).pathAndQuery;
        assertTrue(body, body.contains("alert_click") && body.contains("b5"));
    }

    @Test
    public void aLinkWithoutEveryStarsTextShowsNoDialog() throws Exception {
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        AppData.getInstance().getAlertManager().openUrl("sslocal://rate?id=10&notice=" + star("Rate us", "b0"));
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("star_rate");
        assertTrue(dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void aLinkWithoutTheNoticeTextShowsNoDialog() throws Exception {
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        AppData.getInstance().getAlertManager().openUrl("sslocal://rate?id=11&1star=" + star("One", "b1")
                + "&2star=" + star("Two", "b2") + "&3star=" + star("Three", "b3") + "&4star=" + star("Four", "b4")
                + "&5star=" + star("Five", "b5"));
        page.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("star_rate");
        assertTrue(dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
