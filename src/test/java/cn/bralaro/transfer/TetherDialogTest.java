package cn.bralaro.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import cn.bralaro.transfer.dialog.TetherDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The prompt to turn the hotspot on by hand: OK opens the system's hotspot settings, cancel leaves the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TetherDialogTest {

    @Test
    public void okOpensHotspotSettingsAndCancelFinishes() {
        // A plain BaseActivity is enough to host the dialog.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new TetherDialog(activity).showDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // OK starts the system's hotspot settings but leaves this screen running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.TetherSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Cancel alone finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
