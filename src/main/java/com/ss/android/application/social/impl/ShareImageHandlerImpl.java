/*
 * Prepares an image share: it loads the image at the given URL, watermarks it, saves it as a JPEG
 * in the public image directory and attaches the file URI to the share intent. handleTarget starts
 * the load with subscribeOn on the ThreadPools scheduler. onNext writes the file and reports
 * success or failure through the callback, and onError reports failure with the untouched intent.
 */
package com.ss.android.application.social.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.imagecache.ImageDownloader;
import com.ss.android.application.article.share.action.ShareIntentCallback;
import com.ss.android.application.article.share.action.ShareTargetHandler;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.share.IShareSummary;
import com.ss.android.utils.kit.string.StringHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.Subscriber;

/**
 * Implementation of target handler as shared of message supports image data.
 *
 */
public class ShareImageHandlerImpl implements ShareTargetHandler {

    /**
     * Holds the callback of the most recent share. onNext and onError both deliver to the
     * callback captured for their own share.
     */
    private ShareIntentCallback shareCallback;

    @Override
    public void handleTarget(final ShareIntentCallback callback, final Intent intent, final String url,
                             final Activity activity, IShareSummary shareSummary) {
        // This records the share's callback in the field, but the subscriber below uses the final
        // parameter, not the field.
        this.shareCallback = callback;
        GlideImageLoader2.loadBitmap(activity, url, true).subscribeOn(ThreadPools.getScheduler()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onIntentResult(false, intent);
            }

            @Override
            public void onNext(Object o) {
                // The Subscriber is raw, so the emitted item arrives as Object and has to be cast
                // to Bitmap.
                saveBitmap((Bitmap) o);
            }

            public void saveBitmap(Bitmap bitmap) {


                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                boolean success = false;
                bitmap = WhatsAppShareHandler.addWatermark(bitmap, activity);

                // Quality 100 gives the highest JPEG quality. The whole encoded image is held in
                // memory before it is written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);

                ImageDownloader downloader = new ImageDownloader(activity, false);
                String dir = downloader.getPublicDir();
                // The file name comes from the URL, so sharing the same URL again writes to the
                // same file and replaces its contents.
                String fileName = StringHelper.toFileName(url) + ".jpeg";
                byte[] bytes = byteStream.toByteArray();

                File file = new File(dir, fileName);

                OutputStream out = null;

                try {
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    out.write(bytes);
                    // success becomes true only after the whole byte array is written. The stream
                    // is closed in finally whether or not writing failed.
                    success = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The URI and the read grant are added even when writing failed; the success flag
                // passed below tells the callback which case applies.
                intent.putExtra("interactive_asset_uri", Uri.fromFile(file));
                activity.grantUriPermission("com.facebook.android", Uri.fromFile(file),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);

                callback.onIntentResult(success, intent);
            }
        });
    }
}
