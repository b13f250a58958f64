/*
 * Renders share images off the main thread by binding data into a cached layout view, sizing it to
 * the screen width and capturing it as a bitmap. Each waterMark overload returns a Deferred
 * started on GlobalScope with Dispatchers.Default, so callers await the result. Before binding,
 * both overloads suspend on loadDrawableDeferred, which turns an Rx image load into a
 * CompletableDeferred. Each cached layout has its own mutex. An article image and a profile image
 * can therefore be built at the same time, but two of the same kind wait in line.
 */
package com.ss.android.uilib.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.buzz.UserAuthorInfo
import com.ss.android.uilib.base.BitmapCapture
import com.ss.android.uilib.watermark.model.ContentData
import com.ss.android.uilib.watermark.model.HeaderData
import com.ss.android.uilib.watermark.view.BuzzShareImageLayout
import com.ss.android.uilib.watermark.view.BuzzShareProfileLayout
import com.ss.topbuzz.image.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import rx.Observer

object WaterMarkHelper {
    /**
     * Inflated on the first image call with that caller's context and kept for the life of the
     * process; it is only read or written while shareImageLayoutMutex is held.
     */
    private var shareImageLayout: BuzzShareImageLayout? = null
    /**
     * Cached the same way as shareImageLayout, but guarded by shareProfileLayoutMutex.
     */
    private var shareProfileLayout: BuzzShareProfileLayout? = null
    private val shareImageLayoutMutex = Mutex()
    private val shareProfileLayoutMutex = Mutex()

    /**
     * The inflated layout is cached and reused, so calls are serialized to keep two of them from
     * binding and measuring the same view at once.
     */
    fun waterMark(context: Context, url:String, header:HeaderData, content: ContentData, banner: Int = 0) = GlobalScope.async(Dispatchers.Default) { shareImageLayoutMutex.withLock {
        if (shareImageLayout == null) {
            shareImageLayout =
                LayoutInflater.from(context).inflate(R.layout.buzz_share_image_layout, null) as BuzzShareImageLayout
        }
        // Because this is a mutable property, it is reached through a safe call; the Deferred
        // yields the captured bitmap, or null if the layout is missing.
        shareImageLayout?.run {
            // The loaded avatar is written back into header, so passing the same header again
            // skips the avatar load.
            if (header.avatarDrawable == null && header.userAvatar.isNotEmpty()) {
                header.avatarDrawable = loadDrawableDeferred(context, header.userAvatar).await()
            }

            // Zero is treated as no logo, because it is never a valid resource id.
            if (header.appLogo != 0) {
                header.appIconDrawable = context.resources.getDrawable(header.appLogo)
            }

            // This load starts only after the avatar load finishes, so the two downloads run one
            // after the other.
            val mediaDrawable = loadDrawableDeferred(context, url).await()
            bind(header, content, mediaDrawable, banner)
            val screenWidth = context.resources.displayMetrics.widthPixels
            layoutParams = RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            // A height spec of 0 is UNSPECIFIED, so the view is exactly screen wide and as tall as
            // its content needs; layout then applies that measured size before capture.
            measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                0
            )
            layout(0, 0, measuredWidth, measuredHeight)
            BitmapCapture.capture(this)
        }
    } }

    /**
     * Follows the same steps as the image overload, but always loads the avatar and passes the
     * measured size to the capture explicitly.
     */
    fun waterMark(context: Context, userAvatar: String,
                         name: String,
                         title: String,
                         description: String,
                         appIcon: Int,
                         appName: String,
                         authorInfo: UserAuthorInfo?) = GlobalScope.async(Dispatchers.Default) { shareProfileLayoutMutex.withLock {
        if (shareProfileLayout == null) {
            shareProfileLayout =
                LayoutInflater.from(context).inflate(R.layout.buzz_share_profile_layout, null) as BuzzShareProfileLayout
        }
        shareProfileLayout?.run {
            val avatar = loadDrawableDeferred(context, userAvatar).await()
            bindProfile(avatar, name, title, description, appIcon, appName, authorInfo)
            val screenWidth = context.resources.displayMetrics.widthPixels
            layoutParams = RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    0
            )
            layout(0, 0, measuredWidth, measuredHeight)
            BitmapCapture.capture(this, measuredWidth, measuredHeight)
        }
    } }

    // Completes with null when the image can't be loaded
    private fun loadDrawableDeferred(context: Context, url: String): Deferred<Drawable?> {
        // Whichever of onNext or onError comes first completes the deferred; later complete calls
        // have no effect, so extra emissions are ignored.
        val deferred = CompletableDeferred<Drawable?>()
        GlideImageLoader2.loadBitmap(context, url, false)
                .subscribe(BitmapSubscriber(deferred, context))
        return deferred
    }

    private class BitmapSubscriber(private val deferred: CompletableDeferred<Drawable?>,
                                   private val context: Context) :
            Observer<@JvmSuppressWildcards Bitmap?> {
        override fun onNext(bitmap: Bitmap?) {
            deliverBitmap(bitmap)
        }

        override fun onError(throwable: Throwable?) {
            deferred.complete(null)
        }

        override fun onCompleted() {
        }

        /**
         * Wraps the bitmap with this context's resources, so density follows that context; a null
         * bitmap completes with null, just as an error does.
         */
        fun deliverBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                deferred.complete(BitmapDrawable(context.resources, bitmap))
            } else {
                deferred.complete(null)
            }
        }
    }
}
