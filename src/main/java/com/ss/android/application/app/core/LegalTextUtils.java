/*
 * Turns a plain resource string into text whose keyword phrases are colored and tappable, or
 * rewrites a TextView's existing URL links, so each tap opens the in-app BrowserActivity.
 * applyLegalText loads the full string and asks setClickableSpan to mark the agreement, privacy
 * and cookie phrases. It then installs the text with a link movement method. Each agreement link
 * passes through buildAgreementUrl, which appends locale and app id query parameters.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.framework.statistic.context.EventParamUtils;

public class LegalTextUtils {
    /**
     * All four int arguments are string resource ids, and a keyword id of 0 skips that link. If
     * anything throws before setText, the error is logged and the TextView keeps its old text.
     */
    public static void applyLegalText(Context context, TextView target, int raw_text,
                                      int service_agreement, int private_policy, int cookie) {

        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String text = context.getResources().getString(raw_text);
            builder.append(text);

            setClickableSpan(context, text, builder, service_agreement, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openInBrowser(context, "", buildAgreementUrl("http://www.newsapp.example/useragreement/YOUR_APP_ID"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Drops the default link underline so only the keyword color marks the phrase.
                    ds.setUnderlineText(false);
                }
            });

            setClickableSpan(context, text, builder, private_policy, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openInBrowser(context, "", buildAgreementUrl("http://www.newsapp.example/privacy/YOUR_APP_ID"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            });

            setClickableSpan(context, text, builder, cookie, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openInBrowser(context, "", buildAgreementUrl("http://www.newsapp.example/cookies/YOUR_APP_ID"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            });

            target.setText(builder);
            target.setMovementMethod(LinkMovementMethod.getInstance());
            // Color 0 is fully transparent, so pressing a keyword shows no highlight background.
            target.setHighlightColor(0);
        } catch (Exception e) {
            Logger.logError("LegalTextUIUtils", "", e);
        }
    }

    /**
     * Attaches click_span and a keyword color span to the first match of the keyword within text.
     * text must be the string already appended to spannable so the offsets line up.
     */
    public static void setClickableSpan(Context context, String text, SpannableStringBuilder spannable,
                                        int keyword, ClickableSpan click_span) {

        // getString would throw for id 0, so zero means no keyword.
        if (keyword == 0 || spannable == null) {
            return;
        }

        String target = context.getResources().getString(keyword);

        // Falls back to the lowercase keyword for phrases written mid-sentence, e.g. "Privacy
        // Policy" matches "...our privacy policy..." once lowered. If neither form is present,
        // indexOf gives -1 below and no span is set.
        if (!text.contains(target)) {
            target = target.toLowerCase();
        }

        int start = text.indexOf(target);
        int end = start + target.length();
        ForegroundColorSpan keyword_span = new ForegroundColorSpan(context.getResources().getColor(R.color.new_login_legal_text_keyword));

        // start is -1 when there is no match; the end check keeps the span inside the builder.
        if (start >= 0 && end <= spannable.length()) {
            spannable.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(keyword_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Replaces each URLSpan already on the TextView's text with a ClickableSpan over the same
     * range that opens the URL in BrowserActivity, colored like the legal keywords. Empty or null
     * text leaves the view unchanged.
     */
    public static void linkifyUrls(Context context, TextView target) {
        CharSequence text = target.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int end = text.length();

        // URL spans and their positions are read from this copy because the builder below is
        // stripped of every span before the new ones are added.
        Spannable span = new SpannableString(text);
        URLSpan[] urlSpans = span.getSpans(0, end, URLSpan.class);

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // clearSpans removes all spans, not only URLSpans, so any other styling on the text is
        // lost.
        builder.clearSpans();
        for (final URLSpan span1 : urlSpans) {
            ClickableSpan click_span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openInBrowser(context, "", span1.getURL());
                }
            };

            ForegroundColorSpan keyword_span = new ForegroundColorSpan(context.getResources().getColor(R.color.new_login_legal_text_keyword));

            int start = span.getSpanStart(span1);
            int end1 = span.getSpanEnd(span1);
            builder.setSpan(click_span, start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(keyword_span, start, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        target.setText(builder);
    }


    /**
     * Starts BrowserActivity with the URL as intent data and the title as an extra; each caller in
     * this class passes an empty title.
     */
    private static void openInBrowser(Context context, final String title, final String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", title);
        EventParamUtils.putEventParamKey(intent, context);
        context.startActivity(intent);
    }

    /**
     * Appends lowercase language and region from the app locale plus app_id; e.g. an en_US locale
     * adds language=en&region=us. On any exception the input URL is returned unchanged.
     */
    public static String buildAgreementUrl(String input) {
        try {
            Uri uri = Uri.parse(input);
            Uri.Builder builder = uri.buildUpon();
            String language = AppData.getInstance().getCurrentLocale().getLanguage().toLowerCase();
            String region = AppData.getInstance().getCurrentLocale().getCountry().toLowerCase();
            builder.appendQueryParameter("language", language);
            builder.appendQueryParameter("region", region);
            builder.appendQueryParameter("app_id", "YOUR_APP_ID");
            return builder.build().toString();
        } catch (Exception e) {
            return input;
        }
    }
}
