package com.ss.android.medialib;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Callbacks between the sticker renderer and the hardware AVC encoder: setup, teardown, frames in
 * (as bytes, a buffer or a GL texture), and encoded frames and codec config out.
 */
public interface AVCEncoderInterface {
    public void setColorFormat(int colorFormat);

    public Surface onInitHardEncoder(int outWidth, int outHeight, int bitrate, int fps, boolean isSurface);

    public void onUninitHardEncoder();

    public void onEncoderData(byte[] yuv, int fps, boolean isEncodec);

    public void onEncoderData(ByteBuffer yuv, int fps, boolean isEncodec);

    /**
     * Unlike the byte and buffer overloads, the texture overload returns an int to the renderer.
     */
    public int onEncoderData(int texture, int fps, boolean isSwap);

    public void onWriteFile(byte[] data, int size, int pts);

    /**
     * Codec config arrives through its own callback, apart from the encoded frames passed to
     * onWriteFile.
     */
    public void onSetCodecConfig(byte[] data);
}
