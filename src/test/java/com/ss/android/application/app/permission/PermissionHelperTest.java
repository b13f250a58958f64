package com.ss.android.application.app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.framework.permission.PermissionCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The runtime-permission flow the app's screens run: ask the system, then tell the caller; a refusal offers the settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Records what the helper reports. Denied permissions accumulate across calls, and granted
     * only ever flips to true.
     */
    static class Result extends PermissionCallback {
        final List<String> denied = new ArrayList<>();
        boolean granted;

        @Override
        public void onDenied(List<String> list) {
            denied.addAll(list);
        }

        @Override
        public void onGranted() {
            granted = true;
        }
    }

    /**
     * A fresh screen per test, so a request from one test never shows up in another's shadow.
     */
    private static FavoriteActivity screen() {
        return Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup().get();
    }

    @Test
    public void grantedCameraRequestTellsTheCallerGranted() {
        FavoriteActivity activity = screen();
        Result result = new Result();
        // The assertion below expects code 3 to ask for CAMERA and nothing else.
        PermissionHelper.requestPermissions(activity, result, 3);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The grant is set on the application as well as answered in the callback. Otherwise
        // hasPermissions and the repeat request would still see it missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.granted);
        assertTrue(PermissionHelper.hasPermissions(3));

        // once granted, a new request is answered at once
        Result again = new Result();
        PermissionHelper.requestPermissions(activity, again, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.granted);
        // The last request is still the first one, so the second call did not ask the system
        // again.
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedStorageOffersTheSettingsAndTellsTheCallerDenied() {
        FavoriteActivity activity = screen();
        Result result = new Result();
        // Code 5 asks for two permissions, and both are refused below.
        PermissionHelper.requestPermissions(activity, result, 5);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A refusal must show an AlertDialog. The cast fails if another kind of dialog is latest.
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The positive button opens this app's page in system settings, addressed by a package:
        // URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
        // Both refused permissions reach onDenied, and onGranted is never called.
        assertEquals(2, result.denied.size());
        assertTrue(!result.granted);
    }

    @Test
    public void noCodesAreGrantedWithoutAsking() {
        FavoriteActivity activity = screen();
        Result result = new Result();
        // With no codes there is nothing to ask: the caller hears granted and no system request is
        // recorded.
        PermissionHelper.requestPermissions(activity, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.granted);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
