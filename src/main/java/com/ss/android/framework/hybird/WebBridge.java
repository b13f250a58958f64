package com.ss.android.framework.hybird;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.urlhandler.WebUrlInterceptor;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * The bridge between a page in a WebView and the app: the page opens bridge links
 * (sslocal:// or localsdk://host?params), which handleUri dispatches; the app answers through
 * JavaScript calls of the page's callback functions and events.
 */
public class WebBridge {
    private static final String[] BRIDGE_SCHEMES = {"sslocal", "localsdk"};

    protected WeakReference<Context> mContextRef;
    protected WeakReference<WebView> mWebViewRef;
    protected AppLogEvent mAppLogEvent;
    protected EventParams mEventParams;
    protected String mLogExtra;
    private WebBridgeCallback mWebBridgeCallback;
    private WebUrlInterceptor mUrlInterceptor;
    /**
     * Page scripts run on the main thread; calls from other threads are posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebBridge(Context context, WebView webView, AppLogEvent event) {
        // Weak references, so the bridge keeps neither the page's context nor its WebView alive.
        mContextRef = new WeakReference<>(context);
        mWebViewRef = new WeakReference<>(webView);
        mAppLogEvent = event;
    }

    public void setCallback(WebBridgeCallback callback) {
        mWebBridgeCallback = callback;
    }

    /**
     * Replaces the WebView that scripts and lifecycle calls go to; release() clears only the
     * current one.
     */
    public void attachWebView(WebView webView) {
        mWebViewRef = new WeakReference<>(webView);
    }

    /**
     * This, setStatisticEvent and the constructor all set the same event.
     */
    public void setEventParams(AppLogEvent event) {
        mAppLogEvent = event;
    }

    /** The page's event params, handed on to the events the bridge logs. */
    public void setEventParams(EventParams params) {
        mEventParams = params;
    }

    public void setStatisticEvent(AppLogEvent event) {
        mAppLogEvent = event;
    }

    /** The page's statistic extras, as one JSON (empty when the page has none). */
    public AppLogEvent getExtJsonSource() {
        // Never null: with no event set, a new empty one is returned on each call and not kept.
        return mAppLogEvent != null ? mAppLogEvent : new AppLogEvent();
    }

    /**
     * A null uri or a uri without a scheme is never a bridge link.
     */
    public boolean canHandleUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        for (String scheme : BRIDGE_SCHEMES) {
            if (scheme.equals(uri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /** Handles the link when it is a bridge link; false lets the WebView go on with it. */
    public boolean interceptUri(Uri uri) {
        if (!canHandleUri(uri)) {
            return false;
        }
        return handleUri(uri);
    }

    /** Bridge links whose hosts the interceptor takes go to it rather than to this bridge. */
    public void setUrlInterceptor(WebUrlInterceptor interceptor) {
        mUrlInterceptor = interceptor;
    }

    public boolean shouldIntercept(Uri uri) {
        // The interceptor's own hosts go to it first; this bridge takes every other bridge link.
        if (mUrlInterceptor != null && canHandleUri(uri) && mUrlInterceptor.shouldIntercept(uri)) {
            // Its answer stands; false here does not fall back to this bridge's handleUri. The
            // WebView may already be null after release().
            return mUrlInterceptor.shouldOverrideUrlLoading(mWebViewRef.get(), uri);
        }
        return interceptUri(uri);
    }

    /**
     * The links every bridge understands: the page's height ("panel_height?height=&extra="), and the page
     * closed ("panel_close") or hidden ("panel_hide?extra="). Subclasses add their own hosts.
     */
    public boolean handleUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        WebBridgeCallback callback = mWebBridgeCallback;
        // After release() the callback is null, so every link is refused.
        if (callback == null || host == null) {
            return false;
        }
        switch (host) {
            case "panel_height":
                // A missing or unparsable height arrives as -1, and a missing or malformed extra
                // as null.
                callback.onPanelHeightChanged(getQueryInt(uri, "height", -1), getQueryJson(uri, "extra"));
                return true;
            case "panel_close":
                callback.onPanelClosed();
                return true;
            case "panel_hide":
                callback.onPanelHidden(getQueryJson(uri, "extra"));
                return true;
            default:
                // Unknown hosts return false, which lets the WebView go on with the link.
                return false;
        }
    }

    /** The activity the page is shown in, or null once it is gone. */
    public Activity getActivity() {
        Context context = mContextRef != null ? mContextRef.get() : null;
        // Unwraps base contexts to reach an activity under wrappers; a finishing activity counts
        // as gone.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.isFinishing() ? null : activity;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String getQueryString(Uri uri, String key) {
        // getQueryParameter throws on an opaque uri such as "mailto:x"; that reads as absent.
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static int parseQueryInt(Uri uri, String key) {
        // Absent or unparsable values read as 0.
        return getQueryInt(uri, key, 0);
    }

    public static int getQueryInt(Uri uri, String key, int defaultValue) {
        String value = getQueryString(uri, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed: " 42 " gives 42, while "4.2" or "abc" gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getQueryLong(Uri uri, String key, long defaultValue) {
        String value = getQueryString(uri, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Same rules as getQueryInt: " 7 " gives 7, and a non-number gives the default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "1" and "true" are true. */
    public static boolean getQueryBoolean(Uri uri, String key) {
        String value = getQueryString(uri, key);
        // "TRUE" counts too; "yes", "0" and an absent key are false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Null when absent, empty or not a JSON object; "[1]" gives null.
     */
    private static JSONObject getQueryJson(Uri uri, String key) {
        String value = getQueryString(uri, key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** Calls the page's function {@code callbackName} with the result. */
    public void sendCallback(String callbackName, JSONObject result) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        // With no result, the page function gets an empty object.
        String arg = result != null ? result.toString() : "{}";
        // The name is JSON-quoted and looked up on window, so a missing or non-function value
        // calls nothing. The result is inserted as a JSON literal.
        evaluate("(function(){var f=window[" + JSONObject.quote(callbackName) + "];"
                + "if(typeof f==='function'){f(" + arg + ");}})()");
    }

    public void sendCallback(String callbackName, Map<String, Object> result) {
        // A null map sends {} like a null JSON result.
        sendCallback(callbackName, result != null ? new JSONObject(result) : null);
    }

    public void sendJsonCallback(String callbackName, JSONObject result) {
        // The same as sendCallback with a JSON result.
        sendCallback(callbackName, result);
    }

    /** Raises the event {@code eventName} on the page's document, with the data as its detail. */
    public void sendEvent(String eventName, JSONObject data) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // With no data, the event's detail is {}.
        String detail = data != null ? data.toString() : "{}";
        evaluate("document.dispatchEvent(new CustomEvent(" + JSONObject.quote(eventName)
                + ",{detail:" + detail + "}))");
    }

    /** Tells the page the text size picked in the settings (its address's tt_font value). */
    public void setFontSize(String fontSize) {
        JSONObject data = new JSONObject();
        try {
            // A null fontSize leaves the key out, so the page gets detail {}.
            data.put("tt_font", fontSize);
        } catch (Exception ignored) {
        }
        sendEvent("fontSizeChange", data);
    }

    /** Asks the page to show its tab {@code tab}. */
    public void switchTab(String tab) {
        JSONObject data = new JSONObject();
        try {
            // A null tab leaves the key out, so the page gets detail {}.
            data.put("tab", tab);
        } catch (Exception ignored) {
        }
        sendEvent("switchTab", data);
    }

    /** Tells the page how it is shown: "0" to refresh, "1" as it is. */
    public void notifyDisplayMode(String mode) {
        JSONObject data = new JSONObject();
        try {
            // A null mode leaves the key out, so the page gets detail {}.
            data.put("mode", mode);
        } catch (Exception ignored) {
        }
        sendEvent("displayMode", data);
    }

    public void onResume() {
        // Does nothing once the WebView is released or collected.
        WebView webView = mWebViewRef != null ? mWebViewRef.get() : null;
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        WebView webView = mWebViewRef != null ? mWebViewRef.get() : null;
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        release();
    }

    /** Lets go of the page and its host. */
    public void release() {
        // After this, bridge links are refused and scripts are dropped; the context reference and
        // interceptor stay.
        mWebBridgeCallback = null;
        if (mWebViewRef != null) {
            mWebViewRef.clear();
        }
    }

    private void evaluate(final String script) {
        final WebView webView = mWebViewRef != null ? mWebViewRef.get() : null;
        if (webView == null) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // WebView calls belong on the UI thread.
                webView.evaluateJavascript(script, null);
            }
        };
        // On the main thread the script runs at once, keeping the caller's order; from other
        // threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }
}
