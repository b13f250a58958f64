/*
 * Plays a video ad on a TextureView inside the inflated ad_media_layout and manages the overlay
 * around it: title, bottom bar, thin progress bar, pause button, cover, sound button, error tip
 * and completion layout. initView looks up every child once and sends texture surface events to a
 * SurfaceCallbackDispatcher, whose callbacks setPlayerCallback replaces. Seek bar events and
 * clicks go out to every VideoSeekListener registered through setSeekListener. Visibility is
 * coordinated by setMirror, setControlsVisible and toggleControls, and setShowBottomBar schedules
 * a runnable that hides the controls 5000 ms later. Many VideoPlayerView methods have empty bodies
 * here.
 */
package com.ss.android.application.article.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.playicon.PlayIconBinder;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.view.VideoCompleteLayoutIds;
import com.ss.android.application.article.video.view.VideoTipLayout;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.player.Player;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 复刻了playerview的功能部分，用来在底层播放广告
 */

public class AdRenderView extends RelativeLayout implements VideoPlayerView {
    private static final String TAG = AdRenderView.class.getSimpleName();
    private VideoTipLayout errorTipLayout;
    private LinearLayout retryLayout;
    private CircularProgressView loadingView;
    private TextureView textureView;
    private Map<PlayerStateListener, Object> callbacks;
    /**
     * Each VideoSeekListener is stored as both key and value, so the map works as a concurrent
     * set: adding the same listener twice keeps one entry, and the weakly consistent keySet
     * iteration does not throw if a listener is added during a dispatch loop.
     */
    private Map<VideoPlayer.VideoSeekListener, Object> progressListeners;
    private View rootView;
    private ImageView soundButton;
    private SSImageView backgroundImage;
    private TextView wifiPreloadText;
    /**
     * True while audio is off. Only setSoundOn sets it, and showSoundButton shows the sound button
     * only while it is true.
     */
    private boolean muted;
    private View coverBg;
    private SSImageView pauseButton;
    private TextView timeElapsed;
    private TextView timeRemain;
    private SeekBar seekBar;
    private TextView titleView;
    private ProgressBar secondaryProgressBar;
    private VideoAdCompleteLayout completeLayout;
    private View replayButton;
    private View completeReplayButton;
    private ImageView backButton;
    private SurfaceCallbackDispatcher surfaceListener;
    private Context context;
    private View bottomBar;
    private ImageView fullscreenButton;
    private View fullscreenTitleLayout;
    private TextView fullscreenTitle;
    private ImageView fullscreenBackButton;
    /**
     * When true, setShowLoading keeps the title gone even if it is asked to show it.
     */
    private boolean titleHidden;
    /**
     * Holds the last flag passed to setPlayState. setMirror uses it to choose between the
     * fullscreen title bar and the inline title.
     */
    private boolean fullscreen = false;

    /**
     * Shared by all clickable children. It first changes local views for the ids it recognises,
     * then always calls dispatchClick, so seek listeners receive every click, including ids that
     * match no branch.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A retry click only hides the retry background and the error tip here. Anything
            // further happens in the listeners reached through dispatchClick.
            if (view.getId() == R.id.error_retry) {
                ViewUtils.setVisibilitySafely(retryLayout, View.GONE);
                ViewUtils.setVisibilitySafely(errorTipLayout, View.GONE);
            } else if (VideoCompleteLayoutIds.isCompleteLayoutId(view.getId())) {
                Logger.debug(TAG, "onclick, id = video_complete_layout");
            } else if (R.id.root_view == view.getId()) {
                Logger.debug(TAG, "onclick, id = root_view");
            } else if (R.id.complete_layout_replay == view.getId()) {
                // A replay from the completion layout hides the title, the overlay (through
                // setMirror(false)) and the completion layout. setShowBottomBar(false) also
                // cancels any pending auto-hide.
                ViewUtils.setVisibilitySafely(titleView, GONE);
                AdRenderView.this.setMirror(false);
                AdRenderView.this.setShowBottomBar(false);

                ViewUtils.setVisibilitySafely(completeLayout, View.GONE);
            } else if (VideoCompleteLayoutIds.isVideoCompleteLayout(view.getId())) {
                Logger.debug(TAG, "onclick, id = element");
            }

            dispatchClick(view);
        }
    };

    /**
     * Both conditions must hold. For example, show=true with muted=false leaves the button gone.
     */
    public void showSoundButton(boolean show) {
        soundButton.setVisibility(show && muted ? View.VISIBLE : View.GONE);
    }

