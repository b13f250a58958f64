/*
 * Base class for per-platform share handlers. share() is the entry point: it sets ShareManager's
 * share state, then either shares at once or first asks ShareManager for a short URL, caching it
 * in ShareProxyActivity.shareTypeCache under the long URL. Before each shareInternal call,
 * setExtra turns the share URL's query into extra link parameters on the summary. Subclasses
 * supply packSummary, shareInternal and onActivityResult, and getPlatform decides whether short
 * URLs are allowed.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareHandler {

    /**
     * Keys of the parameter map that subclasses hand to ShareManager.buildUrl.
     */
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_TITLE = "title";

    public static final String MIME_TYPE_TEXT = "text/*";
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_VIDEO = "video/*";

    public EventParams mEventParamHelper;
    public String shareText;
    public String shareVideoDownloadUrl;
    public String videoId;

    public static final int VIDEO_CACHED = 1;
    public static final int VIDEO_START_DOWNLOAD = 2;
    public boolean isDownLoadVideoFinish;

    /**
     * Package-private template keys for ShareManager.buildUrl; they are instance fields, not
     * constants.
     */
    String KEY_SYTEM_TEMPLATE = "system";
    String KEY_LINE_TEMPLATE = "line";
    String KEY_FB_TEMPLATE = "facebook";
    String KEY_TWITTER_TEMPLATE = "twitter";
    String KEY_MESSENGER_TEMPLATE = "messenger";
    String KEY_WHATSAPP_TEMPLATE = "whatsapp";
    String KEY_MESSAGE_TEMPLATE = "message";
    String KEY_EMAIL_TEMPLATE = "email";

    public void setEventParamHelper(EventParams eventParamHelper) {
        mEventParamHelper = eventParamHelper;
    }

    public abstract void packSummary(Context ctx, ShareParams content,
                                     IShareSummary summary);

    public boolean handleOnResume(Activity act, IShareSummary summary, ShareListener listener) {
        return false;
    }

    /**
     * Returns true whenever a short URL is requested, since the outcome is not known yet. On that
     * path, a failed shareInternal finishes act instead of returning false.
     */
    final boolean share(Activity act, IShareSummary summary,
                        ShareListener listener) {

        ShareManager.getInstance().setShareState(VIDEO_CACHED);
        ShareManager.getInstance().setShareState(VIDEO_CACHED);

        if (!needReqShortUrl(act, summary)) {
            // On a cache hit, needReqShortUrl has already replaced the URL with the short one, so
            // setExtra parses the short URL's query here.
            setExtra(summary);
            return shareInternal(act, summary, listener);
        } else {
            reqGetShortURL(act, summary.getShareUrl(), new ShortUrlCallback() {
                @Override
                public void onShortUrlReceived(String shortUrl) {

                    // The cache key is read before onGetShortUrlSuccess replaces the summary's
                    // share URL, so the entry is keyed by the long URL.
                    ShareProxyActivity.shareTypeCache.put(summary.getShareUrl(), shortUrl);
                    // setExtra runs before the short URL is applied, so on this path the extra
                    // parameters come from the long URL's query.
                    setExtra(summary);
                    onGetShortUrlSuccess(act, summary, shortUrl);
                    if (!shareInternal(act, summary, listener)) {
                        act.finish();
                    }
                }

                @Override
                public void onShortUrlFailed() {
                    // On failure the long URL stays in place and sharing continues with it.
                    setExtra(summary);
                    if (!shareInternal(act, summary, listener)) {
                        act.finish();
                    }
                }
            });
        }
        return true;
    }

    private void setExtra(IShareSummary summary) {
        String shareUrl = summary.getShareUrl();
        if (!TextUtils.isEmpty(shareUrl)) {
            // Splits on '?'; only the text between the first and second '?' is used. A URL without
            // a query leaves the extra params unchanged.
            String[] split = shareUrl.split("\\?");
            if (split.length > 1) {
                String extraParams = generateOneLink(split[1]);
                summary.setExtraParams(extraParams);
            }
        }
    }

    private String generateOneLink(String params) {
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        // Pairs without '=' or with an empty value are skipped. For "a=b=c" only "b" is kept as
        // the value, and a repeated key keeps its last value.
        String[] paramArrays = params.split("&");

        Map<String, String> paramsMap = new HashMap<>();
        for (String param : paramArrays) {
            if (param != null) {
                String[] keyValue = param.split("=");
                if (keyValue.length > 1) {
                    paramsMap.put(keyValue[0], keyValue[1]);
                }
            }
        }
        // A missing gid, impr_id or user_id is appended as the text "null". For example, the query
        // gid=5&impr_id=7&user_id=9 puts 5 in every group-id slot and 7 and 9 in the JSON
        // fragment.
        String groupId = paramsMap.get("gid");
        StringBuilder sb = new StringBuilder();
        // Fixed prefix; the only values that vary are the group id, impression id and user id
        // appended below.
        sb.append("pid=suffix_Link&af_web_dp=https://play.google.com/store/apps/details?id=app.buzz.share&af_force_dp=FALSE&af_sub1=1342&af_sub2=");
        sb.append(groupId);
        sb.append("&af_sub5=");
        sb.append(groupId);
        sb.append("&c&amp_extra={\"source_impr_id\":\"");
        sb.append(paramsMap.get("impr_id"));
        sb.append("\",\"source_user_id\":\"");
        sb.append(paramsMap.get("user_id"));
        sb.append("\",\"source_group_id\":\"");
        sb.append(groupId);
        sb.append("\"}&af_dp=snssdk1342://detail?campaign_group_id=");
        sb.append(groupId);
        sb.append("&group_id=");
        sb.append(groupId);
        sb.append("&item_id=");
        sb.append(groupId);
        sb.append("&app_launch_by=Share+Suffix+Link");

        return sb.toString();
    }

    protected void onGetShortUrlSuccess(Activity act, IShareSummary summary, String shortUrl) {
        // Subclasses that embed the URL in their text override this and call super first.
        summary.setShareUrl(shortUrl);
    }

    /**
     * 决定是否异步请求短链接
     *
     * @param act     Activity
     * @param summary ShareSummary
     * @return 是否需要请求短链，内部会保证cache hit的逻辑
     */
    protected boolean needReqShortUrl(Activity act, IShareSummary summary) {
        // When the platform is not allowed, the cache is not consulted and the long URL is used.
        if (!enableShortUrlInConfig()) {
            return false;
        }

        String cachedUrl = ShareProxyActivity.shareTypeCache.get(summary.getShareUrl());
        // A cache hit is applied to the summary immediately, so a false return still leaves the
        // short URL in place.
        boolean needReq = TextUtils.isEmpty(cachedUrl);
        //命中了短链cache
        if (!needReq) {
            onGetShortUrlSuccess(act, summary, cachedUrl);
        }
        return needReq;
    }

    /**
     * 从config中判断是否允许产生短链
     *
     * @return config条件下是否允许产生短链
     */
    protected boolean enableShortUrlInConfig() {
        // getPlatform returns null in this class; subclasses override it to supply their key.
        return ShareManager.getInstance().isAllowedUrl(getPlatform());
    }

    abstract boolean shareInternal(Activity paramActivity, IShareSummary summary,
                                   ShareListener listener);

    abstract void onActivityResult(Activity paramActivity, IShareSummary summary,
                                   ShareListener listener, int requestCode, int resultCode, Intent data);

    public void shareWithVideo(final Intent shareIntent, final IShareSummary summary, final Activity activity, final boolean isExternalShare, final ShareListener listener) {

        // Delegates entirely to ShareManager.onShare, passing this handler along.
        ShareManager.getInstance().onShare(shareIntent, summary, activity, isExternalShare, listener, this);
    }

    public void sendMessage(Intent paramIntent) {
    }

    public void sendMessage(Intent paramIntent, int paramInt) {
    }

    public boolean needShareWithChoose(IShareSummary summary) {
        // Every summary except a GIF needs the chooser.
        return !summary.isGif();
    }

    public static void reqGetShortURL(Activity context, String shareUrl, ShortUrlCallback listener) {
        ShareManager.getInstance().onShareAction(context, shareUrl, listener);
    }

    public void onDestory() {
        // Sets the share state to VIDEO_START_DOWNLOAD, the counterpart of the VIDEO_CACHED state
        // set in share().
        ShareManager.getInstance().setShareState(VIDEO_START_DOWNLOAD);
        ShareManager.getInstance().setShareState(VIDEO_START_DOWNLOAD);
    }

    /**
     * 获取Share的唯一标示
     */
    protected String getPlatform() {
        return null;
    }

    public interface ShortUrlCallback {
        /**
         * share() continues to shareInternal from either callback, so both outcomes end in a share
         * attempt.
         */
        void onShortUrlReceived(String shortUrl);

        void onShortUrlFailed();
    }
}
