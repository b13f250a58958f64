package com.ss.android.wenda.editor.ui;

import android.os.Bundle;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.wenda.editor.helper.EditorHelper;
import com.ss.android.wenda.utils.FragmentBackHelper;
import com.ss.android.wenda.utils.WendaSettings;

public class AnswerEditorActivity extends AbsSlideBackActivity {
    private EditorHelper editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is expected to contain fragment_container, which is used below.
        setContentView(R.layout.answer_list_activity);

        setSlideable(false);
        // The editor helper is attached only when settings do not disable it; onDestroy detaches
        // it only if it was created.
        if (!WendaSettings.getInstance().isEditorHelperDisabled()) {
            editor = new EditorHelper();
            editor.attach(this);
        }

        // A new fragment is added only on a fresh start; after restore the fragment manager
        // restores the existing one. commitAllowingStateLoss avoids a state-loss crash.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.ss.android.media.R.id.fragment_container, new AnswerEditorFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // first prefer hosting fragment, before calling super.onBackPressed()
        if(!FragmentBackHelper.handleBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips detach when the settings disabled the helper.
        if (editor != null) {
            editor.detach();
        }
    }
}
