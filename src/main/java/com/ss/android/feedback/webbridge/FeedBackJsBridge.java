/*
 * Handles feedback-page URLs inside a WebView by dispatching on the URL host. A static block adds
 * four hosts to the inherited hostWhitelist once, when the class loads. shouldOverrideUrlLoading
 * maps three of these hosts to callbacks on the hosting context when it implements
 * WebBridgeListener. prevent_back instead calls finishPage on the feedback dependency from
 * FeedRepository.
 */
package com.ss.android.feedback.webbridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.feedback.WebBridgeListener;
import com.ss.android.framework.urlhandler.HostWhitelistHandler;

public class FeedBackJsBridge extends HostWhitelistHandler {

    // Hosts handled by this bridge
    static {
        hostWhitelist.put("show_feedback", true);
        hostWhitelist.put("prevent_back", true);
        hostWhitelist.put("feedback", true);
        hostWhitelist.put("reset_user", true);
    }

    private Context context;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, Uri url) {
        String host = url.getHost();
        if ("show_feedback".equals(host)) {
            showFeedback();
        } else if ("prevent_back".equals(host)) {
            preventBack(url);
        } else if ("feedback".equals(host)) {
            openFeedback(url);
        } else if ("reset_user".equals(host)) {
            resetUser();
        }
        // Returns true for every URL, including hosts not matched above, so the WebView never
        // loads any of them itself.
        return true;
    }

    public FeedBackJsBridge(Context context) {
        super(context);
        this.context = context;
    }

    private void openFeedback(Uri url) {
        if (context instanceof WebBridgeListener) {
            String category = null;
            String content = null;
            // A parsing failure is swallowed, so category and content can reach onJsCall as null.
            try {
                category = url.getQueryParameter("position");
                content = url.getQueryParameter("id");
            } catch (Exception ignore) {}
            ((WebBridgeListener) context).onJsCall(category, content);
        }
    }

    private void showFeedback() {
        if (context != null && context instanceof WebBridgeListener) {
            ((WebBridgeListener) context).onPageStart();
        }
    }

    private void preventBack(Uri url) {
        // Only prevent=0 yields true; for prevent_back?prevent=1 or a missing parameter,
        // finishPage receives false.
        boolean prevent = "0".equals(url.getQueryParameter("prevent"));
        FeedRepository.getFeedbackDepend().finishPage(context, prevent);
    }

    private void resetUser() {
        if (context != null && context instanceof WebBridgeListener) {
            ((WebBridgeListener) context).onPageFinish();
        }
    }

}
