/*
 * Callback contract joining MarkInvoker, MarkManager and MarkEncoder: encoder init, uninit and raw
 * frames flow in, and the chosen color format and encoded output flow back.
 */
package com.ss.android.medialib;

public interface MarkEncoderInterface {
	public void onInitHardEncoder(int inputWidth, int inputHeight, int frameRate,
			int bitRate);
	
	public void onUninitHardEncoder();
	
	public void onEncoderData(byte[] buf, int pts, boolean end);
	
	public void onWriteFile(byte[] buf, int pts, int isKeyFrame);
	
	public void onSetCodecConfig(byte[] buf);
	
	public void setColorFormat(int format);
}
