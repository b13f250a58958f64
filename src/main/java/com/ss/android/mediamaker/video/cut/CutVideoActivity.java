/*
 * Lets the user choose a time window and, in full-screen mode, a horizontal 9:16 crop of a video
 * before moving on. onCreate opens the file through FFMpegManager to get its length, frame size
 * and thumbnail size, then builds a horizontal thumbnail strip, a SurfaceView preview and two
 * draggable sliders over the strip. getStartTime and calculateTime turn the strip's scroll and the
 * slider positions into mStartTime and mDuration, and a handler-driven MSG_LOOP keeps replaying
 * that window. Tapping next clamps the crop x on a worker thread, then MSG_CUT_VIDEO_FINISH
 * returns the generated path and duration as the activity result, or waits for onResume if the
 * activity is hidden. The UI thread and background threads share mStop, mBitmaps and mCutFinished.
 */
package com.ss.android.mediamaker.video.cut;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.ugc.UgcManager;
import com.ss.android.article.ugc.hint.FullScreenHint;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.media.MediaConstants;
import com.ss.android.media.R;
import com.ss.android.media.base.common.TaskManager;
import com.ss.android.media.image.AlbumHelper;
import com.ss.android.medialib.FFMpegInterface;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class CutVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, MessageHandler.EventHandler,FFMpegInterface {

    public static final String LEFT_SLIDE = "left";
    public static final String Right_SLIDE = "right";
    private static final String CUT_VIDEO_FIRST_FULL_SCREEN = "cut_video_first_full_screen";
    private static final String CUT_VIDEO_SP = "cut_video_sp";
    private static final int MSG_CUT_VIDEO_FINISH = 1;
    private static final int MSG_CUT_VIDEO_PROGRESS = 2;
    private static final int MSG_LOOP = 3;
    private static final int MSG_CUT_REGION_IMPROPER_THRESHOLD = 4;
    /**
     * Cap on the selectable window in milliseconds; it also sets ORIGIN_MAX_CUT_TIME.
     */
    private static final long MAX_RECORDING_TIME = 30000;

    /**
     * For videos up to 30 s, each thumbnail cell covers 6000 ms of video.
     */
    private static final long ORIGIN_SAMPLE_TIME = 6000;
    private static final int ORIGIN_MAX_CUT_TIME =(int) MAX_RECORDING_TIME;
    /**
     * Tolerance of 480 ms between the requested start and the cut_end passed to onCutVideoStart; a
     * larger gap sets the toast flag through MSG_CUT_REGION_IMPROPER_THRESHOLD.
     */
    private static final int CUT_REGION_IMPROPER_THRESHOLD = 30 * 16;
    private static final String TAG = "CutVideoActivity";
    /**
     * For videos longer than 30 s, each cell covers 30000 / 5 = 6000 ms, so five cells span one
     * full-length window.
     */
    private static final int MAX_THUMB_COUNT_PER_SCREEN = 5;
    private static final int MSG_THUMB = 0x222;

    private ImageView mBack;
    private TextView mNext;
    private RecyclerView mRecyclerView;          //缩略图列表
    private ThumbnailAdapter mRecycleViewAdapter; //缩略图列表adapter
    private ScrollView mScrollView;          //surfaceview的滑动view
    private RelativeLayout mBottom;
    private ImageView mRightSlide;           //右边滑块
    private ImageView mLeftSlide;            //左边滑块
    /**
     * Left edge of the crop in source-video pixels; set from the preview offset in full-screen
     * mode and clamped on the worker thread when next is tapped.
     */
    private int mOriginCutX;             //原始裁剪位置


    private TextView mTimeSelected;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder;
    private String mPath;
    private JSONObject mExtJsonObj;
    private String gdExtJson;
    private int mStartTime;
    private int mDuration;
    private String mMp4File;
    private String mWavPath;

    private boolean isFullScreen = false;
    private int mVideoWidth;
    private int mVideoHeight;
    private TextView mTxtSlideHint;
    private int mEndX;
    private int mStartX;
    private int mCurCutX;
    private int mCurStartX;
    private ImageView mImgFullScreen;
    /**
     * Running sum of the strip's horizontal scroll in pixels; getStartTime adds it to the left
     * slider's position.
     */
    private int mOverallXScroll = 0;
    private int mThumbWidth;
    private int mThumbHeight;
    /**
     * Filled on the TaskManager worker in getThumb, shown by the adapter on the UI thread, and
     * recycled in onDestroy.
     */
    private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private long mVideoLength;
    /**
     * Milliseconds of video per thumbnail cell; each cell is mCropHeight pixels wide.
     */
    private long mSampleTime;
    /**
     * Longest window the sliders can express: the video length, or 30000 ms for longer videos.
     */
    private long mMaxCutTime;
    /**
     * Wall-clock time at which the current loop pass started; MSG_LOOP compares elapsed time
     * against mDuration.
     */
    private long mCurStartTime;
    /**
     * -1 means no cut is running; set to the tap time when next is pressed.
     */
    private long mCutStartTime = -1;
    private boolean mCutProcessing;
    /**
     * Volatile because the UI thread sets it and the thumbnail loop on the worker reads it to stop
     * extraction early.
     */
    private volatile boolean mStop;
    /**
     * For short videos, the x where the last thumbnail ends; calculateTime uses it as the pixel
     * width of the whole video.
     */
    private int mInitRightSlideLeftMargin;
    /**
     * Drawn width of a slider, 3/13 of its height, not counting padding.
     */
    private int mSlideWidth;
    private int mBottomLeftMargin;
    private float mDownX;
    private float mSlideNowX;
    /**
     * Largest x the right slider may be dragged to.
     */
    private int mSlideRangeMax;
    private int mSlideDistance;
    private View topView;
    private View bottomView;
    private CutProgressDialog mCommitDialog;
    long mMakeStart;
    /**
     * Set by the worker thread once the crop is settled, so onResume can resend the finish message
     * if the activity was hidden when it arrived.
     */
    private boolean mCutFinished;
    /**
     * True between onResume and onPause; MSG_CUT_VIDEO_FINISH only returns a result while it is
     * true.
     */
    private boolean mActivityVisible;
    private boolean mChangeOptionsByUser = false;

    @Override
    public void onClick(View v) {
        // Back closes the screen. Next first sets mStop to halt thumbnail extraction and ignores
        // repeated taps while a cut is running.
        if (v.getId() == mBack.getId()) {
            finish();
        } else if (v.getId() == mNext.getId()) {
            mStop = true;

            if (mCutProcessing) {
                return;
            }
            mCutStartTime = System.currentTimeMillis();
            // Stops loop playback. Nulling mPlayVideoLoop makes later pauseMediaPlay calls skip
            // removeCallbacks.
            mBottom.removeCallbacks(mPlayVideoLoop);
            mPlayVideoLoop = null;
            pauseMediaPlay();
            // A non-null dialog also stops surfaceCreated from restarting playback if the surface
            // is recreated during the cut.
            mCommitDialog = CutProgressDialog.show(this, getResources().getString(R.string.video_proceeding));
            // Registers this activity as the FFMpegInterface receiver, so onCutVideoStart and
            // onCutVideoProgress reach the handler.
            FFMpegManager.getInstance().setmFFMpagCaller(this);
            // Refreshes mStartTime and mDuration from the current slider positions before the
            // worker thread reads them.
            calculateTime();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.e(TAG, "begin at:" + mStartTime + ", duration = " + mDuration);
                    String cacheDir = getDiskCacheDir();
                    // Random names keep successive cuts from overwriting each other's output in
                    // the shared cache directory.
                    mMp4File = cacheDir + UUID.randomUUID() + ".mp4";
                    mWavPath = cacheDir + UUID.randomUUID() + ".wav";

                    // Width of a 9:16 crop at full video height; for a 1920x1080 frame, ceil(1080
                    // * 9 / 16) = 608 pixels.
                    int cutWidth = (int) Math.ceil(mVideoHeight * 9.0 / 16);

                    // The frame is already no wider than the crop, so no horizontal crop applies
                    // and full-screen mode is cleared.
                    if (cutWidth >= mVideoWidth)
                        isFullScreen = false;

                    // Keeps the crop inside the right edge; with width 1920 and cutWidth 608, any
                    // mOriginCutX above 1312 becomes 1312.
                    if (mOriginCutX + cutWidth >= mVideoWidth) {
                        mOriginCutX = mVideoWidth - cutWidth;
                    }

                    // If cutWidth exceeds the video width, the clamp above goes negative, so it is
                    // reset to 0.
                    if (mOriginCutX < 0) {
                        mOriginCutX = 0;
                    }
                    Logger.e(TAG, "实际裁剪位置 " + mOriginCutX);
                    // Set before posting so that, if the handler runs while the activity is
                    // hidden, onResume can resend the finish message.
                    mCutFinished = true;
                    Message message = new Message();
                    message.what = MSG_CUT_VIDEO_FINISH;
                    mHandler.sendMessage(message);
                }
            }).start();

            mCutProcessing = true;
        }
    }

    /**
     * Uses MediaConstants.CACHE_DIR when external storage is mounted or not removable, otherwise a
     * ".ssvideo" folder in the app cache. The fallback path ends with a separator, so callers
     * append file names directly. Creates the directory when it is missing.
     */
    public String getDiskCacheDir() {
        String cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheDir = MediaConstants.CACHE_DIR;
        } else {
            //如果没有外部存储，就用缓存目录，但是可能会被释放。
            cacheDir = getCacheDir().getPath() + File.separator + ".ssvideo" + File.separator;
        }
        if (!FileUtils.exists(cacheDir)) {
            new File(cacheDir).mkdirs();
        }
        return cacheDir;
    }

    private void pauseMediaPlay() {
        try {
            // Player exceptions are caught and logged so pausing never aborts the caller.
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also drops any queued loop runnable so playback does not restart right after the pause.
        if (mBottom != null && mPlayVideoLoop != null) {
            mBottom.removeCallbacks(mPlayVideoLoop);
        }
    }

    private Runnable mPlayVideoLoop;

    private void initRunnable() {
        // mPlayVideoLoop is the runnable form of cutVideoSync; the code removes it from mBottom's
        // queue when pausing, cutting and in onPause.
        mPlayVideoLoop = new Runnable() {
            @Override
            public void run() {
                cutVideoSync();
            }
        };
    }

    /**
     * Replays the selected window: seeks to mStartTime, starts playback, records the wall-clock
     * start and kicks MSG_LOOP, which restarts the pass once mDuration has elapsed. Does nothing
     * until surfaceCreated has made a player, or after it is released.
     */
    private void cutVideoSync() {
        if (mMediaPlayer != null) {
            if (mPlayVideoLoop != null)
                mBottom.removeCallbacks(mPlayVideoLoop);
            mCurStartTime = System.currentTimeMillis();
            mMediaPlayer.seekTo(mStartTime);
            mMediaPlayer.start();
            mHandler.sendEmptyMessage(MSG_LOOP);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen window flag is set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_video);
        // Horizontal padding of 4 dp on each side of a slider image; the position math subtracts
        // it again.
        mSlidePaddingSides = (int) ViewUtils.dpToPx(this, 4);
        Intent intent = this.getIntent();
        mPath = intent.getStringExtra("video_path");
        gdExtJson = intent.getStringExtra("gd_ext_json");

        try {
            // An unparsable ext JSON is ignored and leaves mExtJsonObj null.
            if (!TextUtils.isEmpty(gdExtJson)) {
                mExtJsonObj = new JSONObject(this.gdExtJson);
            }
        } catch (Exception ex) {

        }

        mBottom = (RelativeLayout) findViewById(R.id.bottom);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mTimeSelected = (TextView) findViewById(R.id.tv_time);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mScrollView = (ScrollView) findViewById(R.id.scrollView1);
        mImgFullScreen = (ImageView) findViewById(R.id.img_fullscreen);
        mTxtSlideHint = (TextView) findViewById(R.id.tv_slidehint);

        // The crop size must be computed before initVideoToGraph, which receives it.
        initArguments();

        boolean isOK = false;

        // Result layout: [0] is 0 on success, [1] is length in ms, [2] and [3] are frame width and
        // height, [4] and [5] are thumbnail bitmap width and height.
        int[] videoParmaArray =  FFMpegManager.getInstance().initVideoToGraph(mPath, mCropWidth, mCropHeight);
        isOK = (videoParmaArray[0] == 0 ? true : false);
        if (isOK) {
            mVideoLength = videoParmaArray[1];
            mDuration = (int) mVideoLength;
            mMaxCutTime = ORIGIN_MAX_CUT_TIME;

            mVideoWidth = videoParmaArray[2];
            mVideoHeight = videoParmaArray[3];

            mThumbWidth = videoParmaArray[4];
            mThumbHeight = videoParmaArray[5];


            // Order matters: initRecyclerView sets mBottomLeftMargin and mSampleTime, which
            // getThumb and initSlide read.
            initRunnable();
            initRecyclerView();


            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
            initSurfaceView();

            initClick();


            getThumb();

            initSlide();
        } else {
            // If the file cannot be parsed, the native graph is released and the screen closes.
            ToastUtil.show(R.string.parse_error, Toast.LENGTH_SHORT);
            FFMpegManager.getInstance().uninitVideoToGraph();
            finish();
        }
    }

    private int mCropWidth;

    private int mCropHeight;

    private int mSlidePaddingSides;

    private void initArguments() {
        // Thumbnail cells are square, one sixth of the screen width; on a 1080 px screen each cell
        // is 180 px.
        mCropHeight = mCropWidth = ViewUtils.getScreenWidth(this) / 6;
    }

    private void initSlide() {
        mRightSlide = new ImageView(this);
        mRightSlide.setScaleType(ImageView.ScaleType.FIT_XY);
        mBottom.addView(mRightSlide);
        mRightSlide.setImageResource(R.drawable.cut_slider);

        // Slider height is one cell plus 4 dp. At 3x density, 180 + 12 = 192 px tall, and the
        // width is 192 * 3 / 13 = 44 px.
        int height = (int) (ViewUtils.getScreenWidth(this) / 6 + ViewUtils.dpToPx(this, 4));
        mSlideWidth = (int) (height * 3d / 13);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSlideWidth + mSlidePaddingSides * 2,
                height);

        params.topMargin = (int) ViewUtils.dpToPx(this, 5);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // For short videos the whole strip fits on screen, so the right slider starts where the
        // thumbnails end.
        if (mVideoLength <= ORIGIN_MAX_CUT_TIME) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            Logger.e(TAG, "INIT mVideoLength: " + mVideoLength);
            // Whole cells plus a fraction; for 20000 ms, count is 3 with 2000 ms left, so the end
            // is margin + 3 * 180 + 60 = margin + 600 px.
            int count = (int) (mVideoLength / ORIGIN_SAMPLE_TIME);
            Logger.e(TAG, "INIT THUMB COUNT: " + count);
            if (mVideoLength % ORIGIN_SAMPLE_TIME == 0) {
                // mCropHeight equals mCropWidth here because cells are square.
                mInitRightSlideLeftMargin = mBottomLeftMargin + count * mCropHeight;
            } else {
                int millionSecond = (int) (mVideoLength % ORIGIN_SAMPLE_TIME);
                mInitRightSlideLeftMargin = (int) (mBottomLeftMargin + count * mCropWidth + (millionSecond * 1d / ORIGIN_SAMPLE_TIME) * mCropWidth);
            }
            // The margin is shifted left by the padding so the visible slider image lines up with
            // the strip's end.
            params.leftMargin = mInitRightSlideLeftMargin - mSlidePaddingSides;
            mSlideRangeMax = params.leftMargin;
        } else {
            // Longer videos fill the screen width, so the right slider is anchored to the parent's
            // right edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int parentWidth = ViewUtils.getScreenWidth(this);
            params.rightMargin = (mBottomLeftMargin - mSlideWidth) - mSlidePaddingSides;
            mSlideRangeMax = parentWidth - mBottomLeftMargin - mSlidePaddingSides;
        }
        mRightSlide.setPadding(mSlidePaddingSides, 0, mSlidePaddingSides, 0);
        mRightSlide.setLayoutParams(params);
        mRightSlide.setOnTouchListener(this);
        mRightSlide.setTag(Right_SLIDE);


        mLeftSlide = new ImageView(this);
        mLeftSlide.setScaleType(ImageView.ScaleType.FIT_XY);
        mBottom.addView(mLeftSlide);
        mLeftSlide.setImageResource(R.drawable.cut_slider);

        RelativeLayout.LayoutParams leftSlideParams = new RelativeLayout.LayoutParams(mSlideWidth + mSlidePaddingSides * 2,
                height);
        leftSlideParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        leftSlideParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        leftSlideParams.topMargin = (int) ViewUtils.dpToPx(this, 5);
        // Places the left slider so its drawn right edge meets the strip start at
        // mBottomLeftMargin.
        leftSlideParams.leftMargin = mBottomLeftMargin - mSlideWidth - mSlidePaddingSides;
        mLeftSlide.setPadding(mSlidePaddingSides, 0, mSlidePaddingSides, 0);
        mLeftSlide.setLayoutParams(leftSlideParams);
        mLeftSlide.setOnTouchListener(this);
        mLeftSlide.setTag(LEFT_SLIDE);

        // Posted so the slider X positions are laid out before the selection lines are sized from
        // them.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                //上下黄线
                topView = new View(CutVideoActivity.this);
                bottomView = new View(CutVideoActivity.this);
                mBottom.addView(topView);
                mBottom.addView(bottomView);
                topView.setBackgroundColor(getResources().getColor(R.color.ssxinzi12));
                bottomView.setBackgroundColor(getResources().getColor(R.color.ssxinzi12));
                changeYellowLine(mBottomLeftMargin - mSlideWidth, (int) (mRightSlide.getX() - mLeftSlide.getX() + mSlideWidth));
            }
        });

    }


    /**
     * Draws two 2 dp lines along the top and bottom of the selection. The top sits at the sliders'
     * 5 dp margin, the bottom just below a thumbnail cell.
     */
    private void changeYellowLine(int leftTopXp, int lineLengthXp) {
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(lineLengthXp, (int) dpToPx(2));
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topParams.leftMargin = leftTopXp;
        topParams.topMargin = (int) (dpToPx(5));
        topView.setLayoutParams(topParams);

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(lineLengthXp, (int) dpToPx(2));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomParams.leftMargin = leftTopXp;
        bottomParams.topMargin = (int) (dpToPx(7)) + mCropHeight;
        bottomView.setLayoutParams(bottomParams);
    }

    private void initRecyclerView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        params.width = ViewUtils.getScreenWidth(this);

        // One twelfth of the screen width (90 px on a 1080 px screen): the strip's left inset, and
        // also the minimum gap kept between the sliders.
        mBottomLeftMargin = (int) (ViewUtils.getScreenWidth(this) * 1d / 12);
        params.leftMargin = 0;
        params.height = mCropHeight;
        mRecyclerView.setLayoutParams(params);
        LinearLayoutManager linearLayoutManager = new SSLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecycleViewAdapter = new ThumbnailAdapter(this, mBitmaps, mCropHeight, mVideoLength);
        mRecyclerView.setAdapter(mRecycleViewAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Logger.e(TAG, "onScroll.................");

                // Only horizontal scroll moves the start. dx is summed because the code reads the
                // strip position only from this sum, and the preview seeks to the new start.
                if (dx != 0) {
                    mChangeOptionsByUser = true;


                    mOverallXScroll += dx;
                    Logger.e(TAG, "mOverallXScroll: " + mOverallXScroll);
                    if (mMediaPlayer != null) {
                        int startTime = getStartTime();
                        mMediaPlayer.seekTo(startTime);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, the window is recomputed and the loop restarts; while
                // dragging or flinging, playback is paused.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    cutVideo();
                } else {
                    pauseMediaPlay();
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeSelected.getLayoutParams();
        layoutParams.bottomMargin = (int) (mCropHeight + ViewUtils.dpToPx(this, 20));
        mTimeSelected.setLayoutParams(layoutParams);


        // Both branches give 6000 ms per cell. Longer videos cap the window at 30000 ms; shorter
        // ones let it cover the whole video.
        if (mVideoLength > ORIGIN_MAX_CUT_TIME) {
            mMaxCutTime = ORIGIN_MAX_CUT_TIME;
            mSampleTime = mMaxCutTime / MAX_THUMB_COUNT_PER_SCREEN;
        } else {
            mMaxCutTime = mVideoLength;
            mSampleTime = ORIGIN_SAMPLE_TIME;
        }

        mRecycleViewAdapter.setSampleTime(mSampleTime);

        // The label shows whole seconds, rounded: 12400 ms shows as 12.
        int maxSeconds = (int) Math.round(mMaxCutTime * 1d / 1000);
        mTimeSelected.setText(String.format(getResources().getString(R.string.time_select), maxSeconds));
    }

    private void getThumb() {
        // Extracts thumbnails on a TaskManager worker, one per cell, and stops early when mStop is
        // set or the native call returns null.
        TaskManager.getInstance().submit(null, new Callable() {

            @Override
            public Object call() throws Exception {
                int[] thumb;

                int count;

                // count is the ceiling of length / sampleTime; for 20000 ms it is 4, with
                // thumbnails at 0, 6000, 12000 and 18000 ms.
                if (mVideoLength % mSampleTime == 0)
                    count = (int) (mVideoLength / mSampleTime);
                else
                    count = (int) (mVideoLength / mSampleTime + 1);

                for (int i = 0; i < count && !mStop; i++) {
                    int time = (int) (i * mSampleTime);
                    if (time > mVideoLength) {
                        time = (int) mVideoLength;
                    }
                    thumb = FFMpegManager.getInstance().getFrameThumbnail(time);

                    if (thumb == null) {
                        break;
                    }

                    Bitmap b = Bitmap.createBitmap(thumb, mThumbWidth, mThumbHeight, Bitmap.Config.ARGB_8888);
                    mBitmaps.add(b);


                    // Bitmaps are appended on the worker, and the adapter refresh is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecycleViewAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Releases the native graph after the loop, whether it finished or stopped early.
                FFMpegManager.getInstance().uninitVideoToGraph();
                return null;
            }

        }, 0);
    }

    /**
     * The preview starts fitted to the screen with horizontal drag blocked. The toggle switches
     * between that and a 9:16 fill that can be dragged sideways to pick the crop.
     */
    private void initSurfaceView() {
        final LinearLayout.LayoutParams surfaceParams = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        final int targetHeight = VideoScaleHelper.getScreenHeight(this);
        final int targetWidth = ViewUtils.getScreenWidth(this);

        //进来后播放按照原始尺寸播放，不允许横向滑动
        goOriginVideoSize(surfaceParams, targetHeight, targetWidth);
        mImgFullScreen.setVisibility(View.GONE);
        mImgFullScreen.setImageResource(R.drawable.ic_fullscreen);
        mImgFullScreen.bringToFront();
        mImgFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullScreen) {
                    mImgFullScreen.setImageResource(R.drawable.ic_fullscreen);
                } else {
                    mImgFullScreen.setImageResource(R.drawable.ic_square);
                }
                if (!isFullScreen) {
                    // The drag hint appears only when the hint object exists and is enabled;
                    // entering full screen marks it shown.
                    FullScreenHint hint = UgcManager.getInstance().getFullScreenHint();
                    boolean show_hint = hint != null && hint.isHintEnabled();

                    mTxtSlideHint.setVisibility(show_hint ? View.VISIBLE : View.GONE);
                    mTxtSlideHint.bringToFront();

                    goFullScreen(targetWidth, surfaceParams, targetHeight);
                    isFullScreen = true;
                    if (hint != null) {
                        hint.markShown();
                    }
                } else {
                    mTxtSlideHint.setVisibility(View.GONE);
                    goOriginVideoSize(surfaceParams, targetHeight, targetWidth);
                    isFullScreen = false;

                }
            }
        });

        // Keeps the controls, time label and slider bar above the resized surface.
        findViewById(R.id.rl_control).bringToFront();
        findViewById(R.id.tv_time).bringToFront();
        findViewById(R.id.bottom).bringToFront();
    }

    /**
     * Height becomes width * 16 / 9 and width keeps the video aspect, centered with a negative x.
     * On a 1080 px screen with a 1920x1080 video: height 1920, width 3413, x = -1166, and
     * mOriginCutX = 1920 * 1166 / 3413 = 655.
     */
    private void goFullScreen(final int targetWidth, final LinearLayout.LayoutParams surfaceParams, final int targetHeight) {
        surfaceParams.height = (int) ((targetWidth * 1d) * 16 / 9);
        surfaceParams.width = (int) ((surfaceParams.height * 1d) * mVideoWidth / mVideoHeight);
        surfaceParams.topMargin = 0;
        final int targetX = -((surfaceParams.width - targetWidth) >> 1);
        mSurfaceView.setX(targetX);

        mOriginCutX = (int) ((mVideoWidth * 1d) * Math.abs(targetX) / surfaceParams.width);

        mSurfaceView.setLayoutParams(surfaceParams);
        mSurfaceView.setZOrderOnTop(false);

        //监听滑动
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTxtSlideHint.setVisibility(View.GONE);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = (int) event.getX();
                        mCurStartX = (int) mSurfaceView.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mEndX = (int) event.getX();
                        mSlideDistance = mEndX - mStartX;
                        int x = mCurStartX + mSlideDistance;
                        // Clamps x between right-edge alignment (screen width minus surface width)
                        // and 0, so the surface always covers the screen.
                        if (x < targetWidth - mSurfaceView.getWidth()) {
                            x = targetWidth - mSurfaceView.getWidth();
                        }

                        if (x > 0) {
                            x = 0;
                        }

                        mSurfaceView.animate().x(x).setDuration(0).start();

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // On release, the screen offset is converted to source pixels with the
                        // same ratio used when entering full screen.
                        mCurCutX = Math.abs((int) mSurfaceView.getX());
                        Logger.e(TAG, "当前剪切位置: " + mCurCutX);

                        mOriginCutX = (int) (1d * mVideoWidth * mCurCutX / surfaceParams.width);
                        Logger.e(TAG, "原始剪切位置: " + mOriginCutX);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void goOriginVideoSize(LinearLayout.LayoutParams surfaceParams, int targetHeight, final int targetWidth) {
        // The helper returns x in [0] and the fitted width and height in [2] and [3]; the surface
        // is centered vertically when shorter than the screen.
        float sizes[] = VideoScaleHelper.calculateFitSize(this, targetWidth, targetHeight, mVideoWidth, mVideoHeight);

        surfaceParams.width = (int) sizes[2];
        surfaceParams.height = (int) sizes[3];

        if (surfaceParams.height < targetHeight) {
            surfaceParams.topMargin = (targetHeight - surfaceParams.height) >> 1;
        }

        mSurfaceView.setLayoutParams(surfaceParams);
        mSurfaceView.setZOrderOnTop(false);
        mSurfaceView.setX(sizes[0]);

        //不允许横向滑动
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is created for each surface, and the screen closes if the file cannot be
        // opened.
        mMediaPlayer = MediaPlayer.create(this, Uri.parse(mPath));
        if (mMediaPlayer == null) {
            finish();
        } else {
            mMediaPlayer.getDuration();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            // Playback restarts only when no cut dialog exists, and the window is capped at 30000
            // ms.
            if (mCommitDialog == null) {
                mMediaPlayer.start();
                mDuration = Math.min(mDuration, ORIGIN_MAX_CUT_TIME);
                cutVideoSync();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // The player is released with the surface and created again in the next surfaceCreated.
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void finish() {
        // Stops native thumbnail extraction and flags the worker loop before closing.
        FFMpegManager.getInstance().stopGetFrameThumbnail();
        mStop = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Logger.e(TAG, "onDestroy");
        mStop = true;
        super.onDestroy();
        // Removes any queued loop, then frees the player and recycles every extracted thumbnail.
        mBottom.removeCallbacks(mPlayVideoLoop);

        releaseMediaPlayer();
        for (Bitmap bitmap : mBitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // Clears the FFMpegInterface receiver so no further callbacks reach this activity.
        FFMpegManager.getInstance().setmFFMpagCaller(null);

    }

    private MessageHandler mHandler = new MessageHandler(this);

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_LOOP:
                // MSG_LOOP polls through the handler: it reposts itself until mDuration ms have
                // passed since the pass began, then replays from mStartTime; with mDuration 9000
                // the window restarts every 9 s.
                if (System.currentTimeMillis() - mCurStartTime >= mDuration) {
                    cutVideoSync();
                } else {
                    mHandler.sendEmptyMessage(MSG_LOOP);
                }
                break;
            case MSG_CUT_REGION_IMPROPER_THRESHOLD:
                if (msg.obj != null) {

                    // Records that the cut start drifted too far; the result then carries a
                    // toast_shown extra.
                    isNextPageShouldDelayToast = true;
                }
                break;
            case MSG_CUT_VIDEO_FINISH:
                mCutProcessing = false;
                // The result is only delivered while visible; otherwise mCutFinished stays true
                // and onResume resends this message.
                if (mActivityVisible) {
                    if (mCutStartTime > 0) {
                        mCutStartTime = -1;
                    }
                    if (mCommitDialog != null) {
                        mCommitDialog.dismiss();
                    }
                    mCutFinished = false;
                    Intent intent = new Intent();
                    intent.putExtra("video_path", mMp4File);
                    // Duration in ms, including any correction from onCutVideoStart.
                    intent.putExtra("video_duration", mDuration);

                    if (isNextPageShouldDelayToast) {
                        intent.putExtra("toast_shown", true);
                    }

                    setResult(RESULT_OK, intent);

                    finish();
                }
                break;
            case MSG_CUT_VIDEO_PROGRESS:
                int progress = msg.arg1;
                // Progress of 100 or more is ignored; the dialog is dismissed when the finish
                // message arrives.
                if (mCommitDialog != null && mCommitDialog.isShowing() && progress < 100) {

                    mCommitDialog.setProgress(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the back button, which closes the screen.
        mBack.performClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only views tagged as sliders are handled. DOWN stores the finger's raw x and the
        // slider's x, so MOVE can place the slider at its start position plus the finger's
        // movement.
        String tag = (String) v.getTag();
        if (tag == null)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseMediaPlay();
                mDownX = event.getRawX();
                if (tag.equals(LEFT_SLIDE)) {
                    mSlideNowX = mLeftSlide.getX();
                } else {
                    mSlideNowX = mRightSlide.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tag.equals(LEFT_SLIDE)) {
                    handleLeftSlide(event);
                } else {
                    handleRightSlide(event);
                }
                mChangeOptionsByUser = true;
                calculateTime();
                break;
            case MotionEvent.ACTION_UP:
                // Only the left slider changes the start, so only it seeks the preview; both then
                // recompute and restart the loop.
                if (tag.equals(LEFT_SLIDE)) {
                    int startTime = getStartTime();
                    mMediaPlayer.seekTo(startTime);
                }
                cutVideo();
                break;
            default:
                break;
        }

        return true;
    }

    private void calculateTime() {
        int mAllWidth;
        // mAllWidth is the pixel width matching mMaxCutTime: the full inset strip for windows of
        // 30 s, or the thumbnails' width for shorter videos.
        if (mMaxCutTime >= MAX_RECORDING_TIME) {
            mAllWidth = ViewUtils.getScreenWidth(this) - mBottomLeftMargin * 2;
        } else {
            mAllWidth = mInitRightSlideLeftMargin - mBottomLeftMargin;
        }
        Logger.e(TAG, "totalDistance: " + mAllWidth);
        // Window length is the pixel gap between the sliders' inner edges scaled to time; on a
        // 1080 px screen, allWidth is 900, so a 450 px gap gives 15000 ms.
        int p = (int) (mMaxCutTime * 1d * (mRightSlide.getX() - mLeftSlide.getX() - mSlideWidth) / mAllWidth);
        // Gaps under 2500 ms leave the previous start and duration in place.
        if (p >= 2500) {
            int startTime = getStartTime();
            int duration = p;

            // Duration is raised to at least 3000 ms, then limited to the video length and to the
            // time left after the start, before AlbumHelper adjusts it.
            if (duration < 3000) {
                duration = 3000;
            }

            if (duration > mVideoLength) {
                duration = (int) mVideoLength;
            }

            if (startTime + duration > mVideoLength) {
                duration = (int) (mVideoLength - startTime);
            }
            Logger.e(TAG, "cut duration: " + duration);
            Logger.e(TAG, "startTime: " + startTime);
            duration = AlbumHelper.adjustDuration(duration);

            mDuration = duration;
            // The label shows whole seconds, truncated.
            mTimeSelected.setText(String.format(getResources().getString(R.string.time_select), mDuration / 1000));
            mStartTime = startTime;
        }
    }

    private int getStartTime() {
        // Pixel offset of the left slider's drawn right edge into the strip content. At its
        // initial position it comes to -2 * padding, which is clamped to 0.
        int xStamp = (int) (mOverallXScroll + mLeftSlide.getX() - mSlidePaddingSides + mSlideWidth - mBottomLeftMargin);
        if (xStamp < 0) {
            xStamp = 0;
        }

        // Converts pixels to ms by cell size: 270 px at 6000 ms per 180 px cell gives 9000 ms.
        return (int) (xStamp * mSampleTime / mCropHeight);
    }

    private void cutVideo() {
        // Recomputes the window from the sliders and restarts looped playback at its start.
        calculateTime();
        cutVideoSync();
        Logger.e(TAG, mLeftSlide.getY() + " " + mRecyclerView.getY() + " " + mLeftSlide.getHeight() + " " + mRecyclerView.getHeight());
    }

    private void handleRightSlide(MotionEvent event) {
        float offset = event.getRawX() - mDownX + mSlideNowX;
        // The right slider stays within mSlideRangeMax and at least one twelfth of the screen
        // beyond the left slider's right edge.
        if (offset > mSlideRangeMax) {
            offset = mSlideRangeMax;
        }

        if (offset - mLeftSlide.getX() - mSlideWidth < ViewUtils.getScreenWidth(this) / 12) {
            offset = mLeftSlide.getX() + ViewUtils.getScreenWidth(this) / 12 + mSlideWidth;
        }
        mRightSlide.animate().x(offset).y(mRightSlide.getY()).setDuration(0).start();

        changeYellowLine((int) mLeftSlide.getX() + mSlidePaddingSides, (int) (offset - mLeftSlide.getX() + mSlideWidth - mSlidePaddingSides));

    }

    private void handleLeftSlide(MotionEvent event) {
        float offset = event.getRawX() - mDownX + mSlideNowX;
        changeLeftPosition(offset);
    }

    private void changeLeftPosition(float offset) {
        // Keeps the same minimum gap to the right slider, and never lets the left slider move left
        // of its initial position.
        if (mRightSlide.getX() - offset - mSlideWidth < ViewUtils.getScreenWidth(this) / 12) {
            offset = mRightSlide.getX() - mSlideWidth - ViewUtils.getScreenWidth(this) / 12;
        }

        if (offset < mBottomLeftMargin - mSlideWidth - mSlidePaddingSides) {
            offset = mBottomLeftMargin - mSlideWidth - mSlidePaddingSides;
        }

        mLeftSlide.animate().x(offset).y(mLeftSlide.getY()).setDuration(0).start();

        // Selection lines are redrawn from the clamped offset, not the raw finger position.
        changeYellowLine((int) offset + mSlidePaddingSides, (int) (mRightSlide.getX() - offset + mSlideWidth - mSlidePaddingSides));
    }


    private float dpToPx(int dp) {
        return ViewUtils.dpToPx(this, dp);
    }


    private boolean isNextPageShouldDelayToast = false;
    private void initClick() {
        mBack = (ImageView) findViewById(R.id.btn_back);
        mBack.setOnClickListener(this);

        mNext = (TextView) findViewById(R.id.next);
        mNext.setOnClickListener(this);
    }

    /**
     * cut_end is the start reported by the native cut. mDuration absorbs the difference: start
     * 9000 and cut_end 8500 add 500 ms. A gap over 480 ms posts MSG_CUT_REGION_IMPROPER_THRESHOLD.
     */
    public void onCutVideoStart(int cut_end) {
        Logger.d(TAG, "onCutVideoStart:" + cut_end);

        //视频时长计算
        mDuration = mDuration + mStartTime - cut_end;
        if (Math.abs(mStartTime - cut_end) > CUT_REGION_IMPROPER_THRESHOLD) {
            Message message = new Message();
            message.what = MSG_CUT_REGION_IMPROPER_THRESHOLD;
            message.obj = cut_end;
            mHandler.sendMessage(message);
        }

    }

    @Override
    public void onCutVideoProgress(int progress) {
        // Progress is forwarded through the handler so handleMsg updates the dialog.
        Message message = new Message();
        message.what = MSG_CUT_VIDEO_PROGRESS;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityVisible = true;
        // Resends a finish that arrived while the activity was hidden.
        if (mCutFinished) {
            Message message = new Message();
            message.what = MSG_CUT_VIDEO_FINISH;
            mHandler.sendMessage(message);
            mCutFinished = false;
        }

        mMakeStart = System.currentTimeMillis();


        // Posted so the slider positions are laid out before the window is recomputed and playback
        // restarts.
        mLeftSlide.post(new Runnable() {
            @Override
            public void run() {

                cutVideo();

            }
        });
    }

    @Override
    protected void onPause() {
        Logger.e(TAG, "onPause..");
        // Stops looping: removes the queued runnable and pending MSG_LOOP and pauses the player.
        // Clearing mActivityVisible defers any finish message until onResume.
        mBottom.removeCallbacks(mPlayVideoLoop);
        super.onPause();
        pauseMediaPlay();
        mHandler.removeMessages(MSG_LOOP);
        mActivityVisible = false;
    }
}
