/*
 * Shows a web OAuth page in a WebView and hands the final app-scheme callback URL back to the
 * caller. initViews checks the intent's data URL, resolves the platform from its "platform" query
 * parameter, sets up the bottom recommend bar and WebView, and delegates loading to
 * AccountConfigProvider. Each navigation goes through handleCallbackUrl; a URL starting with
 * "snssdk" ends the activity with RESULT_OK. ProgressChromeClient and load errors drive the
 * progress bar, which shares one Handler and hide Runnable so that hiding runs 500 ms after
 * loading ends unless a new progress update cancels it. Pause and destroy of the WebView are
 * delegated to the provider.
 */
package com.ss.android.application.social.account.business.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bv.android.sdk.social.account.R;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.utils.kit.string.StringUtils;

public class WebOAuthActivity extends BaseAccountActivity {

    WebView webView;
    ProgressBar progressBar;
    Handler handler;
    Runnable hideProgressTask;
    View bottomBar;
    CheckBox recommendCheckBox;
    private TextView recommendText;
    /**
     * Filled in initViews from the provider's platform list by exact name; stays null when the URL
     * has no platform parameter or nothing matches.
     */
    PlatformItem platform = null;
    /**
     * Read from a boolean resource; it gates both showing the bottom bar and sending the connect
     * notice on callback.
     */
    boolean recommendEnabled = false;
    class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true keeps the WebView from loading the callback URL itself; any other URL
            // loads normally.
            return handleCallbackUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Runs the same delayed hide as a finished load, so the bar does not stay up after a
            // failed load.
            scheduleHideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            // reject pages with certificate errors
            handler.cancel();
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);

            // At 100 the bar hides after the 500 ms delay; a later progress update cancels that
            // pending hide.
            if(newProgress >= 100){
                scheduleHideProgress();
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.ss_auth_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created on the thread running initViews; the hide Runnable is posted back to it.
        handler = new Handler();
        hideProgressTask = new Runnable() {

            @Override
            public void run() {
                hideProgress();
            }
        };
        String url = getIntent().getDataString();
        // Only data URLs starting with "http" go on; a missing URL or any other scheme closes the
        // activity before the WebView is set up.
        if(url == null || !url.startsWith("http")) {
            finish();
            return;
        }

        titleText.setText(R.string.ss_authorize_title);
        String platformName = null;

        // Parsing errors are swallowed, so a malformed URL keeps the default title; platformName
        // keeps whatever value was read before the failure.
        try {
            Uri uri = Uri.parse(url);
            platformName = uri.getQueryParameter("platform");
            if(platformName != null) {
                // This local shadows the field: the title comes from PlatformItem.findByName,
                // while the field is resolved below from the provider's list.
                PlatformItem platform = PlatformItem.findByName(platformName);
                if(platform != null) {
                    titleText.setText(platform.titleRes);
                }
            }
        } catch (Exception e) {
            // ignore this exception
        }
        if(platformName != null) {
            // Exact, case-sensitive name match; the first match wins.
            for(PlatformItem item: AccountConfigProvider.getInstance().getPlatforms()) {
                if(item.platformName.equals(platformName)) {
                    platform = item;
                    break;
                }
            }
        }

        recommendText = (TextView) findViewById(R.id.ss_recommend_auth);
        recommendEnabled = getResources().getBoolean(R.bool.enable_recommend_upon_auth);
        bottomBar = findViewById(R.id.ss_bottom_bar);
        recommendCheckBox = (CheckBox) findViewById(R.id.ss_checkbox);

        // The bar is shown pre-checked only when the flag is on and the platform is known and not
        // bindable; otherwise it keeps its layout visibility.
        if(recommendEnabled && (platform != null && !platform.bindable)) {
            bottomBar.setVisibility(View.VISIBLE);
            recommendText.setText(R.string.ss_recommend_upon_auth_other);
            recommendCheckBox.setChecked(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

        // Cookie acceptance is switched on for the OAuth pages; any failure is ignored and setup
        // continues.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        } catch (Exception e) {
            // nothing for now
        }

        webView = (WebView) findViewById(R.id.ss_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);

        webView.setWebViewClient(new OAuthWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // Loading goes through the provider's bridge, not webView.loadUrl directly.
        AccountConfigProvider.getInstance().loadUrl(url, webView);

        Logger.debug("Spipe_Auth", "url: " + url);
    }

    /**
     * Returns true and finishes the activity for URLs starting with "snssdk"; returns false for
     * all others so the WebView loads them. For example, a callback carrying a non-empty
     * session_key, for a non-bindable platform with the box checked, first sends the connect
     * notice and then returns the URL.
     */
    boolean handleCallbackUrl(String url) {
        Logger.debug("WebOAuthActivity", "loading url: " + url);

        // the OAuth flow finished and redirected back to the app scheme
        if(url.startsWith("snssdk")) {

            // notify the connected platform when the user kept the recommend option checked
            if(recommendEnabled) {
                try {
                    // A parse failure skips only the notice; the result intent is still set below.
                    String key = Uri.parse(url).getQueryParameter("session_key");
                    if (!StringUtils.isEmpty(key)
                            && platform != null
                            && !platform.bindable
                            && recommendCheckBox.isChecked()) {
                        AccountConfigProvider.getInstance().notifyPlatformConnected(this, platform);
                    }
                } catch (Exception e) {
                }
            }
            Intent intent = new Intent();
            // The caller gets the full callback URL and, when a platform was resolved, its name
            // under "platform".
            intent.putExtra("callback", url);
            if(platform != null) {
                intent.putExtra("platform", platform.platformName);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sets the progress and cancels any pending hide, so a new load after a finished one keeps the
     * bar up; it fades in only when not already visible.
     */
    void updateProgress(int progress) {
        progressBar.setProgress(progress);

        handler.removeCallbacks(hideProgressTask);

        if(progressBar.getVisibility() == View.VISIBLE) {
            // already shown: cancelling the pending hide task is enough
        } else {
            Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            progressBar.startAnimation(in);
            progressBar.setVisibility(View.VISIBLE);
        }


        // updateProgress & hideProgress
        // are both executed on the main thread
    }

    /**
     * Does nothing when the bar is already hidden, so a repeated hide does not replay the fade.
     */
    public void hideProgress(){
        if(progressBar.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        progressBar.startAnimation(out);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each call restarts the 500 ms delay, debouncing the hide; it returns early if initViews has
     * not yet created the task.
     */
    public void scheduleHideProgress(){
        if(hideProgressTask == null) {
            return;
        }
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AccountConfigProvider.getInstance().pauseWebView(this, webView);
    }

    @Override
    protected void onDestroy() {
        // The WebView is handed to the provider before the activity's own teardown runs.
        AccountConfigProvider.getInstance().destroyWebView(webView);
        super.onDestroy();
    }
}
