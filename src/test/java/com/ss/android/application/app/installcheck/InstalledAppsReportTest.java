package com.ss.android.application.app.installcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's settings name packages to look for (encrypted "pic_list"); when the app next comes to
 * the front it reports which of them are installed, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class InstalledAppsReportTest {

    /** The list as the settings server sends it: AES/CBC with the app's list key, URL-safe Base64. */
    static String encrypted(String json) throws Exception {
        // Arrays.copyOf pads the UTF-8 bytes with zeros or cuts them to 16 bytes, an AES-128 key;
        // the same bytes serve as the IV.
        byte[] key = Arrays.copyOf("YOUR_PACKAGE_LIST_KEY".getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // The URL-safe Base64 alphabet, with padding.
        return Base64.getUrlEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    @BeforeClass
    public static void api() throws Exception {
        // Served before any test runs, so the reply is in place when the test fetches settings.
        LocalApi.server().serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":{\"pic_list\":\""
                + encrypted("{\"wa\":\"com.whatsapp\",\"fb\":\"com.facebook.katana\"}") + "\"},\"default\":{}}}");
    }

    /**
     * Counts AppLog lines that are package_found events and contain the given fragment.
     */
    static long reports(String part) {
        return ShadowLog.getLogsForTag("AppLog").stream()
                .filter(item -> item.msg.contains("package_found") && item.msg.contains(part)).count();
    }

    @Test
    public void installedListedAppsAreReportedWhenTheAppComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Only WhatsApp is installed, so wa should report 1 and fb 0.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        // the start loads the saved settings, then the fetch saves the server's list
        assertTrue(LocalApi.until(() -> BaseApplication.getInstance().refWatcher != null));
        AppData.getInstance().requestSettings();
        // String.valueOf and replace make a null value count as empty, so this waits until a real
        // list is saved.
        assertTrue(LocalApi.until(() -> !"".equals(String.valueOf(
                NetModelPref.getInstance().packageInstallCheckList.getValue()).replace("null", ""))));

        // a screen in the front, DelayedInitAction 7 s after the start, then away and back
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup();
        // Eight seconds takes the clock past the 7 s delayed init.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        screen.pause().stop();
        // Two seconds after stop let the monitor mark the app as in the background.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ForegroundMonitor.getInstance().isBackground());
        screen.start().resume();
        // Coming back to the front is what triggers the check.
        assertTrue(LocalApi.until(() -> reports("found_wa") > 0));

        assertEquals(1, reports("\"found_wa\":1"));
        assertEquals(1, reports("\"found_fb\":0"));
        // The saved list is emptied once reported, which keeps the report to one.
        assertEquals("", NetModelPref.getInstance().packageInstallCheckList.getValue());
        screen.pause().stop();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.start().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the list emptied, a second return to the front reports nothing.
        assertEquals(1, reports("found_wa"));
    }
}
