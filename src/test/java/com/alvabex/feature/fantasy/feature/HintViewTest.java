package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The notification hint: shown once with its texts, its button opens the notification settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HintViewTest {
    @After
    public void tearDown() {
        TestHost.uninstall();
    }

    @Test
    public void buttonOpensNotificationSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = TestHost.install(activity).calls;

        HintView hint = new HintView(activity);
        // It starts hidden, so the assertion below proves setContent shows it.
        hint.setVisibility(View.GONE);
        hint.setContent();
        // A second call must not track the show again: the expected list holds the show event
        // once.
        hint.setContent();

        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.fantasy_go_open_push),
                ((TextView) hint.findViewById(R.id.hint_view_submit)).getText().toString());
        hint.findViewById(R.id.hint_view_submit).performClick();

        // The order is fixed: the show event, then the settings are opened, then the
        // open-notification event is tracked.
        List<String> expected = new ArrayList<>();
        expected.add("sys_push_guide_feed_show");
        expected.add("settings");
        expected.add("million_pound_open_notification");
        assertEquals(expected, calls);
    }
}
