/*
 * Shares a video or image to WhatsApp. onShare records the video id, download URL and handler,
 * then shows a choose dialog or goes straight to video sharing; a link share sends a text intent,
 * while a video share shows a loading dialog and, if needed, first fetches the download URL on a
 * background task. If the video file is not on disk, the handler binds to the download service or
 * asks it to download, and preload progress events delivered through EventBus (registered by
 * onUiResult) drive the dialog and send the WhatsApp intent once the download completes.
 * onShareWithCallback instead loads a bitmap, watermarks it, writes it as WEBP and returns the
 * intent through a callback. The callbacks share the fields set in onShare, so onShare must run
 * before the service connects or any progress event arrives.
 */
package com.ss.android.application.social.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.imagecache.ImageDownloader;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.BitmapUtils;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.share.ShareDownloadDialog;
import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.application.article.share.ShareChooseDialog;
import com.ss.android.application.article.share.action.ShareEventListener;
import com.ss.android.application.article.share.action.ShareIntentCallback;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.application.article.share.base.ShareDialog;
import com.ss.android.application.article.share.video.VideoShareUtils;
import com.ss.android.application.article.video.VideoDownloadDialogs;
import com.ss.android.application.article.video.VideoDownloadService;
import com.ss.android.application.article.video.VideoPlayListener;
import com.ss.android.application.article.video.preload.VideoPreloader;

