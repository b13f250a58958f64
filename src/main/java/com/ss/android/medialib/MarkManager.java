/*
 * Public entry point for mark rendering and video composition. Each instance builds a MarkInvoker,
 * registers itself as its encoder caller, and forwards most public calls straight to MarkInvoker's
 * native methods. As MarkEncoderInterface it closes the hardware-encoding loop: init, uninit and
 * frame requests create, drive or drop a MarkEncoder, whose color format, codec config and frames
 * flow back to the native side. The invoker and encoder are static and so shared by all instances.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.util.Log;

public class MarkManager implements MarkEncoderInterface {

    /**
     * Holds the instance getInstance returns; the public constructor can still create others, and
     * each one replaces the static invoker.
     */
    private static volatile MarkManager markManager = null;
    private static MarkInvoker mMarkInvoker;
    private static MarkEncoder mMarkEncoder = null;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static MarkManager getInstance() {
        synchronized (MarkManager.class) {
            if (null == markManager) {
                synchronized (StickerManager.class) {
                    if (null == markManager) {
                        markManager = new MarkManager();
                    }
                }
            }
        }
        return markManager;
    }

    /**
     * Building a MarkInvoker also makes it the callback target, because its constructor stores
     * itself in MarkInvoker.mSingleton.
     */
    public MarkManager(){
        mMarkInvoker = new MarkInvoker();
        mMarkInvoker.setEncoderCaller(this);
    }

    /**
     * 设置编码模式
     *
     * @param hard Boolean true 使用硬编 false 使用软编
     */
    public int setHardEncoderStatus(boolean hard){
        return mMarkInvoker.setHardEncoderStatus(hard);
    }

    public int createMarkRender(){
        return mMarkInvoker.createMarkRender();
    }

    public int addMarkMetaData(String lableMetaKey, String lableMetaData){
        return mMarkInvoker.nativeAddMarkMetadata(lableMetaKey, lableMetaData);
    }

    public int setMarkMetaKey(String key){
        return mMarkInvoker.nativeSetMarkMetaKey(key);
    }

    public int destroyMarkRender(){
        return mMarkInvoker.destroyMarkRender();
    }


    /**
     * Pass-throughs: arguments reach the native methods of the same name in the same order.
     */
    public int SynMarkRender(final String mp4File, String [] mp3Files, final String retMp4File, boolean bDiff, int maxDuration){
        return mMarkInvoker.SynMarkRender(mp4File, mp3Files, retMp4File, bDiff, maxDuration);
    }

    public int SynSquareFullsize(final String mp4File, String [] mp3Files, final String retMp4File, boolean bDiff, int frameCount, int metaDataType){
        return mMarkInvoker.SynSquareFullsize(mp4File, mp3Files, retMp4File, bDiff, frameCount, metaDataType);
    }

    public int SynSquare(final String  mp4File, String [] mp3Files, final String resultMp4, boolean bDiff, int frameCount, int metaDataType, int dataTop, int dateStyle){
        return mMarkInvoker.SynSquare(mp4File, mp3Files, resultMp4, bDiff, frameCount, metaDataType, dataTop, dateStyle);
    }

    public int synthetiseStory(
                               Context context,
                               String audioPath,
                               String mp4Path,
                               String dstMp4,
                               String modelPath,
                               float signPosition,
                               boolean isFaceUVMode,
                               boolean isFrontCamera,
                               int screenWidth,
                               int screenHeight,
                               BeatBrushDrawEngine drawEngine,
                               int[] beatBrushImages,
                               int rotation,
                               boolean isDynamicMode,
                               boolean boolean_release_engine){
        // The beat-brush callbacks read these static fields during the native call, so they are
        // written first.
        MarkInvoker.beatBrushScreenWidth = screenWidth;
        MarkInvoker.beatBrushScreenHeight = screenHeight;
        MarkInvoker.beatBrushDrawEngine = drawEngine;
        MarkInvoker.beatBrushImages = beatBrushImages;
        MarkInvoker.context = context;
        int rst = mMarkInvoker.synthetiseStory(audioPath, mp4Path, dstMp4, modelPath, signPosition, isFaceUVMode, isFrontCamera, rotation, isDynamicMode);
        // If asked, resets and detaches the engine only after synthesis returns; drawEngine must
        // then be non-null.
        if (boolean_release_engine){
            MarkInvoker.beatBrushDrawEngine.resetDrawingEngine();
            MarkInvoker.beatBrushDrawEngine = null;
        }
        return rst;
    }

    public static void setProgressListener(MarkInvoker.IMarkListener listener) {
        MarkInvoker.setProgressListener(listener);
    }

    @Override
	public void setColorFormat(int format) {
    	// Passes the encoder's chosen input format to the native side; MarkEncoder calls this
    	// before it creates the codec.
    	mMarkInvoker.setColorFormat(format);
	}

	@Override
	public void onInitHardEncoder(int inputWidth, int inputHeight,
			int frameRate, int bitRate) {
		Log.e("LiveStreamPlayer", "onInitHardEncoder == enter");
		Log.e("LiveStreamPlayer", "width = " + inputWidth + "\theight = "
				+ inputHeight);

		// Reuses an existing encoder object; initMarkEncoder then configures a new codec on it.
		if (mMarkEncoder == null) {
			mMarkEncoder = new MarkEncoder();
		}
		mMarkEncoder.setEncoderCaller(this);
		int ret = mMarkEncoder
				.initMarkEncoder(inputWidth, inputHeight, frameRate, bitRate);
		// Any nonzero code drops the encoder and switches the native side to software encoding, so
		// later onEncoderData calls are ignored; success enables hardware encoding.
		if (ret != 0) {
			mMarkEncoder = null;
			setHardEncoderStatus(false);
		} else {
			Log.e("LiveStreamPlayer", "====== initMarkEncoder succeed ======");
			setHardEncoderStatus(true);
			Log.e("LiveStreamPlayer", "onInitHardEncoder == exit");
		}
	}

	@Override
	public void onUninitHardEncoder() {
		Log.e("LiveStreamPlayer", "onUninitHardEncoder == enter");

		// A second call finds the encoder null and only logs.
		if (mMarkEncoder != null) {
			mMarkEncoder.uninitMarkEncoder();
			mMarkEncoder = null;
			Log.e("GPUImage", "====== uninitAVCEncoder ======");
		}

		Log.e("LiveStreamPlayer", "onUninitHardEncoder == exit");
	}

	@Override
	public void onEncoderData(byte[] buf, int pts, boolean end) {
		Log.e("LiveStreamPlayer", "onEncoderData == enter");

		// Frames that arrive with no encoder, such as after a failed init, are dropped;
		// encodeBuffer's return code is not checked.
		if (mMarkEncoder != null) {
			mMarkEncoder.encodeBuffer(buf, pts, end);
		}
		Log.e("LiveStreamPlayer", "onEncoderData == exit");
	}

	@Override
	public void onWriteFile(byte[] buf, int pts, int isKeyFrame) {
		// Encoded frames and codec config return to native code along with their full array
		// length.
		mMarkInvoker.writeFile(buf, buf.length, pts, isKeyFrame);
	}

	@Override
	public void onSetCodecConfig(byte[] buf) {
		mMarkInvoker.setCodecConfig(buf, buf.length);
	}
}
