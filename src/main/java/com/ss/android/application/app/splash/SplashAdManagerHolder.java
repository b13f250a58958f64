/*
 * Connects the splash ad SDK to the app's logging, image, network and navigation code. init runs
 * setupSplashAd once per process, installing an event listener, an image loader, a network
 * adapter, common request parameters and cache settings on the SDK manager, plus display settings
 * on its configurator. SDK events are logged, sent to AppLogManager and, for known labels, also
 * reported as typed SplashAdEvents. The network adapter fetches ad JSON from ApiEndpoints.BASE_URL
 * plus a path and saves creatives by downloading them through Glide and copying them to the
 * requested file. handleAdClick routes a clicked ad by type to the URL router, the in-app browser
 * or an external viewer.
 */
package com.ss.android.application.app.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.ad.splash.AppLifecycleListener;
import com.ss.android.ad.splash.GifPlayListener;
import com.ss.android.ad.splash.NetworkResponse;
import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.SplashAdEventListener;
import com.ss.android.ad.splash.SplashAdInfo;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.ad.splash.SplashAdNetwork;
import com.ss.android.ad.splash.SplashAdRecord;
import com.ss.android.ad.splash.SplashAds;
import com.ss.android.ad.splash.SplashImageLoader;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.glide.business.GlideRequestManager;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.file.FileUtils;

