/*
 * Loads a notification image with GlideImageLoader2 and delivers the bitmap to the caller's
 * observer on the main thread, optionally starting a timer whose tick goes to a second observer.
 * ImageShowSubscriber wraps such observers for one PushMessage and shares the pendingNotifications
 * set. Across all its subscribers for a message, only the first onNext or onError reaches
 * onImageReady or onImageFailed. Exceptions from loading and from the callbacks are reported to
 * CrashReporter rather than thrown.
 */
package com.ss.android.application.app.notify.show2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.framework.statistic.CrashReporter;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class NotifyImageLoader {
    /**
     * Holds messages whose image outcome has already been handled; this class only adds to it, and
     * lookups rely on PushMessage's equality.
     */
    public static Set<PushMessage> pendingNotifications = new HashSet<>();

    private static boolean isPending(PushMessage pushMessage) {
        return pendingNotifications.contains(pushMessage);
    }

    /**
     * 加载图片，结果交给onLoadSubscriber<br/>
     * 如果delaySeconds不小于0，延时结束后交给onDelaySubscriber
     *
     * @param context         当前Context
     * @param path            需要下载的图片地址
     * @param onLoadSubscriber 图片加载完成后的Subscriber
     * @param delaySeconds 延时秒数
     * @param onDelaySubscriber 延时结束后的Subscriber
     * @param extras 消息的Extras
     */
    public static void showImageNotification(final Context context,
                                             final String path,
                                             Observer<Bitmap> onLoadSubscriber,
                                             double delaySeconds,
                                             Observer<Long> onDelaySubscriber,
                                             MessageHandler.MessageExtras extras) {
        // A missing context, load observer or path does nothing, so neither the load nor the timer
        // starts.
        if (context == null || onLoadSubscriber == null
                || TextUtils.isEmpty(path)) {
            return;
        }

        try {
            GlideImageLoader2.loadBitmap(context, path, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onLoadSubscriber);

            // The timer runs alongside the load, e.g. 1.5 seconds becomes a 1500 ms timer; a
            // negative delay or a null delay observer starts no timer.
            if (delaySeconds >= 0 && onDelaySubscriber != null) {
                Observable.timer((long) (delaySeconds * 1000), TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onDelaySubscriber);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public static abstract class ImageShowSubscriber<T> implements Observer<T> {
        private PushMessage notification;

        public ImageShowSubscriber(PushMessage pushMessage) {
            this.notification = pushMessage;
        }

        @Override
        public void onCompleted() {
            try {
                onFinished();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            try {
                // The message is marked before the callback runs. A failure arriving after another
                // subscriber handled this message is dropped, and the callback is never repeated
                // even if it throws.
                if (!isPending(notification)) {
                    Logger.debug("MessageShowHandler", "showNotification onError: Download " + e);
                    pendingNotifications.add(notification);
                    onImageFailed(e);
                }
            } catch (Exception e1) {
                CrashReporter.logException(e1);
            }
        }

        @Override
        public void onNext(T t) {
            try {
                if (!isPending(notification)) {
                    // 图片准备好了
                    Logger.debug("MessageShowHandler",
                            "showNotification: onResourceReady: doesn't contains");
                    pendingNotifications.add(notification);
                    onImageReady(t);
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        /**
         * 图片下载成功的回调函数
         *
         * @param bitmap 图片下载成功后的bitmap
         */
        public abstract void onImageReady(T bitmap);

        /**
         * 图片下载失败的回调函数
         * @param e 失败详情
         */
        public abstract void onImageFailed(Throwable e);

        /**
         * 加载结束的回调函数
         */
        public abstract void onFinished();
    }
}
