package com.ss.android.application.app.browser.gecko;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The app's web pages' client: a request whose first path segment names an enabled offline
 * channel is answered from that channel's folder (GeckoUpdater) when the file is there;
 * everything else goes to the network.
 */
public class GeckoWebClient extends WebViewClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Called for every request of the page; null from the offline lookup lets the WebView load
        // it from the network.
        WebResourceResponse local = offlineResponse(view, request.getUrl());
        return local != null ? local : super.shouldInterceptRequest(view, request);
    }

    private static WebResourceResponse offlineResponse(WebView view, Uri uri) {
        GeckoSettings settings = GeckoSettings.getInstance();
        if (uri == null || !settings.isEnabled()) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // Example: /news/app.js is served from gecko/news/app.js when "news" is an enabled
        // channel; a bare /news is not.
        if (segments.size() < 2 || !settings.getChannels().contains(segments.get(0))) {
            return null;
        }
        File root = GeckoUpdater.getRootDir(view.getContext());
        // The whole URL path, channel included, is taken as the path under the root.
        File file = new File(root, uri.getPath());
        // Canonical paths resolve ".." and links, so a path that leads out of the root is refused.
        try {
            // only files inside the offline folder are served
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (java.io.IOException e) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // An unknown extension falls back to a generic binary type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try {
            // The open stream goes to the WebView with the response.
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream", "UTF-8",
                    new FileInputStream(file));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
