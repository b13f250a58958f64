/*
 * Java side of a native video composition library. Its native methods render marks, compose square
 * and story videos and take in encoded output, while static onNativeCallback_ methods route events
 * to the most recently constructed instance. Hard-encoder init, uninit and frame data go on to the
 * static MarkEncoderInterface caller; init results and progress go to the static IMarkListener.
 * The beat-brush drawing callbacks use the static engine, size, image and context fields, which
 * must be set before they fire.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.util.Log;

import com.ss.android.medialib.NativePort.NativeLibsLoader;

public class MarkInvoker {
	
	// Load the native libraries when the class is first used.
	static {
		NativeLibsLoader.loadLibrary();
		NativeLibsLoader.loadSDLandMainLibrary();
	}
    
	/**
	 * Overwritten by every constructor call, so callbacks reach only the newest instance; while it
	 * is null, the callbacks do nothing.
	 */
	protected static MarkInvoker mSingleton;
	
	/**
	 * Static, so all instances share one encoder caller.
	 */
	static MarkEncoderInterface mEncoderCaller = null;
	private static IMarkListener mProgressListener;
	
	public MarkInvoker() {
		mSingleton = this;
	}
	
	public interface IMarkListener {	
		public void onInitHardEncoderRet(int ret);
		
		public void onMarkProgress(int progress);
	}
	
	public void setEncoderCaller(MarkEncoderInterface caller) {
		mEncoderCaller = caller;
	}
    
    /**
     * Native entry points. MarkManager forwards its public calls here, and writeFile and
     * setCodecConfig receive the encoder's output.
     */
    public native int createMarkRender();
    
    public native int nativeAddMarkMetadata(String key, String value);
    
    public native int nativeSetMarkMetaKey(String key);
    
    public native int destroyMarkRender();
    
    public native int SynMarkRender(final String srcMp4, String[] effects, final String destMp4, boolean dstMode, int markMode);
    
    public native int SynSquareFullsize(final String srcMp4, String[] effects, final String destMp4, boolean dstMode, int markMode, int metaDataType);
    
    public native int SynSquare(final String srcMp4, String[] effects, final String destMp4, boolean dstMode, int markMode, int metaDataType, int exposureDate, int strokeMode);
    
    public native int synthetiseStory(final String audioPath, final String mp4Path, final String dstMp4, final String modelPath, float signPosition, boolean isFaceUVMode, boolean isFrontCamera, int rotation, boolean isDynamicMode);
    
    public native int writeFile(final byte[] buf, int buflen, int pts, int isKeyFrame);
    
    public native int setCodecConfig(final byte[] buf, int buflen);
    
    public native int setHardEncoderStatus(boolean enable);
    
    public native int setColorFormat(int format);
    
    /**
     * Initializes and sizes the drawing engine from the static fields. beatBrushDrawEngine must be
     * non-null here; MarkManager.synthetiseStory sets it before starting the native synthesis.
     */
    public static void onNativeCallback_BeatBrushDrawEngineInit()
    {
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_BeatBrushDrawEngineInit == enter");

		beatBrushDrawEngine.initPublish(context, beatBrushImages);
		// The viewport starts at 0,0 and covers the whole stored screen size.
		beatBrushDrawEngine.updateViewportPublish(0, 0, beatBrushScreenWidth, beatBrushScreenHeight);
		Log.e("LiveStreamPlayer", "Mark onNativeCallback_BeatBrushDrawEngineInit == exit");
    }
    
    public static void onNativeCallback_BeatBrushDrawEngineDraw()
    {
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_BeatBrushDrawEngineDraw == enter");

		beatBrushDrawEngine.publishDraw();
		Log.e("LiveStreamPlayer", "Mark onNativeCallback_BeatBrushDrawEngineDraw == exit");
    }
    
    public void onInitHardEncoder(int inputWidth, int inputHeight, int frameRate,
			int bitRate) {
		Log.e("LiveStreamPlayer", "Mark onInitHardEncoder == enter");
		
		if(mEncoderCaller != null) {
			mEncoderCaller.onInitHardEncoder(inputWidth, inputHeight, frameRate, bitRate);
		}
		
		Log.e("LiveStreamPlayer", "Mark onInitHardEncoder == exit");
	}
    
    /**
     * Routes to the current instance, which passes the request to the encoder caller; MarkManager
     * reports the outcome through setHardEncoderStatus, not through a return value.
     */
    public static void onNativeCallback_InitHardEncoder(int inputWidth, int inputHeight, int frameRate,
			int bitRate) 
    {
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_InitHardEncoder == enter");

    	if(mSingleton != null)
    		mSingleton.onInitHardEncoder(inputWidth, inputHeight, frameRate, bitRate);
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_InitHardEncoder == exit");
    }
    
    public void onUninitHardEncoder() {
		Log.e("LiveStreamPlayer", "Mark onUninitHardEncoder == enter");
		
		if(mEncoderCaller != null) {
			mEncoderCaller.onUninitHardEncoder();
		}
		
		Log.e("LiveStreamPlayer", "Mark onUninitHardEncoder == exit");
	}
    
    public static void onNativeCallback_UninitHardEncoder() {
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_UninitHardEncoder == enter");
    	
    	if(mSingleton != null)
    		mSingleton.onUninitHardEncoder();
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_UninitHardEncoder == exit");
    }
    
    /**
     * Init results go to the progress listener, unlike encoder events, which go to mEncoderCaller.
     */
    public void onInitHardEncoderRet(int ret) {
		Log.e("LiveStreamPlayer", "Mark onInitHardEncoderRet == enter");
		
		if(mProgressListener != null) {
			mProgressListener.onInitHardEncoderRet(ret);
		}
		
		Log.e("LiveStreamPlayer", "Mark onInitHardEncoderRet == exit");
	}

	public static void onNativeCallback_InitHardEncoderRet(int ret) {
		Log.e("LiveStreamPlayer", "Mark onNativeCallback_InitHardEncoderRet == enter");
		
		if(mSingleton != null)
			mSingleton.onInitHardEncoderRet(ret);
		Log.e("LiveStreamPlayer", "Mark onNativeCallback_InitHardEncoderRet == exit");
	}
    
    public void onEncodeData(byte[] buf, int pts, boolean end) {
		Log.e("LiveStreamPlayer", "Mark onEncodeData == enter");

		if(mEncoderCaller != null) {
			mEncoderCaller.onEncoderData(buf, pts, end);
		}
		Log.e("LiveStreamPlayer", "Mark onEncodeData == exit");
	}
    
    /**
     * Each call carries one raw frame for the hardware encoder, forwarded only if an instance
     * exists.
     */
    public static void onNativeCallback_encodeData(byte[] buf, int pts, boolean end) {
    	Log.e("LiveStreamPlayer", "Mark onEncodeData == enter");

    	if(mSingleton != null)
    		mSingleton.onEncodeData(buf, pts, end);
    	Log.e("LiveStreamPlayer", "Mark onEncodeData == exit");
    }
    
    public void onProgress(int progress) {
    	Log.e("LiveStreamPlayer", "Mark onProgress == enter");
    	Log.e("LiveStreamPlayer", "Mark onProgress == " + progress);
    	if(mProgressListener != null) {
    		mProgressListener.onMarkProgress(progress);
    	}
    	Log.e("LiveStreamPlayer", "Mark onProgress == exit");
    }
    
    /**
     * Progress values reach onMarkProgress unchanged.
     */
    public static void onNativeCallback_progress(int progress) {
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_progress == enter");
    	if(mSingleton != null) {
    		mSingleton.onProgress(progress);
    	}
    	Log.e("LiveStreamPlayer", "Mark onNativeCallback_progress == exit");
    }
    
    /**
     * Shared state read by the beat-brush callbacks and written by MarkManager.synthetiseStory.
     */
    public static BeatBrushDrawEngine beatBrushDrawEngine = null;
    public static int beatBrushScreenWidth;
    public static int beatBrushScreenHeight;
    public static int beatBrushImages[] = null;
    public static Context context = null;
    public static void setProgressListener(IMarkListener listener) {
    	mProgressListener = listener;
    }
}
