/*
 * Shares content either as a rendered image card or as a downloaded video, ending by handing a
 * local file path to the host activity helper. For images, shareWithUi renders a watermarked
 * bitmap on a background dispatcher, saves it as a random JPEG and passes its path with type 1.
 * For video, shareWithUiOptions resolves a download URL and reuses a cached file when one exists.
 * Otherwise it shows a progress dialog and starts the download through a bound service. Progress
 * and failure arrive as EventBus events matched by videoDownloadKey, so onUiResult(1) must
 * register this object before those events are received. The key, URL, activity reference and
 * event params are overwritten on each shareWithUiOptions call and read later by the event
 * handlers.
 */
package com.ss.android.application.social.impl

import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import com.bytedance.common.utility.Logger
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.imagecache.ImageDownloader
import com.ss.android.application.article.feed.ArticleApiClient
import com.ss.android.application.article.share.ShareDownloadDialog
import com.ss.android.application.article.share.ShareHandler
import com.ss.android.application.article.share.action.ShareUiListener
import com.ss.android.application.article.share.base.ShareConfigModel
import com.ss.android.application.article.share.base.ShareDialog
import com.ss.android.application.article.share.video.VideoShareUtils
import com.ss.android.application.article.video.VideoDownloadDialogs
import com.ss.android.application.article.video.VideoDownloadService
import com.ss.android.application.article.video.VideoPlayListener
import com.ss.android.buzz.hostapi.HostProvider
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.framework.threadpool.ExecutorDispatchers
import com.ss.android.network.utils.NetworkUtils
import com.ss.android.share.IShareSummary
import com.ss.android.uilib.base.lifecycleContext
import com.ss.android.uilib.base.saveToFile
import com.ss.android.uilib.toast.ToastUtil
import com.ss.android.uilib.watermark.WaterMarkHelper
import com.ss.android.uilib.watermark.model.ContentData
import com.ss.android.uilib.watermark.model.HeaderData
import com.ss.android.utils.kit.string.StringUtils
import com.ss.android.videoCore.VideoCoreModel.Position
import com.ss.android.videoCore.event.DownloadExceptionEvent
import com.ss.android.videoCore.event.DownloadProgressEvent
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID

class BuzzBralaroShareActionImpl : ShareUiListener {

  private var videoId: String = ""

  /**
   * Identifies the current download, and events carrying any other key are ignored.
   */
  private var videoDownloadKey: String = ""

  /**
   * Held weakly so a finished activity can be collected, and the event handlers skip their
   * hand-off when it has been cleared.
   */
  private var activityRef: WeakReference<Activity?>? = null

  /**
   * Holds the resolved download URL, which is passed to onPlayRequested as the source.
   */
  private var filePath: String? = null

  /**
   * Filled on the first service bind, and once it is set later shares call it directly instead of
   * binding again.
   */
  private var videoPlayer: VideoPlayListener? = null

  private var downloadProgressDialogRef: WeakReference<ShareDownloadDialog?>? = null

  private var downloadProgressDialog: ShareDownloadDialog?
    get() = downloadProgressDialogRef?.get()
    set(v) {
      // Null assignments are ignored, so setting this to null keeps the previous weak reference,
      // and the dialog is forgotten only when the garbage collector clears it.
      if (v != null) {
        downloadProgressDialogRef = WeakReference(v)
      }
    }

  /**
   * Together with shareStarted, decides whether the dismiss listener treats closing the dialog as
   * an abort.
   */
  private var downloadFinished = false

  private var shareStarted = false

  private var eventParamHelper : EventParams? = null

  /**
   * Created once and reused for every bind request.
   */
  private var serviceConnection: VideoServiceConnection? = VideoServiceConnection()

  /**
   * Passed as the style argument to both WaterMarkHelper variants, and only this class can change
   * it.
   */
  var watermarkType: Int = 0
    private set