import java.io.File;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class SplashAdManagerHolder {

  /**
   * Volatile so the unlocked check in init sees a write made inside the lock by another thread.
   */
  private volatile static boolean initialized;

  public static SplashAdManager getSplashAdManager(Context context) {
    return SplashAds.getSplashAdManager(context);
  }

  public static AppLifecycleListener getSplashAdConfig(Context context) {
    return SplashAds.getAppLifecycleListener(context);
  }

  /**
   * Double-checked locking: the flag is set only after setupSplashAd returns, so a setup that
   * throws leaves it false and a later call tries again.
   */
  public static void init(final Context context) {
    if (initialized) {
      return;
    }
    synchronized (SplashAdManagerHolder.class) {
      if (initialized) {
        return;
      }
      setupSplashAd(context);
      initialized = true;
    }
  }

  private static void setupSplashAd(final Context context) {
    // The cache expiry set below is 604800000 ms, that is 7 × 24 × 3600 × 1000, or seven days; the
    // cache path comes from getSplashCachePath.
    SplashAds
        .getSplashAdManager(context)
        .setEventListener(new SplashAdEventListener() {
          @Override
          public void onEvent(String tag, String label, long value, long extValue,
              JSONObject extJson) {
            onAdEvent(tag, label, value, extValue, extJson);
          }
        })
        .setResourceLoader(new SplashImageLoader() {
          @Override
          public void loadImage(ImageView imageView, String localImagePath, int renderType,
              GifPlayListener listener) {
            loadSplashImage(imageView, localImagePath, renderType, listener);
          }
        })
        .setNetWork(new SplashAdNetwork() {
          @Override
          public NetworkResponse requestAd(String url) {
            return fetchSplashAd(url);
          }

          @Override
          public boolean saveAdFile(String downloadUrl, String saveFilePath,
              SplashAdRecord adRecord) {
            // The ad record is ignored, so success depends only on the URL and the target path.
            return downloadFile(context, downloadUrl, saveFilePath);
          }

          @Override
          public boolean deleteAdFile(String saveFilePath) {
            // The path names a local cached file, which is deleted here.
            if (TextUtils.isEmpty(saveFilePath)) {
              return false;
            }
            // File.delete returns false when the file does not exist or cannot be removed.
            return new File(saveFilePath).delete();
          }

          @Override
          public boolean saveAdRecord(SplashAdRecord adRecord) {
            // Reports false for every record; nothing is stored here.
            return false;
          }
        })
        .setSupportFirstRefresh(true)
        .setCommonParams(buildCommonParams())
        .setSplashAdCacheExpireTime(604800000l)
        .setSplashAdLocalCachePath(getSplashCachePath(context), true);

    SplashAds.getSplashAdConfigurator(context)
        .setBottomBannerHeight(107)
        .setLogoDrawableId(R.drawable.splash_top_logo)
        .setSplashTheme(R.style.Theme_Splash)
        .setWifiLoadedResourceId(false, R.string.splash_ad_wifi_loaded_default)
        .setSkipResourceId(R.string.splash_ad_skip);


  }

  /**
   * Returns false only for an empty URL; a request that throws is printed and still yields true,
   * so true means a request was tried, not that it succeeded.
   */
  private static boolean pingUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    try {
      NetApiClient.getInstance().getPlain(url);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Every event goes to AppLogManager with the SDK tag as category and the label as tag; only the
   * seven labels below also produce a typed event, and any other label stops after the generic
   * log.
   */
  private static void onAdEvent(String tag, String label, long value, long extValue,
      JSONObject extJson) {
    Log.d("SplashAdManagerHolder", "onEvent :  tag = " + tag
        + " label = " + label
        + " value = " + value
        + " ext_value = " + extValue
        + " extJson = " + (extJson == null ? "" : extJson.toString()));

    AppLogManager.sendAdEvent(new AdEvent.Builder()
        .setCategory(tag)
        .setTag(label)
        .setValue(value)
        .setExtValue(extValue)
        .setExtraJson(extJson)
        .build());

    SplashAdEvents.AdTrackEvent splashAdEvent = null;
    if ("show".equals(label)) {
      splashAdEvent = new SplashAdEvents.AdShowEvent();
    } else if ("click".equals(label)) {
      splashAdEvent = new SplashAdEvents.AdClickEvent();
    } else if ("skip".equals(label)) {
      splashAdEvent = new SplashAdEvents.AdSkipEvent();
    } else if ("not_showing_reason".equals(label)) {
      splashAdEvent = new SplashAdEvents.SplashNotShowingReasonEvent();
    } else if ("should_show".equals(label)) {
      splashAdEvent = new SplashAdEvents.SplashShouldShowEvent();
    } else if ("download_image_succeed".equals(label)) {
      splashAdEvent = new SplashAdEvents.DownloadImageSucceedEvent();
    } else if ("download_image_failed".equals(label)) {
      splashAdEvent = new SplashAdEvents.DownloadImageFailedEvent();
    }

    if (splashAdEvent != null) {
      Logger.d("SplashAdManagerHolder", "send event");
      // value is passed on as the ad id: label click with value 123 yields an AdClickEvent with
      // aid "123" and ad_position "splash".
      sendAdEvent(splashAdEvent, value, extJson);
    }
  }

  private static void sendAdEvent(SplashAdEvents.AdTrackEvent event, long adId,
      JSONObject extJson) {
    event.mAdId = String.valueOf(adId);
    event.mAdPosition = "splash";
    // extJson may be null here, because onAdEvent passes it through without a check.
    event.combineJsonObjectV3(extJson);
    EventReporter.reportEvent(event);
  }

  /**
   * An empty path returns without calling the listener, so neither error nor gifPlayEnd fires.
   */
  private static void loadSplashImage(ImageView imageView, String localImagePath, int renderType,
      GifPlayListener listener) {
    Logger.d("SplashAdManagerHolder", "localPath-->" + localImagePath);
    if (StringUtils.isEmpty(localImagePath)) {
      return;
    }
    // render type 1 is a GIF image
    if (renderType == 1) {
      try {
        GifDrawable gifDrawable = new GifDrawable(localImagePath);
        // A loop count of 1 plays the GIF once, so onAnimationCompleted fires once and passes the
        // end to the SDK listener.
        gifDrawable.setLoopCount(1);
        gifDrawable.addAnimationListener(new AnimationListener() {
          @Override
          public void onAnimationCompleted(int loopNumber) {
            listener.gifPlayEnd();
          }

        });
        imageView.setImageDrawable(gifDrawable);
      } catch (Exception e) {
        // Any failure while building the drawable, such as an unreadable file, is reported as an
        // error instead of being thrown.
        listener.error();
        e.printStackTrace();
      }
    } else {
      Bitmap bitmap = BitmapFactory.decodeFile(localImagePath);
      // decodeFile returns null for a missing or undecodable file, which is reported through
      // listener.error.
      if (bitmap == null) {
        listener.error();
      } else {
        imageView.setImageBitmap(BitmapFactory.decodeFile(localImagePath));
      }
    }
  }

  /**
   * An existing file at the target path counts as success with no download, so cached creatives
   * are reused.
   */
  private static boolean downloadFile(Context context, String downloadUrl, String saveFilePath) {

    if (StringUtils.isEmpty(downloadUrl)) {
      return false;
    }
    File saveFile = new File(saveFilePath);
    if (saveFile.exists()) {
      return true;
    }
    try {
      // Integer.MIN_VALUE is Glide's original-size value, and get blocks the calling thread until
      // the download finishes or fails.
      final File source = GlideRequestManager.with(context)
          .load(downloadUrl)
          .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
          .get();
      if (source == null) {
        return false;
      }
      // The path is split at its last separator: /data/splash/a.png gives directory /data/splash
      // and name a.png; a path with no separator fails.
      int idx = saveFilePath.lastIndexOf(File.separator);

      if (idx < 0) {
        return false;
      }

      String dirPath = saveFilePath.substring(0, idx);
      String newPath = saveFilePath.substring(idx + 1, saveFilePath.length());
      boolean isSuccess =
          FileUtils.copyFile(FileUtils.toFile
              (source.getAbsolutePath()), dirPath, newPath);

      Logger.d("SplashAdManagerHolder", "downloadFile, success-->" + isSuccess);

      return isSuccess;
    } catch (Throwable t) {
      // Any throwable, including a failed or interrupted Glide request, is logged and turned into
      // false.
      CrashReporter.logException(t);
    }
    return false;
  }

  /**
   * The path is appended to BASE_URL; any failure, including a body that is not a JSON object,
   * returns null rather than an unsuccessful response, so success is set only after parsing works.
   */
  private static NetworkResponse fetchSplashAd(String url) {
    if (StringUtils.isEmpty(url)) {
      return null;
    }

    try {
      String response = NetApiClient.getInstance().getPlain(buildBaseUrl(url));
      JSONObject jsonObject = new JSONObject(response);
      return new NetworkResponse(new NetworkResponse.NetworkResponseBuilder()
          .setSuccess(true)
          .setJson(jsonObject));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Builds external storage path + /Android/data/ + package name + /splashCache/, with a trailing
   * slash, which the SDK receives as its local cache root.
   */
  private static String getSplashCachePath(Context context) {
    StringBuilder builder = new StringBuilder();
    builder.append(Environment.getExternalStorageDirectory().getPath());
    builder.append("/Android/data/");
    builder.append(context.getPackageName());
    builder.append("/splashCache/");
    return builder.toString();
  }

  /**
   * Language is set only when a current locale exists; app id, name, channel and the version
   * fields are fixed values, not read from the package.
   */
  private static CommonParams buildCommonParams() {
    CommonParams.CommonParamsBuilder builder = new CommonParams.CommonParamsBuilder();

    if (AppData.getInstance().getCurrentLocale() != null) {
      builder.setLanguage(AppData.getInstance().getCurrentLocale().getLanguage());
    }

    builder.setAppId("1211");
    builder.setAppName("topbuzz");
    builder.setSessionId(AppLogManager.getAppSession());
    builder.setDeviceId(AppLogManager.getDeviceId());
    builder.setChannel("gp");
    builder.setVersionCode(String.valueOf(830));
    builder.setUpdateVersionCode(String.valueOf(830));
    builder.setVersionName("8.3.0");
    builder.setManifestVersionCode(String.valueOf(830));
    return builder.build();
  }

  private static String buildBaseUrl(String path) {
    StringBuilder builder = new StringBuilder();
    builder.append(ApiEndpoints.BASE_URL);
    builder.append(path);
    return builder.toString();
  }

  /**
   * openUrl and webUrl both come from getWebUrl, so for web ads the browser title extra is the
   * same URL. Type 1 goes to the URL router, type 2 to BrowserActivity and any other type to an
   * external VIEW intent; the result reports whether something was opened.
   */
  public static boolean handleAdClick(Activity activity, SplashAdInfo splashAdInfo) {
    // The landing page (getWebUrl) is the URL to open.
    String openUrl = splashAdInfo.getWebUrl();
    int adType = splashAdInfo.getAdType();
    String webUrl = splashAdInfo.getWebUrl();

    Logger.d("SplashAdManagerHolder", "handleAdClick, url-->" + openUrl);

    if (adType == 1) {
      // schema
      return UrlRouter.getInstance().openUrl((Context) activity, openUrl, (EventParams) null);
    } else if (adType == 2) {
      // web
      return openInBrowser(activity, openUrl, webUrl);
    } else {
      // ext
      return openInExternalApp(activity, openUrl);
    }

  }

  /**
   * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; any failure
   * while starting returns false.
   */
  private static boolean openInBrowser(Context context, String url, String title) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    try {
      Intent intent = new Intent(context, BrowserActivity.class);
      intent.setData(Uri.parse(url));
      if (!TextUtils.isEmpty(title)) {
        intent.putExtra("title", title);
      }
      if(!(context instanceof Activity)){
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * If no app can handle the URL, startActivity throws ActivityNotFoundException, which is caught
   * and reported as false.
   */
  private static boolean openInExternalApp(Context context, String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    try {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
      return true;
    } catch (Throwable t) {
      Logger.d("SplashAdManagerHolder", "start activity failed");
    }

    return false;
  }
}
