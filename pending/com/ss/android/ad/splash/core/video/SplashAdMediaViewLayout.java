/*
 * Wraps an inflated splash-ad media view. It looks up the skip button, skip spinner, logo,
 * wifi-loaded label, progress layout and render view, and reports clicks, touches and surface
 * changes to the owner through a SplashVideoCallBack. The render view sends surface lifecycle
 * events to this object as its IRenderCallback. Each event is filtered to the render view's own
 * holder, recorded in mSurfaceViewValid, then forwarded. setVideoSize must run before
 * setContainerSize, because the container height is scaled from the stored video size.
 */
package com.ss.android.ad.splash.core.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.ad.splash.R;
import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.utils.k;

public class SplashAdMediaViewLayout implements IRenderCallback{

    /**
     * Receiver for user actions and surface events. Surface events carry this layout alongside the
     * holder and arrive only for the render view's own holder.
     */
    interface SplashVideoCallBack {

        void handleSplashSkipClick();

        void handleRootViewClick(SplashAdMediaViewLayout layout, View view, MotionEvent event);

        void surfaceCreated(SplashAdMediaViewLayout layout, SurfaceHolder holder);

        void surfaceChanged(SplashAdMediaViewLayout layout, SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SplashAdMediaViewLayout layout, SurfaceHolder holder);
    }

    private View mProgressLayout;

    private FrameLayout mSplashAdIgnoreLayout;
    private TextView mSplashAdJumpBtn;
    private TextView mSplashHasWifiLoaded;
    private ImageView mSplashAdSkipLoading;

    private ImageView mSplashAdLogo;
    private View mMediaView;
    private IRenderView mRenderView;
    private Context mContext;

    private int mVideoWidth;
    private int mVideoHeight;

    private SplashVideoCallBack mCallback;

    /**
     * Starts false. It becomes true on surfaceCreated and false on surfaceDestroyed, for the
     * render view's holder only.
     */
    private boolean mSurfaceViewValid;

    /**
     * A null view makes initViews return early and skips the touch listener, leaving every child
     * field null. Most public methods dereference those fields, so callers need a non-null view.
     */
    SplashAdMediaViewLayout(Context context, View view) {
        setVisibility(View.GONE);
        mContext = context;
        initViews(view);
        mMediaView = view;
        if (mMediaView != null) {
            mMediaView.setOnTouchListener(onTouchListener);
        }
    }

    public void setCallback(SplashVideoCallBack callback) {
        mCallback = callback;
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }
        mSplashAdJumpBtn = (TextView)view.findViewById(R.id.ad_splash_jump_btn);
        // A nonzero resource id from GlobalInfo overrides the bundled default. Zero falls back to
        // the built-in string or drawable, except for the logo, which keeps its layout image.
        if (GlobalInfo.getSkipAdRes() != 0) {
            mSplashAdJumpBtn.setText(GlobalInfo.getSkipAdRes());
        } else {
            mSplashAdJumpBtn.setText(R.string.splash_ad_ignore);
        }
        mSplashAdIgnoreLayout = (FrameLayout)view.findViewById(R.id.ad_splash_ignore);
        mSplashHasWifiLoaded = (TextView)view.findViewById(R.id.ad_splash_has_wifi_loaded_text);
        if (GlobalInfo.getWifiLoadedRes() != 0) {
            mSplashHasWifiLoaded.setText(GlobalInfo.getWifiLoadedRes());
        } else {
            mSplashHasWifiLoaded.setText(R.string.splash_ad_wifi_loaded_default);
        }

        mSplashAdLogo = (ImageView)view.findViewById(R.id.ad_splash_logo);
        if (GlobalInfo.getLogoDrawableId() != 0) {
            mSplashAdLogo.setImageResource(GlobalInfo.getLogoDrawableId());
        }

