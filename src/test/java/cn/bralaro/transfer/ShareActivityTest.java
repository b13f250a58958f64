package cn.bralaro.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import cn.bralaro.core.ap.a.IpAddressUtils;
import cn.bralaro.core.server.service.HttpServerService;
import cn.bralaro.core.server.share.ServerPort;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The share screen: permissions first, then the hotspot (Robolectric's Wi-Fi), its server and the QR code of its address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareActivityTest {

    @After
    public void tearDown() {
        // The property holds for the whole process; left set, it would steer later tests' address
        // lookup.
        System.clearProperty(IpAddressUtils.INTERFACE_PROPERTY);
    }

    @Test
    public void asksForStorageThenShowsTheQrCodeOfTheServerOnTheHotspot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the hotspot's interface is this machine's loopback here
        System.setProperty(IpAddressUtils.INTERFACE_PROPERTY, "lo");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity activity = controller.get();
        // Request code 1 is the storage request, and no server starts before it is answered.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        // Granted first, so any check the activity makes while handling the result finds both
        // permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Result 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        // the system reports the hotspot on
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));

        ImageView qr = null;
        // Up to 600 rounds of 50 ms, about 30 s, idling the main looper each round so posted work
        // runs.
        for (int i = 0; i < 600 && qr == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            qr = activity.findViewById(R.id.tc_qr_code_iv);
        }
        assertNotNull(qr);
        Intent server = shadowOf(app).getNextStartedService();
        // The server binds the loopback address that "lo" gave.
        assertEquals("127.0.0.1", server.getStringExtra(HttpServerService.EXTRA_HOST));

        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the bitmap on screen, so the test checks the drawn image itself, not just that
        // one was set.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // getPort gives the port the server actually took.
        assertEquals("http://127.0.0.1:" + ServerPort.getPort() + "/", text);

        controller.pause().stop().destroy();
        // Leaving the screen stops the server service.
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("HttpServerService"));
    }
}
