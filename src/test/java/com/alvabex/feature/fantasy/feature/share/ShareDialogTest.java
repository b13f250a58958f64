package com.alvabex.feature.fantasy.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The share sheet: the relive rules show only with the introduce style; a target shares the room and closes the sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDialogTest {

    @After
    public void tearDown() {
        // Clears the host installed by the test, so the next test does not reach this activity.
        TestHost.uninstall();
    }

    @Test
    public void targetSharesTheRoomAndClosesTheSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.install(activity);
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareContent(FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE))
                .showWithStyle(ShareDialog.Style.WITH_INTRODUCE);
        // The rule block shows only because the sheet was opened with the introduce style.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rule_container).getVisibility());

        // Share targets are looked up by tag, so the "whatsapp" tag has to stay as it is.
        dialog.findViewById(R.id.share_container).findViewWithTag("whatsapp").performClick();
        // Advancing 300 ms runs work posted after the click, so the send and the close happen
        // before the asserts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://fantasy.example/"));
        assertFalse(dialog.isShowing());

        // Reopened with plain show(), the sheet hides the rule block again, because the introduce
        // style is not kept.
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.rule_container).getVisibility());
    }
}
