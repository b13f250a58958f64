/*
 * A slide-back activity that shows a video ad above a web page for the same ad. initViews reads
 * the ad from the launch intent and finishes at once when no ad key is present. Otherwise it sets
 * up the WebView with a JS bridge, sizes and configures the video player from the ad, and logs a
 * show event. The player and bridge follow the activity's resume, pause and destroy. Taps on the
 * player's completion layer run the ad's click action and log a click. WebView file-chooser
 * requests are served by an image picker whose result returns through onActivityResult.
 */
package com.ss.android.application.article.ad.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.core.Ad;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.article.ad.AdContext;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.jsbridge.AdJsUtils;
import com.ss.android.application.article.ad.tracking.AdIntentHelper;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.view.VideoCompleteLayoutIds;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.WebViewSettingsBuilder;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

/**
 * 视频广告的详情页,支持跳转落地页
 */
public class VideoAdDetailActivity extends AbsSlideBackActivity implements AdContext {

    private static final String TAG = "VideoAdDetailActivity";

    private SSWebView webView;

    private ViewGroup videoContainer;

    private ViewGroup fullscreenLayout;

    private SSImageView coverImage;

    private VideoPlayer videoPlayer;
    /**
     * Starts as an empty extras object and is replaced by parseIntent; onDestroy releases it even
     * when no key was found.
     */
    private AdIntentHelper.AdIntentExtras launchParams = new AdIntentHelper.AdIntentExtras();
    /**
     * Null when the launch extras carry a model that is not an AdItem; the page and player are
     * then left unbound.
     */
    private AdItem ad;
    protected AppData appManager;
    protected JsBridgeHandler schemaHandler;

    private ProgressBar progressBar;

    private TextView titleView;

