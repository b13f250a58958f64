/*
 * Shares to WhatsApp with ACTION_SEND intents pinned to its package, and ties results to request
 * code 333. Summaries of type 2 send their uri as a stream straight away. Other summaries pick a
 * text, image or video MIME type from the summary and manager flags, and may shorten a link built
 * from the manager's one-link url. shareIntent then adds the text and either sends the intent or,
 * for media, asks for permission and hands off to the manager to attach the image or video.
 * Launches go through a Handler tied to a weakly held activity, fed by sendMessage and
 * onIntentResult.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bv.android.sdk.detailaction.R;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.article.share.action.ShareIntentCallback;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.lang.ref.WeakReference;
import java.util.List;

public class WhatsAppShareHandler extends ShareHandler implements ShareIntentCallback {
    public static final String TAG = "y";
    private WeakReference<Activity> activityRef;
    /**
     * Uses the looper of the thread that built this object. It launches the intent in msg.obj with
     * code 333 and ignores msg.what. It needs activityRef, which only the non-type-2 path of
     * shareInternal assigns.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null) {
                try {
                    activity.startActivityForResult((Intent) msg.obj, 333);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    /**
     * Looks for an activity in the package that accepts image sends; any failure counts as not
     * installed.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.setType("image/*");
            return pm.resolveActivity(sendIntent, 0) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Nothing is prepared up front; the text is built in shareIntent.
     */
    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary summary) {

    }

    @Override
    public boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {

        // Type 2 skips text building and the handler: the uri goes as EXTRA_STREAM under a text
        // type, and an exception on launch returns false.
        if (summary.getSummaryType() == 2) {
            if (null != listener) {
                listener.onShareStart(summary);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.setPackage("com.whatsapp");
            Uri uri = summary.getUri();
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                activity.startActivityForResult(intent, 333);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // The download-finished flag and video fields belong to the base handler and are reset
            // for each share.
            isDownLoadVideoFinish = false;
            activityRef = new WeakReference<>(activity);
            shareVideoDownloadUrl = summary.getVideoShareDownloadUrl();
            videoId = summary.getVideoId();

            String type = "text/*";
            boolean isMedia = false;
            if (summary.isVideo()) {
                if (canShareVideo(summary)) {
                    type = "video/*";
                    isMedia = true;
                } else {
                    type = "text/*";
                }
            } else {
                if (!TextUtils.equals(summary.getImgUrl(), "NO_IMAGE_URL")) {
                    final boolean enabled = ShareManager.getInstance().isShareEnabled();
                    if (enabled) {
                        type = "image/*";
                        isMedia = true;
                    } else {
                        type = "text/*";
                    }
                } else {
                    type = "text/*";
                }
            }
            // isLink is 0 only in the shareable video case, and 1 otherwise.
            if (type.equals("video/*") && canShareVideo(summary)) {
                summary.setIsLink(0);
            } else {
                summary.setIsLink(1);
            }

            // The side banner is set when the manager's isShareBlocked check holds for the
            // summary.
            if (canShareImage(summary)) {
                summary.setSideBanner(1);
            }

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.setPackage("com.whatsapp");
            final Activity finalActivity = activity;
            final ShareListener finalListener = listener;
            final IShareSummary finalSummary = summary;
            final String finalType = type;
            final boolean finalIsMedia = isMedia;
            // With no one-link url, the intent is built immediately without a short link and its
            // result is returned. Otherwise true is returned before the short-url request
            // finishes, and a failed request falls back to no short link.
            if (TextUtils.isEmpty(ShareManager.getInstance().getOneLinkUrl())) {
                return shareIntent(finalActivity, finalSummary, shareIntent, finalListener, finalIsMedia, finalType, null);
            }
            reqGetShortURL(finalActivity, (ShareManager.getInstance().getOneLinkUrl() + "?" + summary.getExtraParams()).trim(), new ShortUrlCallback() {
                @Override
                public void onShortUrlReceived(String shortUrl) {
                    shareIntent(finalActivity, finalSummary, shareIntent, finalListener, finalIsMedia, finalType, shortUrl);
                }

                @Override
                public void onShortUrlFailed() {
                    shareIntent(finalActivity, finalSummary, shareIntent, finalListener, finalIsMedia, finalType, null);
                }
            });
            return true;
        }
    }

    public boolean shareIntent(Activity activity, IShareSummary summary, Intent shareIntent, ShareListener listener, boolean isMedia,
                               String type, String shortUrl) {
        // Empty built text falls back to a bracketed localised string followed by the share url.
        shareText = ShareManager.getInstance().buildShareText(activity, summary, shortUrl);
        if (shareText.isEmpty()) {
            shareText = "[" + activity.getResources().getString(R.string.share_has_more_video)
                    + "] " + summary.getShareUrl();
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // onShareStart is skipped here for a shareable video; the listener is passed to
        // shareWithVideo instead.
        if (null != listener && !canShareVideo(summary)) {
            listener.onShareStart(summary);
        }

        // Only default-category activities count; no match reports APP_NOT_INSTALL and returns
        // false.
        final List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (null != resolveList && !resolveList.isEmpty()) {
            if (isMedia) {
                // Media waits for the helper's permission request for 5. Denial only finishes the
                // activity, with no listener call.
                PermissionHelper.requestPermissions(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Image attachment is handed to the manager, which receives this handler
                        // as its intent callback.
                        if (type.equals("image/*")) {
                            String imageUrl = summary.getImgUrl();
                            delegateShare(shareIntent, imageUrl, activity, summary);
                        }
                        if (type.equals("video/*")) {
                            // If the video is no longer shareable when permission arrives, the
                            // intent is downgraded to text and sent through the handler.
                            if (canShareVideo(summary)) {
                                shareWithVideo(shareIntent, summary, activity, summary.isGif(), listener);
                            } else {
                                shareIntent.setType("text/*");
                                sendMessage(shareIntent);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissionsWithRationale) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }, new int[]{5});
                return true;
            } else {
                sendMessage(shareIntent);
            }
            return true;
        } else {
            if (null != listener) {
                listener.onShareError(summary, new ShareException(summary.getShareType(),
                        ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            return false;
        }
    }

    private boolean canShareVideo(IShareSummary summary) {
        return ShareManager.getInstance().canShare(summary);
    }

    private boolean canShareImage(IShareSummary summary) {
        return ShareManager.getInstance().isShareBlocked(summary);
    }

    @Override
    public void sendMessage(Intent intent) {
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public void sendMessage(Intent intent, int requestCode) {
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        msg.what = requestCode;
        handler.sendMessage(msg);
    }

    @Override
    protected String getPlatform() {
        return "whatsapp";
    }

    @Override
    public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener,
                                 int requestCode, int resultCode, Intent data) {
        // Only 333 results are handled; other codes leave the activity open.
        if (requestCode != 333) {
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

    private void delegateShare(Intent shareIntent, String imgUrl, Activity activity, IShareSummary summary) {
        ShareManager.getInstance().onShareWithCallback(this, shareIntent, imgUrl, activity, summary);
    }

    @Override
    public void onIntentResult(boolean isSuccess, Intent shareIntent) {
        Message msg = handler.obtainMessage();
        msg.obj = shareIntent;
        handler.sendMessage(msg);
    }
}
