/*
 * Shares content to an external app either as a text link or as a downloaded video file, plus a
 * separate path that sends a watermarked image. onShare checks its inputs and records the intent,
 * video id and download key, then either shows a chooser dialog or goes straight to file sharing.
 * File sharing first finds a download URL, taken from the summary or fetched from the API off the
 * main thread. It then reuses a cached file if there is one; otherwise it shows a progress dialog
 * and starts a download through a bound service. Progress and failure arrive as EventBus events
 * matched by the download key, and onUiResult must register this object for them to arrive. The
 * inProgress and finished flags are shared between the dialog's dismiss listener and the event
 * handlers so that a user cancel can be told apart from a completed or failed download.
 */
package com.ss.android.application.social.impl

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.common.utility.Logger
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.imagecache.ImageDownloader
import com.ss.android.application.article.feed.ArticleApiClient
import com.ss.android.application.article.share.ShareDownloadDialog
import com.ss.android.application.article.share.ShareHandler
import com.ss.android.application.article.share.action.ShareEventListener
import com.ss.android.application.article.share.action.ShareIntentCallback
import com.ss.android.application.article.share.base.SharePrefModel
import com.ss.android.application.article.share.base.ShareDialog
import com.ss.android.application.article.share.choose.ShareChooseCallback
import com.ss.android.application.article.share.choose.ShareChooseDialogBuilder
import com.ss.android.application.article.share.video.ShareDownloadUtil
import com.ss.android.application.article.video.VideoDownloadDialogs
import com.ss.android.application.article.video.VideoDownloadService
import com.ss.android.application.article.video.VideoPlayListener
import com.ss.android.framework.threadpool.ExecutorDispatchers
import com.ss.android.network.utils.NetworkUtils
import com.ss.android.share.IShareSummary
import com.ss.android.share.ShareException
import com.ss.android.share.ShareListener
import com.ss.android.uilib.base.saveBitmapAsync
import com.ss.android.uilib.base.uiContext
import com.ss.android.uilib.toast.ToastUtil
import com.ss.android.uilib.watermark.WaterMarkHelper
import com.ss.android.uilib.watermark.model.ContentData
import com.ss.android.uilib.watermark.model.HeaderData
import com.ss.android.utils.file.AppFileProvider
import com.ss.android.utils.kit.string.StringUtils
import com.ss.android.videoCore.VideoCoreModel
import com.ss.android.videoCore.event.DownloadExceptionEvent
import com.ss.android.videoCore.event.DownloadProgressEvent
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * State lives in instance fields, so each onShare call overwrites the intent, ids, helper and
 * flags left by any earlier share on the same instance.
 */
class WhatsAppShareAction : ShareEventListener {

    // -- fields ---------------------------------------------------------------------------

    private var logoName: String = ""
    /**
     * Derived from mVideoID in onShare; it names the cached file that ShareDownloadUtil looks up,
     * and events carrying any other key are ignored.
     */
    private var videoDownloadKey: String = ""
    /**
     * Nothing in this class assigns it after the initial 0; both WaterMarkHelper calls read it
     * through getWatermarkMode.
     */
    private var watermarkMode: Int = 0

    fun getWatermarkMode(): Int = watermarkMode

    /**
     * Assigned in onShare or onShareWithCallback; the event handlers and the coroutine read it, so
     * reading it before either call would throw because it is lateinit.
     */
    private lateinit var mShareIntent: Intent
    private var mVideoID: String = ""
    /**
     * Assigned only in onShare, yet startVideoDownload, ShareServiceConnection and the progress
     * handler all dereference it.
     */
    private lateinit var mShareHelper: ShareHandler

    /**
     * Stays null until the service connection delivers a LocalBinder; once set, later downloads
     * call it directly without binding again.
     */
    private var videoPlayer: VideoPlayListener? = null
    /**
     * Holds a back reference to this action so that onServiceConnected can set videoPlayer and
     * read the download key and logoName.
     */
    private var serviceConnection: ShareServiceConnection = ShareServiceConnection(this)

    /**
     * Weak references keep this action from holding a finished activity or dialog; once they are
     * collected, the handlers find null and skip their work.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var downloadDialogRef: WeakReference<ShareDownloadDialog>? = null

    private val downloadDialog: ShareDownloadDialog?
        get() = downloadDialogRef?.get()

    /**
     * finished is reset to false on each onShare and set true when the download completes or
     * fails, so the dismiss that follows is not reported as a cancel.
     */
    private var inProgress: Boolean = false
    private var finished: Boolean = false

