package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.AvatarImageView;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;

import org.json.JSONObject;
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
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        DependManager.init(null, null, null, true);
    }

    @Test
    public void buttonOpensNotificationSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DependManager.init(activity, new AccountService() {
            @Override
            public void onPopItem(FantasyPushMessage item) {
            }

            @Override
            public void openNotificationSettings(Context context) {
                calls.add("settings");
            }
        }, new AppInfoProvider() {
            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public AvatarImageView createAvatarImageView(Context context) {
                return null;
            }

            @Override
            public int getAppId() {
                return 0;
            }

            @Override
            public void trackEvent(String event, JSONObject params) {
                calls.add(event);
            }
        }, true);

        HintView hint = new HintView(activity);
        hint.setVisibility(View.GONE);
        hint.setContent();
        hint.setContent();

        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.fantasy_go_open_push),
                ((TextView) hint.findViewById(R.id.hint_view_submit)).getText().toString());
        hint.findViewById(R.id.hint_view_submit).performClick();

        List<String> expected = new ArrayList<>();
        expected.add("sys_push_guide_feed_show");
        expected.add("settings");
        expected.add("million_pound_open_notification");
        assertEquals(expected, calls);
    }
}
