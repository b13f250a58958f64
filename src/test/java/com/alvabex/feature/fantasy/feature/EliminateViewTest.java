package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.depend.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The "you are out" card: the beaten-players card tells the count; continue watching is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EliminateViewTest {

    @After
    public void tearDown() {
        TestHost.uninstall();
    }

    @Test
    public void beatCardTellsHowManyPlayersWereBeaten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = TestHost.install(activity).calls;
        EliminateView view = new EliminateView(activity);
        activity.setContentView(view);

        // Only the second value appears in the title checked below.
        view.show(1025, 37);

        assertEquals("You beat 37 players", ((TextView) view.findViewById(R.id.beat_title)).getText().toString());
        view.findViewById(R.id.continue_watch).performClick();
        // The continue-watching click is the latest tracked event.
        assertEquals("million_pound_continue", calls.get(calls.size() - 1));
    }
}
