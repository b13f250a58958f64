/*
 * Builds a share summary from ShareParams for a given share type, then lets that type's handler
 * finish it. The superclass receives the params' fields, with the article content falling back to
 * the title when it is empty. The share URL is then rewritten by
 * ArticleShareHelper.appendShareParams, and packSummary from ShareProxyActivity.createHandler
 * fills the share content, so the handler sees the final URL.
 */
package com.ss.android.application.article.share;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareChannelPkgInfo;
import com.ss.android.share.ShareParams;

import org.json.JSONObject;

public class ShareSummary extends IShareSummary implements Parcelable {

    public ShareSummary(Context paramContext, ShareParams paramContent, int shareType,
                        int paramInt, EventParams paramEventParams, JSONObject paramJSONObject) {
        // share_position is read from the event params, which must not be null. The flag argument
        // is 0 for share types 7, 3, 30 and 31 and 1 for every other type.
        super(shareType, paramEventParams.getString("share_position"), paramJSONObject,
                TextUtils.isEmpty(paramContent.getArticleContent()) ? paramContent.getTitle() : paramContent.getArticleContent(),
                paramContent.getImageUrl(), null, paramContent.getAbstract(), null, null,
                ShareProxyActivity.getChannelCode(shareType),
                paramContent.isVideo(),
                paramContent.isGif(),
                paramContent.getShareTitle(),
                paramContent.getShareUrl(),
                paramContent.getShareContent(),
                paramContent.getChannelLabel(),
                shareType != 7 && shareType != 3 && shareType != 30 && shareType != 31 ? 1 : 0,
                paramContent.isEnableVideoShare(),
                paramContent.getShareDestination(),
                paramContent.getVideoShareDownloadUrl(),
                paramInt,
                "",
                0,
                paramContent.getRichSpan(),
                null,
                paramContent.getGroupId(),
                paramContent.getItemId(),
                paramContent.getExtraParams(),
                0,
                paramContent.getAuthorInfo(),
                false, null);
        // For type 8 the channel label becomes the text of the system-share action's channel info,
        // or empty when it has none. If no action 8 exists, the label from the params stays.
        if (shareType == 8) { // 系统分享要获取真实渠道名
            ShareAction action = ShareProvider.getInstance().getAction(8);
            if (action != null) {
                ShareChannelPkgInfo channelInfo = action.getChannelInfo();
                setChannelLable((channelInfo == null) ? "" : channelInfo.getText());
            }
        }

        // Overwrites the share URL passed to the superclass with the result of appendShareParams,
        // using the destination already stored on this summary.
        setShareUrl(ArticleShareHelper.appendShareParams(paramContent.getImageUrl(),
                getShareDestination(),
                paramContent.getVideoId(),
                String.valueOf(paramContent.getGroupId())));
        // Must stay last: packSummary reads the final share URL and title to build the content.
        ShareProxyActivity.createHandler(shareType).packSummary(paramContext, paramContent, this);
    }
}
