package com.ss.android.application.app.debug.detailpush;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.CellRefListUtils;
import com.ss.android.application.article.detail.module.ToolbarHelper;

/**
 * Blank debug entry that relays a notification intent to a detail page; when the conditions fail
 * it starts nothing.
 */
public class DebugBlankMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three must hold: opened from a notification, the view_single_id flag set, and
        // notification mode 1.
        if (getIntent().getBooleanExtra("from_notification", false)
                && getIntent().getBooleanExtra("view_single_id", false)
                && AppData.getInstance().getNotificationMode() == 1) {
            // Forward the notification intent to the detail page matching its detail type
            getIntent().setClass(this,
                    CellRefListUtils.isLargeCardStyle(getIntent().getIntExtra("detail_type", 1)) ?
                            ToolbarHelper.firstClass : ToolbarHelper.secondClass);
            // Reuses the incoming intent, so every extra it carries reaches the detail page
            // unchanged.
            startActivity(getIntent());
            Logger.d("PushDetail", "performance: BottomTamMainActivity.startActivity");
        }
    }
}
