/*
 * Browser screen that, after the base setup, hides the more button depending on the integer "from"
 * extra.
 */
package com.ss.android.application.app.browser;

import android.content.Intent;
import android.view.View;

import com.ss.android.uilib.util.ViewUtils;

public class MiscBrowserActivity extends BrowserActivity {

    private int fromType;

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (null != intent) {
            fromType = intent.getIntExtra("from", -1);
            // -1 means the extra is absent, which keeps the base visibility. Values 2 and 3 also
            // keep it. Values 1 and 4, and any other value, make the button INVISIBLE, which
            // unlike GONE keeps its layout space.
            if (fromType != -1) {
                switch (fromType) {
                    case 1:
                        ViewUtils.setVisibilitySafely(topMoreButton, View.INVISIBLE);
                        break;
                    case 2:

                        break;
                    case 3:

                        break;
                    case 4:
                        ViewUtils.setVisibilitySafely(topMoreButton, View.INVISIBLE);
                        break;
                    default:
                        ViewUtils.setVisibilitySafely(topMoreButton, View.INVISIBLE);
                        break;
                }
            }
        }
    }
}
