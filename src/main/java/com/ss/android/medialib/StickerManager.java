/*
 * Exposes sticker rendering, face-model setup and video synthesis through a shared StickerManager
 * that forwards almost every call to a StickerInvoker, and also serves as that invoker's
 * hardware-encoder callback. The constructor registers the manager with the invoker through
 * setAVCEncoderCaller, so the invoker can ask it to create, feed and release an AVCEncoder.
 * Encoder callbacks create the encoder lazily and report through setHardEncoderStatus whether it
 * started. They then hand encoded output and codec config back to the invoker. The invoker and
 * encoder live in static fields, so every instance shares them.
 */
package com.ss.android.medialib;

import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class StickerManager implements AVCEncoderInterface {
    private static final String TAG = StickerManager.class.getSimpleName();
    private static volatile StickerManager stickerManager = null;
    private static StickerInvoker mStickerInvoker = null;
    private static AVCEncoder mAVCEncoder = null;
    String detectModelFile;
    String alignModelFile;
    String sdmModelFile;
    String sdmEyeModelFile;
    String sdmMouseModelFile;
    String sdmContourModelFile;
    String alignContourModelFile;
    String alignLeftEyeModelFile;
    String alignRightEyeModelFile;
    String alignMouseModelFile;
    String alignNoseModelFile;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * the locked re-check stops two threads that both saw null from each building one, and the
     * volatile field lets readers see a fully constructed object.
     */
    public static StickerManager getInstance() {
        if (stickerManager == null) {
            synchronized (StickerManager.class) {
                if (stickerManager == null) {
                    stickerManager = new StickerManager();
                }
            }
        }
        return stickerManager;
    }

    /**
     * Each construction replaces the static invoker, so constructing an instance directly also
     * changes the invoker that the shared instance forwards to.
     */
    public StickerManager() {
        mStickerInvoker = new StickerInvoker();
        mStickerInvoker.setAVCEncoderCaller(this);
    }

    public void setStickerInterface(StickerInterface stickerCaller) {
        if (mStickerInvoker != null) {
            mStickerInvoker.setmStickerCaller(stickerCaller);
        }
    }

    /**
     * All arguments reach the invoker unchanged and in the same order; the returned int is the
     * invoker's status code, which can be passed to getErrorByCode.
     */
    public int initSynRender(String FileFolder    ,String detectModelFile        ,String alignModelFile       ,String sdmModelFile,
                             int inWidth          ,String output                 ,int outWidth                ,long bitrate                 ,
                             int FPS              ,int filterType                , int needRender               , int options                ,
                             String sdmEyeFile    ,String sdmMouseFile           , String sdmContourFile       , String alignContourFile,
                             String alignLeftEyeFile , int[] outputCropCoordinates){
        return mStickerInvoker.initSynRender(FileFolder,detectModelFile,alignModelFile,sdmModelFile,inWidth,
                output,outWidth,bitrate,FPS,filterType,needRender,options,sdmEyeFile,sdmMouseFile,sdmContourFile,
                alignContourFile,alignLeftEyeFile,outputCropCoordinates);
    }

    //检测用，初始化时最少只需要传检测和对齐模型
    public int initSynRender(String FileFolder ,String detectModelFile ,String alignModelFile) {
        // Uses the invoker's separate initSynRender2 entry point instead of the full setup.
        return mStickerInvoker.initSynRender2(FileFolder,detectModelFile,alignModelFile);
    }

    public int uninitRender() {
        return mStickerInvoker.uninitRender();
    }

    public int[] onDrawImage(String path) {
        return  mStickerInvoker.onDrawImage(path);
    }

    /**
     * Calls the same invoker method as fastSynthetise, so the two methods behave identically.
     */
    public int Synthetise(boolean isEnd) {
        return mStickerInvoker.fastSynthetise(isEnd);
    }

    public int fastSynthetise(boolean isEnd) {
        return mStickerInvoker.fastSynthetise(isEnd);
    }

    public int synthetiseWithoutRender() {
        return mStickerInvoker.synthetiseWithoutRender();
    }

    public void stopSynthetise() {
        mStickerInvoker.stopSynthetise();
    }

    public void adjustBitrate(float qp) {
        mStickerInvoker.adjustBitrate(qp);
    }

    public int addMetaData(String key, String value) {
        return mStickerInvoker.nativeAddMetadata(key, value);
    }

    public int setHardEncoderStatus(boolean isHardEncoder) {
        return mStickerInvoker.setHardEncoderStatus(isHardEncoder);
    }

    public  String getGPUName(){
        return mStickerInvoker.getGLRender();
    }

    public String getErrorByCode(int code) {
        return StickerInvoker.getErrorByCode(code);
    }



    /* 硬编码接口 START */
    @Override
    public void setColorFormat(int colorFormat) {
        mStickerInvoker.setColorFormat(colorFormat);
    }

    /**
     * An existing encoder is reused, and the caller is re-registered on every call. The returned
     * Surface signals success: on null the encoder is dropped so later encode calls are skipped,
     * and the invoker is told hard encoding is off; otherwise it is told hard encoding is on.
     */
    @Override
    public Surface onInitHardEncoder(int outWidth, int outHeight, int bitrate, int fps , boolean isSurface) {
        Surface surface = null;
        Log.e("GPUImage", "onInitHardEncoder == enter");
        Log.e("GPUImage","width = " + outWidth +"\theight = " + outHeight);
        if(mAVCEncoder == null) {
            mAVCEncoder = new AVCEncoder();
        }

        mAVCEncoder.setEncoderCaller(this);
        surface = mAVCEncoder.initAVCEncoder(outWidth,outHeight,bitrate,fps,isSurface);

        if(surface == null) {
            mAVCEncoder = null;
            setHardEncoderStatus(false);
        } else {
            Log.e("GPUImage","====== initAVCEncoder succeed ======");
            setHardEncoderStatus(true);
            Log.e("GPUImage","FaceBeautyManager onInitHardEncoder == exit");
        }
        return surface;
    }

    @Override
    public void onUninitHardEncoder() {
        Log.e("GPUImage", "onUninitHardEncoder == enter");
        // Clearing the field after uninit turns later onEncoderData calls into no-ops until the
        // next init.
        if(mAVCEncoder != null) {
            mAVCEncoder.uninitAVCEncoder() ;
            mAVCEncoder = null;
            Log.e("GPUImage", "====== uninitAVCEncoder ======");
        }

        Log.e("GPUImage", "onUninitHardEncoder == exit");
    }

    @Override
    public void onEncoderData(byte[] yuv,int fps, boolean isEncodec) {
        Log.e("GPUImage", "onEncoderData == enter");
        if (mAVCEncoder != null) {
            mAVCEncoder.encode(yuv,fps,isEncodec);
        }
        Log.e("GPUImage", "onEncoderData == exit");
    }

    /**
     * Only logs; this buffer variant encodes nothing.
     */
    @Override
    public void onEncoderData(ByteBuffer yuv,int fps, boolean isEncodec) {
        Log.d(TAG, "onEncodeData:... timestap =" + fps + " isEnd ? " + isEncodec);
    }

    @Override
    public int onEncoderData(int texture, int fps, boolean isSwap) {
        Log.d(TAG, "onEncoderData: ...");
        // Returns 0 when no encoder exists; otherwise it returns the encoder's result.
        int run = 0;
        if (mAVCEncoder != null){
            run = mAVCEncoder.encode(texture,fps,isSwap);
        }
        return run;
    }

    @Override
    public void onWriteFile(byte[] data,int size, int pts) {
        // Sends both data.length and the separate size value to the invoker; a null array throws
        // NullPointerException.
        mStickerInvoker.writeFile(data,data.length,size,pts);
        Log.d(TAG, "onEncoderData: ...");
    }

    @Override
    public void onSetCodecConfig(byte[] data) {
        // Forwards the codec configuration bytes with their length; a null array throws
        // NullPointerException.
        mStickerInvoker.setCodecConfig(data,data.length);
    }
    /* 硬编码接口 END */
}
