package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The waiting panel counts down to the game's start and then says it starts right now. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountDownViewTest {

    @After
    public void tearDown() {
        TestHost.uninstall();
    }

    @Test
    public void countsDownToTheStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.install(activity);
        CountDownView view = new CountDownView(activity);
        activity.setContentView(view);
        TextView time = view.findViewById(R.id.time);

        // The countdown runs for 90 seconds.
        view.startCountDown(90);
        // After 30 of them, 60 remain ("01:00"). "01:01" is also accepted because the tick can
        // trail the clock by one second.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        String halfway = time.getText().toString();
        // 30 + 61 = 91 seconds, one past the end, so the time is hidden and "right now" shows.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        assertTrue(halfway, halfway.equals("01:00") || halfway.equals("01:01"));
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.right_now).getVisibility());
    }
}
