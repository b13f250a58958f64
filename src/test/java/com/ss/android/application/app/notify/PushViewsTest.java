package com.ss.android.application.app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status bar applies the views of the pushes the app posts, plain and with a large image, and they show our text. */
@RunWith(RobolectricTestRunner.class)
public class PushViewsTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void postedPushViewsApplyAndShowTheText() throws Exception {
        // A real 320x160 PNG, served over loopback, so the large-image branch downloads and
        // decodes an actual bitmap.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] picture = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // The length is the exact byte count, so the client reads the whole image before the
            // exchange closes.
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        images.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
            String image = "\"large_image_url\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/p.png\",\"show_large_image\":true";
            // plain (small default layout), a large image (default layouts), a large image in the large-image layouts
            String[] extras = {"", image, image + ",\"small_image_large_style\":1"};
            // Ids 3001, 3002 and 3003 keep the pushes distinct, so none is dropped as a repeat and
            // each can be fetched by id.
            for (int i = 0; i < extras.length; i++) {
                new MessageHandleImpl().handleReceivedMessage(app, 1, "{\"id\":" + (3001 + i) + ",\"group_id\":" + (3001 + i)
                        + ",\"title\":\"Headline\",\"content\":\"Body " + i + "\",\"open_url\":\"sslocal://detail?group_id="
                        + (3001 + i) + "\",\"pass_through\":1,\"extra\":{" + extras[i] + "}}", 0, "{}");
            }
            NotificationManager manager = NotifyPopupManager.getInstance().getNotificationManager();
            // The image fetches run in the background, so the test waits until all three
            // notifications are posted.
            assertTrue(LocalApi.until(() -> shadowOf(manager).getAllNotifications().size() == 3));
            for (int i = 0; i < extras.length; i++) {
                // Looked up with the channel id as tag and the push id as notification id.
                Notification n = shadowOf(manager).getNotification(NotifyUtils.getChannelId(), 3001 + i);
                assertEquals("Headline", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
                // the status bar draws the small view and, once expanded, the large one (only with a large image)
                assertTrue(PushPopupTest.shows(n.contentView.apply(app, new FrameLayout(app)), "Body " + i));
                // The plain push (i == 0) has no expanded view at all. Both image variants must
                // have one that also shows the text.
                if (i == 0) {
                    assertNull(n.bigContentView);
                } else {
                    assertTrue(PushPopupTest.shows(n.bigContentView.apply(app, new FrameLayout(app)), "Body " + i));
                }
            }
        } finally {
            // Runs even when an assertion fails. stop(0) does not wait for open exchanges.
            images.stop(0);
        }
    }
}
