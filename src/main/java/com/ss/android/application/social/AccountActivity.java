/*
 * Hosts the account-management screen. It sets up the title bar, hides the "more" button and
 * places an AccountFragment, taken from AppData, into the fragment container. onCreate picks the
 * status bar colour based on the tracing flag. When the fragment reports a profile change, the
 * activity sets result code 112.
 */
package com.ss.android.application.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.util.StatusBarUtils;

public class AccountActivity extends AbsSlideBackActivity implements AccountFragment.AccountListener {

    AccountFragment accountFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTitleBar();

        titleView.setText(R.string.payment_account_management);

        ImageView moreButton = findViewById(R.id.top_more_title);
        moreButton.setImageDrawable(IconDrawables.createIcon(getApplicationContext(),
                R.string.if_pcomment_addcomme, R.color.black,
                16));
        moreButton.setVisibility(View.GONE);

        // The fragment instance comes from AppData and is cast here. The listener and an empty
        // argument bundle are set before the transaction commits, because setArguments is refused
        // once a fragment is attached.
        accountFragment = (AccountFragment) AppData.getInstance().getFeedFragment();
        accountFragment.setListener(this);
        Bundle bundle = new Bundle();
        accountFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, accountFragment, "account_fragment");
        transaction.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set status bar
        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        } else {
            slideBackHelper.setStatusBarColor(R.color.status_bar_color_s1);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignores repeated back presses while the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        Intent intent = null;
        // As the task's root, finishing would leave the task empty, so the launch intent for that
        // package is looked up before finish and started after it.
        if (isTaskRoot()) {
            intent = IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
        }

        finish();

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onProfileChanged() {
        setResult(112);
    }

}
