/*
 * Hosts the FAQ web page in a BrowserFragment and links it to the feedback list screen. initViews
 * reads the entry position and new-feedback flag from the launch intent, builds the localized page
 * URL and loads it. Page callbacks then hide the loading view and may open MyFeedbackActivity,
 * reusing the caller's extras. Leaving goes through finishWithEvent, which tells the page that
 * back is coming and closes 1.5 seconds later unless setFeedbackSent has already marked a
 * submission.
 */
package com.ss.android.feedback;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.LocaleUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends AbsSlideBackActivity implements WebBridgeListener {

    private BrowserFragment browserFragment;
    private View loadingView;

    /**
     * Set from the has_new_feedback extra and consumed by the first onPageStart, which then jumps
     * to the feedback list.
     */
    private boolean hasNewFeedback;
    /**
     * Only setFeedbackSent sets this; once it is true, the delayed close that finishWithEvent
     * schedules does nothing.
     */
    private boolean feedbackSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        } else {
            statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The FAQ page's feedback links (show_feedback, feedback, prevent_back, reset_user) go to
        // the feedback module's bridge once the page's own bridge exists.
        JsBridgeHandler pageBridge = browserFragment == null ? null : browserFragment.getSchemaHandler();
        // The fragment's bridge and the feedback dependency can each be absent; then no
        // interceptor is installed on this start, and the next onStart tries again.
        if (pageBridge != null && FeedRepository.getFeedbackDepend() != null) {
            pageBridge.setUrlInterceptor(FeedRepository.getFeedbackDepend().getJsBridgeHandler(this));
        }
    }

    @Override
    public void onPageStart() {
        ViewUtils.setVisibilitySafely(loadingView, View.GONE);
        // Cleared after use so that later page starts, such as reloads, do not open the list
        // again.
        if (hasNewFeedback) {
            openMyFeedback("reply");
            hasNewFeedback = false;
        }
    }

    @Override
    public void onJsCall(String position, String questionId) {
        openMyFeedbackForQuestion(position, questionId);
    }

    /**
     * Called when the page reports a submission. Marking it sent cancels the effect of the pending
     * delayed close; with finishAfterSubmit the screen closes at once instead.
     */
    public void setFeedbackSent(boolean finishAfterSubmit) {
        feedbackSent = true;
        if (finishAfterSubmit) {
            finish();
        }
    }

    @Override
    public void onPageFinish() {
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            SocialAccountManager.getInstance().logout();
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_faq_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingView = findViewById(R.id.progressbar);
        browserFragment = new BrowserFragment();
        Intent intent = getIntent();
        String enterPos = null;
        if (intent != null) {
            hasNewFeedback = intent.getBooleanExtra("has_new_feedback", false);
            enterPos = intent.getStringExtra("enter_feedback_position");
        }
        Bundle bundle = new Bundle();
        // The FAQ address gets the client's common request parameters appended before the fragment
        // reads it from bundle_url.
        String url = BaseApiClient.appendCommonParams(buildFeedbackUrl(enterPos));
        bundle.putString("bundle_url", url);
        browserFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, browserFragment).commit();
        setTitle(getResources().getString(R.string.title_feedback));
        bindSubmitClick();
    }

    private void bindSubmitClick() {
        // Despite the method name, this binds the title bar's back view, sending it through the
        // same delayed close as the back key.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithEvent();
            }
        });
    }

    private void finishWithEvent() {
        JSONObject params = new JSONObject();
        try {
            params.put("message", "feedback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsBridgeHandler bridgeHandler = browserFragment.getSchemaHandler();
        if (bridgeHandler != null) {
            bridgeHandler.sendEvent("BackWillTrigger", params);
        }
        // Give the page a moment to handle the event before closing
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread after 1500 ms; if the page called setFeedbackSent
                // in the meantime, the close is skipped.
                if (!feedbackSent) {
                    finish();
                }
            }
        }, 1500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private String buildFeedbackUrl(String enterPos) {
        Locale locale = AppData.getInstance().getCurrentLocale();
        // Example: if the language code is en, the country is US and enterPos is settings, the
        // result is faqUrl followed by en/us/1211?enter_from=settings. A null or empty enterPos
        // leaves off the query.
        String language = LocaleUtils.toLanguageCode(locale).toLowerCase();
        String country = locale.getCountry().toLowerCase();
        StringBuilder builder = new StringBuilder(BuzzApiUrls.faqUrl);
        builder.append(language).append("/").append(country).append("/").append("1211");
        if (!TextUtils.isEmpty(enterPos)) {
            builder.append("?enter_from=").append(enterPos);
        }
        return builder.toString();
    }

    public void openMyFeedback(String enterPos) {
        openMyFeedbackForQuestion(enterPos, null);
    }

    public void openMyFeedbackForQuestion(String enterPos, String questionId) {
        // Reuses and changes the intent this activity was started with, so its other extras, such
        // as has_new_feedback, go along. A null questionId is stored as a null extra.
        Intent intent = getIntent();
        intent.putExtra("enter_feedback_position", enterPos);
        intent.putExtra("question_id", questionId);
        intent.setClass(this, MyFeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Before KitKat the screen closes directly without notifying the page; later versions
            // take the delayed path. The back key is consumed either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                finish();
            } else {
                finishWithEvent();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
