package com.alvabex.feature.fantasy.feature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Share texts and links of the game's share moments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FantasyShareContentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestHost.uninstall();
        // Settings texts go back to an empty object so other tests get the texts from resources.
        FantasyConfig.getInstance().shareTexts.set("{}");
    }

    @Test
    public void lateWindowSharesTheLatePageWithTheUsersName() {
        TestHost.install(app);
        // With no texts in the settings, title and content come from string resources.
        FantasyShareContent content = FantasyShareContent.create(FantasyShareContent.ShareStyle.LATE_WINDOW);

        assertEquals(app.getString(R.string.TITLE_LATE), content.getTitle());
        assertEquals(app.getString(R.string.LATE_WINDOW_TEXT), content.getContent());
        Uri url = Uri.parse(content.getUrl());
        assertEquals("fantasy.example", url.getHost());
        assertTrue(url.getPath().startsWith("/share/"));
        // The host has no user name, so the link carries the "me" text instead.
        assertEquals(app.getString(R.string.me), url.getQueryParameter("user_name"));
    }

    @Test
    public void textsFromTheSettingsWinAndScreenshotsHaveNoLink() {
        TestHost.install(app);
        // Settings texts are keyed by style name. A style found here overrides the resource title
        // and content.
        FantasyConfig.getInstance().shareTexts.set("{\"LATE_WINDOW\":{\"title\":\"Come now\",\"content\":\"Live!\"}}");

        FantasyShareContent late = FantasyShareContent.create(FantasyShareContent.ShareStyle.LATE_WINDOW);
        assertEquals("Come now", late.getTitle());
        assertEquals("Live!", late.getContent());

        FantasyShareContent screenshot = FantasyShareContent.create(FantasyShareContent.ShareStyle.SCREENSHOT);
        // A screenshot share carries a picture and no link.
        assertNull(screenshot.getUrl());
        assertTrue(screenshot.withPicture);
    }
}
