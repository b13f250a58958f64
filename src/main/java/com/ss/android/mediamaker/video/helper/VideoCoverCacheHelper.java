/*
 * Takes one frame from a video, saves it as a bitmap in a cache subdirectory, and records the
 * saved path and the video's dimensions on the attachment. The seek-time overload decodes through
 * the shared FFMpegManager and holds the lock on its class across initVideoToGraph,
 * getFrameThumbnail and uninitVideoToGraph. The VideoView overload reads the frame at the view's
 * current playback position through MediaMetadataRetriever. In both overloads, a successful save
 * deletes the attachment's previous cover file and then points the attachment at the new one.
 */
package com.ss.android.mediamaker.video.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ss.android.media.R;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.media.util.BitmapUtils;
import com.ss.android.media.util.CacheUtils;
import com.ss.android.media.video.widget.VideoView;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;

import lombok.SneakyThrows;

public class VideoCoverCacheHelper {

  public final static String CACHE_DIR_NAME = "/ssvideo/";
  private static final String TAG = VideoCoverCacheHelper.class.getSimpleName();

  /**
   * Left null when the cache directory lookup returns empty, and the seek-time overload then
   * returns false before any decoding.
   */
  private String mCoverCacheDirPath;

  public VideoCoverCacheHelper(Context context) {
    String cacheDirPath = CacheUtils.getCacheDirPath(context);
    if (!StringUtils.isEmpty(cacheDirPath)) {
      mCoverCacheDirPath = cacheDirPath + CACHE_DIR_NAME;
    }
  }

  public boolean cutCover(Context context, VideoAttachment attachment, int seekTime) {
    if (StringUtils.isEmpty(mCoverCacheDirPath)) {
      Logger.d(TAG, "video cover cache dir path initial fail");
      return false;
    }

    Bitmap coverBitmap = null;
    // The millisecond timestamp gives each capture a fresh name, so deleting the previous cover
    // later never removes the file just written.
    String coverFileName = "cover_pick" + System.currentTimeMillis();

    int[] result = null;
    int thumbWidth =
        context.getResources().getDimensionPixelSize(R.dimen.mediamaker_thumbview_width);
    // Locking on FFMpegManager.class serializes this with other code that locks the same class,
    // such as the seek strip loader. Init, frame fetch and uninit all act on the singleton's one
    // graph.
    synchronized (FFMpegManager.class) {
      try {
        if (attachment != null) {

          Logger.d(TAG, "initVideoToGraph cover begin = " + attachment.getVideoPath() + " width="
              + thumbWidth);
          // The array holds a status at [0], where 0 means success, then the duration, the video
          // width and height, and the scaled thumbnail width and height at [1] to [5].
          result = FFMpegManager.getInstance()
              .initVideoToGraph(attachment.getVideoPath(), thumbWidth,
                  thumbWidth);
          Logger.d(TAG, "initVideoToGraph cover result = " + result[0]);
          if (result[0] == 0) {
            int mDuration = result[1];
            int mVideoWidth = result[2];
            int mVideoHeight = result[3];

            Logger.d(TAG,
                "mDuration = " + mDuration + ", mVideoWidth = " + result[2]
                    + ", mVideoHeight = " + result[3]
                    + ", mRealThumbWidth = " + result[4] + ", mRealThumbHeight = " + result[5]);
            attachment.setHeight(mVideoHeight);
            attachment.setWidth(mVideoWidth);
            // Clamps seekTime into [0, duration]: with a duration of 5000, a request of 7000
            // becomes 5000 and -10 becomes 0.
            if (seekTime < 0) {
              seekTime = 0;
            }
            if (seekTime > mDuration) {
              seekTime = mDuration;
            }

            int[] thumbIntArray = FFMpegManager.getInstance().getFrameThumbnail(seekTime, 0);
            if (thumbIntArray == null) {
              // Returning here still runs the finally block, so the graph is uninitialized on this
              // path too.
              return false;
            }
            coverBitmap = Bitmap.createBitmap(thumbIntArray, mVideoWidth, mVideoHeight,
                Bitmap.Config.ARGB_8888);
          } else {
            ToastUtil.show(R.string.parse_error, 0);
          }
        }
      } catch (Throwable t) {
        // Debug builds rethrow any decode failure. Other builds swallow it, so coverBitmap stays
        // null and the method returns false.
        if (Logger.isDebug()) {
          throw new IllegalStateException(t);
        }
      } finally {
        // An uninit failure is only logged and does not change the returned result.
        try {
          FFMpegManager.getInstance().uninitVideoToGraph();
        } catch (Exception error) {
          Logger.e(TAG, error.getMessage());
        }
      }
    }

    boolean result_state = false;
    if (coverBitmap != null) {
      result_state = BitmapUtils.saveBitmap(coverBitmap, mCoverCacheDirPath, coverFileName);
      if (result_state) {
        // The old cover is removed only after the new one saved, so a failed save leaves it in
        // place; attachment is non-null here because coverBitmap is only set inside the attachment
        // check.
        if (!TextUtils.isEmpty(attachment.getCoverPath())) {
          File file = new File(attachment.getCoverPath());
          if (file.exists()) {
            file.delete();
          }

        }
        attachment.setCoverPath(mCoverCacheDirPath + coverFileName);
      }
    }

    return result_state;
  }

  @SneakyThrows
  public boolean cutCover(Context context, VideoAttachment attachment, VideoView videoView) {
    MediaMetadataRetriever mediaMetadataRetriever = null;
    boolean result = false;
    String coverFileName = "cover_pick" + System.currentTimeMillis();

    mediaMetadataRetriever = new MediaMetadataRetriever();
    mediaMetadataRetriever.setDataSource(context, videoView.getUri());
    // getCurrentPosition is in milliseconds and getFrameAtTime takes microseconds, hence the
    // factor of 1000. OPTION_CLOSEST_SYNC returns the nearest sync frame, which can differ from
    // the exact position.
    Bitmap coverBitmap =
        mediaMetadataRetriever.getFrameAtTime(videoView.getCurrentPosition() * 1000,
            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    if (coverBitmap == null) {
      mediaMetadataRetriever.release();
      return false;
    }
    if (attachment != null) {
      // Dimensions come from the decoded frame itself rather than from a probe of the video.
      attachment.setHeight(coverBitmap.getHeight());
      attachment.setWidth(coverBitmap.getWidth());
    }
    result = BitmapUtils.saveBitmap(coverBitmap, mCoverCacheDirPath, coverFileName);
    if (result && attachment != null) {
      if (!TextUtils.isEmpty(attachment.getCoverPath())) {
        File file = new File(attachment.getCoverPath());
        if (file.exists()) {
          file.delete();
        }

      }
      attachment.setCoverPath(mCoverCacheDirPath + coverFileName);
    }
    mediaMetadataRetriever.release();
    return result;
  }
}
