/*
 * Shares to Twitter either by posting a status through the Twitter SDK API or by opening the tweet
 * composer. shareInternal chooses by share policy: policy 1 or 2 goes through shareWithTwitter,
 * which logs in when needed and posts with the active session or the one login returns. Policy 0
 * launches the composer intent with request code 222. Share text comes from the manager's
 * "twitter" template and is rebuilt when a short url arrives. Outcomes reach the listener from the
 * API callbacks or from onActivityResult, and those result paths finish the hosting activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.application.social.TwitterLoginManager;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class TwitterShareHandler extends ShareHandler {

    /**
     * Static and reassigned by every constructor, so all handlers share the login manager
     * singleton. onActivityResult relies on it to forward login results.
     */
    private static TwitterLoginManager socialAccountManager;

    public TwitterShareHandler() {
        socialAccountManager = TwitterLoginManager.getInstance();
    }

    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary summary) {
        summary.setShareContent(buildShareText(context, summary));
    }

    protected String buildShareText(Context context, IShareSummary summary) {
        Map<String, String> params = new HashMap<>();
        // There is no fallback title here; a null or empty title goes to the template as it is.
        params.put("title", summary.getArticleTitle());
        params.put("share_url", summary.getShareUrl());
        return ShareManager.getInstance().buildUrl("twitter", params);
    }

    @Override
    protected void onGetShortUrlSuccess(Activity activity, IShareSummary summary, String shortUrl) {
        super.onGetShortUrlSuccess(activity, summary, shortUrl);
        // Rebuilt after the base handling so the text picks up the summary's state once the short
        // url is processed.
        summary.setShareContent(buildShareText(activity, summary));
    }

    @Override
    public boolean shareInternal(final Activity activity, IShareSummary summary, final ShareListener listener) {
        boolean result = false;
        // Any nonzero policy other than 1 or 2 makes shareWithTwitter return false without
        // sharing. onShareStart is called afterwards whatever the result.
        if (summary.getSharePolicy() != 0) {
            result = shareWithTwitter(activity, summary.getSharePolicy(), listener, summary);
        } else {
            result = composeTweetIntent(activity, listener, summary);
        }
        if (null != listener) {
            listener.onShareStart(summary);
        }
        return result;
    }

    private boolean shareWithTwitter(final Activity activity,
                                     int policy, final ShareListener listener,
                                     final IShareSummary summary) {
        if (null == activity || !isTwitterShareType(policy)) {
            return false;
        }
        // The session read here is used only on the logged-in path; the login path posts with the
        // session that login returns.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (TwitterLoginManager.getInstance().isLoggedIn()) {
            postTweet(activity, session, summary, listener);
        } else {
            socialAccountManager.login(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // A login that succeeds without a session falls back to the composer intent.
                    if (result == null || result.data == null) {
                        composeTweetIntent(activity, listener, summary);
                    } else {
                        postTweet(activity, result.data, summary, listener);
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    // Login failure reports CONTENT_ERROR with the SDK message, or an empty
                    // message when no exception is given, and then closes the activity.
                    ShareException ex =
                            new ShareException(summary.getShareType(), ShareException.CONTENT_ERROR,
                                    (exception == null ? "" : exception.getLocalizedMessage()));
                    if (null != listener) {
                        listener.onShareError(summary, ex);
                    }
                    activity.finish();
                }
            });
        }
        // True only means the flow started; the outcome arrives later through the callbacks.
        return true;
    }

    private void postTweet(Activity activity, TwitterSession session, IShareSummary summary, ShareListener listener) {
        // Returns without finishing the activity or calling the listener unless the policy is 1 or
        // 2.
        if (!isTwitterShareType(summary.getSharePolicy())) {
            return;
        }
        try {
            TwitterApiClient twitterApiClient = new TwitterApiClient(session);
            StatusesService statusesService = twitterApiClient.getStatusesService();
            // 渠道内分享
            if (summary.getSharePolicy() == 2) {
                // Policy 2 swaps the built text for the manager's default text, so only that text
                // and the url are posted.
                summary.setShareContent(ShareManager.getInstance().getDefaultText());
            }
            // The status body is the share text and the share url on separate lines. Every other
            // update argument is null except the one passed true.
            Call<Tweet> call = statusesService.update(summary.getShareContent() + "\n" + summary.getShareUrl(), null, null,
                    null, null, null, null, true, null);
            // The callbacks hold the activity weakly, so a request that completes after the
            // activity is gone just skips finish().
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            call.enqueue(new Callback<Tweet>() {
                @Override
                public void success(Result<Tweet> result) {
                    // A callback without a successful HTTP response still counts as an error. It
                    // carries the response message when a response exists, and is empty otherwise.
                    if (null != result && null != result.response
                            && result.response.isSuccessful()) {
                        if (null != listener) {
                            listener.onShareSuccess(summary);
                        }
                    } else {
                        if (null != listener) {
                            String errorMessage = "";
                            if (null != result && null != result.response) {
                                errorMessage = result.response.message();
                            }

                            listener.onShareError(summary, new ShareException(summary.getShareType(),
                                    ShareException.CONTENT_ERROR, errorMessage));
                        }
                    }

                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    if (null != listener) {

                        String localizeErrorMessage = exception.getLocalizedMessage();
                        String errorMessage = "";
                        // API errors carry the service's error message; other failures use the
                        // localised exception message.
                        if (exception instanceof TwitterApiException) {
                            TwitterApiException twitterApiException = (TwitterApiException) exception;
                            String errorMessageStr = twitterApiException.getErrorMessage();
                            errorMessage = errorMessageStr;
                        } else {
                            errorMessage = localizeErrorMessage;
                        }
                        listener.onShareError(summary, new ShareException(summary.getShareType(),
                                ShareException.CONTENT_ERROR, errorMessage));
                    }

                    Activity activity = activityRef.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

        } catch (Exception ex) {

            // Exceptions while building or enqueuing the request go to the manager's error hook
            // and to the listener, and then the activity is closed.
            ShareManager.getInstance().onError(ex);


            if (null != listener) {
                listener.onShareError(summary, new ShareException(summary.getShareType(),
                        ShareException.CONTENT_ERROR, ex.getLocalizedMessage()));
            }
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private boolean composeTweetIntent(Activity activity, ShareListener listener, IShareSummary summary) {
        if (null == activity) {
            return false;
        }

        try {
            // new URL throws on a malformed share url, which lands in the catch below and returns
            // false.
            Intent shareIntent = new TweetComposer.Builder(activity.getApplicationContext())
                    .text(summary.getShareContent())
                    .url(new URL(summary.getShareUrl()))
                    .createIntent();

            // A VIEW intent with an http or https uri is retargeted at the manager's activity
            // class instead of going to an outside handler.
            if (Intent.ACTION_VIEW.equals(shareIntent.getAction())) {
                Uri uri = shareIntent.getData();
                if (uri != null && ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))) {
                    shareIntent.setClass(activity, ShareManager.getInstance().getActivityClass());
                }
            }

            // 222 is one of the two codes onActivityResult maps to listener results.
            activity.startActivityForResult(shareIntent, 222);

            return true;
        } catch (Exception ex) {
            ShareManager.getInstance().onError(ex);
            if (null != listener) {
                listener.onShareError(summary, new ShareException(summary.getShareType(),
                        ShareException.CONTENT_ERROR, ex.getLocalizedMessage()));
            }

            activity.finish();

            return false;
        }
    }

    @Override
    public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener,
                                 int requestCode, int resultCode, Intent data) {
        // Login results are forwarded first because they arrive through the same activity callback
        // as the share results.
        if (socialAccountManager != null && socialAccountManager.getRequestCode() == requestCode) {
            socialAccountManager.onActivityResult(requestCode, resultCode, data);
        }

        // Any other code finishes the activity with no listener call.
        if (requestCode != 222 &&
                requestCode != 223) {
            activity.finish();
            return;
        }

        if (null != listener) {
            if (Activity.RESULT_OK == resultCode) {
                listener.onShareSuccess(summary);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onShareCancel(summary);
            } else {
                listener.onShareError(summary, new ShareException(summary.getShareType(),
                        ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
            }
        }
        activity.finish();
    }

    /**
     * Only policies 1 and 2 take the API path.
     */
    private boolean isTwitterShareType(int policy) {
        return policy == 1 ||
                policy == 2;
    }

    @Override
    protected String getPlatform() {
        return "twitter";
    }
}