  override fun shareWithUi(
    shareSummary: IShareSummary,
    activity: Activity,
    shareUrl: String,
    helper: EventParams
  ) {
    if (activity.isFinishing) {
      return
    }
    // Showing can throw for an unusable window, and the share is then dropped without any message.
    val pd = try {
      ProgressDialog(activity).apply { show() }
    } catch (e: java.lang.Exception) {
      return
    }
    this.eventParamHelper = helper
    // Runs in GlobalScope, so the work is not cancelled when the activity finishes.
    GlobalScope.launch(ExecutorDispatchers.backgroundDispatcher) {
      // Type 1 builds a text card from the author and article content, and any other type builds
      // an image card from imgUrl.
      val bitmap = if (shareSummary.summaryType == 1) {
        WaterMarkHelper.waterMark(
          activity,
          shareSummary.authorAvator ?: "",
          shareSummary.authorName ?: "",
          shareSummary.authorDescription,
          shareSummary.articleContent ?: "",
          watermarkType,
          activity.getString(R.string.app_name),
          shareSummary.authorInfo
        ).await()
      } else {
        // A sideBanner of 0 passes resource id 0, meaning no banner, and any other value uses
        // buzz_share_banner.
        val banner = if (shareSummary.sideBanner == 0) 0 else R.drawable.buzz_share_banner
        WaterMarkHelper.waterMark(
          activity,
          shareSummary.imgUrl ?: "",
          HeaderData(
            shareSummary.authorAvator ?: "",
            shareSummary.authorName ?: "",
            watermarkType,
            activity.getString(R.string.app_name), authorInfo = shareSummary.authorInfo
          ),
          ContentData(shareSummary.articleTitle, shareSummary.richSpan),
          banner
        ).await()
      }
      // A failed render only closes the dialog, with no toast and no hand-off.
      if (bitmap == null) {
        try {
          pd.dismiss()
        } catch (e: Exception) {
          Logger.log("buzz", "progressDialog dismiss fail $e")
        }
        return@launch
      }
      val dir = ImageDownloader.getPicturesDir(activity, true)
      val imgFile =
        File(dir, "${UUID.randomUUID()}.jpeg")
      val ok = bitmap.saveToFile(imgFile).await()
      // The dialog closes whether or not the save worked, but only a successful save hands the
      // path over, with type 1 marking an image.
      pd.dismiss()
      if (ok) {
        HostProvider.activityHelper?.handleEnter(
          activity,
          true,
          imgFile.absolutePath,
          1,
          helper
        )
      }
    }
  }

  override fun shareWithUiOptions(
    summary: IShareSummary,
    activity: Activity,
    isVideo: Boolean,
    eventParamHelper: EventParams,
    helper: ShareHandler
  ) {
    this.eventParamHelper = eventParamHelper
    videoId = summary.videoId ?: ""
    videoDownloadKey = VideoShareUtils.buildParams(videoId)
    activityRef = WeakReference(activity)
    val textId = if (isVideo) R.string.share_downloading_gif_dialog else R.string.share_downloading_video_dialog
    val dismissListener: ShareDialog.DismissListener = object : ShareDialog.DismissListener {
      override fun onDismiss() {
        if (shareStarted && !downloadFinished) {
          // 下载过程中弹窗被关闭时,关闭activity
          activity.finish()
          downloadProgressDialog = null
        }
      }
    }
    // The local val keeps a strong reference for the coroutine below, while the field only stores
    // it weakly for the event handlers.
    val downloadProgressDialog = ShareDownloadDialog.Builder()
      .setHintText(activity.getString(textId))
      .setContext(activity)
      .setStyle(R.style.share_video_choose_dialog_theme)
      .setOnDismissListener(dismissListener)
      .build()
    this.downloadProgressDialog = downloadProgressDialog

    // Bound to the activity's lifecycle context and run on the main thread, so the dialog and
    // toast calls happen on the UI thread.
    GlobalScope.launch(lifecycleContext(activity) + Dispatchers.Main) {
      var urlStr = summary.videoShareDownloadUrl
      // Falls back to the API only when the summary carries no URL, and the API yields null when
      // the video id or logo name is empty.
      if (StringUtils.isEmpty(urlStr)) {
        val shareDirectLogoName = ShareConfigModel.getInstance().directGuidePref.get()
        urlStr = requestVideoDownloadUrl(summary.videoId, shareDirectLogoName?.share_video_direct_logo_name).await()
      }
      if (StringUtils.isEmpty(urlStr)) {
        ToastUtil.show(R.string.share_failed, 1)
        activity.finish()
        return@launch
      }
      filePath = urlStr ?: ""
      // A cached file with a non-empty path is handed over at once with type 2, skipping the
      // download.
      if (VideoShareUtils.isVideoDownloaded(videoDownloadKey, activity)) {
        val filePath = VideoShareUtils.getVideoPath(videoDownloadKey)
        if (!TextUtils.isEmpty(filePath)) {
          HostProvider.activityHelper?.handleEnter(activity, true, filePath, 2, eventParamHelper)
          return@launch
        }
        activity.finish()
      }
      // Without a network the activity is finished without a toast.
      if (NetworkUtils.isNetworkAvailable(activity)) {
        try {
          downloadProgressDialog.show()
        } catch (e: Exception) {
          activity.finish()
          return@launch
        }
        shareThroughVideoService(activity, summary)
      } else {
        activity.finish()
      }
    }
  }

