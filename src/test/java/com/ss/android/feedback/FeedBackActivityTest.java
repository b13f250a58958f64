package com.ss.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ss.android.application.app.mine.SettingsActionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Help and feedback: the me tab's row opens the FAQ page, which loads the FAQ web page; its feedback link opens the user's feedback thread. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Depth-first search for the first WebView under the given view. Returns null if there is
     * none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void meTabRowOpensTheFaqPageWhichLeadsToMyFeedback() {
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the FAQ page from this activity. The intent is then read back from the activity's
        // shadow.
        new SettingsActionHelper(me, null).openFeedback(Boolean.TRUE);
        Intent opened = shadowOf(me).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), opened.getComponent().getClassName());

        FeedBackActivity faq = Robolectric.buildActivity(FeedBackActivity.class, opened).setup().get();
        // Runs what the page posts to the main looper, so the web view has loaded its URL before
        // it is read.
        ShadowLooper.idleMainLooper();
        WebView web = findWebView(faq.getWindow().getDecorView());
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the same 1211 the register request sends as aid, plus the me-tab source.
        assertTrue(url, url.contains("/1211") && url.contains("enter_from=me_tab"));

        // The page's own client claims the sslocal feedback link by returning true and opens the
        // thread page. position=faq and id=57 become the string extras checked below.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sslocal://feedback?position=faq&id=57"));
        Intent thread = shadowOf(faq).getNextStartedActivity();
        assertEquals(MyFeedbackActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("57", thread.getStringExtra("question_id"));
        assertEquals("faq", thread.getStringExtra("enter_feedback_position"));
    }
}