    /**
     * The text is hidden again 5000 ms after every call, even when show is true. Each call posts
     * its own runnable.
     */
    public void showWifiPreloadText(boolean show) {
        wifiPreloadText.setVisibility(show ? View.VISIBLE : View.GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                wifiPreloadText.setVisibility(View.GONE);
            }
        }, 5000);
    }

    public AdRenderView(Context context) {
        super(context);
        initView(context);
    }

    public AdRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates ad_media_layout into this view and binds children by id. setOnClickListener and
     * other calls are made on the lookup results with no null check, so every one of those ids
     * must exist in the layout.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.ad_media_layout, this);

        // Makes the layout itself consume touches that land on it, instead of letting them pass to
        // views behind it.
        setClickable(true);

        fullscreenButton = (ImageView) findViewById(R.id.fullscreen_btn);
        fullscreenButton.setOnClickListener(clickListener);

        textureView = (TextureView) findViewById(R.id.texture_view);
        // Surface availability and size events from the texture view go to this dispatcher.
        // setPlayerCallback decides which callback receives them.
        surfaceListener = new SurfaceCallbackDispatcher();
        textureView.setSurfaceTextureListener(surfaceListener);
        loadingView = (CircularProgressView) findViewById(com.kakao.usermgmt.R.id.progress_bar);

        secondaryProgressBar = (ProgressBar) findViewById(R.id.second_progressbar);

        errorTipLayout = (VideoTipLayout) findViewById(R.id.error_retry);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout_bg);
        errorTipLayout.setTipStyle(R.drawable.video_share_to_reply_bg,
                R.drawable.vector_ic_refresh, R.string.video_error_tip);
        errorTipLayout.setOnClickListener(clickListener);

        rootView = findViewById(R.id.root_view);

        replayButton = findViewById(R.id.replay_btn);
        replayButton.setOnClickListener(clickListener);

        completeReplayButton = findViewById(R.id.complete_layout_replay);
        completeReplayButton.setOnClickListener(clickListener);

        coverBg = findViewById(R.id.cover_bg);

        backgroundImage = (SSImageView) findViewById(R.id.bg_image);

        wifiPreloadText = (TextView) findViewById(R.id.wifi_preload_text);

        soundButton = (ImageView) findViewById(R.id.sound_enable);
        soundButton.setOnClickListener(clickListener);

        rootView.setOnClickListener(clickListener);

        // Concurrent maps let the listener set change while a dispatch loop iterates over it.
        callbacks = new ConcurrentHashMap<>();
        progressListeners = new ConcurrentHashMap<>();

        bottomBar = findViewById(R.id.bottom_bar);

        pauseButton = (SSImageView) findViewById(R.id.pause_video);
        pauseButton.setOnClickListener(clickListener);

        bottomBar = findViewById(R.id.bottom_bar);

        titleView = (TextView) findViewById(butterknife.R.id.title);

        completeLayout = (VideoAdCompleteLayout) findViewById(R.id.video_complete_layout);
        completeLayout.setOnCompleteClickListener(clickListener);

        seekBar = (SeekBar) findViewById(R.id.video_seekbar);

        backButton = (ImageView) findViewById(R.id.video_back);
        backButton.setOnClickListener(clickListener);

        fullscreenTitleLayout = findViewById(R.id.video_fullscreen_title_layout);
        fullscreenBackButton = (ImageView) findViewById(R.id.video_fullscreen_back);
        fullscreenBackButton.setOnClickListener(clickListener);
        fullscreenTitle = (TextView) findViewById(R.id.video_fullscreen_title);

        timeElapsed = (TextView) findViewById(R.id.time_elapsed);
        timeRemain = (TextView) findViewById(R.id.time_remain);

        // Passes every seek bar callback through to each registered VideoSeekListener. This view
        // does not seek the player itself.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.debug(TAG, "onSeekProgressChanged progress: " + progress + " fromUser: " + fromUser);
                for (VideoPlayer.VideoSeekListener listener : progressListeners.keySet()) {
                    listener.onSeekChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Logger.debug(TAG, "onStartTrackingTouch");
                for (VideoPlayer.VideoSeekListener listener : progressListeners.keySet()) {
                    listener.onSeekStart(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (VideoPlayer.VideoSeekListener listener : progressListeners.keySet()) {
                    listener.onSeekStop(seekBar);
                }
            }
        });

    }

    @Override
    public void setup(Context context, EventParams params, EventReporter reporter) {

    }

    public void setVideoBackgroundDrawable(Drawable drawable) {

    }

    /**
     * The id is applied as an image resource on the background image, so it must name a drawable
     * or colour resource.
     */
    @Override
    public void setVideoBackgroundColor(int colorId) {
        backgroundImage.setImageResource(colorId);
    }

    @Override
    public void setVideoBackgroundScaleType(ImageView.ScaleType scaleType) {
        backgroundImage.setScaleType(scaleType);
    }

    @Override
    public void bindArticle(Article article) {

    }

    /**
     * If StringUtils.isEmpty reports the cover as empty, nothing loads and the callback is never
     * called. Otherwise Glide loads the image into the background image and reports to the
     * callback.
     */
    @Override
    public void loadCover(String cover, final GlideImageLoader2.ImageLoadCallback callback) {
        if (!StringUtils.isEmpty(cover)) {
            GlideImageLoader2.loadImage(getContext(), cover, backgroundImage, 0, callback);
        }
    }

    /**
     * Only the fullscreen flag is kept; the state value is ignored.
     */
    @Override
    public void setPlayState(int state, boolean isfullscreen) {
        fullscreen = isfullscreen;
    }

    /**
     * The parameter shadows the muted field and does not change it. It only shows or hides the
     * back button and shifts the title: no left margin when the back button shows, 16 dp
     * otherwise.
     */
    @Override
    public void setMute(boolean muted) {
        ViewUtils.setVisibilitySafely(backButton, muted ? View.VISIBLE : View.GONE);
        // The cast requires the title's parent to be a LinearLayout.
        LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        if (muted) {
            titleParam.leftMargin = 0;
        } else {
            titleParam.leftMargin = (int) ViewUtils.dpToPx(getContext(), 16);
        }

        titleView.setLayoutParams(titleParam);
    }

    public int getFlags() {
        return 0;
    }

    @Override
    public void setFlags(int flags) {

    }

    @Override
    public void setIMediaPlayer(Player player) {

    }

    @Override
    public void setLayoutMode(boolean isWhRatioSmall, boolean allowFullScreen) {

    }

    @Override
    public void setRenderSwipeCallback(RenderSwipeCallback callback) {

    }

    /**
     * The player counts as ready once the texture view's SurfaceTexture is available for
     * rendering.
     */
    @Override
    public boolean isPlayerReady() {
        return textureView != null && textureView.isAvailable();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The flag is applied as keep-screen-on, and getScreenOn reads the same flag back.
     */
    @Override
    public void setAutoRotate(boolean enable) {
        super.setKeepScreenOn(enable);
    }

    @Override
    public boolean getScreenOn() {
        return super.getKeepScreenOn();
    }

    @Override
    public void setVideoFullscreenBtn(boolean enable) {

    }

    @Override
    public void setVideoFullScreenSetting(boolean enable) {

    }

    @Override
    public void setVideoOritation(boolean enable) {

    }

    /**
     * Fits the video's aspect ratio inside the view's current size and resizes only the texture
     * view. MATCH_PARENT dimensions use the laid-out size, which is 0 before layout, so nothing
     * changes then. Example: a 1080x1080 view with a 1920x1080 video has ratio 1.78 > 1.0, so the
     * height becomes 1080/1.78 = 607 and the texture is 1080x607. A 720x1280 video has ratio
     * 0.5625 <= 1.0, so the width becomes 607. Any non-positive result skips the resize.
     */
    @Override
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        int curWidth = (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) ? getWidth() : lp.width;
        int curHeight = (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) ? getHeight() : lp.height;

        if (width > 0 && height > 0) {
            float ratio = width / (float) height;
            float RR = curWidth / (float) curHeight;
            if (ratio > RR) {
                curHeight = (int) (curWidth / ratio);
            } else {
                curWidth = (int) (curHeight * ratio);
            }
            if (curWidth > 0 && curHeight > 0) {
                // An exception from the resize is swallowed, and the texture view keeps its
                // previous size.
                try {
                    ViewUtils.setLayoutSize(textureView, curWidth, curHeight);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * The dispatcher's callbacks are cleared before this one is added, so surface events go to the
     * latest listener passed here.
     */
    @Override
    public void setPlayerCallback(PlayerStateListener playerCallback) {
        surfaceListener.clearCallbacks();
        surfaceListener.addCallback(playerCallback);
    }

    /**
     * Despite the setter form, listeners accumulate. Each one also receives every click through
     * dispatchClick.
     */
    @Override
    public void setSeekListener(VideoPlayer.VideoSeekListener seekListener) {
        progressListeners.put(seekListener, seekListener);
    }

    /**
     * Shows or hides the whole overlay. Controls appear only while neither the completion layout
     * nor the error tip is visible. The inline title appears only when the back button is hidden
     * and not in fullscreen, and the fullscreen title bar only in fullscreen. Example:
     * visible=true with fullscreen=true gives controls on, inline title off and fullscreen title
     * on.
     */
    @Override
    public void setMirror(boolean visible) {
        setControlsVisible(visible && completeLayout.getVisibility() != View.VISIBLE
                && errorTipLayout.getVisibility() != View.VISIBLE);
        setShowLoading(visible && (backButton.getVisibility() != View.VISIBLE && !fullscreen));
        ViewUtils.setVisibilitySafely(fullscreenTitleLayout, (visible && fullscreen) ? View.VISIBLE : View.GONE);
    }

    /**
     * Despite its name, this toggles only the title view, and titleHidden overrides show=true.
     */
    @Override
    public void setShowLoading(boolean show) {
        boolean showT = (!titleHidden) && show;
        ViewUtils.setVisibilitySafely(titleView, showT ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades the title's alpha from 1 to 0 over 500 ms and then hides it. The alpha goes back to 1
     * so that a later show is fully opaque. Nothing happens when the title is not visible.
     */
    public void fadeOutTitle() {
        if (titleView.getVisibility() == View.VISIBLE) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(titleView, "alpha", 1, 0);
            alpha.setDuration(500)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titleView.setVisibility(View.GONE);
                            //动画完成后还原状态
                            titleView.setAlpha(1);
                        }
                    });

            alpha.start();
        }
    }

    /**
     * Toggles the thin secondary progress bar, not the seek bar.
     */
    @Override
    public void setShowTimeBar(boolean show) {
        ViewUtils.setVisibilitySafely(secondaryProgressBar, show ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the circular loading spinner.
     */
    @Override
    public void setShowProgress(boolean show) {
        ViewUtils.setVisibilitySafely(loadingView, show ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the spinner, controls, cover, pause button, sound button and title, and the flag
     * decides only the completion layout. The sound button is hidden after
     * setControlsVisible(false) because that call can show it when audio is muted.
     */
    @Override
    public void setAdMode(boolean isAdMode) {
        setShowProgress(false);
        setControlsVisible(false);
        ViewUtils.setVisibilitySafely(coverBg, View.GONE);
        ViewUtils.setVisibilitySafely(pauseButton, View.GONE);
        ViewUtils.setVisibilitySafely(completeLayout, isAdMode ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(soundButton, View.GONE);
        ViewUtils.setVisibilitySafely(titleView, View.GONE);
    }

    /**
     * Sends the same text to the inline title, the fullscreen title and the completion layout,
     * skipping any that is null.
     */
    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (fullscreenTitle != null) {
            fullscreenTitle.setText(title);
        }

        if (completeLayout != null) {
            completeLayout.setTitle(title);
        }
    }

    @Override
    public void setShowBackButton(boolean show) {
    }

    @Override
    public void setGestureEnabled(boolean enabled, boolean canLightnessGesture) {

    }

    /**
     * Maps elapsed/total onto a 0 to 1000 scale for both bars, and the buffer percent onto tenths
     * of that scale. Example: 30000 of 120000 ms gives 1000*30000/120000 = 250, and bufferPercent
     * 40 gives 400. The multiplication is done in long before the division. A total of 0 or less
     * leaves the progress at 0. Nothing updates when the seek bar is null.
     */
    @Override
    public void updateProgress(long elapsedTime, long totalTime, int bufferPercent) {
        int progressBarLength = 1000;

        if (seekBar != null) {
            int progress = 0;
            if (totalTime > 0) {
                progress = (int) (totalTime > 0 ? progressBarLength * elapsedTime / totalTime : 0);
            }
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(bufferPercent * 10);
            secondaryProgressBar.setProgress(progress);
            secondaryProgressBar.setSecondaryProgress(bufferPercent * 10);

            if (timeElapsed != null) {
                timeElapsed.setText(StringUtils.milliSecondsToTimer(elapsedTime));
            }

            if (timeRemain != null) {
                // This label is given the total duration, formatted the same way as the elapsed
                // time.
                timeRemain.setText(StringUtils.milliSecondsToTimer(totalTime));
            }
        }
    }

    /**
     * Used here for the error and retry state. It clears the spinner, controls, pause button and
     * cover, and the retry background and error tip follow the flag.
     */
    @Override
    public void setShowTopBar(boolean show) {
        setShowProgress(false);
        setControlsVisible(false);
        ViewUtils.setVisibilitySafely(retryLayout, show ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(errorTipLayout, show ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(pauseButton, View.GONE);
        ViewUtils.setVisibilitySafely(coverBg, View.GONE);
    }

    /**
     * Sets the play or pause icon from isPlaying. The cover and pause button stay visible only
     * when the video has ended and the completion layout is not showing.
     */
    @Override
    public void setProgressEnabled(boolean isPlaying, boolean isEnding) {
        PlayIconBinder.setPlayOrPauseIcon(pauseButton, isPlaying);

        if (isEnding && completeLayout.getVisibility() != View.VISIBLE) {
            ViewUtils.setVisibilitySafely(coverBg, View.VISIBLE);
            ViewUtils.setVisibilitySafely(pauseButton, View.VISIBLE);
        } else {
            ViewUtils.setVisibilitySafely(coverBg, View.GONE);
            ViewUtils.setVisibilitySafely(pauseButton, View.GONE);
        }
    }

    /**
     * Shows nothing by itself. true restarts the 5000 ms auto-hide timer, removing any pending run
     * first so that only one is queued. false just cancels it.
     */
    @Override
    public void setShowBottomBar(boolean show) {
        if (show) {
            removeCallbacks(hideControlsRunnable);
            postDelayed(hideControlsRunnable, 5000);
        } else {
            removeCallbacks(hideControlsRunnable);
        }
    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public boolean isViewAttached(View v) {
        return false;
    }

    @Override
    public void setShowLight(boolean showLight) {

    }

    @Override
    public void resetView() {

    }

    /**
     * Seek listeners also act as click listeners: each registered one receives every click after
     * clickListener has done its local handling.
     */
    private void dispatchClick(View view) {
        for (VideoPlayer.VideoSeekListener listener : progressListeners.keySet()) {
            listener.onClick(view);
        }
    }

    /**
     * Keeps muted as the inverse of audioOn and swaps the icon. The button's visibility is left to
     * the next showSoundButton call.
     */
    public void setSoundOn(boolean audioOn) {
        soundButton.setImageResource(audioOn ? R.drawable.venus_vector_video_sound_on : R.drawable.venus_vector_video_sound_off);
        muted = !audioOn;
    }

    /**
     * Runs 5000 ms after setShowBottomBar(true). setControlsVisible(false) brings back the thin
     * progress bar and, when muted, the sound button, while the title, cover, pause button and
     * fullscreen title are hidden.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
            ViewUtils.setVisibilitySafely(titleView, GONE);
            ViewUtils.setVisibilitySafely(coverBg, View.GONE);
            ViewUtils.setVisibilitySafely(pauseButton, View.GONE);

            ViewUtils.setVisibilitySafely(fullscreenTitleLayout, View.GONE);
        }
    };

    /**
     * The bottom bar and the thin progress bar are mutually exclusive. The sound button can appear
     * only while the controls are hidden, and showing the controls also hides the wifi preload
     * text.
     */
    private void setControlsVisible(boolean visible) {
        showSoundButton(!visible);
        ViewUtils.setVisibilitySafely(bottomBar, visible ? VISIBLE : GONE);
        ViewUtils.setVisibilitySafely(secondaryProgressBar, visible ? GONE : VISIBLE);

        if (visible) {
            wifiPreloadText.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while the completion layout or the error tip is visible. Otherwise, if the controls
     * were showing, it cancels the auto-hide and hides the cover, pause button and overlay. If
     * they were hidden, it starts the 5000 ms timer and shows them.
     */
    public void toggleControls() {
        if (completeLayout != null && completeLayout.getVisibility() == VISIBLE) {
            return;
        }

        if (errorTipLayout != null && errorTipLayout.getVisibility() == VISIBLE) {
            return;
        }

        // The bottom bar is read before anything changes, and that value sets the direction of the
        // whole toggle. setMirror later changes the bottom bar's visibility itself.
        boolean atBottom = bottomBar.getVisibility() == View.VISIBLE;
        setShowBottomBar(!atBottom);
        ViewUtils.setVisibilitySafely(coverBg, atBottom ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibilitySafely(pauseButton, atBottom ? View.GONE : View.VISIBLE);

        setMirror(!atBottom);
    }

    public void setCompleteLayoutBgClickable(boolean visible) {
        completeLayout.setOnCompleteLayoutBgClickable(visible);
    }

    public void setCompleteIconStyle(int style) {
        completeLayout.setIconStyle(style);
    }

    public void setCompleteButtonText(String text) {
        completeLayout.setButtonText(text);
    }

    /**
     * Takes effect on the next setShowLoading or setMirror call; the title's current visibility is
     * not changed.
     */
    public void setTitleHidden(boolean hidden) {
        titleHidden = hidden;
    }

    /**
     * An empty URL leaves the completion layout's current icon unchanged.
     */
    public void setCompleteIconUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            completeLayout.setCustomIcon(url);
        }
    }

    /**
     * Only true applies the container background; false does nothing and leaves any earlier
     * background in place.
     */
    public void showCompleteAd(boolean isAd) {
        if (isAd) {
            completeLayout.setContainerBackground();
        }

    }

    /**
     * The landscape flag decides whether the completion layout's replay control is visible.
     */
    public void setCompleteFullscreen(boolean landscape) {
        completeLayout.setReplayVisible(landscape);
    }
}
