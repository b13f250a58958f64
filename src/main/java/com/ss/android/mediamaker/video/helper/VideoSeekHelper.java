/*
 * Fills a horizontal RecyclerView inside a SeekFrameLayout with thumbnails taken at evenly spaced
 * times across a video. setVideoAttachment wires up the adapter and starts a background task. That
 * task holds the FFMpegManager class lock while it initializes the decoder, pulls each frame and
 * uninitializes it. Each decoded bitmap is passed to the UI thread, which appends it to the list
 * the adapter reads and refreshes the strip. After every frame has been posted, the listener
 * receives the final count.
 */
package com.ss.android.mediamaker.video.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.frameworks.core.thread.TaskExecutor;
import com.bytedance.frameworks.core.thread.ThreadTask;
import com.ss.android.media.R;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.mediamaker.video.widget.SeekFrameBackgroundView;
import com.ss.android.mediamaker.video.widget.SeekFrameLayout;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;

public class VideoSeekHelper {

  public interface LoadImageListener {
    void onImageLoaded(int imageCount);
  }

  private static final String TAG = VideoSeekHelper.class.getSimpleName();

  private SeekFrameLayout mSeekFrameLayout;
  private RecyclerView mRecyclerView;
  private RecyclerView.Adapter mRecyclerAdapter;
  private SeekFrameBackgroundView mSeekFrameBackgroundView;
  private VideoAttachment mVideoAttachment;
  private int mRealThumbWidth;
  private int mRealThumbHeight;
  /**
   * Screen width minus one thumbnail; divided by the thumbnail width, it gives the number of
   * frames to load.
   */
  private int mSeekRangeWidth;
  private int mThumbWidth;
  private long mTotalDuration;
  /**
   * The same list instance backs the adapter, and entries are appended only on the UI thread.
   */
  private final ArrayList<Bitmap> mBitmaps = new ArrayList<>();
  private LoadImageListener mLoadImageListener;
  private Activity mActivity;

