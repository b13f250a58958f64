package com.ss.android.framework.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.foundation.framework.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Runtime permission requests: granted at once, denied by the user, or sent to the settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Until a callback arrives, granted stays false and denied stays null, so each assert also
     * shows which callback ran.
     */
    static class Result extends PermissionCallback {
        boolean granted;
        List<String> denied;

        @Override
        public void onGranted() {
            granted = true;
        }

        @Override
        public void onDenied(List<String> list) {
            denied = list;
        }
    }

    private AppCompatActivity startActivity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionAnswersWithoutAsking() {
        AppCompatActivity activity = startActivity();
        // The permission is granted before the request, so the manager finds it held and never
        // asks the activity. The null request checked below proves that.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Result result = new Result();

        PermissionManager.getInstance().requestPermissions(activity, LOCATION, result, null);
        // Callbacks may be posted to the main looper, so it is drained before reading them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(result.granted);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionIsAskedForThenReported() {
        AppCompatActivity activity = startActivity();
        Result result = new Result();

        PermissionManager.getInstance().requestPermissions(activity, LOCATION, result, null);
        // The request reaches the activity at once, before the looper runs.
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is reported until the user's answer is handed back.
        assertNull(result.denied);

        // the activity hands the user's answer back
        PermissionManager.getInstance().onRequestPermissionsResult(activity, LOCATION, new int[] {-1});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(result.granted);
        assertEquals(Collections.singletonList(LOCATION[0]), result.denied);
    }

    @Test
    public void denialWithADialogWaitsForTheUserAndOpensTheSettings() {
        AppCompatActivity activity = startActivity();
        Result result = new Result();

        // With a PermissionDialog, a denial shows the dialog instead of reporting straight away.
        PermissionManager.getInstance().requestPermissions(activity, LOCATION, result,
                new PermissionManager.PermissionDialog(R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION));
        // -1 is PackageManager.PERMISSION_DENIED.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, LOCATION, new int[] {-1});
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The denial is held back while the dialog is open.
        assertNull(result.denied);

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the settings and only then reports the denial.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The system settings page is aimed at this app by the "package:" URI of its package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(Collections.singletonList(LOCATION[0]), result.denied);
    }
}
