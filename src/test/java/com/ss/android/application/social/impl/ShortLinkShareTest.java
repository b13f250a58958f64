package com.ss.android.application.social.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.application.article.share.action.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

/** The share handlers the start registers (SocialShareRegistry): a long link is shortened by the server. */
@RunWith(StandInServer.Runner.class)
public class ShortLinkShareTest {

    @Test
    public void shareAsksTheServerForAShortLinkAndHandsItBack() throws Exception {
        // Served before the share starts, so the first request the share sends already gets the
        // short link.
        StandInServer.serve("/short_url/create", "{\"message\":\"success\",\"data\":{\"short_url\":\"http://s.example/ab\"}}");
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> results = new ArrayList<>();
        ShareManager.getInstance().onShareAction(page, "https://www.example.com/a/long/article", new ShareHandler.ShortUrlCallback() {
            @Override
            public void onShortUrlReceived(String shortUrl) {
                results.add(shortUrl);
            }

            @Override
            public void onShortUrlFailed() {
                results.add("failed");
            }
        });
        // Poll for up to 30 s. If a callback never comes, the loop ends and the assertion below
        // fails instead of hanging the run.
        long end = System.currentTimeMillis() + 30000;
        // the answer comes on the request's own thread; the main looper stays put so the 5 s timeout can't fire
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The list's text form checks two things: exactly one callback came, and it was the
        // success one with the served link.
        assertEquals("[http://s.example/ab]", results.toString());
        String sent = StandInServer.received("/short_url/create").get(0);
        assertTrue(sent, sent.contains("\"url\":\"https://www.example.com/a/long/article\""));
    }
}
