package com.alvabex.feature.fantasy.feature.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.config.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The help screen opens its pages in the help web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpActivityTest {

    @Test
    public void entryOpensItsPage() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity activity = controller.get();
        // without feedback the legal notice stands in for feedback and the app law
        assertEquals(View.GONE, activity.findViewById(R.id.feed_back).getVisibility());

        activity.findViewById(R.id.question).performClick();
        // The page starts only after the main looper runs on. 300 ms covers that.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpWebActivity.class.getName(), page.getComponent().getClassName());
        // "web_title" and "web_url" are the extras the help web page reads.
        assertEquals(activity.getString(R.string.fantasy_help_question), page.getStringExtra("web_title"));
        assertEquals(UrlConfig.questionUrl().toString(), page.getStringExtra("web_url"));
        // Destroying removes this screen from the game's record of open screens, which would
        // otherwise carry into later tests.
        controller.pause().stop().destroy();
    }
}
