package com.ss.android.application.app.debug.fantasy;

import com.ss.android.framework.page.BaseActivity;
import com.ss.android.media.R;

public class DebugFantasyActivity extends BaseActivity {
    @Override
    protected void init() {
        super.init();

        // Puts the debug list into the container; state loss is allowed because the transaction
        // may come after state is saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new DebugFantasyFragment())
                .commitAllowingStateLoss();
    }
}
