/*
 * Runs a video edit-and-publish screen on top of an SDL-based player. It reads the video, its
 * recorded audio and any chosen background music from the launching intent and a shared music
 * helper. It probes the video through FFMpegManager to size the playback surface, then plays it
 * with the selected audio converted to WAV. The user types a title, may pick a cover or a new
 * background track in child activities whose results come back through onActivityResult, and sets
 * save and share options. Publishing runs in order: a title check through the publish service, an
 * optional clickbait dialog, synthesis of the edited video on a worker task, a slow-network
 * prompt, login, and an upload queued through UploadManager, with the synthesizing flag,
 * progressDialog and videoAttachment shared across these stages.
 */
package com.ss.android.mediamaker.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.article.ugc.UgcManager;
import com.ss.android.article.ugc.service.LoginCallback;
import com.ss.android.article.ugc.service.LoginParams;
import com.ss.android.article.ugc.service.UgcAccountService;
import com.ss.android.article.ugc.service.UgcFeedNotifier;
import com.ss.android.article.ugc.service.UgcFullScreenHint;
import com.ss.android.article.ugc.event.UgcMusicListener;
import com.ss.android.article.ugc.service.UgcPublishService;
import com.ss.android.article.ugc.upload.param.TopicParam;
import com.ss.android.article.ugc.upload.video.VideoItemInfo;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.media.MediaConstants;
import com.ss.android.media.R;
import com.ss.android.media.base.common.BaseResponse;
import com.ss.android.media.base.common.KeyboardUtils;
import com.ss.android.media.bgm.BackgroundMusicActivity;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.media.output.OutputFileNames;
import com.ss.android.media.render.RenderConfig;
import com.ss.android.media.render.RenderParams;
import com.ss.android.media.util.DrawableUtils;
import com.ss.android.media.util.MediaFileUtils;
import com.ss.android.media.video.MusicChooserHelper;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.medialib.StickerInvoker;
import com.ss.android.medialib.StickerManager;
import com.ss.android.mediamaker.video.helper.VideoCoverCacheHelper;
import com.ss.android.network.threadpool.NamedTask;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.CircularImageView;
import com.ss.android.uilib.dialog.UiAlertDialog;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.uploader.UploadManager;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.kit.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.libsdl.app.SDLActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Extends SDLActivity so the native player draws into the SurfaceView handed to setSurfaceView. It
 * also serves as the click listener for every tappable view, dispatching in onClick by view id.
 */
public class VideoEditActivity extends SDLActivity implements View.OnClickListener {

    private static final String TAG = VideoEditActivity.class.getSimpleName();
    private View rootView;
    private RelativeLayout editLayout;
    private EditText titleEdit;
    private TextView titleLengthText;
    private View topicTagView;
    private TextView topicTagText;

    private ImageView saveToDeviceCheckbox;
    private TextView saveToDeviceText;
    private ImageView shareToFbCheckbox;
    private TextView shareToFbText;

    private ImageView backButton;
    private ImageView pickCoverButton;
    private TextView publishButton;
    private View blurView;
    private View tileReminder;
    private View tileReminderArrow;
    private TextView musicTitleText;
    private ImageView bgmIcon;
    private View bgmSection;
    private CircularImageView bgmImage;
    private Animation rotateAnimation;

    /**
     * Cover-pick results and a finished synthesis write into this attachment, and doPublish, the
     * gallery save and onBackAction all read from it.
     */
    protected VideoAttachment videoAttachment;
    /**
     * Preferred source for probing, playback and synthesis. parseVideo falls back to the
     * attachment's path only when this is empty.
     */
    protected String videoFilePath;
    /**
     * Recorded audio used for playback only when no background music file exists on disk.
     */
    private String audioFilePath;
    /**
     * Filled by parseVideo from the probe result. Together with mVideoWidth it sizes the surface
     * and is passed to the renderer.
     */
    protected int mVideoHeight;
    protected int mVideoWidth;

    /**
     * Remembers the last inferred keyboard state so the show and hide handlers run once per
     * transition rather than on every layout pass.
     */
    private boolean keyboardShown;
    /**
     * Last measured keyboard gap minus the status bar height. animateEditLayoutUp moves the layout
     * only while this is positive.
     */
    private int keyboardHeight;

    /**
     * Shared settings store, read for defaults and written back on publish. It may be null, in
     * which case the checkbox defaults and the title reminder are skipped.
     */
    private UgcFullScreenHint ugcConfig;
    /**
     * Synthesis target file, named once when the activity is created. A successful synthesis makes
     * it the attachment's video path.
     */
    private String outputPath = MediaConstants.VIDEO_DIR + OutputFileNames.newVideoFileName();
    /**
     * Receives the WAV produced by resampleAudioToWav and is handed to both the player and the
     * synthesis renderer.
     */
    protected String outputDir = RenderParams.getAudioWavPath();
    /**
     * Set by startSynthesis and cleared when init fails or the listener reports finish. It gates
     * cover picking, the post-keyboard resume and afterTitleCheck.
     */
    private boolean synthesizing;
    private ProgressDialog progressDialog;
    /**
     * Background music path. When the file exists it takes priority over audioFilePath and sets
     * the renderer's music flag to 1.
     */
    protected String bgmFilePath;
    private String bgmName;
    private String bgmCover;
    /**
     * Replaced in onCreate by the intent extra, and getStringExtra returns null when that extra is
     * absent. It is sent as post_by in analytics and passed to addVideo.
     */
    private String editSource = "unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on and hides the status bar for the whole edit session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        // Fetched before initViews, which reads it for the save, reminder and keyboard defaults.
        ugcConfig = UgcManager.getInstance().getConfig();

