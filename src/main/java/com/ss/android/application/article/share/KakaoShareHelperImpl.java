/*
 * Shares an article through the Kakao SDK or through a plain text intent. Share type 24 with
 * summary type 0 selects the new style: packSummary tags the share URL, and shareInternal sends a
 * feed template through KakaoLinkService, whose asynchronous callback sets mHasShareSuccess or
 * mApiLimitExceeded for handleOnResume to read. Every other case sends a text/plain ACTION_SEND
 * intent with request code 777, and its outcome comes back through onActivityResult. When the SDK
 * reports its API limit, the new style falls back to the text intent.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.SocialObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class KakaoShareHelperImpl extends ShareHandler {
    public static final String TAG = "KakaoShareHelperImpl";
    /**
     * Request code for the text intent; onActivityResult handles only this code.
     */
    private static final int SHARE_KAKAO_APP = 777;
    /**
     * Error code from the Kakao failure callback that triggers the fallback to the text intent.
     */
    private static final int KAKAO_TALK_API_LIMIT_EXCEEDED = -10;
    /**
     * When true, handleOnResume returns false and leaves the outcome to the text-intent result
     * path.
     */
    private boolean mApiLimitExceeded;

    private String mErrorMsg;
    /**
     * Set only by the SDK success callback; handleOnResume then reports the share as successful.
     */
    private boolean mHasShareSuccess;

    private final String mKakaoTag;

    public KakaoShareHelperImpl() {
        // Query parameter added to new-style share URLs.
        mKakaoTag = "kakaostyle=1";
    }

    @Override
    public void packSummary(Context context, ShareParams shareParam, IShareSummary articleEntity) {
        if (useNewStyle(articleEntity.getShareType(), articleEntity.getSummaryType())) {
            String oldUrl = articleEntity.getShareUrl();
            try {
                // Example: a query of x=1 becomes x=1&kakaostyle=1, and a URL with no query gets
                // just kakaostyle=1; the other URI parts are carried into the rebuilt URI. A URL
                // that cannot be parsed is left as it was.
                URI url = new URI(oldUrl);
                String query = url.getQuery();
                if (query == null) {
                    query = mKakaoTag;
                } else {
                    query = query + "&" + mKakaoTag;
                }
                url = new URI(url.getScheme(), url.getAuthority(), url.getPath(), query,
                        url.getFragment());
                articleEntity.setShareUrl(url.toString());
            } catch (URISyntaxException e) {
                //empty
            }
        }
        // The content is built after the URL change so that it uses the tagged URL.
        String shareContent = generateShareContent(context, articleEntity);
        articleEntity.setShareContent(shareContent);
    }

    private String generateShareContent(Context context, IShareSummary entity) {
        Map<String, String> params = new HashMap<>();
        // An empty or null title is stored back as "" and left out of the parameters, while
        // share_url is always included.
        if(TextUtils.isEmpty(entity.getArticleTitle()))
            entity.setArticleTitle("");
        else
            params.put("title", entity.getArticleTitle());
        params.put("share_url", entity.getShareUrl());
        return ShareManager.getInstance().buildUrl("system", params);
    }

    @Override
    protected void onGetShortUrlSuccess(Activity activity, IShareSummary entity, String shortUrl) {
        super.onGetShortUrlSuccess(activity, entity, shortUrl);
        // The content is built again so that it reflects the entity's state after the base class
        // has handled the short URL.
        String shareContent = generateShareContent(activity, entity);
        entity.setShareContent(shareContent);
    }

    @Override
    boolean shareInternal(Activity activity, IShareSummary entity, ShareListener callback) {
        if (useNewStyle(entity.getShareType(), entity.getSummaryType())) {
            return shareUsingNewStyle(activity, entity, callback);
        } else {
            return shareUsingOldStyle(activity, entity, callback);
        }
    }

    private boolean shareUsingNewStyle(Activity activity, IShareSummary entity,
            ShareListener callback) {
        // sendDefaultFeedTemplate returns true as soon as the request is sent, so onShareStart
        // fires before the SDK answers; success or failure arrives later through the flags and the
        // failure callback.
        boolean success = sendDefaultFeedTemplate(activity, entity, callback);

        if (callback != null) {
            callback.onShareStart(entity);
        }
        return success;
    }

    private boolean shareUsingOldStyle(Activity activity, IShareSummary entity,
            ShareListener callback) {
        // The message is the share title from ShareManager, a space, and the entity's share
        // content.
        String content = ShareManager.getInstance().getShareTitle();
        content += " ";
        content += entity.getShareContent();
        if (shareText(activity, content, entity.getShareType())) {
            if (callback != null) {
                callback.onShareStart(entity);
            }
            return true;
        } else {
            if (callback != null) {
                // No activity could take the text intent, so the error uses code 5 with
                // APP_NOT_INSTALL.
                callback.onShareError(entity,
                        new ShareException(5, ShareException.APP_NOT_INSTALL,
                                "NO APP HANDLE SHARE INTENT"));
            }
        }
        return false;
    }

    @Override
    public boolean handleOnResume(Activity activity, IShareSummary entity,
            ShareListener callback) {
        // Runs when the proxy activity resumes after a pause. On the new-style path it finishes
        // the activity and returns true, reporting success only if the SDK success callback has
        // already fired; without that it reports nothing. It returns false for the old style or
        // after the API-limit fallback.
        if (useNewStyle(entity.getShareType(), entity.getSummaryType())) {
            //新模板且不是因为api limit到老接口分享的
            if (!mApiLimitExceeded) {
                if (mHasShareSuccess) {
                    if (callback != null) {
                        callback.onShareSuccess(entity);
                    }
                }
                activity.finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(Activity activity, IShareSummary entity, ShareListener callback,
            int requestCode, int resultCode, Intent data) {
        // Only request code 777 is handled. RESULT_OK (-1) maps to success, RESULT_CANCELED (0)
        // maps to cancel, and any other code maps to an UNEXPECTED_RESULT error. The activity
        // finishes even when no callback is set.
        switch (requestCode) {
            case SHARE_KAKAO_APP:
                if (callback != null) {
                    if (Activity.RESULT_OK == resultCode) {//resultCode:-1
                        callback.onShareSuccess(entity);
                    } else if (resultCode == Activity.RESULT_CANCELED) {//resultCode：0
                        callback.onShareCancel(entity);
                    } else {
                        callback.onShareError(entity,
                                new ShareException(entity.getShareType(),
                                        ShareException.UNEXPECTED_RESULT,
                                        "UNEXPECTED_RESULT: " + resultCode));
                    }
                }
                activity.finish();
                break;

        }
    }

    private static boolean isValidShareIntent(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null or empty list of activities matched with MATCH_DEFAULT_ONLY means the intent
        // cannot be launched.
        return list != null && list.size() != 0;
    }

    private boolean shareText(Activity activity, String content, int shareType) {
        // Sending requires a non-null activity and text/plain support from ShareMimeChecker for
        // this share type. When ShareMimeChecker names a package, the intent is limited to it, and
        // nothing is launched if no activity resolves.
        if (activity != null && ShareMimeChecker.isAvailable(activity, shareType,
                "text/plain")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (!TextUtils.isEmpty(ShareMimeChecker.getPackageName(shareType))) {
                intent.setPackage(ShareMimeChecker.getPackageName(shareType));
            }
            intent.putExtra(Intent.EXTRA_TEXT, content);
            if (!isValidShareIntent(activity, intent)) {
                return false;
            }
            activity.startActivityForResult(intent, SHARE_KAKAO_APP);
            return true;
        }
        return false;
    }

    @Override
    protected String getPlatform() {
        // Platform name that the base ShareHandler receives for this handler.
        return ("kakao");
    }

    private boolean sendDefaultFeedTemplate(final Activity activity, final IShareSummary entity,
            final ShareListener callback) {
        final SoftReference<Activity> activityRef = new SoftReference<Activity>(activity);
        String title = entity.getArticleTitle();
        //first check shareImageUrl/imgUrl
        String imageUrl = entity.getShareImageUrl();
        // The article image is used when the share image URL is empty or not a web URL; the
        // article image itself is not checked.
        if (!isValidUrl(imageUrl)) {
            imageUrl = entity.getImgUrl();
        }

        String description = entity.getArticleContent();
        String webUrl = entity.getShareUrl();
        String mobileWebUrl = entity.getShareUrl();
        // The social counts are random, seeded from the current time: likes fall in 1000–1999,
        // comments in 100–499 and shares in 400–599.
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        final int likeCount = random.nextInt(1000) + 1000;
        final int commentCount = random.nextInt(400) + 100;
        final int sharedCount = random.nextInt(200) + 400;
        // Locale.ENGLISH keeps the numbers in ASCII digits. The group id fills the first two
        // placeholders and the item id fills the third.
        String params = String.format(Locale.ENGLISH,
                "campaign_group_id=%d&campaign_channel_id=&campaign_search_query=&campaign_tag=&group_id=%d&item_id=%d",
                entity.getGroupId(), entity.getGroupId(), entity.getItemId());

        // The template has content with a title, image, description and link, a social block, a
        // first button that opens the web link and a second button that carries the Android
        // execution parameters.
        FeedTemplate params2 =
                FeedTemplate.newBuilder(ContentObject.newBuilder(title, imageUrl,
                        LinkObject.newBuilder()
                                .setWebUrl(webUrl)
                                .setMobileWebUrl(mobileWebUrl)
                                .build()).setDescrption(description)
                        .build())
                        .setSocial(SocialObject.newBuilder()
                                .setLikeCount(likeCount)
                                .setCommentCount(commentCount)
                                .setSharedCount(sharedCount)
                                .build())
                        .addButton(new ButtonObject("지금 보러가기", LinkObject.newBuilder()
                                .setWebUrl(webUrl)
                                .setMobileWebUrl(mobileWebUrl)
                                .build()))
                        .addButton(new ButtonObject("다운로드", LinkObject.newBuilder()
                                .setAndroidExecutionParams(params)
                                .build()))
                        .build();

        // Both flags are cleared before each send so that handleOnResume reads only this send's
        // outcome.
        mApiLimitExceeded = false;
        mHasShareSuccess = false;

        KakaoLinkService.getInstance()
                .sendDefault(activity, params2, new ResponseCallback<KakaoLinkResponse>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        // Error code -10 sets mApiLimitExceeded and moves to the text intent,
                        // which reports its own start or error. Any other failure reports
                        // UNEXPECTED_RESULT with the formatted message and finishes the activity
                        // if the soft reference still holds it and it is not finishing.
                        if (errorResult != null) {
                            mErrorMsg = String.format(Locale.ENGLISH, "errorCode: %d, errorMsg: %s",
                                    errorResult.getErrorCode(), errorResult.getErrorMessage());
                        }
                        if (errorResult != null && errorResult.getErrorCode()
                                == KAKAO_TALK_API_LIMIT_EXCEEDED) {
                            //fallback to old model share
                            mApiLimitExceeded = true;
                            shareUsingOldStyle(activity, entity, callback);
                        } else {
                            if (callback != null) {
                                callback.onShareError(entity,
                                        new ShareException(entity.getShareType(),
                                                ShareException.UNEXPECTED_RESULT, mErrorMsg));
                            }
                            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                                activityRef.get().finish();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(KakaoLinkResponse result) {
                        // Success only sets the flag; the callback learns of it in handleOnResume.
                        onLinkResponse(result);
                    }

                    public void onLinkResponse(KakaoLinkResponse response) {
                        mHasShareSuccess = true;
                    }
                });

        return true;
    }

    private static PackageInfo getPackageInfo(Context context, int flag) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    private String getKeyHash(Context context) {
        final PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) {
            return null;
        }

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                //empty
            }
        }

        return null;
    }

    private boolean useNewStyle(int shareType, int summaryType) {
        // Example: (24, 0) gives true, while (24, 1) and (25, 0) give false.
        return shareType == 24 && summaryType == 0;
    }

    private boolean isValidUrl(String url) {
        // Null or empty gives false; any other value must fully match Patterns.WEB_URL.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return Patterns.WEB_URL.matcher(url).matches();
    }
}