    /**
     * A null argument leaves the previous reference in place, so storeDownloadDialog(null) does
     * not clear downloadDialogRef.
     */
    private fun storeDownloadDialog(dialog: ShareDownloadDialog?) {
        dialog?.let {
            downloadDialogRef = WeakReference(it)
        }
    }

    // -- ShareEventListener implementation ------------------------------------------------

    override fun canShare(summary: IShareSummary?): Boolean {
        // True only when the share_video_direct preference is on and the summary explicitly
        // enables video sharing; a null summary gives false.
        val shareVideoDirect = SharePrefModel.getInstance().mShareDirectGuide.get().share_video_direct
        return shareVideoDirect && summary?.enableVideoShare == true
    }

    override fun isShareEnabled(): Boolean {
        return SharePrefModel.getInstance().mShareDirectGuide.get().share_with_direct_way
    }

    /**
     * Returns without calling the listener if any argument is null or the activity is already
     * finishing.
     */
    override fun onShare(intent: Intent?, summary: IShareSummary?, activity: Activity?, isGif: Boolean, listener: ShareListener?, shareHelper: ShareHandler?) {
        if (intent == null || summary == null || activity == null || activity.isFinishing
                || listener == null || shareHelper == null) {
            return
        }

        // reset fields
        inProgress = true
        finished = false
        mShareIntent = intent
        mVideoID = summary.videoId ?: ""
        videoDownloadKey = ShareDownloadUtil.getShareVideoDownloadKey(mVideoID)
        mShareHelper = shareHelper

        // keep reference
        activityRef = WeakReference(activity)

        // The selected flag tells a dismissal after a choice from a bare dismissal; only a bare
        // dismissal marks isLink 2, reports a cancel and finishes the activity.
        val shareChooseCallback = object : ShareChooseCallback {
            private var selected = false
            override fun onShareIntent() {
                selected = true
                sendShareIntent(intent, summary, listener, shareHelper)
            }

            override fun onShareVideoFile(isGif: Boolean) {
                selected = true
                shareVideoFile(summary, activity, isGif, listener, shareHelper)
            }

            override fun onDismiss() {
                if (!selected) {
                    summary.isLink = 2
                    listener.onShareCancel(summary)
                    activity.finish()
                }
            }
        }

        val shareChooseDialog = ShareChooseDialogBuilder()
                .setStyle(R.style.share_video_choose_dialog_theme)
                .setContext(activity)
                .setOnDismissListener(shareChooseCallback)
                .build()

        // When no chooser is needed, file sharing starts at once with the GIF hint text.
        when {
            shareHelper.needShareWithChoose(summary) -> {
                try {
                    // If show throws, the exception is only printed and no listener callback is
                    // made.
                    shareChooseDialog.show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            else -> shareChooseCallback.onShareVideoFile(true)
        }
    }

    /**
     * Link share: it sets isLink 1, reports the start and sends the intent with a text MIME type
     * and no stream extra.
     */
    private fun sendShareIntent(intent: Intent, summary: IShareSummary, callback: ShareListener, shareHelper: ShareHandler) {
        summary.isLink = 1
        callback.onShareStart(summary)
        intent.type = "text/*"
        shareHelper.sendMessage(intent)
    }

    /**
     * isLink is set to 0 only after onShareStart, so the listener sees the earlier value at start
     * time.
     */
    private fun shareVideoFile(summary: IShareSummary, activity: Activity, isGif: Boolean, callback: ShareListener, shareHelper: ShareHandler) {
        callback.onShareStart(summary)
        summary.isLink = 0

        val hintTextRes = if (isGif) R.string.share_downloading_gif_dialog else R.string.share_downloading_video_dialog
        val hintText = activity.getString(hintTextRes)

        val downloadProgressDialog = ShareDownloadDialog.Builder()
                .setHintText(hintText)
                .setContext(activity)
                .setStyle(R.style.share_video_choose_dialog_theme)
                .setOnDismissListener(object: ShareDialog.DismissListener {
                    // Treated as a user cancel only while a download is running and unfinished;
                    // the event handlers set finished before they dismiss, so their dismissals
                    // skip this branch.
                    override fun onDismiss() {
                        if (inProgress && !finished) {
                            callback.onShareCancel(summary)
                            activity.finish()

                            storeDownloadDialog(null)
                        }
                    }
                })
                .create()
        // Kept weakly so the progress handler can update and dismiss this dialog.
        storeDownloadDialog(downloadProgressDialog)


        // Runs on the main thread with the activity's UI context; the await calls suspend rather
        // than block.
        GlobalScope.launch(activity.uiContext() + Dispatchers.Main) {
            // get download link from server
            var publishUrl: String? = summary.videoShareDownloadUrl
            // The summary's URL comes first; if it is empty, the API is asked using the video id
            // and the preference's logo name.
            if (StringUtils.isEmpty(publishUrl)) {
                val directGuidePref = SharePrefModel.getInstance().mShareDirectGuide.get()
                publishUrl = fetchVideoDownloadUrl(summary.videoId, directGuidePref?.share_video_direct_logo_name).await()
            }
            // Still empty, which includes an API failure, so the share ends with an error, a toast
            // and a finished activity.
            if (StringUtils.isEmpty(publishUrl)) {
                callback.onShareError(summary, ShareException(summary.shareType, ShareException.NO_VIDEO_SHARE_DOWNLOAD_URL, "don't have share video download url"))
                ToastUtil.show(R.string.share_failed, 1)
                activity.finish()
                return@launch
            }

            // store download url
            logoName = publishUrl ?: ""

            // check if already downloaded
            if (ShareDownloadUtil.isVideoDownloaded(videoDownloadKey, activity)) {
                // A cached file with a resolvable URI is sent at once with no dialog; a null URI
                // falls through to a fresh download.
                val uri = ShareDownloadUtil.getVideoUri(videoDownloadKey)
                if (uri != null) {
                    mShareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareHelper.sendMessage(mShareIntent)
                    return@launch
                }
            }

            // download needed, check network
            when {
                // If the dialog cannot be shown, the share falls back to the link intent, which
                // calls onShareStart a second time and sets isLink to 1.
                NetworkUtils.isNetworkAvailable(activity) -> {
                    try {
                        downloadProgressDialog.show()
                    } catch (ex: Exception) {
                        sendShareIntent(mShareIntent, summary, callback, shareHelper)
                        return@launch
                    }
                    startVideoDownload(activity)
                }
                else -> sendShareIntent(mShareIntent, summary, callback, shareHelper)
            }
        }
    }


    /**
     * The first call binds the download service behind a prompt and lets the connection callback
     * start the request; later calls reuse videoPlayer.
     */
    private fun startVideoDownload(activity: Activity) {
        inProgress = true
        when (videoPlayer) {
            null -> VideoDownloadDialogs.bindDownloadServiceWithPrompt(activity, serviceConnection)
            else -> videoPlayer?.onPlayRequested(videoDownloadKey, logoName, VideoCoreModel.Position.WhatsAppShare, mShareHelper.mEventParamHelper)
        }
    }


    class ShareServiceConnection(private val action: WhatsAppShareAction) : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}
        /**
         * Only a LocalBinder sets videoPlayer; with any other binder the request below is skipped
         * while videoPlayer stays null.
         */
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            when (binder) {
                is VideoDownloadService.LocalBinder -> action.videoPlayer = binder.service
            }

            action.videoPlayer?.onPlayRequested(action.videoDownloadKey, action.logoName, VideoCoreModel.Position.WhatsAppShare, action.mShareHelper.mEventParamHelper)
        }
    }


    /**
     * Runs on the API dispatcher and yields null when either argument is empty or the request
     * throws.
     */
    private fun fetchVideoDownloadUrl(videoId: String?, logoName: String?) = GlobalScope.async(ExecutorDispatchers.getApiDispatcher()) {
        when {
            StringUtils.isEmpty(videoId) || StringUtils.isEmpty(logoName) -> null
            else -> {
                try {
                    ArticleApiClient.getInstance().getShareVideoDownloadLink(
                            videoId,
                            logoName)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            }
        }
    }

    // -- event bus handling ---------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadUpdateProgressEvent(event: DownloadProgressEvent) {
        // check event
        if (!StringUtils.equal(event.key, videoDownloadKey)) {
            return
        }
        // If the dialog has already been collected, all progress handling is skipped, including
        // the final send.
        downloadDialog?.run {
            setProgressMax(event.total)
            setProgress(event.progress)
            // Completion requires exact equality, for example total 5000000 and progress 5000000;
            // the dialog is then dismissed and the file URI sent.
            if (event.total == event.progress) {
                finished = true
                dismiss()
                ShareDownloadUtil.getVideoUri(videoDownloadKey)?.let { uri ->
                    mShareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    mShareHelper.sendMessage(mShareIntent)
                } ?: run {
                    // The download reported completion but no URI was found, so the share ends
                    // with a toast and the activity is finished.
                    ToastUtil.show(R.string.share_failed, 1)
                    activityRef?.get()?.finish()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadExceptionEvent(event: DownloadExceptionEvent) {
        if (!StringUtils.equal(event.key, videoDownloadKey)) {
            return
        }
        // Failure events must match both the key and the WhatsAppShare position, while progress
        // events are filtered by key alone.
        if (event.position != VideoCoreModel.Position.WhatsAppShare) {
            return
        }
        // Set before dismiss so the dialog's dismiss listener does not also report a cancel.
        finished = true
        downloadDialog?.dismiss()
        ToastUtil.show(R.string.share_failed, 1)
        activityRef?.get()?.finish()
    }


    /**
     * Type 1 registers and type 2 unregisters; the isRegistered guards avoid EventBus's error on
     * registering twice, and any other type is ignored.
     */
    override fun onUiResult(type: Int) {
        when (type) {
            1 -> if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            2 -> if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }
    }

    /**
     * True when the WhatsApp watermark preference is on and summaryType is not 1; a null summary
     * yields a null type, which counts as not 1.
     */
    override fun isShareBlocked(summary: IShareSummary?): Boolean {
        return SharePrefModel.getInstance().mShareWhatsappSuffix.get().share_whatsapp_watermark_enable
                && summary?.summaryType != 1
    }

    /**
     * Builds a watermarked image, saves it as a JPEG and hands the intent with its content URI to
     * the callback; early failures report false with the intent unchanged.
     */
    override fun onShareWithCallback(callBack: ShareIntentCallback, shareIntent: Intent, shareUrl: String, activity: Activity, shareSummary: IShareSummary) {
        mShareIntent = shareIntent
        if (activity.isFinishing) {
            callBack.onIntentResult(false, shareIntent)
            return
        }

        var progressDialog: ProgressDialog
        try {
            progressDialog = ProgressDialog(activity)
            progressDialog.show()
        } catch (ex: Exception) {
            callBack.onIntentResult(false, shareIntent)
            return
        }

        GlobalScope.launch(ExecutorDispatchers.getBackgroundDispatcher()) {
            when {
                // Summaries other than type 1 use the image, header, content and optional side
                // banner, where 0 means no banner; type 1 uses author and article text only.
                shareSummary.summaryType != 1 -> WaterMarkHelper.waterMark(activity, shareSummary.imgUrl ?: "", HeaderData(shareSummary.authorAvator ?: "", shareSummary.authorName ?: "", getWatermarkMode(), activity.getString(R.string.app_name), authorInfo = shareSummary.authorInfo), ContentData(shareSummary.articleTitle, shareSummary.richSpan), if (shareSummary.sideBanner != 0) R.drawable.buzz_share_banner else 0)
                else -> WaterMarkHelper.waterMark(activity, shareSummary.authorAvator ?: "", shareSummary.authorName ?: "", shareSummary.authorDescription, shareSummary.articleContent
                        ?: "", getWatermarkMode(), activity.getString(R.string.app_name), authorInfo = shareSummary.authorInfo)
            }.await()?.let { bitmap ->
                val file = File(ImageDownloader.getPicturesDir(activity, true), "${UUID.randomUUID()}.jpeg")
                // The save result is passed to the callback as it is, so the URI is attached
                // whether or not the save reported success.
                val result = saveBitmapAsync(bitmap, file).await()
                progressDialog.dismiss()
                val fileUri = AppFileProvider.getFileUri(activity, file)
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                callBack.onIntentResult(result, shareIntent)
                return@launch
            }

            // Reached only when no bitmap was produced; the dismiss is guarded because the
            // dialog's window may already be gone.
            callBack.onIntentResult(false, shareIntent)
            try {
                progressDialog.dismiss()
            } catch (ex: Exception) {
                Logger.e("buzz", "progressDialog dismiss fail $ex")
            }

        }

    }

}
