package com.alvabex.feature.fantasy.feature.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The help web page, on the game's base screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpWebActivityTest {

    private ActivityController<HelpWebActivity> open() {
        // Carries the two extras the screen reads: its title and the page to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpWebActivity.class)
                .putExtra("web_title", "How to play")
                .putExtra("web_url", "http://127.0.0.1/help");
        return Robolectric.buildActivity(HelpWebActivity.class, intent).setup();
    }

    @Test
    public void showsTheGivenPageAndGoesBack() {
        ActivityController<HelpWebActivity> controller = open();
        HelpWebActivity activity = controller.get();

        assertEquals("How to play", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Robolectric's WebView records the last URL it was asked to load, without any network.
        assertEquals("http://127.0.0.1/help", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // setup resumes the screen, so it becomes the game's top screen.
        assertSame(activity, AbsFantasyActivity.getTopActivity());

        activity.findViewById(R.id.back_button).performClick();
        // Back only finishes the screen. The controller still has to drive it to destroy.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // With its last screen gone, the game has no top screen and counts as in the background.
        assertNull(AbsFantasyActivity.getTopActivity());
        assertTrue(AbsFantasyActivity.isBackground());
    }
}
