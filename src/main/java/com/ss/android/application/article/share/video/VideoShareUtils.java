/*
 * Helpers for video sharing: request parameters carrying a logo type, and file naming. They also
 * look up a downloaded video in the app's download directory, returning whether it exists, a
 * provider URI or an absolute path. A Gson-mapped response type is included.
 */
package com.ss.android.application.article.share.video;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.BVApplication;
import com.ss.android.application.article.video.VideoUrlExtractor;
import com.ss.android.application.social.SocialFiles;
import com.ss.android.utils.file.AppFileProvider;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;
import java.util.Map;

public class VideoShareUtils {


   public static Map<String, Object> buildParams(String cid, String logoType) {
      // Starts from VideoUrlExtractor's request parameters and adds, or overwrites, the logo key.
      Map<String, Object> params = VideoUrlExtractor.buildRequestParams(cid, true);
      params.put("logo", logoType);
      return params;
   }

   public static String getVideoFileName(String cid) {
      // For example, cid abc yields abc.mp4. The lookup helpers below use the name they are given
      // as is and add no extension.
      return cid + ".mp4";
   }

   /**
    * check whether the downloaded video file exists
    * @return true if the file exists
    */
   public static boolean isVideoDownloaded(String vid, Activity activity) {
      // An empty id counts as not downloaded, without touching the file system.
      if (StringUtils.isEmpty(vid)) return false;
      File dir = SocialFiles.getDownloadDir(activity, true);
      File video = new File(dir, vid);
      return video.exists();
   }

   /**
    * get video URI
    */
   public static Uri getVideoUri(String vid) {

      File dir = SocialFiles.getDownloadDir(BVApplication.getInstance(), true);
      File video = new File(dir, vid);

      Uri videoUri = null;
      // Returns null when the file is absent, so callers must check the result before sharing the
      // URI.
      if (video.exists()) {
         videoUri = AppFileProvider.Companion.getUriForFile(BVApplication.getInstance(), video);
      }

      return videoUri;
   }

   /**
    * get video absolute path
    */
   public static String getVideoPath(String vid) {

      File dir = SocialFiles.getDownloadDir(BVApplication.getInstance(), true);
      File video = new File(dir, vid);

      String path = null;
      if (video.exists()) {
         path = video.getAbsolutePath();
      }

      return path;
   }

   public interface ShareCallback {
      void onSuccess();
      void onFailure();
   }

   public class VideoInfo {
      @SerializedName("status")
      public String mStatus;

      @SerializedName("video_share_download_url")
      public String mVideoUrl;
   }
}
