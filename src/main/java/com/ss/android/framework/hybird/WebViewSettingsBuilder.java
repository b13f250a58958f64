package com.ss.android.framework.hybird;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up a page's WebView: JavaScript, images, zoom and storage, and hardware drawing.
 */
public class WebViewSettingsBuilder {
    private final Context context;
    private boolean jsEnabled = true;
    private boolean noImageMode;
    private boolean hardwareAcceleration = true;

    private WebViewSettingsBuilder(Context context) {
        this.context = context;
    }

    /**
     * with, from and create are the same: JavaScript and hardware drawing start on, and images are
     * shown.
     */
    public static WebViewSettingsBuilder with(Context context) {
        return new WebViewSettingsBuilder(context);
    }

    public static WebViewSettingsBuilder from(Context context) {
        return new WebViewSettingsBuilder(context);
    }

    public static WebViewSettingsBuilder create(Context context) {
        return new WebViewSettingsBuilder(context);
    }

    public WebViewSettingsBuilder setEnabled(boolean enabled) {
        return setJsEnabled(enabled);
    }

    public WebViewSettingsBuilder setJsEnabled(boolean enabled) {
        jsEnabled = enabled;
        return this;
    }

    /** Images are not loaded (the user's no-image mode). */
    public WebViewSettingsBuilder setNoImageMode(boolean noImage) {
        noImageMode = noImage;
        return this;
    }

    public WebViewSettingsBuilder hardwareAcceleration(boolean enabled) {
        hardwareAcceleration = enabled;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(jsEnabled);
        // One flag sets both: no-image mode blocks network images and stops automatic loading, and
        // turning it off restores both.
        settings.setBlockNetworkImage(noImageMode);
        settings.setLoadsImagesAutomatically(!noImageMode);
        // DOM storage is always on and zoom always off, whatever the builder is told.
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Wide viewport with overview mode lays the page out at its viewport width, zoomed out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Database storage is turned on only when the context has a cache directory; otherwise the
        // WebView default stays.
        if (context != null && context.getCacheDir() != null) {
            settings.setDatabaseEnabled(true);
        }
        // Software drawing only when asked; with true, the view's layer type is left as it was.
        if (!hardwareAcceleration) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void applyTo(WebView webView) {
        apply(webView);
    }
}
