package com.ss.android.application.article.detail.newdetail.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.webkit.WebView;

import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web view preload service: a client binds it and sends a page address, which the service's pool loads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class WebViewProcessServiceTest {

    /**
     * Reads a private field declared on the owner's own class; getDeclaredField does not search
     * superclasses, so an inherited or renamed field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aSentAddressIsLoadedByThePool() throws Exception {
        WebViewProcessService service = Robolectric.buildService(WebViewProcessService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent(RuntimeEnvironment.getApplication(), WebViewProcessService.class)));
        Message message = Message.obtain(null, 1);
        Bundle data = new Bundle();
        data.putString("MSG_WEB_URL", "https://example.org/answer/1");
        message.setData(data);

        messenger.send(message);
        // The Messenger hands the message to the service's handler through the main looper, so it
        // must be idled before the pool is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // the pool the service's handler made (its views are private to it)
        Object pool = field(field(service, "mMessageHandler"), "processManager");
        @SuppressWarnings("unchecked")
        List<WebView> views = (List<WebView>) field(pool, "webViews");
        // The pool's first web view is the one expected to load the sent address.
        assertEquals("https://example.org/answer/1", shadowOf(views.get(0)).getLastLoadedUrl());
    }
}
