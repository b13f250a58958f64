package com.ss.android.application.social.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.application.article.share.ArticleShareHandler;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubserver.StandInServer;

/** An article's picture shared to a messaging app: the registered share listener downloads it, adds the mark and hands it on as a file. */
@RunWith(StandInServer.Runner.class)
public class ImageShareTest {

    @Test
    public void pictureIsDownloadedMarkedAndAttachedAsAFile() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(285, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] picture = png.toByteArray();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        images.start();
        try {
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/pic.png";
            AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            IShareSummary summary = new IShareSummary(1, "detail", null, "Title", "https://www.example.com/a", null, "",
                    null, null, "whatsapp", false, false, url, "Ann", "", "", 1, false, "", "", 0, "", 0, null, null,
                    0L, 0L, null, 0, null, false, null);
            final Intent[] shared = {null};
            final boolean[] ok = {false};
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.whatsapp");
            ShareManager.getInstance().onShareWithCallback((success, result) -> {
                ok[0] = success;
                shared[0] = result;
            }, intent, url, page, summary);

            long end = System.currentTimeMillis() + 30000;
            while (shared[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertNotNull("no share intent", shared[0]);
            assertTrue(ok[0]);
            Uri file = shared[0].getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.ss.android.article.topbuzzvideo.india.fileprovider", file.getAuthority());
            assertTrue(file.toString(), file.getPath().endsWith(".webp"));
        } finally {
            images.stop(0);
        }
    }

    /** A video whose share has no download link and the server gives none: the share fails instead of starting. */
    @Test
    public void videoWithNoDownloadLinkFails() throws Exception {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IShareSummary summary = new IShareSummary(1, "detail", null, "Title", "https://www.example.com/a", null, "",
                null, null, "whatsapp", true, true, "", "Ann", "", "", 1, true, "", "v1", 0, "", 0, null, null,
                0L, 0L, null, 0, null, false, null);
        final StringBuilder seen = new StringBuilder();
        ShareManager.getInstance().onShare(new Intent(Intent.ACTION_SEND), summary, page, false, new ShareListener() {
            public void onShareStart(IShareSummary s) { seen.append("start"); }
            public void onShareSuccess(IShareSummary s) { seen.append("success"); }
            public void onShareError(IShareSummary s, ShareException e) { seen.append("error"); }
            public void onShareCancel(IShareSummary s) { seen.append("cancel"); }
        }, new ArticleShareHandler());
        long end = System.currentTimeMillis() + 30000;
        while (seen.length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("error", seen.toString());
    }
}