import com.ss.android.application.social.SocialFiles;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.file.AppFileProvider;
import com.ss.android.utils.kit.string.StringHelper;
import com.ss.android.videoCore.VideoCoreModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class WhatsAppShareHandler implements ShareEventListener {
    /**
     * Set from the summary in onShare, and replaced by the fetchVideoUrl task when empty; passed
     * to the download service whenever the file is missing.
     */
    protected String downloadUrl;
    private ShareIntentCallback shareCallback;
    private ShareDownloadDialog loadingDialog;
    private ShareChooseDialog chooseDialog;
    private String videoId;
    private ShareHandler shareParams;
    /**
     * Reset at each onShare and set once the WhatsApp intent is sent; while false, dismissing the
     * loading dialog counts as a cancel.
     */
    private boolean downloadFinished = false;
    /**
     * Null until the download service first connects, which shareToWhatsApp reads as "bind first";
     * a weak reference, so this field alone does not keep the service reachable.
     */
    private WeakReference<VideoPlayListener> videoServiceRef;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to VideoDownloadService.LocalBinder; binding happens only from
            // shareToWhatsApp, after onShare has set videoId, downloadUrl and shareParams read
            // here.
            videoServiceRef = new WeakReference<>(((VideoDownloadService.LocalBinder) service).getService());
            String fileName = VideoShareUtils.getVideoFileName(videoId);
            if (videoServiceRef.get() != null) {
                // Requests the missing file, the same call shareToWhatsApp makes when the service
                // is already bound.
                videoServiceRef.get().onPlayRequested(fileName, downloadUrl, VideoCoreModel.Position.WhatsAppShare,
                        shareParams.mEventParamHelper);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    public boolean isShareEnabled() {
        return ShareConfigModel.getInstance().directGuidePref.get().share_gif_direct;
    }

    @Override
    public boolean canShare(IShareSummary summary) {
        // Direct video sharing needs both the remote config flag and the summary's own permission.
        return ShareConfigModel.getInstance().directGuidePref.get().share_video_direct && summary.getEnableVideoShare();
    }

    @Override
    public void onShareWithCallback(ShareIntentCallback callback, final Intent intent, String imgUrl, final Activity
            activity, final IShareSummary summary) {
        // Kept in a field so the subscriber can clear it: after the first bitmap the callback is
        // nulled and never called again, and completion or error without a bitmap drops it without
        // calling it.
        shareCallback = callback;
        final Subscriber observer = new Subscriber() {
            private void saveBitmap(Bitmap bitmap) {
                bitmap = addWatermark(bitmap, activity);

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outStream);
                boolean saveResult = false;
                ImageDownloader downloader = new ImageDownloader(activity, false);
                String dirPath = downloader.getPublicDir();

                // The file name hashes the image URL, so sharing the same URL again overwrites the
                // same file in the public directory.
                String webpImageName = StringHelper.hashKey(imgUrl) + ".webp";
                byte[] buffer = outStream.toByteArray();

                File destFile = new File(dirPath, webpImageName);

                OutputStream fos = null;
                try {
                    fos = new BufferedOutputStream(new FileOutputStream(destFile));

                    fos.write(buffer);
                    // saveResult stays false if opening or writing throws; the intent still gets
                    // the URI and is handed back with false.
                    saveResult = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Uri path = AppFileProvider.Companion.getUriForFile(activity, destFile);
                // The image goes out as a content URI from the app's file provider rather than a
                // raw file path.
                intent.putExtra(Intent.EXTRA_STREAM, path);

                if (shareCallback != null) {
                    shareCallback.onIntentResult(saveResult, intent);
                    shareCallback = null;
                }
            }

            @Override
            public void onCompleted() {
                shareCallback = null;
            }

            @Override
            public void onError(Throwable e) {
                shareCallback = null;
            }

            @Override
            public void onNext(Object o) {
                this.saveBitmap((Bitmap) o);
            }
        };

        GlideImageLoader2.loadBitmap(activity, imgUrl, true).subscribeOn(ThreadPools.getScheduler()).subscribe(observer);
    }

    @Override
    public void onShare(final Intent intent, final IShareSummary summary, final Activity activity, boolean msgIntent,
                        final ShareListener listener, final ShareHandler handler) {
        //step1: show choose dialog
        videoId = handler.videoId;
        downloadUrl = summary.getVideoShareDownloadUrl();
        shareParams = handler;
        downloadFinished = false;
        final ShareDialog.DismissListener dismissListener = new ShareDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the loading dialog always finishes the activity; before the intent
                // was sent it also reports a cancel and tells the download service via
                // onUrlChanged for the same file name.
                finishActivity(activity);
                if (downloadFinished == false) {
                    listener.onShareCancel(summary);
                    if (videoServiceRef != null && videoServiceRef.get() != null) videoServiceRef.get().onUrlChanged(VideoShareUtils.getVideoFileName(videoId));
                }
            }
        };
        final Activity finalActivity = activity;

        ShareChooseDialog.ShareChooseListener chooseListener = new ShareChooseDialog.ShareChooseListener() {

            // Set by either share choice so the choose dialog's later dismissal is not reported as
            // a cancel.
            boolean handled = false;

            @Override
            public void onLinkShare() {
                handled = true;
                // The isLink value on the summary marks the outcome: 1 for link, 0 for video, 2
                // for dismissed without a choice.
                summary.setIsLink(1);
                listener.onShareStart(summary);
                // A link share sends a text intent through the handler at once, with no download
                // or loading dialog.
                intent.setType("text/*");
                handler.sendMessage(intent);
            }

            @Override
            public void onVideoShare(boolean isGif) {
                handled = true;
                //step2: show loading dialog
                summary.setIsLink(0);
                // isGif only picks the hint text; the download and send steps are the same.
                String hintText = !isGif ? finalActivity.getResources().getString(R.string.share_downloading_video_dialog) :
                        finalActivity.getResources().getString(R.string.share_downloading_gif_dialog);
                ShareDownloadDialog.Builder loadingBuilder = new ShareDownloadDialog.Builder().setHintText(hintText);
                loadingBuilder.setContext(finalActivity).setStyle(R.style.share_video_choose_dialog_theme).setOnDismissListener(dismissListener);
                loadingDialog = loadingBuilder.create();
                loadingDialog.show();

                VideoShareUtils.ShareCallback videoCallback = new VideoShareUtils.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        listener.onShareStart(summary);
                        int ret = shareToWhatsApp(finalActivity, summary);
                        // Result 1 means the file is already on disk, so the intent goes out now;
                        // with 2 the send waits for a progress event whose current reaches its
                        // total.
                        if (1 == ret) {
                            sendWhatsAppIntent(VideoShareUtils.getVideoFileName(videoId));
                            downloadFinished = true;
                        }
                    }

                    @Override
                    public void onFailure() {
                        listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.NO_VIDEO_SHARE_DOWNLOAD_URL, "don't have share video download url"));
                        // The failure is reported to the listener, shown as a toast, and the
                        // activity is finished.
                        ToastUtil.show(R.string.share_failed, 1);
                        finishActivity(finalActivity);
                    }
                };

                // An empty URL is resolved in the background with the configured logo name;
                // videoCallback then runs the same steps as the else branch.
                if (TextUtils.isEmpty(downloadUrl)) {
                    AppConfig.ShareDirectGuide directGuide = ShareConfigModel.getInstance().directGuidePref.get();
                    fetchVideoUrl(summary, directGuide.share_video_direct_logo_name, videoCallback);
                } else {
                    listener.onShareStart(summary);
                    int ret = shareToWhatsApp(finalActivity, summary);
                    if (1 == ret) {
                        sendWhatsAppIntent(VideoShareUtils.getVideoFileName(videoId));
                        downloadFinished = true;
                    }
                }
            }

            @Override
            public void onDismiss() {
                // cancel
                if (!handled) {
                    summary.setIsLink(2);
                    listener.onShareCancel(summary);
                    finishActivity(finalActivity);
                }
            }
        };

        ShareChooseDialog.ShareChooseDialogBuilder chooseBuilder = new ShareChooseDialog.ShareChooseDialogBuilder();
        chooseBuilder.setContext(activity).setStyle(R.style.share_video_choose_dialog_theme).setOnDismissListener(chooseListener);
        chooseDialog = chooseBuilder.create();

        //show share_video_choose_dialog
        if (handler.needShareWithChoose(summary)) {
            chooseDialog.show();
        } else {
            chooseListener.onVideoShare(true);
        }
    }

    @Override
    public void onUiResult(int resultType) {
        // Type 1 subscribes this handler to preload progress events, with the check preventing a
        // double registration, and type 2 unsubscribes; other values are ignored.
        if (resultType == 1) {
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        } else if (resultType == 2) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static Bitmap addWatermark(Bitmap bitmap, Context context) {
        AppConfig.ShareDirectGuide directGuide = ShareConfigModel.getInstance().directGuidePref.get();
        // The watermark is skipped only when the config exists and disables it; a null config
        // still gets the watermark.
        if (directGuide != null && !directGuide.share_direct_with_pic_watermark_enable) return bitmap;

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        // A strip w*44/285 high is added below the image, and the logo is scaled to w*20/285 high
        // with width kept in proportion: for w=570 the strip is 88 pixels and the logo 40.
        int logoH = w * 44 / 285;
        BitmapUtils.CompositeCanvas compositeShape =
                new BitmapUtils.CompositeCanvas(bitmap, h + logoH, w);
        BitmapUtils.DrawItemBuilder builder = new BitmapUtils.DrawItemBuilder();

        Bitmap logo = ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.share_mark_logo))).getBitmap();
        int ah = logo.getHeight();
        int aw = logo.getWidth();

        int nLogoH = w * 20 / 285;
        int nLogoW = aw * nLogoH / ah;

        // The logo is centered horizontally and within the strip: for h=1000, logoH=88 and
        // nLogoH=40, offsetY is 1000+44-20 = 1024.
        compositeShape.addItem(builder.setBitmap(logo)
                .setOffsetY(h + (logoH / 2 - nLogoH / 2))
                .setOffsetX((w / 2) - nLogoW / 2)
                .setTargetWidth(nLogoH)
                .setTargetHeight(nLogoW)
                .setType(2)
                .build());
        bitmap = BitmapUtils.renderCanvas(compositeShape);

        return bitmap;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoadUpdateProgressEvent(final VideoPreloader.PreloadProgressEvent event) {
        // loadingDialog is only set in onVideoShare; an event arriving before that would
        // dereference null.
        loadingDialog.setProgress(event.current);
        loadingDialog.setProgressMax(event.total);

        // The download counts as finished only when current equals total; the event key is used as
        // the file name to share.
        if (event.current == event.total) {
            this.sendWhatsAppIntent(event.key);
            downloadFinished = true;
        }
    }

    // Returns 1 when the video is already downloaded, 2 when a download has been requested.
    protected int shareToWhatsApp(Activity activity, IShareSummary summary) {
        // A missing file is requested through the service, either by binding it (the connection
        // starts the download) or directly when already bound; if the weak reference was cleared
        // nothing is requested, yet 2 is still returned.
        int ret = 1;
        //step1: check if the video is downloaded
        final String fileName = VideoShareUtils.getVideoFileName(summary.getVideoId());
        if (!VideoShareUtils.isVideoDownloaded(fileName, activity)) {
            //step2: check if bind to service
            if (videoServiceRef == null) {
                VideoDownloadDialogs.bindDownloadServiceWithPrompt(activity, serviceConnection);
            } else if (videoServiceRef.get() != null) {
                videoServiceRef.get().onPlayRequested(fileName, downloadUrl, VideoCoreModel.Position.WhatsAppShare,
                        shareParams.mEventParamHelper);
            }
            ret = 2;
        }
        return ret;
    }

    protected void fetchVideoUrl(final IShareSummary summary, final String logoName, final VideoShareUtils.ShareCallback callback) {
        // A null logo name fails at once on the calling thread, and no request is made.
        if (logoName == null) {
            callback.onFailure();
            return;
        }

        Runnable videoDownloadUrlRunner = new Runnable() {
            @Override
            public void run() {
                try {
                    // A failing call leaves downloadUrl unchanged, still empty as onVideoShare
                    // found it, so the empty check below reports the failure.
                    downloadUrl = ArticleApiClient.getInstance().getShareVideoDownloadLink(summary.getVideoShareDownloadUrl(), logoName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(downloadUrl)) {
                    callback.onFailure();
                    return;
                }

                callback.onSuccess();
            }
        };

        // The fetch and the callback's onSuccess or onFailure both run inside this task, not on
        // the caller's thread.
        BackgroundTask videoDownloadUrlFetchThread = new BackgroundTask(videoDownloadUrlRunner, "get_share_video_download_url", true);
        videoDownloadUrlFetchThread.start();
    }

    private void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    protected void sendWhatsAppIntent(String fileName) {
        // The file is looked up by name in the app download directory and shared through the app's
        // file provider as a content URI.
        File downloadDir = new File(SocialFiles.getDownloadDir(BVApplication.getAppContext(), true), fileName);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // Restricting the intent to the WhatsApp package means only that app can receive it.
        intent.setPackage("com.whatsapp");

        Uri path = AppFileProvider.Companion.getUriForFile(BVApplication.getAppContext(), downloadDir);

        intent.putExtra(Intent.EXTRA_TEXT, shareParams.shareText);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        // Sent with a second argument of 1, unlike the link share, which uses the one-argument
        // form.
        shareParams.sendMessage(intent, 1);
    }

    @Override
    public boolean isShareBlocked(IShareSummary summary) {
        // Sharing through this handler is never blocked for any summary.
        return false;
    }

}
