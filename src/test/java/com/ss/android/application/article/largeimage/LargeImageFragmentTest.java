package com.ss.android.application.article.largeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alvabex.buzzvideo.R;
import com.ss.android.feedback.MyFeedbackActivity;
import com.ss.android.framework.image.ImageInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The full-screen image viewer, opened over a screen the way the feedback thread and the profile avatar open it, and closed by back. */
@RunWith(RobolectricTestRunner.class)
public class LargeImageFragmentTest {
    @Test
    public void viewerShowsThePagesOverTheScreenAndBackClosesIt() {
        MyFeedbackActivity activity = Robolectric.buildActivity(MyFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFeedbackActivity.class).putExtra("key_appkey", "k1")).setup().get();
        // Starts at index 1, the second image, so the label should read "2/2".
        LargeImageFragment viewer = LargeImageFragment.newInstance(Arrays.asList(
                new ImageInfo("http://127.0.0.1:9/a.png", null), new ImageInfo("http://127.0.0.1:9/b.png", null)), null, 1);
        viewer.show(activity, activity.getSupportFragmentManager(), "http://127.0.0.1:9/b.png", new Rect(0, 0, 10, 10), true, false);
        // show() commits through the fragment manager; idling lets findFragmentById see it.
        ShadowLooper.idleMainLooper();

        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals(viewer, fm.findFragmentById(R.id.large_image_container));
        TextView pageNumber = viewer.getView().findViewById(R.id.page_number);
        assertEquals("2/2", pageNumber.getText().toString());
        ((ViewPager) viewer.getView().findViewById(R.id.image_pager)).setCurrentItem(0, false);
        assertEquals("1/2", pageNumber.getText().toString());

        // True only while a viewer is attached; after removal the same call gives false.
        assertTrue(LargeImageFragment.dismissExisting(fm));
        // The removal commits on the main looper too.
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentById(R.id.large_image_container));
        assertFalse(LargeImageFragment.dismissExisting(fm));
    }
}
