/*
 * Shows one web page in a WebView with JavaScript on, taking its title and URL from the
 * "web_title" and "web_url" extras that HelpActivity.openWebPage sets; the back button is the only
 * click target.
 */
package com.alvabex.feature.fantasy.feature.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.base.AbsFantasyActivity;

public class HelpWebActivity extends AbsFantasyActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.useStatusBar = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fantasy_activity_help_web);

        this.webView = (WebView) this.findViewById(R.id.web_view);
        this.webView.getSettings().setJavaScriptEnabled(true);

        this.titleView = (TextView) this.findViewById(R.id.title);

        this.findViewById(R.id.back_button).setOnClickListener(this);

        String title = this.getIntent().getStringExtra("web_title");
        String url = this.getIntent().getStringExtra("web_url");

        // A missing or empty title leaves the title view as inflated, and a missing or empty URL
        // loads nothing, so the WebView stays blank.
        if (!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }

        if (!TextUtils.isEmpty(url)) {
            this.webView.loadUrl(url);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click goes back without checking the view
        // id.
        this.onBackPressed();
    }
}
