package com.ss.android.application.article.ad.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video ad's landing screen closes at once when the feed handed it no ad. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdDetailActivityTest {

    @Test
    public void withoutAnAdTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdDetailActivity.class);
        VideoAdDetailActivity activity = Robolectric.buildActivity(VideoAdDetailActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