    /**
     * Pending WebView file-chooser callback, set by onShowFileChooser and cleared once a result is
     * delivered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void initViews() {
        super.initViews();
        videoPlayer = VideoCenter.getInstance().createPlayer(5);
        appManager = AppData.getInstance();
        // An intent without an ad key ends the activity here, before any view lookups, so the view
        // fields below stay null.
        if (!parseIntent()) {
            finish();
            return;
        }

        progressBar = (ProgressBar) findViewById(com.kakao.usermgmt.R.id.progress_bar);
        titleView = (TextView) findViewById(butterknife.R.id.title);
        webView = (SSWebView) findViewById(R.id.web_view);
        videoContainer = (ViewGroup) findViewById(R.id.video_container);
        fullscreenLayout = (ViewGroup) findViewById(R.id.fullscreen_layout);
        coverImage = (SSImageView) findViewById(com.airbnb.lottie.R.id.image);

        WebViewSettingsBuilder.with(this).setJsEnabled(true).apply(webView);
        AppData.getInstance().setWebViewUserAgent(webView);

        webView.setWebChromeClient(new VideoChromeClient());
        webView.setWebViewClient(new VideoWebViewClient());

        // Only built once, so a repeated initViews keeps the same handler and its callback.
        if (schemaHandler == null) {
            schemaHandler =
                    (JsBridgeHandler) appManager.createWebBridge(this, webView, createStatEvent());
            schemaHandler.setEventParams(eventParamHelper);
        }

        // The title shows the ad's getWebUrl value while the WebView loads its sourceName; bindAd
        // and the show event run only for an AdItem.
        if (ad != null) {
            titleView.setText(ad.getWebUrl());
            webView.loadUrl(ad.sourceName);
            bindAd(ad);
            reportShow();
        }
    }

    /**
     * Returns false only when the extras have an empty ad key. A present key with a non-AdItem
     * model still returns true and leaves ad null.
     */
    public boolean parseIntent() {
        launchParams = AdIntentHelper.readAdFromIntent(this, getIntent());
        if (TextUtils.isEmpty(launchParams.adKey)) {
            return false;
        }
        if (launchParams.adModel instanceof AdItem) {
            ad = (AdItem) launchParams.adModel;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_ad_detail_activity;
    }

    /**
     * Width is the screen width, and height follows the ad's aspect ratio, falling back to 16:9
     * when either side is not positive. For example, width 1080 with a 1280x720 ad gives 1080 /
     * 1.777... = 607 after truncation; a 720x1280 ad gives 1080 / 0.5625 = 1920.
     */
    private void bindAd(AdItem ad) {
        //cover
        int videoWidth = ViewUtils.getScreenWidth(this);
        int videoHeight = (int) ((float) videoWidth / (ad.getWidth() <= 0 || ad.getHeight() <= 0
                ? 16f / 9 : (float) ad.getWidth() / (float) ad.getHeight()));

        ViewUtils.setLayoutSize(videoContainer, videoWidth, videoHeight);

        ViewUtils.setLayoutSize(coverImage, videoWidth, videoHeight);
        GlideImageLoader2.loadInto(this, ad.getCreativeId(), coverImage);

        VideoConfig.VideoConfigBuilder builder = new VideoConfig.VideoConfigBuilder();
        builder.setRootContainer(videoContainer)
        .setBottomContainer(fullscreenLayout)
        .setCellPosition(0)
        .setMedia("AD", null, "video")
        .setStateListener(fullscreenListener)
        .setShowControls(true)
        .setController(playerClickListener)
        .setShowTitle(false)
        .setPauseOnExit(true)
        .setAutoPlay(false);

        // A positive continue position starts playback from that point instead of the beginning.
        if (launchParams != null && launchParams.continuePosition > 0) {
            builder.setStartTime(launchParams.continuePosition);
        }

        // Defaults used when the delegate is not an InhouseAd; an InhouseAd supplies each of these
        // values instead.
        boolean hideTitleBar = true;
        int showTopAreaMode = 0;
        boolean incTransparent = false;
        String followTags = "";
        boolean shouldPlayBackFromInhouse = false;
        if (ad.getDelegate() instanceof InhouseAd) {
            InhouseAd inHouseAd = (InhouseAd) ad.getDelegate();
            showTopAreaMode = inHouseAd.getShowTitleTimeOnPlayer();
            hideTitleBar = inHouseAd.shouldShowAutoPlayTip();
            incTransparent = inHouseAd.isVideoCompleteLayerTransparencyInc();
            followTags = inHouseAd.getVideoCompleteIcon();
            shouldPlayBackFromInhouse = inHouseAd.isVideoShouldPlayback();
        }

        builder.setHideTitleBar(hideTitleBar)
                .setLayoutMode(showTopAreaMode)
                .setForceLandscape(incTransparent)
                .setSourceTag(followTags)
                .setInlineAd(shouldPlayBackFromInhouse);

        // The config is applied first, then the ad video is loaded at the computed size.
        videoPlayer.initialize(this, builder.build());
        videoPlayer.loadAdVideo(ad, false, false, videoWidth, videoHeight);

    }

    @Override
    public Ad getAd() {
        return ad;
    }

    /**
     * Source and stat parameters are merged in only when this instance also implements
     * SourceParamProvider; otherwise the bare LogPbEvent is returned.
     */
    public AppLogEvent createStatEvent() {
        CombinedEvent event = new AppEvents.LogPbEvent();
        if (this instanceof SourceParamProvider) {
            SourceParamProvider sourceProvider = (SourceParamProvider) this;

            event.combineEvent(
                    sourceProvider.getSourceParam(),
                    sourceProvider.getStatParam(true)
            );
        }
        return event;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released only when the activity is finishing, so a stop that merely hides
        // the screen keeps it for onResume.
        if (videoPlayer != null && isFinishing()) {
            videoPlayer.release(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onResume(this);
        }
        if (schemaHandler != null) {
            schemaHandler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        if (videoPlayer != null) {
            videoPlayer.onPause(this);
        }

        if (schemaHandler != null) {
            schemaHandler.onPause();
        }
    }

    /**
     * Slide-back is turned off while fullscreen. On leaving fullscreen the height is reapplied in
     * a posted runnable, after the container is laid out again. That step is skipped when the
     * views are gone or playback is paused.
     */
    private void setFullscreen(boolean b) {
        setSlideable(!b);
        if (!b) {
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (!isViewValid()) {
                        return;
                    }

                    if (!VideoCenter.getInstance().isPaused()) {
                        setVideoHeight(videoContainer.getHeight());
                    }
                }
            });
        }
    }

