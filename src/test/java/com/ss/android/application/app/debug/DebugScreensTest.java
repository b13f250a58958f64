package com.ss.android.application.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.alvabex.feature.fantasy.feature.FantasyPolicyActivity;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.debug.detailpush.DebugBlankMainActivity;
import com.ss.android.application.app.debug.fantasy.DebugFantasyActivity;
import com.ss.android.application.app.debug.gcm.GcmDebugActivity;
import com.ss.android.application.app.notify.NotifyPopupManager;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.module.verify_applog.AppLogVerifyTestKeyValueActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The debug screens, each opened from its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    /**
     * Binds the intent to the screen class, takes the activity through setup and drains the main
     * looper so posted work, such as a started activity, has happened before the asserts.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void blankEntryHandsANotificationOnToItsDetailPage() throws Exception {
        assertTrue(LocalApi.until(() -> ToolbarHelper.secondClass != null)); // the start's module init names the pages
        Intent push = new Intent().putExtra("from_notification", true).putExtra("view_single_id", true)
                .putExtra("detail_type", 1).putExtra("group_id", 2002L);
        // With the default notification mode the blank entry starts nothing.
        assertNull(shadowOf(open(DebugBlankMainActivity.class, push)).getNextStartedActivity());

        // nothing in this version sets the notification mode that asks for it
        ReflectionHelpers.setField(AppData.getInstance(), "notificationMode", 1);
        try {
            Intent detail = shadowOf(open(DebugBlankMainActivity.class, push)).getNextStartedActivity();
            // The detail page opened is the class the module init put in
            // ToolbarHelper.secondClass.
            assertEquals(ToolbarHelper.secondClass.getName(), detail.getComponent().getClassName());
            assertEquals(2002L, detail.getLongExtra("group_id", 0));
        } finally {
            // AppData's instance outlives this test, so the mode is put back even when an
            // assertion fails.
            ReflectionHelpers.setField(AppData.getInstance(), "notificationMode", 0);
        }
    }

    @Test
    public void pushDebugPageShowsTheTypedPushAsANotification() throws Exception {
        GcmDebugActivity screen = open(GcmDebugActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.push_title)).setText("Storm warning");
        ((EditText) screen.findViewById(R.id.push_content)).setText("Heavy rain tonight");
        ((EditText) screen.findViewById(R.id.push_open_url)).setText("sslocal://detail?group_id=2002");
        // The notification may be posted asynchronously, hence the wait below.
        screen.findViewById(R.id.push_show).performClick();

        NotificationManager manager = NotifyPopupManager.getInstance().getNotificationManager();
        assertTrue(LocalApi.until(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals("Storm warning", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The typed open URL becomes the data of the intent the notification's tap fires.
        assertEquals("2002", shadowOf(shown.get(0).contentIntent).getSavedIntent().getData().getQueryParameter("group_id"));
    }

    @Test
    public void fantasyDebugPageListsItsRowsAndActsOnThem() {
        DebugFantasyActivity screen = open(DebugFantasyActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list has no window here, so it is measured and laid out by hand at 1080 by 4000 to
        // turn its rows into children; all 5 rows fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(5, list.getChildCount());

        Switch debugMode = (Switch) list.getChildAt(0);
        assertEquals("Enable Fantasy Debug Mode", debugMode.getText().toString());
        debugMode.performClick();
        // Clicking the switch writes the setting straight away.
        assertTrue(SettingsManager.getInstance().isFantasyDebugModeEnabled());

        TextView route = (TextView) list.getChildAt(1);
        assertEquals("sslocal://fantasy", route.getText().toString());
        route.performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertNotNull(game);
        assertEquals(FantasyPolicyActivity.class.getName(), game.getComponent().getClassName()); // the game's agreement comes first
    }

    @Test
    public void eventTestScreenEditsTheEventAndChecksItBeforeSending() {
        Activity screen = open(AppLogVerifyTestKeyValueActivity.class,
                new Intent().putExtra("applog_verify_intent_json", "{\"event\":\"video_play\",\"group_id\":\"7\"}"));
        LinearLayout rows = screen.findViewById(com.ss.android.module.verify.R.id.verify_layout);
        // The intent's JSON has two keys, so the screen starts with two key-value rows.
        assertEquals(2, rows.getChildCount());
        assertEquals("video_play", ((EditText) rows.getChildAt(0)
                .findViewById(com.ss.android.module.verify.R.id.verify_applog_keyvalue_value_edit)).getText().toString());

        screen.findViewById(com.ss.android.module.verify.R.id.verify_applog_add).performClick();
        // Add appends a third, empty row.
        assertEquals(3, rows.getChildCount());
        ((EditText) rows.getChildAt(2).findViewById(com.ss.android.module.verify.R.id.verify_applog_keyvalue_value_edit)).setText("x");
        screen.findViewById(com.ss.android.module.verify.R.id.verify_applog_send).performClick();
        // A value with an empty key stops the send and says so in a toast.
        assertEquals("key is empty for value x", ShadowToast.getTextOfLatestToast());

        // Removing that row leaves only the two filled rows, so the send passes the key check.
        rows.getChildAt(2).findViewById(com.ss.android.module.verify.R.id.verify_applog_keyvalue_delete).performClick();
        screen.findViewById(com.ss.android.module.verify.R.id.verify_applog_send).performClick();
        // no demand of the verify server is loaded, so the event is not one under test
        assertEquals("非当前测试需求事件", ShadowToast.getTextOfLatestToast());
    }
}