  public VideoSeekHelper(Activity activity, SeekFrameLayout seekFrameLayout) {
    mActivity = activity;
    mSeekFrameLayout = seekFrameLayout;
    mThumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.mediamaker_thumbview_width);
    mSeekRangeWidth = ViewUtils.getScreenWidth(seekFrameLayout.getContext()) - mThumbWidth;
  }

  public void setVideoAttachment(VideoAttachment attachment) {
    mVideoAttachment = attachment;
    initDatas();
  }

  /**
   * Recycled entries stay in the list that the adapter binds from, so call this only once the
   * strip is no longer shown.
   */
  public void recycleBitmaps() {
    for (Bitmap bitmap : mBitmaps) {
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
  }

  public void setLoadImageListener(LoadImageListener loadImageListener) {
    this.mLoadImageListener = loadImageListener;
  }

  private void initDatas() {

    // If the background view is not a RecyclerView, mRecyclerView stays null and the guard below
    // returns without loading anything.
    if (mSeekFrameLayout.getBackgroundView() instanceof RecyclerView) {
      mRecyclerView = (RecyclerView) mSeekFrameLayout.getBackgroundView();
    }
    mSeekFrameBackgroundView = mSeekFrameLayout.getSeekFrameBackgroundView();
    if (mSeekFrameBackgroundView == null || mRecyclerView == null || mVideoAttachment == null) {
      return;
    }
    mRecyclerView.setLayoutManager(
        new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    mRecyclerAdapter = new SeekImageAdapter(mBitmaps);
    mRecyclerView.setAdapter(mRecyclerAdapter);

    // The cover width is 62dp converted to pixels for the current display.
    mSeekFrameBackgroundView
        .setCoverWidth((int) ViewUtils.dpToPx(mActivity, 62));

    mSeekFrameBackgroundView.setCurrentPercent(0);
    loadImages();
  }

  private void loadImages() {
    TaskExecutor.getInstance().execute(new ThreadTask() {
      @Override
      public void run() {

        synchronized (FFMpegManager.class) {
          try {
            Logger.d(TAG, "initVideoToGraph begin = " + mVideoAttachment.getVideoPath() + " width="
                + mThumbWidth);
            int[] result = FFMpegManager.getInstance()
                .initVideoToGraph(mVideoAttachment.getVideoPath(), mThumbWidth,
                    mThumbWidth);
            Logger.d(TAG, "initVideoToGraph result = " + result[0]);
            if (result[0] == 0) {

              // These fields are written on the worker thread and read by createBitmap on that
              // same thread.
              mTotalDuration = result[1];
              mRealThumbWidth = result[4];
              mRealThumbHeight = result[5];

              Logger.d(TAG,
                  "mDuration = " + mTotalDuration + ", mVideoWidth = " + result[2]
                      + ", mVideoHeight = " + result[3]
                      + ", mRealThumbWidth = " + result[4] + ", mRealThumbHeight = " + result[5]);

              // Worked example: a 1080 px screen and a 120 px thumbnail give a 960 px range, so
              // num is 8. A 10000 duration then gives a segment of 1250. The loop adds frames at 0
              // through 7500 (i from 0 to 6), and the line below adds the last frame at 10000, for
              // 8 frames in total.
              int num = mSeekRangeWidth / mThumbWidth;
              int segment = Math.round(mTotalDuration * 1.0f / num);
              for (int i = 0; i < num - 1; i++) {
                addBitmap(i * segment);
              }
              // The final frame is taken at the exact duration instead of (num-1)*segment, so the
              // strip ends on the video's last frame.
              addBitmap((int) mTotalDuration);

              // This runnable is posted after every addBitmap post, so the UI thread runs it after
              // all appends. The count excludes frames that produced no bitmap.
              if (mLoadImageListener != null) {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    mLoadImageListener.onImageLoaded(mBitmaps.size());
                  }
                });

              }
            } else {
              ToastUtil.show(R.string.parse_error, 0);
            }
          } catch (Throwable t) {
            if (Logger.isDebug()) {
              throw new IllegalStateException(t);
            }
          } finally {
            // Unlike in the cover helper, this uninit call is not wrapped, so an exception from it
            // leaves the task.
            FFMpegManager.getInstance().uninitVideoToGraph();
          }
        }
      }
    });
  }

  /**
   * index is a timestamp in the same units as the duration from result[1], not a list position.
   */
  private void addBitmap(int index) {
    long startTime = System.currentTimeMillis();
    // The pixel array is wrapped at the scaled thumbnail size from result[4] and result[5].
    final Bitmap bitmap = createBitmap(FFMpegManager.getInstance().getFrameThumbnail(index, 1));
    if (bitmap != null) {
      // The bitmap is decoded on the worker thread and added to the list on the UI thread, where
      // the adapter reads it. Each addition posts its own refresh.
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mBitmaps.add(bitmap);
          mRecyclerAdapter.notifyDataSetChanged();
        }
      });
    }
    Logger.d(TAG, "parser image time = " + (System.currentTimeMillis() - startTime));
  }

  /**
   * Returns null for a null array or when createBitmap throws, for example on an array shorter
   * than width times height. addBitmap skips null results.
   */
  private Bitmap createBitmap(int[] pix) {
    if (pix != null) {
      try {
        return Bitmap.createBitmap(pix, mRealThumbWidth, mRealThumbHeight, Bitmap.Config.ARGB_8888);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private class SeekImageAdapter extends RecyclerView.Adapter {

    private ArrayList<Bitmap> mBitmaps;

    public SeekImageAdapter(ArrayList<Bitmap> bitmaps) {
      this.mBitmaps = bitmaps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.video_seek_image_item, parent, false);
      return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof ImageViewHolder) {
        ((ImageViewHolder) holder).bindDatas(mBitmaps.get(position));
      }
    }

    @Override
    public int getItemCount() {
      // Reads the live shared list, so each notifyDataSetChanged picks up the bitmaps appended so
      // far.
      return mBitmaps == null ? 0 : mBitmaps.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

      public ImageView mImageView;

      public ImageViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
      }

      private void initViews(View itemView) {
        mImageView = (ImageView) itemView.findViewById(R.id.thumb_image);
      }

      public void bindDatas(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
      }
    }
  }
}
