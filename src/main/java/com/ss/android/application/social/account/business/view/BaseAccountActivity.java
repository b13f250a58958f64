/*
 * Base screen for the account flows. onCreate builds the EventParams statistics from the intent
 * extras and saved state, then inflates the subclass layout and binds the shared title-bar views.
 * The back button goes through onBackClicked to onBackPressed, so subclasses can override either
 * step. A destroyed flag set in onDestroy lets asynchronous callbacks check whether the screen is
 * still usable. Configuration changes reapply the locale from AccountConfigProvider.
 */
package com.ss.android.application.social.account.business.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bv.android.sdk.social.account.R;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.Locale;

public abstract class BaseAccountActivity extends AppCompatActivity {
    private boolean destroyed = false;

    protected abstract int getLayoutId();

    protected EventParams statistics;

    protected View rootView;
    protected View titleBar;
    protected View backButton;
    protected ImageView moreButton;
    protected TextView rightText;
    protected TextView titleText;
    protected ProgressBar rightProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, so statistics already exists when initViews and subclass
        // code run.
        statistics = new EventParams(getIntent().getExtras(), savedInstanceState, this.getClass());
        super.onCreate(savedInstanceState);
        initWindow();
        // A layout id of zero or less skips both setContentView and initViews, leaving every view
        // field null.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            initViews();
        }
    }

    protected void initWindow() {
        supportRequestWindowFeature(10);
    }

    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        titleBar = findViewById(R.id.title_bar);
        // Title-bar children are looked up only when the layout has a title bar; otherwise they
        // stay null, and so does the back-button listener.
        if (titleBar != null) {
            backButton = titleBar.findViewById(R.id.back);
            rightText = (TextView) titleBar.findViewById(R.id.right_text);
            titleText = (TextView) titleBar.findViewById(R.id.title);
            moreButton = (ImageView) titleBar.findViewById(R.id.top_more_title);
            rightProgress = (ProgressBar) titleBar.findViewById(R.id.right_progress);
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current configuration is patched in place with the configured locale. A null locale
        // keeps the system one, and failures while updating are ignored.
        Configuration config = getResources().getConfiguration();
        Locale locale = AccountConfigProvider.getInstance().getLocale();
        if (locale != null) {
            config.locale = locale;
        }
        try {
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } catch (Exception e) {
            //ignore
        }
    }

    protected void onBackClicked() {
        onBackPressed();
    }

    public boolean isAlive() {
        return !destroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; isAlive and isActivityDestroyed always give opposite answers
        // from this flag.
        destroyed = true;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }
}
