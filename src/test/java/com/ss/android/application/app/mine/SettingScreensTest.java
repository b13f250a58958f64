package com.ss.android.application.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CheckBox;

import com.alvabex.buzzvideo.R;
import com.jalnelin.sdk.setting.PushSettingModel;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.notify.MessageHandleImpl;
import com.ss.android.application.app.notify.window.NotifyPopupWindowActivity;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.statistic.context.EventParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The two small setting screens of this package, each opened where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void privacyLinkTurnsLocationOffAndItsScreenAllowsItAgain() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The deep link both starts the privacy screen and, as asserted below, turns location off.
        UrlRouter.getInstance().openUrl(from, "sslocal://setting_privacy", new EventParams(SettingScreensTest.class));
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(PrivacySettingActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(AppLocalSettingModel.getInstance().gdprLocationAllowed.getValue());

        PrivacySettingActivity screen = Robolectric.buildActivity(PrivacySettingActivity.class, open).setup().get();
        // The checkbox is taken as the first child of the content root. A view added before it
        // would break this lookup.
        CheckBox location = (CheckBox) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(location.isChecked());
        location.performClick();
        // One click on the unchecked box allows location again.
        assertTrue(AppLocalSettingModel.getInstance().gdprLocationAllowed.getValue());
    }

    @Test
    public void pushPopupsSettingsButtonOpensTheQuietNightSetting() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts the device in the non-interactive state this test needs for the message to bring up
        // the popup activity.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        new MessageHandleImpl().handleReceivedMessage(app, 1, "{\"id\":2002,\"group_id\":2002,\"title\":\"Storm warning\","
                + "\"content\":\"Heavy rain tonight\",\"open_url\":\"sslocal://detail?group_id=2002\",\"pass_through\":1,"
                + "\"extra\":{\"floating_window_mode\":1}}", 0, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is started from the application, so it is read from the application's shadow.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyPopupWindowActivity.class.getName(), popup.getComponent().getClassName());
        Robolectric.buildActivity(NotifyPopupWindowActivity.class, popup).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup activity shows its content as a dialog, which holds the settings button.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);

        shown.findViewById(R.id.btn_config).performClick();
        // Again started from the application, not from the popup.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PushTimingSetting.class.getName(), open.getComponent().getClassName());
        PushTimingSetting screen = Robolectric.buildActivity(PushTimingSetting.class, open).setup().get();
        // The same first-child lookup as on the privacy screen.
        CheckBox night = (CheckBox) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(night.isChecked());
        night.performClick();
        assertTrue(PushSettingModel.getInstance().mEnableNotDisturbUserAtNight.getValue());
    }
}
