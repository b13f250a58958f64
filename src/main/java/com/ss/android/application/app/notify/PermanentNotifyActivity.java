/*
 * Handles taps on the permanent notification. It sets up AppData, then either opens an article
 * detail or the main screen depending on the intent action, and finishes right after.
 */
package com.ss.android.application.app.notify;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.detail.DetailNavigator;

public class PermanentNotifyActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Logger.isDebug()){
            Logger.debug("PermanentNotifyActivity", "onCreate");
        }

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // handleIntent relies on AppData, for example getMainIntent, so it is set up first.
        AppData.getInstance().onAppCreate(this);
        handleIntent(this, intent);
        finish();
    }

    @TargetApi(11)
    public void handleIntent(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        try {
            // Absent ids read as 0; only a positive group id opens the detail, after its entry is
            // removed from the permanent notification manager.
            if (action.equals("permanent_notify_action_detail")) {
                long groupId = intent.getLongExtra("group_id", 0);
                long itemId = intent.getLongExtra("item_id", 0);
                int aggrType = intent.getIntExtra("aggr_type", 0);
                if (groupId > 0) {
                    PermanentNotifyManager.getInstance(getApplicationContext()).removeEntry(groupId);
                    DetailNavigator.getInstance().openDetail(this, groupId, itemId, aggrType, "click_notify_bar", "click_news_notify", false);
                }
            } else if (action.equals("permanent_notify_action_more")) {
                // The flags clear the existing task so the main screen starts fresh with category
                // "0"; the close broadcast then collapses the notification shade.
                Intent mainIntent = AppData.getInstance().getMainIntent();
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.putExtra("open_category_name", "0");
                mainIntent.putExtra("from", "click_notify_bar");
                startActivity(mainIntent);

                Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(close);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed, so it has no effect while this activity is up.
        if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
