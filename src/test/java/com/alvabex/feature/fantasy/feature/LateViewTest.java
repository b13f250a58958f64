package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The too-late card: watch goes on, a share button sends the late page to the picked app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LateViewTest {

    @After
    public void tearDown() {
        TestHost.uninstall();
    }

    @Test
    public void shareButtonSendsTheLatePageToTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = TestHost.install(activity).calls;
        LateView late = new LateView(activity);
        late.show();

        // The share button is found by its tag inside the share row. The intent goes to the
        // package behind that tag.
        late.findViewById(R.id.share_container).findViewWithTag("whatsapp").performClick();

        // Robolectric records started activities instead of running them, so the share intent can
        // be read back here.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the late-window text followed by the share page link.
        assertTrue(text.startsWith(activity.getString(R.string.LATE_WINDOW_TEXT)));
        assertTrue(text.contains("https://fantasy.example/share/"));
        // The share is tracked after the intent is sent.
        assertEquals("million_pound_share_to_platform", calls.get(calls.size() - 1));

        late.findViewById(R.id.watch).performClick();
        // The watch button is tracked as continue.
        assertEquals("million_pound_continue", calls.get(calls.size() - 1));
    }
}
