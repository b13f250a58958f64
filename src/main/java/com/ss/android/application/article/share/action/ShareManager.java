/*
 * Acts as one process-wide facade for sharing: it implements every share interface and forwards
 * each call to a delegate held in a field, so callers reach pluggable behaviour through
 * getInstance() without holding the delegates. When a delegate is absent, queries return a fixed
 * fallback and notifications are dropped. The fallbacks are null, false or 0, except true for
 * isShareEnabled and the summary's share URL for buildShareText. Delegates therefore have to be in
 * place before a share call for anything to happen. onUiResult notifies two listeners, and
 * onShareWithCallback picks the event listener or the target handler by share type.
 */
package com.ss.android.application.article.share.action;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareListener;

import java.util.List;
import java.util.Map;

public class ShareManager implements ShareAccessor, ShareConfig, ShareErrorListener, ShareSummaryProcessor,
        ShareActionListener, ShareDetailProvider, ShareEventListener, ShareUiListener {

    public static Application application;

    private static ShareManager instance;
    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * every setter and caller works on one shared set of delegates.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }

        return instance;
    }

    /**
     * Matches by substring anywhere in the URL, so a path such as /api/short_url/create?x=1
     * returns true while /short_url/get returns false.
     */
    public static boolean isShortUrlRequest(String url) {
        if (url.contains("/short_url/create")) {
            return true;
        }

        return false;
    }

    /**
     * Source for every ShareConfig call; while it is null each of those calls returns its
     * fallback.
     */
    private ShareConfig config;
    private ShareErrorListener errorListener;
    private ShareAccessor accessor;
    private ShareDetailProvider detailProvider;
    private ShareEventListener eventListener;
    /**
     * Receives onShareWithCallback only for summaries whose share type is 27.
     */
    private ShareTargetHandler targetHandler;
    private ShareActionListener actionListener;
    /**
     * Target of shareWithUi, shareWithUiOptions and bindActivity, and second recipient of
     * onUiResult.
     */
    private ShareUiListener uiListener;
    /**
     * Chain that processSummary applies in list order; a null or empty list leaves summaries
     * unchanged.
     */
    private List<ShareSummaryProcessor> processors;
    /** ShareHandler.VIDEO_CACHED or VIDEO_START_DOWNLOAD: the state of the shared video. */
    private int shareState;

    private ShareManager() {
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    public void setConfig(ShareConfig config) {
        this.config = config;
    }

    public void setErrorListener(ShareErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setAccessor(ShareAccessor accessor) {
        this.accessor = accessor;
    }

    public void setDetailProvider(ShareDetailProvider detailProvider) {
        this.detailProvider = detailProvider;
    }

    public void setEventListener(ShareEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setTargetHandler(ShareTargetHandler targetHandler) {
        this.targetHandler = targetHandler;
    }

    public void setActionListener(ShareActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public String buildUrl(String url, Map<String, String> params) {
        // Every ShareConfig method here follows this pattern: forward to config when it is set,
        // otherwise return null, false or 0.
        if (this.config != null) {
            return this.config.buildUrl(url, params);
        }

        return null;
    }

    @Override
    public String getDefaultText() {
        if (this.config != null) {
            return this.config.getDefaultText();
        }

        return null;
    }

    @Override
    public void onError(Throwable error) {
        // Errors are dropped without notice when no error listener is set.
        if (this.errorListener != null) {
            this.errorListener.onError(error);
        }
    }

    @Override
    public boolean isEnabled() {
        // Without an accessor, sharing reads as disabled and setEnabled has no effect.
        if (this.accessor != null) {
            return this.accessor.isEnabled();
        }

        return false;
    }

    @Override
    public String getTitle() {
        if (this.accessor != null) {
            return this.accessor.getTitle();
        }

        return null;
    }

    @Override
    public List<String> getImagePaths() {
        if (this.accessor != null) {
            return this.accessor.getImagePaths();
        }

        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.accessor != null) {
            this.accessor.setEnabled(enabled);
        }
    }

    @Override
    public int getChannelId() {
        if (this.config != null) {
            return this.config.getChannelId();
        }

        return 0;
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        if (this.config != null) {
            return this.config.getActivityClass();
        }

        return null;
    }

    @Override
    public String getPackageName() {
        if (this.config != null) {
            return this.config.getPackageName();
        }

        return null;
    }

    @Override
    public String getWebUrl() {
        if (this.config != null) {
            return this.config.getWebUrl();
        }

        return null;
    }

    @Override
    public String getShareTitle() {
        if (this.config != null) {
            return this.config.getShareTitle();
        }

        return null;
    }

    @Override
    public String getTwitterConsumerKey() {
        if (this.config != null) {
            return this.config.getTwitterConsumerKey();
        }

        return null;
    }

    @Override
    public String getTwitterConsumerSecret() {
        if (this.config != null) {
            return this.config.getTwitterConsumerSecret();
        }

        return null;
    }

    @Override
    public String getShareImage() {
        if (this.config != null) {
            return this.config.getShareImage();
        }

        return null;
    }

    @Override
    public boolean isAllowedUrl(String url) {
        if (this.config != null) {
            return this.config.isAllowedUrl(url);
        }

        return false;
    }

    @Override
    public String buildShareText(Context context, IShareSummary summary, String defaultText) {
        if (this.config != null) {
            return this.config.buildShareText(context, summary, defaultText);
        }

        // Without a config, the share text falls back to the summary's bare share URL. Unlike the
        // other fallbacks, this one dereferences its argument, so summary must be non-null.
        return summary.getShareUrl();
    }

    @Override
    public ShareAction getDetailAction(int i) {
        // What the index means is up to the detail provider; without one, every index yields null.
        if (this.detailProvider != null) {
            return this.detailProvider.getDetailAction(i);
        }

        return null;
    }

    @Override
    public void reportDetail(String label, String eventName, String actionType) {
        if (this.detailProvider != null) {
            this.detailProvider.reportDetail(label, eventName, actionType);
        }
    }

    @Override
    public List<ShareAction> getDetailActions() {
        if (this.detailProvider != null) {
            return this.detailProvider.getDetailActions();
        }

        return null;
    }

    @Override
    public boolean canShare(IShareSummary cell) {
        if (this.eventListener != null) {
            return this.eventListener.canShare(cell);
        }

        return false;
    }

    @Override
    public boolean isShareEnabled() {
        if (this.eventListener != null) {
            return this.eventListener.isShareEnabled();
        }

        // This fallback differs from the other boolean queries: with no event listener, sharing
        // counts as enabled, while canShare and isShareBlocked return false.
        return true;
    }

    @Override
    public void onShareWithCallback(ShareIntentCallback callback,
                                    Intent intent, String channel,
                                    Activity activity,
                                    IShareSummary cell) {
        // share type 27 is routed to the target handler, all others to the event listener
        if (cell.getShareType() != 27) {
            // When the chosen delegate is missing, the request is dropped and the callback is
            // never invoked from here.
            if (this.eventListener != null) {
                this.eventListener.onShareWithCallback(callback, intent, channel, activity, cell);
            }
        } else {
            if (this.targetHandler != null) {
                this.targetHandler.handleTarget(callback, intent, channel, activity, cell);
            }
        }
    }

    @Override
    public void onShare(Intent intent, IShareSummary shareSummary, Activity activity, boolean forceDirect, ShareListener shareListener, ShareHandler shareHandler) {
        if (this.eventListener != null) {
            this.eventListener.onShare(intent, shareSummary, activity, forceDirect, shareListener, shareHandler);
        }
    }

    @Override
    public void onUiResult(int channelId) {
        // The event listener is notified before the UI listener; either one may be absent
        // independently.
        if (this.eventListener != null) {
            this.eventListener.onUiResult(channelId);
        }

        if (this.uiListener != null) {
            this.uiListener.onUiResult(channelId);
        }
    }

    @Override
    public void bindActivity(Activity activity) {
        if (this.uiListener != null) {
            this.uiListener.bindActivity(activity);
        }
    }

    @Override
    public boolean isShareBlocked(IShareSummary cell) {
        if (this.eventListener != null) {
            return this.eventListener.isShareBlocked(cell);
        }

        return false;
    }

    @Override
    public void onShareAction(Activity activity, String actionType, ShareHandler.ShortUrlCallback shortUrlCallback) {
        if (this.actionListener != null) {
            this.actionListener.onShareAction(activity, actionType, shortUrlCallback);
        }
    }

    @Override
    public IShareSummary process(IShareSummary summary) {
        // Implements ShareSummaryProcessor by running the whole processor chain.
        return processSummary(summary);
    }

    /**
     * Passes the summary through each processor in order, feeding each output to the next. For
     * processors A then B, the result is B.process(A.process(summary)). A processor that returns
     * null passes null on to the next one.
     */
    public IShareSummary processSummary(IShareSummary summary) {
        if (this.processors == null || this.processors.isEmpty()) {
            return summary;
        }

        for (int i = 0; i < this.processors.size(); i++) {
            ShareSummaryProcessor processor = this.processors.get(i);
            summary = processor.process(summary);
        }

        return summary;
    }

    @Override
    public void shareWithUi(IShareSummary iShareSummary, Activity activity, String channel, EventParams ep) {
        // Without a UI listener, both UI share paths used by ArticleShareHandler do nothing.
        if (this.uiListener != null) {
            this.uiListener.shareWithUi(iShareSummary, activity, channel, ep);
        }
    }

    @Override
    public void shareWithUiOptions(IShareSummary iShareSummary, Activity activity, boolean isGif, EventParams ep, ShareHandler handler) {
        if (this.uiListener != null) {
            this.uiListener.shareWithUiOptions(iShareSummary, activity, isGif, ep, handler);
        }
    }

    public String getOneLinkUrl() {
        // Returns a fixed string; neither config nor any delegate is consulted.
        return "https://share.example/link";
    }
}