    private void setVideoHeight(int height) {
        // -3 keeps the current width
        ViewUtils.setLayoutSize(videoContainer, -3, height);
        // The video center gets the same size, so playback matches the container.
        VideoCenter.getInstance().onVideoSizeChanged(-3, height);
    }

    /**
     * Only an InhouseAd delegate performs a click action; any other ad, or no ad, does nothing.
     */
    private void handleAdClick() {
        if (ad != null) {
            if (ad.getDelegate() instanceof InhouseAd) {
                InhouseAd inHouseAd = (InhouseAd) ad.getDelegate();
                inHouseAd.performClickAction();
            } else {
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with readAdFromIntent in parseIntent and runs even when initViews finished early.
        AdIntentHelper.releaseAdFromIntent(this, launchParams);
        if (schemaHandler != null) {
            schemaHandler.onDestroy();
        }
    }

    /**
     * Logs show_detail for an initViews that had an ad; reportClick logs click_detail the same
     * way. Both skip when no AdItem was parsed.
     */
    private void reportShow() {
        if (ad == null) {
            return;
        }
        AppLogManager.sendAdEvent(
                ad.requestAdDefault("show_detail")
        );
    }

    private void reportClick() {
        if (ad == null) {
            return;
        }
        AppLogManager.sendAdEvent(
                ad.requestAdDefault("click_detail")
        );
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The bar is shown on every update so it stays visible while loading; onProgressChanged hides
     * it once progress reaches 100.
     */
    private void updateProgress(int progress) {
        setProgressVisible(true);
        progressBar.setProgress(progress);
    }

    private class VideoChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            updateProgress(newProgress);
            if (newProgress >= 100) {
                setProgressVisible(false);
            }
        }

        /**
         * Storing the callback and returning true takes charge of it. The WebView waits until
         * onReceiveValue is called, which handleFileChooserResult does.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            VideoAdDetailActivity.this.filePathCallback = filePathCallback;
            VideoAdDetailActivity.this.openFileChooser();
            return true;
        }
    }

    private class VideoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs after every finished page load, so each page, including ones reached by links,
            // gets the ad info script.
            AdJsUtils.injectAdInfoScript(webView, VideoAdDetailActivity.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
            }

            if (IntentHelper.isInternalUrl(url)) {
                return false;
            }

            //check uri, check action, and handle it
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme().toLowerCase();

                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }

                if ("about".equals(scheme)) {
                    return false;
                }

                // Bridge URIs are consumed even if handling them throws.
                if (schemaHandler != null && schemaHandler.canHandleUri(uri)) {
                    try {
                        schemaHandler.handleUri(uri);
                    } catch (Exception e) {
                        Logger.error(TAG, "TTAndroidObj handleUri exception: " + e);
                    }
                    return true;
                }
            } catch (Exception e) {
                Logger.error("TAG", "view url " + url + " exception: " + e);
            }

            return false;
        }
    }

    private VideoPlayer.FullscreenListener fullscreenListener = new VideoPlayer.FullscreenListener() {
        @Override
        public void onFullscreen(boolean b) {
            setFullscreen(b);
        }
    };

    /**
     * Taps on the video-complete layer run the ad's click action and log click_detail; the back
     * button closes the activity; other ids are ignored.
     */
    private VideoPlayer.VideoSeekListener playerClickListener = new VideoPlayer.DefaultVideoListener() {
        @Override
        public void onClick(View v) {
            if (VideoCompleteLayoutIds.isCompleteLayoutId(v.getId())) {
                handleAdClick();
                reportClick();
            } else if (v.getId() == R.id.video_back) {
                VideoAdDetailActivity.this.finish();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 10000 is the request code openFileChooser uses; results are handled only while a chooser
        // callback is pending.
        if (requestCode == 10000 && null != filePathCallback) {
            handleFileChooserResult(requestCode, resultCode, intent);
        }
    }

    private void openFileChooser() {
        // Asks for an openable image through a system chooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }

    /**
     * Null results tell the WebView the pick was cancelled; that happens for any non-OK result or
     * a missing intent. Clip data yields one URI per item, but a non-null data string then
     * replaces them with a single URI. For example, two clip items plus a data string give one
     * URI. The callback is cleared so a later result cannot be delivered twice.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10000 && null != filePathCallback) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }
}