  private fun shareThroughVideoService(activity: Activity, summary: IShareSummary) {
    // Set before binding, so dismissing the dialog while the service connects already counts as an
    // interrupted download.
    shareStarted = true
    // The first share binds the service, and onServiceConnected then issues the play request.
    if (videoPlayer == null) {
      VideoDownloadDialogs.bindDownloadServiceWithPrompt(activity, serviceConnection)
    } else {
      videoPlayer?.onPlayRequested(
        videoDownloadKey,
        filePath,
        Position.WhatsAppShare,
        eventParamHelper
      )
    }
  }

  /**
   * Runs on the API dispatcher, and any exception is printed and turned into null, which the
   * caller treats like an empty URL.
   */
  private fun requestVideoDownloadUrl(videoID: String?, logoName: String?): Deferred<String?> {
    return GlobalScope.async(ExecutorDispatchers.apiDispatcher) {
      if (StringUtils.isEmpty(videoID) || StringUtils.isEmpty(logoName)) {
        return@async null
      }
      try {
        return@async ArticleApiClient.getInstance().getShareVideoDownloadLink(videoID, logoName)
      } catch (e: Exception) {
        e.printStackTrace()
      }
      return@async null
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDownloadUpdateProgressEvent(event: DownloadProgressEvent) {
    if (!StringUtils.equal(event.key, videoDownloadKey)) {
      return
    }
    // If the dialog reference has been cleared, progress is ignored entirely, including
    // completion.
    val progressDialog = downloadProgressDialog
    if (progressDialog != null) {
      progressDialog.setProgressMax(event.max)
      progressDialog.setProgress(event.progress)
      // Completion is progress equal to max, for example 100 of 100. The flag is set before
      // dismiss so the dismiss listener does not finish the activity.
      if (event.max == event.progress) {
        downloadFinished = true
        progressDialog.dismiss()
        val cachePath = VideoShareUtils.getVideoPath(videoDownloadKey)
        val activity = activityRef?.get()
        val helper = eventParamHelper
        // The hand-off needs a cached path, a live activity and event params, and otherwise the
        // share fails with a toast.
        if (cachePath != null && activity != null && helper != null) {
          HostProvider.activityHelper?.handleEnter(activity, true, cachePath, 2, helper)
        } else {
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
    // Only failures from the WhatsAppShare position, the one this class requests, are handled.
    if (event.position != Position.WhatsAppShare) {
      return
    }
    // Marked finished first, so the dismiss listener stays idle and the activity is finished once,
    // below.
    downloadFinished = true
    downloadProgressDialog?.dismiss()
    ToastUtil.show(R.string.share_failed, 1)
    activityRef?.get()?.finish()
  }

  override fun onUiResult(state: Int) {
    // State 1 subscribes and state 2 unsubscribes. The isRegistered checks avoid EventBus throwing
    // on a double register, and other states do nothing.
    when(state){
      1 -> {
        if (!EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().register(this)
        }
      }
      2 -> {
        if (EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().unregister(this)
        }
      }
    }
  }

  /**
   * Declared inner so the callbacks read the current key, URL and params at the moment the
   * connection completes.
   */
  inner class VideoServiceConnection : ServiceConnection {
    // Called when the connection with the service is established
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
      // For any other binder the previous videoPlayer stays in place, and if it is null no request
      // is sent.
      if (service is VideoDownloadService.LocalBinder) {
        videoPlayer = service.service
      }
      videoPlayer?.onPlayRequested(
        videoDownloadKey,
        filePath,
        Position.WhatsAppShare,
        eventParamHelper
      )
    }

    // Called when the connection with the service disconnects unexpectedly
    override fun onServiceDisconnected(className: ComponentName?) {

    }
  }

  override fun bindActivity(activity: Activity?) {
    // A null activity is ignored, and a non-null one is passed to the host helper for preparation.
    activity?.let {
      HostProvider.activityHelper?.prepareActivity(it)
    }
  }
}
