/*
 * Shows a web feedback form in a BrowserFragment and lets that page drive the activity through
 * FeedbackPageCallback. init builds the form address from the app locale, appends common
 * parameters and hands it to the fragment under "bundle_url". Leaving by the submit button, or by
 * the back key on API 19 and above, first sends a "BackWillTrigger" event to the page. It then
 * starts a 1500 ms timer that finishes the activity unless markSubmitted has set feedbackSent by
 * then. The write icon is wired once the page calls onPageReady, and it opens MyFeedbackActivity.
 */
package com.ss.android.application.app.feedback;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.UrlConstants;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.icon.IconFontHelper;
import com.ss.android.application.app.schema.EventSender;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.media.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.LocaleUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends AbsSlideBackActivity implements FeedbackPageCallback {
    private BrowserFragment browserFragment;
    /**
     * Set only by markSubmitted and never cleared; the timer in submitFeedback reads it to decide
     * whether to skip its own finish.
     */
    private boolean feedbackSent;

    @Override
    public void onPageReady() {
        setupWriteIcon();
    }

    @Override
    public void onMyFeedbackClick() {
        openMyFeedback();
    }

    /**
     * With finishNow false the activity stays open, and a timer already scheduled by
     * submitFeedback then sees feedbackSent and leaves it open.
     */
    public void markSubmitted(boolean finishNow) {
        feedbackSent = true;
        if (finishNow) {
            finish();
        }
    }

    @Override
    public void onCloseRequest() {
        // Requests without a pending exit are ignored; clearing the flag before finishing means a
        // second request does not finish again.
        if (SocialAccountManager.getInstance().hasPendingExit()) {
            SocialAccountManager.getInstance().clearPendingExit();
            finish();
        }
    }

    @Override
    protected void init() {
        super.init();
        browserFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        String url = BaseApiClient.appendCommonParams(buildFeedbackUrl());
        bundle.putString("bundle_url", url);
        browserFragment.setArguments(bundle);

        // commitAllowingStateLoss commits even after the state is saved, in which case the
        // fragment swap is not kept for restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, browserFragment)
                .commitAllowingStateLoss();

        setTitle(getResources().getString(com.ss.android.ad.R.string.title_feedback));

        setupSubmitButton();
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        JSONObject params = new JSONObject();
        try {
            params.put("message", "feedback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a sender no event reaches the page, but the timer below is still scheduled, so
        // the page closes after 1500 ms.
        EventSender eventSender = this.browserFragment.getEventSender();
        if (eventSender != null) {
            eventSender.sendEvent("BackWillTrigger", params);
        }

        // Close the page if the web page has not confirmed within the delay.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs 1500 ms after the click; a markSubmitted call that lands before then keeps
                // the activity open.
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

    /**
     * For example, if toLanguageCode returns "EN" and the country is "US", both are lower-cased
     * and the result is FEEDBACK_URL_PREFIX + "en/us/1211".
     */
    private String buildFeedbackUrl() {
        Locale locale = AppConfig.getInstance().getLocale();
        String languageCode = LocaleUtils.toLanguageCode(locale).toLowerCase();
        String countryCode = locale.getCountry().toLowerCase();

        StringBuilder sb = new StringBuilder();
        sb.append(UrlConstants.FEEDBACK_URL_PREFIX)
                .append(languageCode)
                .append("/")
                .append(countryCode)
                .append("/1211");

        return sb.toString();
    }

    public void openMyFeedback() {
        // The activity's own launch intent is retargeted and reused, so its extras, such as any
        // "key_appkey", reach MyFeedbackActivity.
        Intent intent = getIntent();
        intent.setClass(this, MyFeedbackActivity.class);
        startActivity(intent);
    }

    private void setupWriteIcon() {
        // Nothing is shown or wired when the container is null.
        if (writeIconContainer != null) {
            writeIcon.setImageDrawable(IconFontHelper.createDrawable(getApplication(),
                    com.ss.android.article.pagenewark.R.style.FontIcon_WriteFeedBack));
            ViewUtils.setVisibility(writeIcon, 0);
            writeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMyFeedback();
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always reported as handled; every other key returns whatever the superclass call
        // returns.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Below API 19 back closes at once; otherwise the page gets the BackWillTrigger event
            // and up to 1500 ms to confirm.
            if (Build.VERSION.SDK_INT < 19) {
                finish();
            } else {
                submitFeedback();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
