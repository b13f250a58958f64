/*
 * Adapts Glide image loading to the GlideImageLoader2.ImageLoader interface, taking loosely typed
 * contexts and models and turning them into Glide requests built through GlideRequestManager. Most
 * public methods share one flow: return early if the context is a destroyed Activity, re-post the
 * same call to the main thread through a shared handler when called from another thread, convert
 * the model with toModel, then build and start the request. BzImage models can also get a
 * low-resolution thumbnail request from toPreviewModel and timing reports to GlideLoadMonitor
 * through createRequestListener. Other methods expose files and bitmaps as RxJava Observables or
 * pass cache, memory and pause control straight to Glide.
 */
package com.ss.android.application.app.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.ss.android.application.app.glide.GlideImageLoader2.DrawableCallback;
import com.ss.android.application.app.glide.GlideImageLoader2.ImageLoadCallback;
import com.ss.android.application.app.glide.business.CircleCropTransformation;
import com.ss.android.application.app.glide.business.CustomRadiiTransformation;
import com.ss.android.application.app.glide.business.GlideGlobalModule;
import com.ss.android.application.app.glide.business.GlideLoadMonitor;
import com.ss.android.application.app.glide.business.GlideRequestManager;
import com.ss.android.application.app.glide.business.RoundedCornersTransformation;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.buzz.BzImage;
import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GlideImageLoader implements GlideImageLoader2.ImageLoader {
    /**
     * Bound to the main looper and shared by every instance; when a load runs off the main thread,
     * it posts itself here, so that work happens later and the calling thread gets no result back.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the listener that times one request and reports the outcome to GlideLoadMonitor, but
     * only when enabled is true. For ImageSource models it also stores the same flag on the model
     * before the request starts. isCircleOperate is passed through unchanged to both reports;
     * thumbnail requests pass true and main requests pass false.
     */
    private RequestListener<Object, GlideDrawable> createRequestListener(final boolean enabled, final Object model, final boolean isCircleOperate) {
        if (model instanceof ImageSource) {
            ((ImageSource) model).setEnabled(enabled);
        }
        return new RequestListener<Object, GlideDrawable>() {
            // Captured when the listener is built, which happens just before the request is
            // started, so the reported duration covers building, cache lookup and decoding.
            private long startTime = System.currentTimeMillis();
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (enabled) {
                    boolean isViewTarget = target instanceof ViewTarget;
                    GlideLoadMonitor.INSTANCE.onFailure(model, System.currentTimeMillis() - startTime, e, isCircleOperate, isFirstResource, isViewTarget);
                }
                // Returning false lets Glide still deliver the failure to the target, so
                // monitoring never hides the error drawable or the target's own callbacks.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (enabled) {
                    boolean isViewTarget = target instanceof ViewTarget;
                    GlideLoadMonitor.INSTANCE.onSourceReady(model, System.currentTimeMillis() - startTime, isCircleOperate, isFromMemoryCache, isFirstResource, isViewTarget);
                }
                // False here too, so the target still gets the resource and shows it; the listener
                // only observes.
                return false;
            }
        };
    }

    /**
     * Wraps the view in a Glide drawable target, which handles placeholders and animated drawables
     * through super, and forwards the result to an optional callback. On success the callback gets
     * the drawable's intrinsic size, for example 1080 and 720 for a 1080x720 bitmap.
     */
    private Target<GlideDrawable> createTarget(final SSImageView view, final ImageLoadCallback callback) {
        return new GlideDrawableImageViewTarget(view) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                if (callback != null) {
                    callback.onLoaded(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (callback != null) {
                    callback.onFailed();
                }
            }

            // A cleared request, for example when the view is reused for another image, is
            // reported to the callback as a failure, so a caller waiting on the callback is told
            // the load ended.
            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        };
    }

    /**
     * Loads into the view with no caller callback. A model that converts to a local ImageSource is
     * loaded from its file path as a Uri; every other model is passed to Glide as toModel returns
     * it.
     */
    private void loadInternal(final Object context, final Object model, final SSImageView view, final int placeHolder, final int width, final int height, boolean forAnimation) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    load(context, model, view, placeHolder);
                }
            });
        } else {
            Object realModel = toModel(model);
            Object previewModel = toPreviewModel(model);
            // Both flags depend only on the caller's original model, so they are true only for a
            // BzImage; converted or plain models never enable timing or thumbnails.
            boolean openTimeMonitor = isOriginal(model);
            boolean hasThumbnails = isLongPicture(model);
            if (realModel instanceof ImageSource && ((ImageSource) realModel).isLocal) {
                DrawableTypeRequest<Uri> glideRequest = GlideRequestManager.with(context).load(Uri.fromFile(new File(((ImageSource) realModel).path)));
                if (!forAnimation) {
                    glideRequest.dontAnimate();
                }
                // An override is applied only when both sizes are positive; loadWithCallback
                // passes -1 and -1, so Glide then sizes the image from the view.
                if (width > 0 && height > 0) {
                    glideRequest.override(width, height);
                }
                if (hasThumbnails) {
                    // The thumbnail request loads the preview form of the same BzImage and shows
                    // it until the full image arrives.
                    glideRequest.thumbnail(createThumbnailRequest(context, previewModel, openTimeMonitor));
                }
                glideRequest.placeholder(placeHolder);
                glideRequest.listener(createRequestListener(openTimeMonitor, realModel, false));
                glideRequest.into(createTarget(view, null));
            } else {
                try {
                    DrawableTypeRequest<Object> glideRequest = GlideRequestManager.with(context).load(realModel);
                    if (!forAnimation) {
                        glideRequest.dontAnimate();
                    }
                    if (width > 0 && height > 0) {
                        glideRequest.override(width, height);
                    }
                    if (hasThumbnails) {
                        glideRequest.thumbnail(createThumbnailRequest(context, previewModel, openTimeMonitor));
                    }
                    glideRequest.placeholder(placeHolder);
                    glideRequest.listener(createRequestListener(openTimeMonitor, realModel, false));
                    glideRequest.into(createTarget(view, null));
                } catch (Exception e) {
                    if (ImageSource.class.isInstance(realModel)) {
                        final ImageSource imageSource = (ImageSource) realModel;
                        //Image list not empty.
                        if (imageSource.urls != null && !imageSource.urls.isEmpty()) {
                            load(context, imageSource.urls.get(0), view, placeHolder);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same request setup as the non-local branch of loadInternal, but the target reports to the
     * caller's callback. It has no thread check, so it relies on loadWithOptions to call it on the
     * main thread.
     */
    private void loadInternalWithCallback(final Object context, final Object model, final SSImageView view, final int placeHolder, final ImageLoadCallback callback, int width, int height, boolean forAnimation) {
        if (isActivityDestroyed(context)) {
            return;
        }
        Object realModel = toModel(model);
        boolean hasThumbnails = isLongPicture(model);
        boolean openTimeMonitor = isOriginal(model);
        DrawableTypeRequest<Object> glideRequest = GlideRequestManager.with(context).load(realModel);
        if (!forAnimation) {
            glideRequest.dontAnimate();
        }
        if (width > 0 && height > 0) {
            glideRequest.override(width, height);
        }
        if (hasThumbnails) {
            glideRequest.thumbnail(createThumbnailRequest(context, toPreviewModel(model), openTimeMonitor));
        }
        glideRequest.placeholder(placeHolder);
        glideRequest.listener(createRequestListener(openTimeMonitor, realModel, false));
        glideRequest.into(createTarget(view, callback));
    }

    /**
     * A null callback makes loadWithOptions go to loadInternal, so this is the plain load path
     * with no size override and no animation.
     */
    public void load(Object context, Object model, SSImageView view, int placeHolder) {
        loadWithCallback(context, model, view, placeHolder, null);
    }

    @Override
    public void loadWithOptions(final Object context, final Object model, final SSImageView view, final int placeHolder, final ImageLoadCallback imageLoadCallback, final int width, final int height, final boolean forAnimation) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // Glide requests here must be built on the main thread, so a call from any other thread is
        // posted to the main handler with the same arguments and this method runs again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadWithOptions(context, model, view, placeHolder, imageLoadCallback, width, height, forAnimation);
                }
            });
        } else {
            // The callback decides the path: null means loadInternal, which also handles local
            // files and URL fallback; non-null means loadInternalWithCallback.
            if (imageLoadCallback == null) {
                loadInternal(context, model, view, placeHolder, width, height, forAnimation);
            } else {
                loadInternalWithCallback(context, model, view, placeHolder, imageLoadCallback, width, height, forAnimation);
            }
        }
    }

    @Override
    public void loadWithCallback(Object context, Object model, SSImageView view, int placeHolder, final ImageLoadCallback callback) {
        loadWithOptions(context, model, view, placeHolder, callback, -1, -1, false);
    }

    @Override
    public void loadRounded(final Object context, final Object model, final SSImageView view, final int radius, final int placeHolder, final int width, final boolean circle) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadRounded(context, model, view, radius, placeHolder, width, circle);
                }
            });
        } else {
            // With circle set, the bitmap is center-cropped before the corners are rounded, so the
            // rounding applies to a frame-filling crop; otherwise only the rounding is applied to
            // the image as loaded.
            if (circle) {
                GlideRequestManager.with(context).load(toModel(model))
                        .placeholder(placeHolder)
                        .error(width)
                        .bitmapTransform(new Transformation[]{
                                new CenterCrop(view.getContext()),
                                new RoundedCornersTransformation(FrameworkGlobals.application, radius, 0),
                        })
                        .into(view);
            } else {
                GlideRequestManager.with(context).load(toModel(model))
                        .placeholder(placeHolder)
                        .error(width)
                        .bitmapTransform(new Transformation[]{
                                new RoundedCornersTransformation(FrameworkGlobals.application, radius, 0),
                        })
                        .into(view);
            }
        }
    }

    @Override
    public void loadDrawableCallback(final Object context, final Object model, final int width, final int height, final DrawableCallback callback) {
        // Unlike the other loaders, this one also returns at once on a null context or model, or a
        // context that IntentHelper reports as invalid.
        if (context == null || model == null || IntentHelper.isContextInvalid(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadDrawableCallback(context, model, width, height, callback);
                }
            });
        } else {
            // Loads a drawable with no view: into(width, height) gives Glide a fixed-size target,
            // and the result reaches the caller only through the listener below.
            GlideRequestManager.with(context).load(toModel(model))
                    .skipMemoryCache(false)
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            callback.onResult(false, null);
                            // Returning true marks the event as handled, so Glide does not deliver
                            // it to the sized target; the callback is the only consumer.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            callback.onResult(true, resource);
                            return true;
                        }
                    })
                    .into(width, height);
        }
    }

    @Override
    public void loadWithRadii(final Object context, final Object model, final SSImageView view, final float[] radii, final int placeHolder, final int width) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadWithRadii(context, model, view, radii, placeHolder, width);
                }
            });
        } else {
            GlideRequestManager.with(context).load(toModel(model))
                    .placeholder(placeHolder)
                    .error(width)
                    .bitmapTransform(new Transformation[]{
                            new CenterCrop(view.getContext()),
                            new CustomRadiiTransformation(FrameworkGlobals.application, radii),
                    })
                    .into(view);
        }
    }

    @Override
    public void loadWithPlaceholder(final Object context, final Object model, final SSImageView view, final Drawable placeHolderDrawable) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadWithPlaceholder(context, model, view, placeHolderDrawable);
                }
            });
        } else {
            // The circle-crop transform is applied to every image, and the caller's drawable is
            // shown while loading.
            GlideRequestManager.with(context).load(toModel(model))
                    .placeholder(placeHolderDrawable)
                    .bitmapTransform(new Transformation[]{
                            new CircleCropTransformation(FrameworkGlobals.application),
                    })
                    .into(view);
        }
    }

    @Override
    public void loadCircleDrawable(final Object context, final Object model, final DrawableCallback callback) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadCircleDrawable(context, model, callback);
                }
            });
        } else {
            // The callback is called only on success, with true and the circle-cropped drawable;
            // failed or cleared loads just run the default target behavior and never reach the
            // callback.
            GlideRequestManager.with(context).load(toModel(model))
                    .bitmapTransform(new Transformation[]{
                            new CircleCropTransformation(FrameworkGlobals.application),
                    })
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            callback.onResult(true, resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });
        }
    }

    @Override
    public void loadWithPlaceholderNoCache(final Object context, final Object model, final SSImageView view, final Drawable placeHolderDrawable, final boolean forAnimation) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadWithPlaceholderNoCache(context, model, view, placeHolderDrawable, forAnimation);
                }
            });
        } else {
            // The disk cache is always off for this request, while the memory cache is skipped
            // only when forAnimation is true, so a repeat call without it may still hit memory.
            GlideRequestManager.with(context).load(toModel(model))
                    .placeholder(placeHolderDrawable)
                    .skipMemoryCache(forAnimation)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .bitmapTransform(new Transformation[]{
                            new CircleCropTransformation(FrameworkGlobals.application),
                    })
                    .into(view);
        }
    }

    @Override
    public Observable<File> downloadFile(final Object context, final Object model) {
        // A destroyed Activity gives a single null item instead of an error, so subscribers must
        // handle a null File.
        if (isActivityDestroyed(context)) {
            return Observable.just((File) null);
        }
        // fromCallable runs the download only when subscribed, on the subscriber's thread, and
        // get() blocks until Glide has the file, so subscribing on the main thread would block it;
        // Integer.MIN_VALUE for both sizes asks Glide for the original size.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return (File) GlideRequestManager.with(context).load(toModel(model))
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            }
        });
    }

    @Override
    public Observable<Bitmap> fetchBitmap(final Object context, final Object model, final SSImageView view, final boolean forAnimation) {
        if (isActivityDestroyed(context)) {
            return Observable.just((Bitmap) null);
        }
        if (view == null) {
            // With no view, the request is built in an inner Observable subscribed on the main
            // thread, then passed to an EmitterTarget, which emits the bitmap or an error to the
            // outer emitter.
            return Observable.create(new Action1<Emitter<Bitmap>>() {
                @Override
                public void call(final Emitter<Bitmap> emitter) {
                    Observable.create(new Observable.OnSubscribe<BitmapRequestBuilder<Object, Bitmap>>() {
                        @Override
                        public void call(Subscriber<? super BitmapRequestBuilder<Object, Bitmap>> subscriber) {
                            BitmapRequestBuilder<Object, Bitmap> bitmapRequestManager = GlideRequestManager.with(context)
                                    .load(toModel(model))
                                    .asBitmap();
                            // For animation use, the bitmap skips both the memory and the disk
                            // cache, so each fetch decodes again.
                            if (forAnimation) {
                                bitmapRequestManager.skipMemoryCache(forAnimation);
                                bitmapRequestManager.diskCacheStrategy(DiskCacheStrategy.NONE);
                            }
                            subscriber.onNext(bitmapRequestManager);
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BitmapRequestBuilder<Object, Bitmap>>() {
                                @Override
                                public void call(BitmapRequestBuilder<Object, Bitmap> bitmapRequest) {
                                    bitmapRequest.into(new EmitterTarget<Bitmap>(emitter));
                                }
                            });
                }
            }, Emitter.BackpressureMode.NONE);
        } else {
            return Observable.create(new Action1<Emitter<Bitmap>>() {
                @Override
                public void call(final Emitter<Bitmap> emitter) {
                    // With a view, the bitmap is set on the view by the target and also emitted; a
                    // failure emits null and completes instead of signalling an error.
                    GlideRequestManager.with(context).load(toModel(model))
                            .asBitmap()
                            .into(new BitmapImageViewTarget(view) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    emitter.onNext(null);
                                    emitter.onCompleted();
                                }

                                @Override
                                public void onResourceReady(Bitmap resources, GlideAnimation<? super Bitmap> glideAnimation) {
                                    super.onResourceReady(resources, glideAnimation);
                                    emitter.onNext(resources);
                                    emitter.onCompleted();
                                }
                            });
                }
            }, Emitter.BackpressureMode.NONE);
        }
    }

    @Override
    public void loadSized(final Object context, final Object model, int width, int height) {
        if (isActivityDestroyed(context)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // width and height are reassigned below, so the Runnable captures these final copies
            // instead.
            final int sWidth = width;
            final int sHeight = height;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadSized(context, model, sWidth, sHeight);
                }
            });
        } else {
            // Non-positive sizes load the image at its original size.
            if (width <= 0 || height <= 0) {
                // Integer.MIN_VALUE in both sizes asks Glide for the original size; for example, 0
                // and 300 both become Integer.MIN_VALUE because one size is not positive.
                width = Integer.MIN_VALUE;
                height = Integer.MIN_VALUE;
            }

            Object realModel = toModel(model);
            boolean hasThumbnails = isLongPicture(model);
            boolean openTimeMonitor = isOriginal(model);
            DrawableTypeRequest<Object> glideRequest = GlideRequestManager.with(context).load(realModel);
            if (hasThumbnails) {
                glideRequest.thumbnail(createThumbnailRequest(context, toPreviewModel(model), openTimeMonitor));
            }
            glideRequest.listener(createRequestListener(openTimeMonitor, realModel, false));
            // preload fetches and caches the image without any target, so a later load of the same
            // model can hit the cache; thumbnails and timing still apply for BzImage models.
            glideRequest.preload(width, height);
        }
    }

    @Override
    public File getCacheFile(Context context, String model) {
        // Looks up the disk cache with the model string as the key signature, so only entries
        // stored under that same string key are found.
        return GlideGlobalModule.getDiskCache(context).get(new StringSignature(model));
    }

    @Override
    public void clearMemory(Context context) {
        GlideRequestManager.with(context).onLowMemory();
    }

    @Override
    public void trimMemory(Context context, int level) {
        GlideRequestManager.with(context).onTrimMemory(level);
    }

    @Override
    public void pauseRequests(Object context) {
        GlideRequestManager.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Object context) {
        GlideRequestManager.with(context).resumeRequests();
    }

    // Nothing to release for Glide.
    @Override
    public void release(Object context) {
    }

    @Override
    public boolean isPaused(Object context) {
        return GlideRequestManager.with(context).isPaused();
    }

    @Override
    public void loadIntoTouchView(Object context, Object model, final ImageViewTouch imageView, final ImageLoadCallback callback) {
        if (isActivityDestroyed(context)) {
            return;
        }
        // No thread hop is done here, and the callback is used without a null check, so a caller
        // must pass a non-null callback and call this on the main thread.
        GlideRequestManager.with(context).load(toModel(model)).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imageView.setImageDrawable(resource);
                // A SimpleTarget does not start animations itself, so animated drawables such as
                // GIFs are started by hand after being set on the view.
                if (resource.isAnimated()) {
                    resource.start();
                }
                callback.onLoaded(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                callback.onFailed();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
                callback.onFailed();
            }
        });
    }

    /**
     * Converts the loosely typed models into what Glide loads: ImageInfo, Image, BzImage and List
     * become ImageSource objects, and a numeric string becomes an Integer. For example, "42"
     * becomes the Integer 42, while a URL string fails to parse and is returned unchanged.
     */
    public static Object toModel(Object model) {
        if (model instanceof ImageInfo) {
            return ImageSource.fromImageInfo((ImageInfo) model);
        } else if (model instanceof Image) {
            return ImageSource.fromImage((Image) model);
        } else if (model instanceof BzImage) {
            return ImageSource.fromBzImage((BzImage) model, false);
        } else if (model instanceof List) {
            return ImageSource.fromUrls((List) model);
        } else if (model instanceof String) {
            try {
                return Integer.parseInt((String) model);
            } catch (NumberFormatException e) {
                return model;
            }
        }
        return model;
    }

    /**
     * Mirrors toModel for thumbnails: a BzImage is converted in its preview form, while ImageInfo
     * and Image are not converted and are returned as they are.
     */
    public static Object toPreviewModel(Object model) {
        if (model instanceof BzImage) {
            return ImageSource.fromBzImage((BzImage) model, true);
        } else if (model instanceof List) {
            return ImageSource.fromUrls((List) model);
        } else if (model instanceof String) {
            try {
                return Integer.parseInt((String) model);
            } catch (NumberFormatException e) {
                return model;
            }
        }
        return model;
    }

    private static boolean isOriginal(Object model) {
        return model != null && model instanceof BzImage && ((BzImage) model).isOpenTimeMonitor();
    }

    private static boolean isLongPicture(Object model) {
        return model != null && model instanceof BzImage && ((BzImage) model).hasThumbnails();
    }

    /**
     * Sets the ImageSource timing flag, then builds a non-animated request whose listener reports
     * with isCircleOperate true, so thumbnail timings are reported apart from the main request's.
     */
    private DrawableRequestBuilder<Object> createThumbnailRequest(final Object context, final Object model, final boolean openTimeMonitor) {
        if (model instanceof ImageSource) {
            ((ImageSource) model).setEnabled(openTimeMonitor);
        }
        return GlideRequestManager.with(context).load(model).dontAnimate()
                .listener(createRequestListener(openTimeMonitor, model, true));
    }

    /**
     * Activity.isDestroyed exists only from API 17, so on older devices and for any non-Activity
     * context this returns false and the load goes ahead.
     */
    public static boolean isActivityDestroyed(Object context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity
                && ((Activity) context).isDestroyed();
    }

    /**
     * Bridges a Glide target to an RxJava emitter: a success emits one item and completes, a
     * failure signals onError with Glide's exception, and cleared loads emit nothing.
     */
    public static class EmitterTarget<T> extends SimpleTarget<T> {
        private Emitter<? super T> emitter;

        public EmitterTarget(Emitter<? super T> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
            emitter.onNext(resource);
            emitter.onCompleted();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            emitter.onError(e);
        }
    }
}