        videoAttachment = getIntent().getParcelableExtra("video_attachment");
        videoFilePath = getIntent().getStringExtra("video_file_path");
        audioFilePath = getIntent().getStringExtra("audio_file_path");
        editSource = getIntent().getStringExtra("video_edit_from");
        // A music choice made earlier is kept by MusicChooserHelper as an intent. Its extras seed
        // the bgm fields before initViews calls updateMusicTitle and before loadBgmCover runs.
        Intent bgmInfoIntent = MusicChooserHelper.getInstance().getBgmIntent();
        if (bgmInfoIntent != null) {
            bgmFilePath = bgmInfoIntent.getStringExtra("bgm_file_path");
            bgmCover = bgmInfoIntent.getStringExtra("bgm_cover");
            bgmName = bgmInfoIntent.getStringExtra("bgm_name");
        }
        // Order matters: initViews needs ugcConfig and bgmName, and parseVideo fills the video
        // size that setSurfaceView uses. The keyboard listener also needs rootView, which
        // initViews binds.
        initViews();
        parseVideo();
        addVideoView();
        setupKeyboardListener(rootView);
        reportPageEnter();
        loadBgmCover();
    }

    /**
     * Shows the music cover as a spinning disc when a cover URL exists. Otherwise it stops any
     * rotation, shows the static music drawable and hides the overlay icon.
     */
    private void loadBgmCover() {
        if (bgmCover != null) {
            // Results are observed on the main thread because both showBitmap and the error path
            // touch views.
            GlideImageLoader2.loadBitmap(this, bgmCover, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            showBitmap(bitmap);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load falls back to the same look as having no cover at all.
                            bgmImage.setImageResource(R.drawable.ic_music);
                            ViewUtils.setVisibility(bgmIcon, View.INVISIBLE);
                        }
                    });
        } else {
            bgmImage.clearAnimation();
            bgmImage.setImageResource(R.drawable.ic_music);
            ViewUtils.setVisibility(bgmIcon, View.INVISIBLE);
        }
    }

    /**
     * Displays the cover, makes the overlay icon visible and starts a continuous rotation. The
     * animation object is built once and reused across later cover changes.
     */
    private void showBitmap(Bitmap bitmap) {

        ViewUtils.setVisibility(bgmIcon, View.VISIBLE);
        bgmImage.setImageBitmap(bitmap);

        // Clearing first stops a rotation that is already running before the delayed restart.
        bgmImage.clearAnimation();
        if (rotateAnimation == null) {
            // Turns from 1 to 360 degrees around the view centre, one turn every 6000 ms,
            // repeating forever at constant speed.
            rotateAnimation = new RotateAnimation(1f, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(6000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        // Rotation starts 500 ms after the bitmap is set.
        bgmImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                bgmImage.startAnimation(rotateAnimation);
            }
        }, 500);

    }

    /**
     * Binds views, applies config-driven defaults and installs the title watcher. The publish
     * button starts deactivated and is only activated once a non-blank title is typed.
     */
    private void initViews() {
        boolean tileReminderNeeded;

        rootView = findViewById(R.id.video_edit_root);
        rootView.setOnClickListener(this);

        titleEdit = (EditText) findViewById(R.id.video_edit_title);
        titleLengthText = (TextView) findViewById(R.id.video_edit_title_length);
        titleLengthText.setText(getString(R.string.video_edit_title_length, 0));
        editLayout = (RelativeLayout) findViewById(R.id.video_edit_title_layout);

        topicTagView = findViewById(R.id.topic_tag);
        topicTagText = (TextView) findViewById(R.id.topic_tag_text);
        // The topic chip is shown only when MusicChooserHelper holds a non-empty topic name, and
        // doPublish attaches the same topic.
        String topicTag = MusicChooserHelper.getInstance().getTopicName();
        if (TextUtils.isEmpty(topicTag)) {
            ViewUtils.setVisibility(topicTagView, View.GONE);
        } else {
            ViewUtils.setVisibility(topicTagView, View.VISIBLE);
            topicTagText.setText(topicTag);
        }

        boolean saveToLocal;
        // Save-to-device defaults on only when the stored setting is on and
        // PermissionHelper.hasPermissions(5) already holds. With no config it is false.
        if (ugcConfig != null) {
            saveToLocal = ugcConfig.isSaveToDeviceEnabled() && PermissionHelper.hasPermissions(5);
        } else {
            saveToLocal = false;
        }
        saveToDeviceCheckbox = (ImageView) findViewById(R.id.save_to_device_checkbox);
        saveToDeviceCheckbox.setOnClickListener(this);
        saveToDeviceCheckbox.setImageDrawable(DrawableUtils.createCheckboxDrawable(this));
        saveToDeviceText = (TextView) findViewById(R.id.save_to_device_text);
        saveToDeviceText.setOnClickListener(this);

        // Videos with create type localfile hide the save option and force it unselected.
        // doPublish saves only when the checkbox is visible and selected, so these videos are
        // never saved.
        boolean fromGallery = videoAttachment != null && TextUtils.equals(videoAttachment.getCreateType(), "localfile");
        if (fromGallery) {
            ViewUtils.setVisibility(saveToDeviceCheckbox, View.GONE);
            ViewUtils.setVisibility(saveToDeviceText, View.GONE);
            saveToDeviceCheckbox.setSelected(false);
            saveToDeviceText.setSelected(false);
        } else if (ugcConfig != null) {
            saveToDeviceCheckbox.setSelected(saveToLocal);
            saveToDeviceText.setSelected(saveToLocal);
        }

        shareToFbCheckbox = (ImageView) findViewById(R.id.share_to_fb_checkbox);
        shareToFbText = (TextView) findViewById(R.id.share_to_fb_text);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        pickCoverButton = (ImageView) findViewById(R.id.tool_pick_cover);
        pickCoverButton.setOnClickListener(this);

        publishButton = (TextView) findViewById(R.id.video_edit_publish_btn);
        publishButton.setActivated(false);
        publishButton.setOnClickListener(this);

        tileReminder = findViewById(R.id.tile_reminder);
        tileReminderArrow = findViewById(R.id.tile_reminder_arrow);
        // The title reminder appears while the stored reminder count is below 2. For example, a
        // count of 1 shows it and a count of 2 hides it.
        tileReminderNeeded = ugcConfig != null && ugcConfig.getTitleReminderCount() < 2;

        ViewUtils.setVisibility(tileReminder, tileReminderNeeded ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(tileReminderArrow, tileReminderNeeded ? View.VISIBLE : View.GONE);

        blurView = findViewById(R.id.blur);
        blurView.setOnClickListener(this);

        musicTitleText = (TextView) findViewById(R.id.video_music_title);
        updateMusicTitle();

        bgmImage = (CircularImageView) findViewById(R.id.tool_choose_bgm);
        bgmIcon = (ImageView) findViewById(R.id.tool_choose_bgm_icon);
        bgmSection = findViewById(R.id.tool_choose_bgm_section);
        // The config is fetched again here. The bgm tool appears only when it reports bgm enabled;
        // otherwise the whole bgm section is removed.
        UgcFullScreenHint conf = UgcManager.getInstance().getConfig();
        if (conf != null && conf.isBgmEnabled()) {
            ViewUtils.setVisibility(bgmImage, View.VISIBLE);
            bgmImage.setOnClickListener(this);
        } else {
            ViewUtils.setVisibility(bgmSection, View.GONE);
        }

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // There are three cases. Text that is non-empty but all whitespace is cleared,
                // which re-enters this watcher with empty text. Text with non-blank content shows
                // its untrimmed length, so "  hi " shows 5, and activates publish. Anything else
                // shows 0 and deactivates publish.
                if (s != null && !TextUtils.isEmpty(s.toString()) && TextUtils.isEmpty(s.toString().trim())) {
                    //if the title is only space， set the text to empty ""
                    titleEdit.setText("");
                    titleLengthText.setText(getString(R.string.video_edit_title_length, 0));
                    publishButton.setActivated(false);
                } else if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
                    titleLengthText.setText(getString(R.string.video_edit_title_length, s.length()));
                    publishButton.setActivated(true);
                } else {
                    titleLengthText.setText(getString(R.string.video_edit_title_length, 0));
                    publishButton.setActivated(false);
                }

            }
        });

        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks for the soft keyboard to stay visible once the title field gains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    /**
     * Probes the video through FFMpegManager and stores its width and height. Any failure shows a
     * parse error, uninitialises the graph and finishes the activity.
     */
    protected void parseVideo() {
        int[] sp = null;
        String videoSource = null;
        // The explicit file path wins over the attachment. If both are missing, a null source is
        // passed to the probe.
        if (!TextUtils.isEmpty(videoFilePath)) {
            videoSource = videoFilePath;
        } else if (videoAttachment != null) {
            videoSource = videoAttachment.getVideoPath();
        }
        try {
            // Exceptions are swallowed, so a throwing probe is handled the same as a null result.
            sp = FFMpegManager.getInstance().initVideoToGraph(videoSource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The probe array is read with a status at index 0, where 0 means success, and with width
        // and height at indices 2 and 3.
        if (sp == null || sp[0] != 0) {//failed
            Logger.e(TAG, "解析失败: " + (sp == null ? "null" : sp[0]));
            Toast.makeText(this, getResources().getString(R.string.parse_error), Toast.LENGTH_SHORT).show();
            FFMpegManager.getInstance().uninitVideoToGraph();
            finish();
        } else {
            mVideoWidth = sp[2];
            mVideoHeight = sp[3];
        }
    }

    /**
     * Makes the player surface full screen width, with the height scaled by the video aspect
     * ratio. It centres the surface vertically when enough space remains.
     */
    @Override
    protected void setSurfaceView(SurfaceView mSurfaceView) {
        super.setSurfaceView(mSurfaceView);
        //手动设置SurfaceView的宽高
        int topMargin = 0;
        int screenHeight = ViewUtils.getScreenHeight(this);

        // For example, on a 1080 px wide screen a 720x1280 video gives 1080*1280/720 = 1920 px of
        // height.
        int height = (int) (ViewUtils.getScreenWidth(this) * 1.0 * mVideoHeight / mVideoWidth);

        // Centres only when the scaled height leaves more than 74 dp free. For example, with a
        // 1920 px screen, a height of 1080 and 74 dp = 222 px, 1080 < 1698, so topMargin =
        // (1920-1080)/2 = 420. Taller videos stay at the top.
        if (height < screenHeight - ViewUtils.dpToPx(this, 74)) {
            topMargin = (screenHeight - height) / 2;
        }

        Logger.i(TAG, "mVideoWidth=" + mVideoWidth + ", mVideoHeight " + mVideoHeight + " last height " + height + " topMargin " + topMargin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        params.topMargin = topMargin;

        mSurfaceView.setLayoutParams(params);
        // The container must be a LinearLayout because LinearLayout params are built above.
        LinearLayout parent = (LinearLayout) findViewById(R.id.id_video_container);
        parent.addView(mSurfaceView);

    }

    /**
     * Re-entry point for playback, called after the background music path changes.
     */
    protected void startPlayback() {
        OnPlayMovieVideo();
    }

    /**
     * Picks the audio source and converts it to WAV in outputDir. It then starts the native player
     * with a music flag of 1 for background music or 0 for recorded audio.
     */
    @Override
    public void OnPlayMovieVideo() {
        int jniRet = -1;
        boolean useBgm = false;
        String localAudio = null;
        // An existing background music file wins over recorded audio. For example, if both exist
        // the bgm is used and the flag is 1.
        if (MediaFileUtils.isFileExists(bgmFilePath)) {
            localAudio = bgmFilePath;
            useBgm = true;
        } else if (MediaFileUtils.isFileExists(audioFilePath)) {
            localAudio = audioFilePath;
        }
        // When neither audio file exists, no playback thread is started.
        if (localAudio != null) {
            //SL_Playmovie need a wav audio, so convert the input file
            //support only locally stored music files
            jniRet = FFMpegManager.getInstance().resampleAudioToWav(localAudio, outputDir, 0, MediaConstants.getSampleRate());
            // A non-zero return from the resample step counts as failure and closes the screen.
            if (jniRet != 0) { //if failed
                Toast.makeText(this, R.string.parse_error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                startPlayThread(videoFilePath, "", useBgm ? 1 : 0, outputPath, outputDir,
                        "", "", "", "", "", "", new String[0]);
            }
        }

    }

    /**
     * Removes pending layout-animation runnables posted on the edit layout and title field, then
     * nulls each field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editLayoutRunnable != null) {
            editLayout.removeCallbacks(editLayoutRunnable);
            editLayoutRunnable = null;
        }
        if (bottomBarRunnable != null) {
            editLayout.removeCallbacks(bottomBarRunnable);
            bottomBarRunnable = null;
        }
        if (titleRunnable != null) {
            titleEdit.removeCallbacks(titleRunnable);
            titleRunnable = null;
        }
    }

    /**
     * Dispatches on the tapped view's id. Ids with no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_edit_publish_btn) {
            onPublish();
        } else if (id == R.id.save_to_device_checkbox || id == R.id.save_to_device_text) {
            toggleSaveToDevice();
        } else if (id == R.id.share_to_fb_checkbox || id == R.id.share_to_fb_text) {
            toggleShareToFb();
        } else if (id == R.id.back_btn) {
            onBackAction();
        } else if (id == R.id.tool_pick_cover) {
            pickCover();
        } else if (id == R.id.tool_choose_bgm) {
            chooseBgm();
        } else if (id == R.id.blur) {
            // Hiding the keyboard here makes the layout listener detect the change and call
            // onKeyboardHidden.
            KeyboardUtils.hideKeyboard(this);
        }
    }

    /**
     * Shows the background music name with a marquee when one is set. Otherwise the title row is
     * removed.
     */
    private void updateMusicTitle() {
        if (!TextUtils.isEmpty(bgmName)) {
            ViewUtils.setVisibility(musicTitleText, View.VISIBLE);
            musicTitleText.setText(bgmName);
            ViewUtils.startMarquee(musicTitleText);
        } else {
            ViewUtils.setVisibility(musicTitleText, View.GONE);
        }
    }

    /**
     * Turning the option on without permission 5 requests that permission first. In every other
     * case, including turning it off, the method simply flips both views together.
     */
    private void toggleSaveToDevice() {
        boolean selected;
        if (!saveToDeviceCheckbox.isSelected() && !PermissionHelper.hasPermissions(5)) {
            // The option is selected only on grant; a denial leaves it unchecked. The settings
            // button in the rationale dialog opens the app's system details page with request code
            // 4, and onActivityResult checks that code.
            PermissionHelper.requestPermissions(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    saveToDeviceCheckbox.setSelected(true);
                    saveToDeviceText.setSelected(true);
                }

                @Override
                public void onDenied(List<String> permissionList) {
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", SDLActivity.getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 4);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, new int[]{5});
        } else {
            selected = saveToDeviceCheckbox.isSelected();
            saveToDeviceCheckbox.setSelected(!selected);
            saveToDeviceText.setSelected(!selected);
        }
    }

    /**
     * Keeps the checkbox and its label in the same selected state, which doPublish reads.
     */
    private void toggleShareToFb() {
        boolean selected = shareToFbCheckbox.isSelected();
        shareToFbCheckbox.setSelected(!selected);
        shareToFbText.setSelected(!selected);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the synthesis progress dialog is showing, so the screen can't be
        // left mid-synthesis this way.
        if (progressDialog == null || !progressDialog.isShowing()) {
            onBackAction();
        }
    }

    /**
     * Handles three request codes: 1 from the cover picker, 2 from the music picker and 4 from the
     * system settings page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of -1 is Activity.RESULT_OK; cancelled picks leave all state untouched.
        if (1 == requestCode && resultCode == -1) {
            String coverPath = data.getStringExtra("cover_pick_path");
            int videoWidth = data.getIntExtra("cover_pick_video_width", 0);
            int videoHeight = data.getIntExtra("cover_pick_video_height", 0);
            int coverTimeStamp = data.getIntExtra("cover_timestamp", 0);
            Logger.d(TAG, "pick cover path : " + coverPath);
            videoAttachment.setCoverPath(coverPath);
            // The picked size replaces the attachment's size only when both values are positive.
            // Missing extras default to 0 and so keep the old size.
            if (videoHeight > 0 && videoWidth > 0) {
                videoAttachment.setWidth(videoWidth);
                videoAttachment.setHeight(videoHeight);
            }
            videoAttachment.setCoverTimeStamp(coverTimeStamp);
        } else if (requestCode == 2 && resultCode == -1) {
            String name = data.getStringExtra("bgm_name");
            String curBgmCover = data.getStringExtra("bgm_cover");
            String bgmPath = data.getStringExtra("bgm_file_path");
            // Each bgm field is compared on its own, so only what changed is refreshed. A new file
            // path restarts playback with the new audio.
            if (!TextUtils.equals(name, bgmName)) {
                bgmName = name;
                updateMusicTitle();
            }
            if (!TextUtils.equals(bgmPath, this.bgmFilePath)) {
                this.bgmFilePath = bgmPath;
                startPlayback();
            }
            if (!TextUtils.equals(curBgmCover, bgmCover)) {
                bgmCover = curBgmCover;
                loadBgmCover();
            }
        } else if (requestCode == 4 && PermissionHelper.hasPermissions(5) && saveToDeviceCheckbox != null && saveToDeviceText != null) {
            saveToDeviceCheckbox.setSelected(true);
            saveToDeviceText.setSelected(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing while isSynthesizing reports true. Otherwise it hides the keyboard and opens
     * the cover picker with the current attachment under request code 1.
     */
    private void pickCover() {
        if (!isSynthesizing()) {
            KeyboardUtils.hideKeyboard(this);
            Intent intent = new Intent(this, VideoCoverPickActivity.class);
            Bundle bundle = new Bundle();
            if (videoAttachment != null) {
                bundle.putParcelable("video_attachment", videoAttachment);
            }
            intent.putExtras(bundle);
            reportCoverClick();
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the music picker under request code 2. Its result updates the bgm name, path and cover
     * in onActivityResult.
     */
    private void chooseBgm() {
        reportMusicChooseEnter();
        Intent intent = new Intent(this, BackgroundMusicActivity.class);
        this.startActivityForResult(intent, 2);
    }

    /**
     * Infers keyboard visibility on every global layout pass by comparing the visible window frame
     * with the root height.
     */
    private void setupKeyboardListener(final View rootView) {
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Logger.e(TAG, "onGlobalLayout()");

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeightThreshold = screenHeight / 3;
                Logger.e(TAG, "screenHeight: " + screenHeight);
                // The keypad height is the root height minus the visible frame height, and a gap
                // over a third of the root counts as a keyboard. For example, root 1920 and
                // visible 1100 give 820 > 640, so the keyboard is shown.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                int statusBarHeight = ViewUtils.getStatusBarHeight(SDLActivity.getContext());
                Logger.e(TAG, "statusBarHeight: " + statusBarHeight);

                // When the gap is not larger than the status bar, keyboardHeight keeps its
                // previous value.
                if (keypadHeight > statusBarHeight) {
                    keyboardHeight = keypadHeight - statusBarHeight;
                }

                Logger.e(TAG, "mKeyBoardHeight: " + keyboardHeight);

                // This is edge-triggered: the handlers fire only when the inferred state flips.
                if (keyboardShown) {
                    if (keypadHeight <= keyboardHeightThreshold) {
                        keyboardShown = false;
                        Logger.e(TAG, "软键盘隐藏");
                        onKeyboardHidden();
                    }
                } else {
                    if (keypadHeight > keyboardHeightThreshold) {
                        keyboardShown = true;
                        Logger.e(TAG, "软键盘弹出");
                        onKeyboardShown();
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Hides the back and cover buttons and any title reminder. It then shows the blur overlay,
     * pauses playback and lifts the edit layout.
     */
    private void onKeyboardShown() {
        ViewUtils.setVisibility(backButton, View.GONE);
        ViewUtils.setVisibility(pickCoverButton, View.GONE);
        if (ViewUtils.isVisible(tileReminder)) {
            ViewUtils.setVisibility(tileReminder, View.GONE);
            // When typing hides the reminder, it is passed to the config as
            // setTitleReminderShown(false); doPublish later passes true.
            ugcConfig.setTitleReminderShown(false);
        }
        if (ViewUtils.isVisible(tileReminderArrow)) {
            ViewUtils.setVisibility(tileReminderArrow, View.GONE);
        }
        ViewUtils.setVisibility(blurView, View.VISIBLE);
        playPause();
        animateEditLayoutUp();
    }

    /**
     * Moves the edit layout back and removes the overlay. Playback and the hidden buttons return
     * after 200 ms only when no synthesis is running, because startSynthesis pauses playback and
     * hides the keyboard itself.
     */
    private void onKeyboardHidden() {
        animateBottomBarUp();
        ViewUtils.setVisibility(blurView, View.GONE);
        if (!synthesizing) {
            editLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playResume();
                    ViewUtils.setVisibility(backButton, View.VISIBLE);
                    ViewUtils.setVisibility(pickCoverButton, View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Pending posted animations are kept in these fields so onDestroy can remove them.
     */
    private Runnable editLayoutRunnable = null;
    private Runnable bottomBarRunnable = null;
    private Runnable titleRunnable = null;
    /**
     * The publish button Y and edit layout Y are captured each time the layout is lifted.
     * animateBottomBarUp uses them to compute the return position.
     */
    private float publishBtnOriginY;
    private int editLayoutOriginY;

    /**
     * Posts a move of the edit layout back to its recorded origin, corrected by how far the
     * publish button has moved since then, animated over 200 ms.
     */
    private void animateBottomBarUp() {
        bottomBarRunnable = new Runnable() {
            @Override
            public void run() {
                int bottomBarHeight = ViewUtils.getNavigationBarHeight(VideoEditActivity.this);
                Logger.e(TAG, "bottomBarHeight: " + bottomBarHeight);
                float targetY;
                float nowY = publishButton.getY();
                Logger.e(TAG, "nowY: " + nowY);
                // For example, with origin 1500, a button recorded at 1700 and now at 1650, the
                // target is 1500 - (1650 - 1700) = 1550. If the button hasn't moved, the target is
                // the origin.
                if (nowY != publishBtnOriginY) {
                    targetY = editLayoutOriginY - (nowY - publishBtnOriginY);
                } else {
                    targetY = editLayoutOriginY;
                }
                Logger.e(TAG, "startTranslateYDownAnimation targetY: " + targetY);
                editLayout.animate().y(targetY).setDuration(200).start();
            }
        };
        editLayout.post(bottomBarRunnable);
    }

    /**
     * Posted so positions are read after layout. It records both origins, then slides the edit
     * layout up by a fixed 120 dp in 200 ms rather than by the keyboard height.
     */
    private void animateEditLayoutUp() {
        editLayoutRunnable = new Runnable() {
            @Override
            public void run() {
                int editLayoutH = editLayout.getHeight();
                Logger.e(TAG, "editLayoutH: " + editLayoutH);
                editLayoutOriginY = (int) editLayout.getY();
                publishBtnOriginY = publishButton.getY();
                Logger.e(TAG, "mPublishBtnOriginY: " + publishBtnOriginY);
                Logger.e(TAG, "mOriginY: " + editLayoutOriginY);

                // keyboardHeight only gates the move: at 0 the origins are still recorded but
                // nothing moves.
                if (keyboardHeight > 0) {
                    int targetY = (int) (editLayoutOriginY - ViewUtils.dpToPx(VideoEditActivity.this, 120));
                    Logger.e(TAG, "startTranslateYUpAnimation targetY: " + targetY);
                    editLayout.animate().y(targetY).setDuration(200).start();
                }
            }
        };
        editLayout.post(editLayoutRunnable);
    }

    /**
     * Subclass hook. When it returns true and no bgm file is set, afterTitleCheck skips synthesis
     * and goes straight to the network check and publish.
     */
    protected boolean needsBgm() {
        return false;
    }

    /**
     * 网络状态检测，如果为2G，则弹提示框
     */
    protected void publishWithNetworkCheck() {
        // Logs a post click on every pass through here, including the one that follows a finished
        // synthesis.
        reportPostClick();
        // When the activity is finishing, the prompt is skipped and publishing continues directly.
        if (!NetworkUtils.isFastNetwork(getContext()) && !isFinishing()) {
            //是2G网络，提示用户
            AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(this);
            // The message shows the size of the attachment's current video file, which after
            // synthesis is the output file, formatted by formatSize.
            builder.setMessage(getString(R.string.video_publish_2G_hint, formatSize(new File(videoAttachment.getVideoPath()).length())));
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showPublishFlow();
                }
            });
            // Cancel only closes the dialog; the attachment keeps pointing at the synthesized
            // file.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            //如果不是2G网络，不需要弹提示，继续走发布流程
            showPublishFlow();
        }
    }

    /**
     * Starts the publish chain. It requires a network connection and a non-blank title, disables
     * the publish button, then asks the publish service whether the trimmed title is clickbait.
     */
    protected void checkTitleAndPublish() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.show(R.string.pgc_network_unavailable, 0);
            return;
        }

        final String title = titleEdit.getText().toString().trim();

        if (!validateTitle()) {
            return;
        }

        // Disabled against repeated taps. afterTitleCheck or the clickbait dialog's dismiss
        // listener turns it back on.
        publishButton.setEnabled(false);
        // Runs on the io scheduler and reports on the main thread. A CheckResult is emitted only
        // when the JSON reply parses with message "success" and non-null data. A bad reply, an
        // exception or a missing service ends in onError, which continues the flow.
        Observable.create(new Observable.OnSubscribe<CheckResult>() {
            @Override
            public void call(Subscriber<? super CheckResult> subscriber) {
                try {
                    UgcPublishService publishService = UgcManager.getInstance().getPublishService();
                    String publishList = "";
                    if (null != publishService) {
                        Map<String, String> dataMap = new TreeMap<>();
                        dataMap.put("title", title);
                        Gson gson = new Gson();
                        publishList = publishService.checkTitle(gson.toJson(dataMap));
                        Log.d(TAG, "checkTitleIllegal:" + publishList);
                        String message = "success";
                        BaseResponse<CheckResult> result =
                                (BaseResponse<CheckResult>) gson.fromJson(publishList,
                                        new TypeToken<BaseResponse<CheckResult>>() {
                                        }.getType());
                        if (result != null && message.equals(result.message)) {
                            CheckResult baitContent = result.getData();
                            if (baitContent != null) {
                                subscriber.onNext(baitContent);
                                subscriber.onCompleted();
                                return;
                            }
                        }
                        subscriber.onError(new RuntimeException("res null error"));
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "checkTitleIllegal:", e);
                    subscriber.onError(e);
                    e.printStackTrace();
                    return;
                }
                // Reached only when the publish service is null.
                subscriber.onError(new RuntimeException("service null error"));
            }
        }).subscribeOn(ThreadPools.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckResult>() {
                    @Override
                    public void onNext(CheckResult result) {
                        handleCheckResult(result);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        //如果不开启标题审核或网络错误，继续流程
                        afterTitleCheck();
                    }

                    public void handleCheckResult(final CheckResult result) {
                        // The warning dialog appears only for code 0 with isBait set; any other
                        // result continues straight on.
                        if (result.code == 0 && result.isBait) {
                            //弹窗提示
                            reportClickbaitShow();
                            UiAlertDialog.Builder ad = new UiAlertDialog.Builder(VideoEditActivity.this);
                            // The dialog can't be cancelled, so the user must pick one of the two
                            // buttons.
                            ad.setCancelable(false);
                            // Dismissing re-enables publish, and focus returns to the title unless
                            // the user chose to continue.
                            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    publishButton.setEnabled(true);
                                    if (focusTitleOnDismiss) {
                                        titleEdit.requestFocus();
                                    }
                                }
                            });
                            ad.setMessage(result.info);
                            ad.setPositiveButton(getResources().getString(R.string.video_title_check_remind_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reportClickbaitChoice(true);
                                    // The flag is set before dismiss so the dismiss listener reads
                                    // the choice just made.
                                    focusTitleOnDismiss = false;
                                    afterTitleCheck();
                                    dialog.dismiss();
                                }
                            });
                            ad.setNegativeButton(getResources().getString(R.string.video_title_check_remind_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reportClickbaitChoice(false);
                                    focusTitleOnDismiss = true;
                                    dialog.dismiss();
                                }
                            });
                            ad.create().show();
                        } else {
                            afterTitleCheck();
                        }
                    }
                });

    }

    /**
     * Continues after the title check by re-enabling publish. If needsBgm is true with no bgm
     * file, it publishes directly; otherwise it starts synthesis when none is running and the
     * title is still non-blank.
     */
    private void afterTitleCheck() {
        publishButton.setEnabled(true);
        if (needsBgm() && TextUtils.isEmpty(bgmFilePath)) {
            publishWithNetworkCheck();
            return;
        }
        // isSynthesizing shows its toast only while a dialog exists but is hidden, so a duplicate
        // call during the visible dialog falls through to validateTitle.
        if (isSynthesizing()) {
            return;
        }

        if (validateTitle()) {
            startSynthesis();
        }
    }

    /**
     * Defaults to true, so a dismiss with no recorded choice focuses the title. It is shared by
     * every clickbait dialog shown.
     */
    private boolean focusTitleOnDismiss = true;

    /**
     * Gson target for the data of the title-check reply, with JSON keys mapped through
     * SerializedName.
     */
    private class CheckResult {
        @SerializedName("code")
        public int code;
        @SerializedName("is_bait")
        public boolean isBait;
        @SerializedName("info")
        public String info;
        @SerializedName("tips")
        public String tips;
    }

    /**
     * Requires a login through the account service and publishes only when the callback reports
     * success. Without an attachment, nothing happens.
     */
    private void showPublishFlow() {
        if (videoAttachment != null) {
            LoginParams loginParams = UgcManager.getInstance().getLoginParams();
            UgcManager.getInstance().getAccountService().login(new LoginCallback() {
                @Override
                public void onLoginResult(boolean loggedIn) {
                    if (loggedIn) {
                        doPublish();
                    }
                }
            }, this, loginParams);
        }
    }

    /**
     * Converts bytes to megabytes with at most two decimals. For example, 5,242,880 becomes "5M"
     * and 1,572,864 becomes "1.5M".
     */
    private String formatSize(long size) {
        DecimalFormat dcf = new DecimalFormat("#.##");
        return new StringBuffer().append(dcf.format(size / 1024.0 / 1024.0)).append("M")
                .toString();
    }

    /**
     * Imported local files ask before discarding and delete the picked cover file on confirm.
     * Other sources return the current title and cover path to the caller with RESULT_CANCELED.
     */
    private void onBackAction() {
        boolean isFromLocalFile = videoAttachment != null && "localfile".equals(videoAttachment.getCreateType());
        if (isFromLocalFile) {
            UiAlertDialog.Builder ad = new UiAlertDialog.Builder(this);
            ad.setMessage(getResources().getString(R.string.check_discard_local_files));
            ad.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //关闭当前这些页面
                    VideoEditActivity.this.finish();
                    if (null != videoAttachment && !TextUtils.isEmpty(videoAttachment.getCoverPath())) {
                        File file = new File(videoAttachment.getCoverPath());
                        if (file.exists()) file.delete();
                    }
                }
            });
            ad.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.create().show();
        } else {
            // The title is sent untrimmed, exactly as typed.
            String lastEditTitle = titleEdit.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("video_last_edit_title", lastEditTitle);
            if (videoAttachment != null && !TextUtils.isEmpty(videoAttachment.getCoverPath())) {
                intent.putExtra("video_last_cover_path", videoAttachment.getCoverPath());
            }
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Builds the upload from the attachment and the trimmed title and queues it with
     * UploadManager. It optionally saves to the gallery and stores the option choices, then
     * finishes with RESULT_OK and notifies the feed.
     */
    private void doPublish() {
        String title = titleEdit.getText().toString().trim();
        TopicParam requiredParam = null;
        // A topic param is attached only when a topic name is set. Its string form goes into
        // VideoItemInfo; otherwise an empty string is used.
        if (!TextUtils.isEmpty(MusicChooserHelper.getInstance().getTopicName())) {
            requiredParam = new TopicParam();
            requiredParam.title = title;
            requiredParam.topicIds = new ArrayList<>();
            requiredParam.topicIds.add(MusicChooserHelper.getInstance().getTopicId());
        }

        try {
            VideoItemInfo info = new VideoItemInfo(title, "", videoAttachment.getVideoPath(),
                    videoAttachment.getWidth(), videoAttachment.getHeight(), videoAttachment.getCoverTimeStamp(),
                    videoAttachment.getCoverPath(), requiredParam != null ? requiredParam.toString() : "");
            // A RemoteException from the upload service is only printed, and the remaining publish
            // steps still run.
            UploadManager.getService().addVideo(info, editSource);
            UploadManager.getService().startUpload(getContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        reportPostRecord();

        // Saving requires the checkbox to be visible as well as selected, so imported localfile
        // videos are never saved here.
        boolean shouldSave = ViewUtils.isVisible(saveToDeviceCheckbox) && saveToDeviceCheckbox.isSelected();
        if (shouldSave) {
            // Uses the application context, so the save task does not hold this finishing
            // activity.
            new SaveVideoTask(getApplicationContext(), videoAttachment).execute();
        }

        boolean shouldShareToFb = ViewUtils.isVisible(shareToFbCheckbox) && shareToFbCheckbox.isSelected();
        if (shouldShareToFb) {
        }

        // Only visible options are stored, so hidden ones keep their previous stored value.
        if (ugcConfig != null) {
            if (ViewUtils.isVisible(saveToDeviceCheckbox)) {
                ugcConfig.setSaveToDeviceEnabled(saveToDeviceCheckbox.isSelected());
            }
            if (ViewUtils.isVisible(shareToFbCheckbox)) {
                ugcConfig.setShareToFbEnabled(shareToFbCheckbox.isSelected());
            }
            ugcConfig.setTitleReminderShown(true);
        }
        UploadManager.getService().onPublished(getContext());
        // The result is set before finish so the caller receives RESULT_OK.
        VideoEditActivity.this.setResult(RESULT_OK);
        VideoEditActivity.this.finish();
        UgcFeedNotifier feedActivity = UgcManager.getInstance().getFeedNotifier();
        if (feedActivity != null) {
            feedActivity.onVideoPublished(true);
        }
    }

    /**
     * Overridable entry point for the publish button.
     */
    protected void onPublish() {
        checkTitleAndPublish();
    }

    /**
     * Returns true, with a toast, only when a synthesis is running and its progress dialog exists
     * but is hidden. It returns false while the dialog is showing or before it is created.
     */
    private boolean isSynthesizing() {
        if (synthesizing && progressDialog != null && !progressDialog.isShowing()) {
            ToastUtil.show(R.string.video_proceeding, 0);
            return true;
        }
        return false;
    }

    /**
     * Shows an error toast and returns false when the trimmed title is empty.
     */
    protected boolean validateTitle() {
        boolean ret = false;
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(R.string.upload_title_error, 0);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Pauses playback, stops the disc rotation, shows a modal progress dialog and runs the native
     * renderer on a named background task. Completion arrives through SynthetiseListener.
     */
    private void startSynthesis() {
        synthesizing = true;
        playPause();
        bgmImage.clearAnimation();

        final StickerManager stickerManager = new StickerManager();
        SynthetiseListener synthetiseListener = new SynthetiseListener();
        // The listener is registered before rendering starts so onSynthetiseFinish can reach this
        // activity. It unregisters itself when done.
        StickerInvoker.setSynthetiseListener(synthetiseListener);

        KeyboardUtils.hideKeyboard(this);

        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.video_proceeding));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        new NamedTask("playing audio: " + bgmFilePath) {
            @Override
            public void run() {
                try {
                    // if Execute Error return value not 0, return
                    int jniRet = stickerManager.initSynRender(RenderConfig.RESOURCE_DIR, videoFilePath, "",
                            outputDir, MediaFileUtils.isFileExists(bgmFilePath) ? 1 : 0, outputPath, 0, 0L,
                            0,
                            RenderParams.buildEffectParams(0, 0, 0), mVideoWidth,
                            mVideoHeight, "", "", "", "",
                            "", new int[]{});
                    // If init fails, the renderer is released, the progress dialog is dismissed
                    // and the task returns.
                    if (jniRet != 0) {
                        stickerManager.uninitRender();
                        Logger.e(TAG, "初始化失败");
                        synthesizing = false;
                        dismissProgress();
                        return;
                    } else {
                        // A default cover is cut before fast synthesis when none was picked.
                        ensureCover();
                        // Fast mode is on unless the config disables it; with no config it is off.
                        stickerManager.fastSynthetise(ugcConfig != null ? !ugcConfig.isFastSynthesisDisabled() : false);
                    }

                } catch (Throwable tr) {
                    // Any throw dismisses the dialog and shows a parse error toast on the UI
                    // thread.
                    dismissProgress();
                    VideoEditActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoEditActivity.this, R.string.parse_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * 如果没有封面，则使用默认封面
     */
    protected void ensureCover() {
        // Cuts a cover at time 0 through VideoCoverCacheHelper when the attachment has no cover
        // path.
        if (TextUtils.isEmpty(videoAttachment.getCoverPath())) {
            new VideoCoverCacheHelper(getContext()).cutCover(getContext(), videoAttachment, 0);
        }
    }

    /**
     * Nulls the field after dismissing, so isSynthesizing and onBackPressed then see no dialog.
     */
    private void dismissProgress() {
        DialogUtils.dismissSafely(progressDialog);
        progressDialog = null;
    }

    /**
     * Receives native synthesis callbacks; only the finish callback acts.
     */
    class SynthetiseListener implements StickerInvoker.ISynthetiseListener {

        @Override
        public void onSynthetiseProgress(int index) {
        }

        @Override
        public void onSynthetiseFinish(int ret) {
            synthesizing = false;
            boolean success = false;
            // Success needs a return of 0 and an existing output file. The attachment then points
            // at the output, and publishing continues on the UI thread with the network check.
            if (ret == 0 && !TextUtils.isEmpty(outputPath)) {
                File file = new File(outputPath);
                success = file.exists();
                if (success) {
                    if (videoAttachment != null) {
                        videoAttachment.setVideoPath(outputPath);
                    }
                    dismissProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishWithNetworkCheck();
                        }
                    });
                }
            }
            // On any failure the dialog closes and a parse error toast is shown.
            if (!success) {
                dismissProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoEditActivity.this, R.string.parse_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Unregisters itself so a later synthesis installs a fresh listener.
            StickerInvoker.setSynthetiseListener(null);
        }

        @Override
        public void onInitHardEncoderRet(int i) {
        }
    }

    /**
     * Analytics events go through the optional music listener, and each report method does nothing
     * when that listener is null.
     */
    private void reportPageEnter() {
        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();

        if (null != ugcAppInfo) {
            ugcAppInfo.logEvent("ugc_edit_page_enter", null);
        }
    }

    private void reportPostRecord() {
        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();

        if (null != ugcAppInfo) {
            Map<String, Object> map = new HashMap<>();
            // post_by carries the edit source taken from the intent, which may be null.
            map.put("post_by", editSource);
            ugcAppInfo.logEvent("ugc_post_record", map);
        }
    }

    private void reportMusicChooseEnter() {
        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();

        if (null != ugcAppInfo) {
            Map<String, Object> params = new HashMap<>();
            params.put("click_by", "ugc_edit_page");
            ugcAppInfo.logEvent("ugc_music_choose_page_enter", params);
        }
    }

    private void reportCoverClick() {
        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();

        if (null != ugcAppInfo) {
            ugcAppInfo.logEvent("ugc_cover_click", null);
        }
    }

    protected void reportPostClick() {
        UgcAccountService user = UgcManager.getInstance().getAccountService();
        // login_status is "true" or "false", or empty when there is no account service.
        String loginStatus = "";
        if (user != null) {
            loginStatus = user.isLogin() ? "true" : "false";
        }

        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();
        if (null != ugcAppInfo) {
            Map<String, Object> params = new HashMap<>();
            params.put("login_status", loginStatus);
            params.put("post_by", editSource);
            ugcAppInfo.logEvent("ugc_post_icon_click", params);
        }
    }

    private void reportClickbaitShow() {
        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();

        if (null != ugcAppInfo) {
            ugcAppInfo.logEvent("pgc_clickbait_warning_show", null);
        }
    }

    private void reportClickbaitChoice(boolean confirm) {
        UgcMusicListener ugcAppInfo = UgcManager.getInstance().getMusicListener();
        if (null != ugcAppInfo) {
            Map<String, Object> params = new HashMap<>();
            // The dialog choice maps to continue_upload for confirm and revise for cancel.
            if (confirm) {
                params.put("click_choice", "continue_upload");
            } else {
                params.put("click_choice", "revise");
            }
            ugcAppInfo.logEvent("pgc_clickbait_warning_click", params);
        }
    }

    /**
     * Copies the attachment's video into the gallery off the main thread, using its width, height
     * and duration. The path is read when the task runs, which after synthesis is the output file.
     */
    private class SaveVideoTask extends AsyncTask {

        Context context;
        VideoAttachment attachment;

        public SaveVideoTask(Context context, VideoAttachment attachment) {
            this.context = context;
            this.attachment = attachment;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The current time is passed as the gallery entry's timestamp.
            MediaFileUtils.saveVideoToGallery(context, attachment.getVideoPath(), System.currentTimeMillis(),
                    attachment.getWidth(), attachment.getHeight(), attachment.getDuration());
            return null;
        }
    }

    /**
     * Forwards results to the shared PermissionManager in addition to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
    }
}
