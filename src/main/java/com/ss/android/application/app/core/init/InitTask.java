/*
 * Runs startup work: it creates the social account manager and starts app services. It then turns
 * the double-video, feed-image and ending-view settings into VideoStyleFlags and configures
 * bitrate switching from DisplaySettings. The style values come from AppInitConfig when its
 * preference file had data, and from AppData otherwise.
 */
package com.ss.android.application.app.core.init;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.video.bitrate.BitrateManager;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.videostyle.VideoStyleFlags;

public class InitTask implements Runnable {
  @Override
  public void run() {
    // init account manager
    SocialAccountManager.getInstance();
    AppInitializer.initAppServices();

    int videoStyle;
    // isConfigLoaded is false on an empty preference file, where the cached fields would hold only
    // defaults.
    if (!AppInitConfig.getInstance().isConfigLoaded()) {
      videoStyle = AppData.getInstance().getDoubleVideoV410Style();
      VideoStyleFlags.feedImagePositionEnabled = AppData.getInstance().getNewVersionFlag() == 1;
      VideoStyleFlags.videoEndingViewStyle = AppData.getInstance().isVideoEndingViewStyle();
    } else {
      AppInitConfig config = AppInitConfig.getInstance();
      videoStyle = config.doubleVideoStyle;
      VideoStyleFlags.feedImagePositionEnabled = config.feedImagePositionStyle == 1;
      VideoStyleFlags.videoEndingViewStyle = config.videoEndingViewStyle;
    }
    // configurations for double video (v410), one flag per style bit
    VideoStyleFlags.doubleVideoStyleBit1 = (videoStyle & (1 << 1)) > 0;
    VideoStyleFlags.doubleVideoStyleBit3 = (videoStyle & (1 << 3)) > 0;
    VideoStyleFlags.doubleVideoStyleBit0 = (videoStyle & (1 << 0)) > 0;
    VideoStyleFlags.doubleVideoStyleBit2 = (videoStyle & (1 << 2)) > 0;
    VideoStyleFlags.doubleVideoStyleBit4 = (videoStyle & (1 << 4)) > 0;
    //configurations for download video mode
    VideoStyleFlags.downloadVideoMode = DisplaySettings.getInstance().downloadVideoModeOn.getValue();

    int defResolution = DisplaySettings.getInstance().videoDefaultResolution.getValue();
    boolean isManual = DisplaySettings.getInstance().androidVideoRateAutoRelegateManual.getValue();
    int stallTime = DisplaySettings.getInstance().videoPlayStallTime.getValue();
    // A default resolution of zero or less leaves BitrateManager unconfigured and adds neither
    // stall condition; stallTime is read either way.
    if (defResolution > 0) {
      BitrateManager.getInstance().configure(defResolution, isManual);
      BitrateManager.getInstance().addStallCondition(
          new BitrateManager.StallCountCondition(stallTime));
      BitrateManager.getInstance().addStallCondition(new BitrateManager.LongStallCondition());
    }
  }
}
