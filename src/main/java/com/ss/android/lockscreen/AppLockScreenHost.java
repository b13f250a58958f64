package com.ss.android.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.widget.ImageView;

import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.lockscreen.utils.LogUtils;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This app as the lock screen's host: its identity, and its HTTP client for requests and images.
 * LockScreenManager.init creates it.
 */
public class AppLockScreenHost implements LockScreenHost.HostDelegate, LockScreenHost.NetworkClient,
        LockScreenHost.ImageLoader {

    private final Context appContext;
    /**
     * One client for requests and images; a 15 s connect or read timeout throws and ends as a null
     * or missing result.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public AppLockScreenHost(Context context) {
        // Holds the application context, so the host does not keep an activity alive; falls back
        // to the given context when there is none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // --- NetworkClient: the response body, or null on any failure ---

    @Override
    public String resolveUrl(String url) {
        // Returns the body of a plain GET; OkHttp follows redirects by default.
        return execute(new Request.Builder().url(url).get());
    }

    @Override
    public String post(String url, Map<String, String> headers, byte[] body, String contentType) {
        // MediaType.parse gives null for an unparseable content type, and the body then goes out
        // without a Content-Type.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return execute(builder);
    }

    private String execute(Request.Builder builder) {
        // Applied last, so an extra header overrides a caller's header of the same name.
        for (Map.Entry<String, String> header : getExtraHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response on every path, releasing its connection.
        try (Response response = client.newCall(builder.build()).execute()) {
            // A non-2xx status is treated like an exception: null.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            LogUtils.error("AppLockScreenHost", "request failed: " + e);
            return null;
        }
    }

    // --- ImageLoader ---

    /**
     * Downloads and decodes on a worker thread, then sets the bitmap on the view's thread.
     */
    @Override
    public void loadImage(Context context, final ImageView imageView, final String url) {
        // One new thread per call; the download runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        // post hands the bitmap to the view's UI thread, where setImageBitmap has
                        // to run.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.error("AppLockScreenHost", "image failed: " + e);
                }
            }
        }).start();
    }

    // --- HostDelegate ---

    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public String getDeviceId() {
        // May be null; RequestUrlBuilder then leaves device_id out.
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getAppName() {
        return appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info cannot be read; RequestUrlBuilder still sends it.
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public boolean isDebug() {
        // Set for builds marked debuggable in the manifest.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onActivityReady(Activity activity) {
    }

    /**
     * Opens the article url in this app through its deep-link entry, which routes the open_url
     * extra, as CellLauncher hands on a schema url.
     */
    @Override
    public void launchApp(Context context, String url) {
        Intent intent = new Intent(context, AdsAppActivity.class);
        intent.putExtra("open_url", url);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 ask for the basic package info only, which holds both version fields.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