        mSplashAdSkipLoading = (ImageView)view.findViewById(R.id.ad_splash_skip_loading);
        if (GlobalInfo.getSkipLoadingDrawableId() != 0) {
            mSplashAdSkipLoading.setImageResource(GlobalInfo.getSkipLoadingDrawableId());
        } else {
            mSplashAdSkipLoading.setImageResource(R.drawable.splash_ad_loading);
        }
        // Registers this layout as the render view's IRenderCallback, which is how surfaceCreated,
        // surfaceChanged and surfaceDestroyed below get called.
        mRenderView = (IRenderView)view.findViewById(R.id.video_surface);
        mRenderView.initViews(this);
        mProgressLayout = view.findViewById(R.id.video_loading_progress);
        // ViewGroups skip their own onDraw by default. Clearing this flag makes the ignore layout
        // draw itself.
        mSplashAdIgnoreLayout.setWillNotDraw(false);
        mSplashAdJumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button hides and the spinner turns 0 to 359 degrees about its centre,
                // 800 ms per turn. A repeat count of 10 gives 11 turns, at most 8.8 s of spinning.
                // The owner is notified after the animation starts.
                v.setVisibility(View.INVISIBLE);
                mSplashAdSkipLoading.setVisibility(View.VISIBLE);
                RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(800);
                animation.setRepeatCount(10);
                animation.setRepeatMode(Animation.RESTART);
                animation.setInterpolator(new LinearInterpolator());
                mSplashAdSkipLoading.startAnimation(animation);
                if (isCallBackValid()) {
                    mCallback.handleSplashSkipClick();
                }
            }
        });
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is forwarded. Returning true for every action consumes the whole
            // gesture, so the view's own touch handling never runs.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handleActionDown(v, event);
            }
            return true;
        }
    };

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void showMediaPlayer(ViewGroup parentView) {
        // A View may have only one parent, and addView throws if the view is still attached
        // elsewhere, so it is detached first.
        if (mMediaView.getParent() != null) {
            ((ViewGroup)mMediaView.getParent()).removeView(mMediaView);
        }
        parentView.addView(mMediaView);
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the media view has no layout params or they are not FrameLayout params.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        if (mMediaView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) mMediaView.getLayoutParams();
        } else {
            return null;
        }
    }

    /**
     * 设置容器大小，需要一个宽度值，然后处理高度参数
     */
    public void setContainerSize(int width, int height) {
        // MATCH_PARENT is swapped for the screen width in pixels. WRAP_CONTENT, zero and other
        // non-positive widths then return without touching the layout.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            width = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        if (width <= 0) {
            return;
        }
        int containerHeight = calculateContainerHeight(width);
        setContainerLayoutParams(width, containerHeight);
    }

    private void setContainerLayoutParams(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mMediaView.getLayoutParams();
        // Only MATCH_PARENT, WRAP_CONTENT or positive sizes are applied. Anything else, such as
        // the 0 height returned for an unknown video size, keeps the existing dimension. The media
        // view must already have layout params.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0) {
            layoutParams.width = width;
        }
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT || height > 0) {
            layoutParams.height = height;
        }
        mMediaView.setLayoutParams(layoutParams);
    }

    private int calculateContainerHeight(int containerWidth) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.splash_ad_video_container_maxheight);
            int minHeight = mContext.getResources().getDimensionPixelSize(R.dimen.splash_ad_video_container_minheight);
            // Scales the video height by container width over video width, then clamps it to the
            // min and max dimensions. For example, width 1080 with a 720x1280 video gives ratio
            // 1.5 and height 1920 before clamping.
            float ratio = containerWidth * 1.0f / mVideoWidth;
            int containerHeight = (int) (mVideoHeight * ratio);
            if (containerHeight > maxHeight) {
                containerHeight = maxHeight;
            } else if (containerHeight < minHeight) {
                containerHeight = minHeight;
            }
            return containerHeight;
        }
        // Zero means no usable video size, and setContainerLayoutParams then leaves the height
        // alone.
        return 0;
    }

    public void setIsSplashAdVideo(boolean isSplashAdVideo, boolean showSkipBtn) {

        // The progress layout is hidden on every call, whatever the flags.
        mProgressLayout.setVisibility(View.GONE);

        if (isSplashAdVideo) {
            mSplashAdLogo.setVisibility(View.VISIBLE);
            if (GlobalInfo.isShowWifiLoaded()) {
                mSplashHasWifiLoaded.setVisibility(View.VISIBLE);
            }
        }
        if (showSkipBtn) {
            mSplashAdIgnoreLayout.setVisibility(View.VISIBLE);
            mSplashAdJumpBtn.setVisibility(View.VISIBLE);
        }
        // With skip style 1 on a video ad, the ignore layout is pinned bottom-right with right
        // margin and bottom padding derived from 10, and the wifi label moves top-right. Otherwise
        // the label is moved only when the skip button is hidden; with the button shown it keeps
        // its inflated position.
        if (isSplashAdVideo && (GlobalInfo.getSkipStyle() == 1)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, ((int) k.a(mContext, 10)), 0);
            mSplashAdIgnoreLayout.setLayoutParams(layoutParams);
            mSplashAdIgnoreLayout.setPadding(0, 0, 0, ((int) k.a(mContext, 10)));
            resetWifiLoadedLayout();
        } else {
            if (!showSkipBtn) {
                resetWifiLoadedLayout();
            }
        }
    }

    private void resetWifiLoadedLayout() {
        // Places the wifi label at the top-right, with top and right margins derived from 14 and
        // 9.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(0, ((int) k.a(mContext, 14)), ((int) k.a(mContext, 9)), 0);
        mSplashHasWifiLoaded.setLayoutParams(layoutParams);
    }

    public void showLoading() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mProgressLayout.setVisibility(View.GONE);
    }

    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        mMediaView.setLayoutParams(layoutParams);
    }

    public void setSurfaceViewVisible(int visible) {
        // The media view is always made visible. The argument only sets the render view's
        // visibility.
        mMediaView.setVisibility(View.VISIBLE);
        if (mRenderView != null) {
            mRenderView.setVisibility(visible);
        }
    }

    public void setVisibility(int visibility) {
        k.a(mMediaView, visibility);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Events from any other holder are ignored, leaving mSurfaceViewValid and the callback
        // untouched.
        if (surfaceHolder != mRenderView.getHolder()) {
            return;
        }
        mSurfaceViewValid = true;
        if (isCallBackValid()) {
            mCallback.surfaceCreated(this, surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        if (surfaceHolder != mRenderView.getHolder()) {
            return;
        }
        if (isCallBackValid()) {
            mCallback.surfaceChanged(this, surfaceHolder, i, i1, i2);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != mRenderView.getHolder()) {
            return;
        }
        // Cleared before notifying, so the callback already sees isSurfaceViewValid return false.
        mSurfaceViewValid = false;
        if (isCallBackValid()) {
            mCallback.surfaceDestroyed(this, surfaceHolder);
        }
    }

    private boolean isCallBackValid() {
        return mCallback != null;
    }

    public boolean isSurfaceViewValid() {
        return mSurfaceViewValid;
    }

    /**
     * Hides the media view and its overlays. The jump button and spinner become INVISIBLE and keep
     * their space, while the rest become GONE.
     */
    public void releaseMediaPlayer() {
        setVisibility(View.GONE);
        mSplashAdJumpBtn.setVisibility(View.INVISIBLE);
        mSplashAdIgnoreLayout.setVisibility(View.GONE);
        mSplashHasWifiLoaded.setVisibility(View.GONE);
        mSplashAdLogo.setVisibility(View.GONE);
        mSplashAdSkipLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Reached from the touch listener on ACTION_DOWN only. It passes the touched view and event to
     * the owner.
     */
    private void handleActionDown(View v, MotionEvent event) {
        if (isCallBackValid()) {
            mCallback.handleRootViewClick(this, v, event);
        }
    }
}
