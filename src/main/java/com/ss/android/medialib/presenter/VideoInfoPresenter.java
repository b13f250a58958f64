/*
 * Probes a video file on a background thread through the shared FFMpegManager singleton and
 * reports the result to the view given at construction. Each request initializes the manager with
 * the path and reads an integer info array. The thumbnail variant also fetches frame pixels. The
 * manager is uninitialized on every branch, and the view callbacks run on the worker thread, not
 * the main thread.
 */
package com.ss.android.medialib.presenter;

import android.graphics.Bitmap;

import com.ss.android.medialib.FFMpegManager;

public class VideoInfoPresenter {

    private static final String TAG = "VideoInfoPresenter";
    private IVideoInfoView mIVideoInfoView;

    public VideoInfoPresenter(IVideoInfoView view){
        mIVideoInfoView = view;

    }

    public void getVideoInfo(final String path){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] infos = FFMpegManager.getInstance().initVideoToGraph(path);
                // Index 0 is a status code where zero means success; a null array counts as
                // failure too.
                if(infos != null && infos[0] == 0){
                    mIVideoInfoView.videoInfoSucess(infos[1],infos[2],infos[3],infos[4],infos[5]);
                    FFMpegManager.getInstance().uninitVideoToGraph();
                }else{
                    FFMpegManager.getInstance().uninitVideoToGraph();
                    mIVideoInfoView.videoInfoFail();
                }
            }
        });
        thread.start();
    }

    public void getVideoInfoWithThumb(final String path){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] infos = FFMpegManager.getInstance().initVideoToGraph(path);
                if(infos != null && infos[0] == 0){
                    int[] bmpData = FFMpegManager.getInstance().getFrameThumbnail(0);
                    if(null == bmpData){
                        FFMpegManager.getInstance().uninitVideoToGraph();
                        mIVideoInfoView.videoInfoFail();
                    }else {
                        // The pixel array is read as infos[4] wide by infos[5] high in ARGB_8888,
                        // so its length must be at least their product.
                        Bitmap bmp = Bitmap.createBitmap(bmpData, infos[4], infos[5], Bitmap.Config.ARGB_8888);
                        mIVideoInfoView.videoInfoSucessWithThumb(infos[1], infos[2], infos[3], infos[4], infos[5],bmp);
                        FFMpegManager.getInstance().uninitVideoToGraph();
                    }
                }else{
                    FFMpegManager.getInstance().uninitVideoToGraph();
                    mIVideoInfoView.videoInfoFail();
                }
            }
        });
        thread.start();
    }
}
