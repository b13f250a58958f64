/*
 * Shows an authorization page in a WebView and hands the final redirect back to the activity that
 * started it. initViews accepts only a data string that starts with "http". It takes the platform
 * from the URL's "platform" query parameter, which sets the title and the optional recommend
 * checkbox, and then loads the page. handleUrl intercepts navigation to a URL starting with
 * "snssdk", returns it as the "callback" extra with RESULT_OK and finishes; other URLs load
 * normally. The progress bar fades in while the page loads and fades out 500 ms after progress
 * reaches 100 or an error occurs.
 */
package com.ss.android.application.social;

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

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.WebPageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.hybird.WebViewLifecycle;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class WebOAuthActivity extends BaseActivity {
    WebView webView;
    ProgressBar progressBar;
    Handler handler;
    Runnable hideProgressTask;
    SocialAccountManager socialManager;
    /**
     * Stays null when the URL's "platform" parameter matches no name in socialManager's list; the
     * recommend bar then stays hidden and no "platform" extra is returned.
     */
    RepinGroupHelper platform = null;
    View recommendBar;
    private TextView recommendAuthText;
    CheckBox recommendCheckBox;
    boolean recommendEnabled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ss_auth_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        handler = new Handler();

        hideProgressTask = new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        };

        String url = getIntent().getDataString();

        // Any other data string, including null, closes the screen at once.
        if (url != null && url.startsWith("http")) {
            titleView.setText(com.ss.android.ad.R.string.ss_authorize_title);
            String name = null;
            // Parse failures are ignored, and the title keeps the generic authorize text.
            try {
                Uri uri = Uri.parse(url);
                name = uri.getQueryParameter("platform");
                if (name != null) {
                    RepinGroupHelper p = RepinGroupHelper.fromName(name);
                    if (p != null) {
                        titleView.setText(p.title);
                    }
                }
            } catch (Exception e) {
                // ignored
            }

            socialManager = SocialAccountManager.getInstance();
            if (name != null) {
                // The platform is matched by exact name against socialManager's list, separately
                // from the fromName lookup used for the title.
                for (RepinGroupHelper p : socialManager.getPlatforms()) {
                    if (p.name.equals(name)) {
                        platform = p;
                        break;
                    }
                }
            }

            recommendAuthText = (TextView) findViewById(R.id.ss_recommend_auth);
            recommendEnabled = getResources().getBoolean(R.bool.enable_recommend_upon_auth);
            recommendBar = findViewById(R.id.ss_bottom_bar);
            recommendCheckBox = (CheckBox) findViewById(R.id.ss_checkbox);
            // The bar is shown and pre-checked only when the feature flag is on, the platform is
            // known and it does not skip recommending.
            if (recommendEnabled && platform != null && !platform.skipRecommend) {
                recommendBar.setVisibility(View.VISIBLE);
                recommendAuthText.setText(com.ss.android.ad.R.string.ss_recommend_upon_auth_other);
                recommendCheckBox.setChecked(true);
            }

            progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
            try {
                CookieManager.getInstance().setAcceptCookie(true);
            } catch (Exception e) {
                // ignored
            }
            webView = (WebView) findViewById(R.id.ss_webview);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setSupportMultipleWindows(false);
            settings.setBuiltInZoomControls(true);

            webView.setWebViewClient(new OAuthWebViewClient());
            webView.setWebChromeClient(new ProgressChromeClient());
            WebPageLoader.loadUrl(url, webView);
            Logger.debug("Spipe_Auth", "url: " + url);
        } else {
            finish();
        }
    }

    /**
     * Returning true consumes the navigation, so the WebView never loads the callback URL itself.
     */
    boolean handleUrl(String url) {
        Logger.debug("WebOAuthActivity", "loading url: " + url);
        if (url.startsWith("snssdk")) {
            // recommendUponAuth runs only when session_key is non-empty and the user left the box
            // checked. Exceptions are swallowed so that the callback is still returned.
            if (recommendEnabled) {
                try {
                    Uri uri = Uri.parse(url);
                    String token = uri.getQueryParameter("session_key");
                    if (!StringUtils.isEmpty(token)) {
                        if (platform != null && !platform.skipRecommend) {
                            if (recommendCheckBox.isChecked()) {
                                socialManager.recommendUponAuth(this, platform);
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            Intent intent = new Intent();
            intent.putExtra("callback", url);
            if (platform != null) {
                intent.putExtra("platform", platform.name);
            }
            setResult(RESULT_OK, intent);
            finish();

            return true;
        }

        return false;
    }

    void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Removing the pending hide keeps the bar visible if a new load starts during the 500 ms
        // delay.
        handler.removeCallbacks(hideProgressTask);
        if (progressBar.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            progressBar.startAnimation(animation);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            progressBar.startAnimation(animation);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void scheduleHideProgress() {
        if (hideProgressTask != null) {
            handler.removeCallbacks(hideProgressTask);
            // Removing the task before reposting it restarts the 500 ms countdown instead of
            // queueing a second hide.
            handler.postDelayed(hideProgressTask, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewLifecycle.pause(this, webView);
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the base class runs its own destruction.
        WebViewLifecycle.destroy(webView);
        super.onDestroy();
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            if (newProgress >= 100) {
                scheduleHideProgress();
            }
        }
    }

    class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            scheduleHideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page load on any certificate error.
            handler.cancel();     // Android default behavior
        }
    }
}
