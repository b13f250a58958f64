/*
 * Shortens a share URL through the article API while a loading dialog is shown, and gives up after
 * five seconds. A background task posts the request and reads short_url from a success reply,
 * while a main-thread timeout runs in parallel. The shared AtomicBoolean lets exactly one of
 * success, failure or timeout reach the callback.
 */
package com.ss.android.application.social.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.application.article.share.action.ShareActionListener;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.uilib.dialog.LoadingDialog;
import com.ss.android.utils.GsonHolder;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ShortUrlShareHandler implements ShareActionListener {
    @Override
    public void onShareAction(Activity activity, String url, ShareHandler.ShortUrlCallback callback) {
        final LoadingDialog dialog  = LoadingDialog.Builder.newInstance(null);
        // activity must be an AppCompatActivity; otherwise this cast throws before any request
        // starts.
        dialog.show(((AppCompatActivity) activity).getSupportFragmentManager());

        final AtomicBoolean done = new AtomicBoolean(false);
        // This fires 5000 ms after posting. If the task has not finished by then, it closes the
        // dialog and reports failure, and any later reply is ignored because done is already set.
        final Runnable timeout = () -> {
            // final check.
            if (!done.getAndSet(true)) {
                dialog.dismissAllowingStateLoss();
                callback.onShortUrlFailed();
            }
        };

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(timeout, 5000L);

        Runnable runnable = () -> {
            Map<String,Object> params = new TreeMap<>();
            // A TreeMap keeps the keys sorted, so Gson writes them as app_id then url. app_id is
            // sent as a number, not a string.
            params.put("app_id", Integer.valueOf("1211"));
            params.put("url", url);

            String postData = GsonHolder.getGson().toJson(params);

            try {
                String resultStr = ArticleApiClient.getInstance().getShortUrl(postData);

                JSONObject jsonObject = new JSONObject(resultStr);

                boolean received = false;
                // Only a reply with message equal to "success" and a non-empty short_url counts.
                // getJSONObject throws if data is absent, which lands in the catch below.
                if (jsonObject.optString("message").equals("success")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    String shortUrl = dataObj.optString("short_url", null);
                    if (!TextUtils.isEmpty(shortUrl) && !done.getAndSet(true)) {
                        handler.removeCallbacks(timeout);
                        received = true;
                        // This call runs on the background task's thread, whereas a timeout
                        // failure is reported on the main thread.
                        callback.onShortUrlReceived(shortUrl);
                    }
                }

                // A non-success reply or an empty short_url reports failure here. The timeout
                // stays posted but does nothing once done is set.
                if (!received) {
                    if (!done.getAndSet(true)) {
                        callback.onShortUrlFailed();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!done.getAndSet(true)) {
                    handler.removeCallbacks(timeout);
                    callback.onShortUrlFailed();
                }
            } finally {
                // The dialog is dismissed on every path of the task, even when the timeout has
                // already reported failure.
                dialog.dismissAllowingStateLoss();
            }
        };

        BackgroundTask task = new BackgroundTask(runnable, "get_short_url", true);
        task.start();
    }
}
