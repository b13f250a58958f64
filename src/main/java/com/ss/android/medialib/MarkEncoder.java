/*
 * Wraps an Android MediaCodec H.264 encoder. initMarkEncoder picks a YUV420 input format that the
 * device's encoder advertises, reports it to the static MarkEncoderInterface caller, then
 * configures and starts the codec. encodeBuffer then queues one raw frame per call and drains
 * whatever encoded output is ready, sending codec configuration data to onSetCodecConfig and
 * frames to onWriteFile. uninitMarkEncoder stops and releases the codec. All three lock on the
 * instance, and encodeBuffer returns -1 unless init has succeeded.
 */
package com.ss.android.medialib;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

public class MarkEncoder {
	/**
	 * Static, so setting it through any instance changes the callback target for every
	 * MarkEncoder.
	 */
	static MarkEncoderInterface mEncoderCaller = null;

	private MediaCodec mMediaCodec = null;
	/**
	 * Becomes true only at the end of a successful initMarkEncoder; encodeBuffer does nothing
	 * while it is false.
	 */
	private boolean m_bInited = false;
	MediaCodec.BufferInfo mBufferInfo = null;

	/**
	 * Cached codec buffer arrays, filled only below API 21; newer levels fetch each buffer by
	 * index instead.
	 */
	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;
	private byte codec_config[];
	
	private String mCodecName = "video/avc";
	/**
	 * Set by getColorFormats to the chosen encoder and kept in the field after it returns.
	 */
	private MediaCodecInfo mMediaCodecInfo = null;
	
	public void setEncoderCaller(MarkEncoderInterface caller) {
		mEncoderCaller = caller;
	}
	
	/**
	 * Returns the color formats of the first encoder whose supported types include video/avc
	 * (case-insensitive). Returns null when there is no such encoder or its name matches one of
	 * the excluded OMX names; initMarkEncoder turns null into -2.
	 */
	public int[] getColorFormats() {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mCodecName)) {
					mMediaCodecInfo = codecInfo;
					break;
				}
			}
			// Stops scanning codecs once a match is recorded, because the inner break only leaves
			// the type loop.
			if (mMediaCodecInfo != null)
				break;
		}
		
		if (mMediaCodecInfo == null)
		    return null;
		String name = mMediaCodecInfo.getName();
		if (name.startsWith("OMX.google.") || name.startsWith("OMX.Nvidia.")
				|| name.equals("OMX.TI.DUCATI1.VIDEO.H264E")) {
			return null;
		}
		
		Log.e("LiveStreamPlayer", "mMediaCodecInfo name = " + name);
	    MediaCodecInfo.CodecCapabilities capabilities = mMediaCodecInfo.getCapabilitiesForType(mCodecName);
	    // Copies the capability array element by element into a new int array of the same length.
	    int colorFormats[] = new int[capabilities.colorFormats.length];
	    for(int i = 0; i < colorFormats.length; i++)
	    	colorFormats[i] = capabilities.colorFormats[i];

		return colorFormats;
	}

	@SuppressLint("NewApi")
	public int initMarkEncoder(int width, int height, int bitRate, int frameRate) {
		Log.e("LiveStreamPlayer", "initMarkEncoder == enter");
		Log.e("LiveStreamPlayer", "width + " + width + "\theight = " + height
				+ "\tbitrate = " + bitRate);
		int colorFormat2Use = -1;
		synchronized (this) {
			try {
				int sdkVersion = Build.VERSION.SDK_INT;
				if (sdkVersion < 18) {
					m_bInited = false;
					return colorFormat2Use;
				}

				int colorFormats[] = getColorFormats();
				if(colorFormats == null)
					return -2;
				
				// Takes the first list entry that is either planar or semi-planar. For a list
				// [semi-planar, planar] the result is semi-planar, because the codec's list order
				// decides, not the order of the two checks.
				for (int i = 0; i < colorFormats.length; i++) {
					if (colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
						Log.e("LiveStreamPlayer",
								"====== colorFormat support YUV420P ======");
						colorFormat2Use = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
						break;
					}

					if (colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
						Log.e("LiveStreamPlayer",
								"====== colorFormat support YUV420SP ======");
						colorFormat2Use = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
						break;
					}
				}

				if (colorFormat2Use == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar || colorFormat2Use == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					// The format is reported before the codec is created, so the caller gets it
					// even if configuration then throws.
					if (mEncoderCaller != null) {
						mEncoderCaller.setColorFormat(colorFormat2Use);
					}

					mMediaCodec = MediaCodec.createEncoderByType(mCodecName);
					MediaFormat mediaFormat = MediaFormat.createVideoFormat(mCodecName, 
							width, height);

					if (colorFormat2Use == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
						mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
								MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
					else
						mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
								MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

					// bitRate is multiplied by 1024*1024, so a value of 4 becomes 4,194,304 bits
					// per second.
					mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1024 * 1024);
					mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
					// Requests a key frame every second.
					mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
					
					// Priority, profile and level are set only from API 21 up.
					if (Build.VERSION.SDK_INT >= 21) {
						mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
						mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
						mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel13);
					}
					
					mMediaCodec.configure(mediaFormat, null, null,
							MediaCodec.CONFIGURE_FLAG_ENCODE);
					mMediaCodec.start();
					
					// Before API 21 the buffer arrays are fetched once after start, and
					// encodeBuffer's older branch indexes them with the dequeued index.
					if(Build.VERSION.SDK_INT < 21) {
						inputBuffers = mMediaCodec.getInputBuffers();
						outputBuffers = mMediaCodec.getOutputBuffers();
					}
					// A single BufferInfo is reused by every dequeue in encodeBuffer.
					mBufferInfo = new MediaCodec.BufferInfo();
				} else {
					return -3;
				}
			} catch (Exception e) {
				e.printStackTrace();
				m_bInited = false;
				return -4;
			}

			m_bInited = true;
		}
		Log.e("LiveStreamPlayer", "initMarkEncoder == exit");

		return 0;
	}

	@SuppressLint("NewApi")
	public void uninitMarkEncoder() {
		Log.e("LiveStreamPlayer", "uninitMarkEncoder == enter");
		synchronized (this) {
			m_bInited = false;

			if (mMediaCodec != null) {
				mMediaCodec.stop();
				mMediaCodec.release();
			}

			mMediaCodec = null;
		}
		Log.e("LiveStreamPlayer", "uninitMarkEncoder == exit");
	}

	@SuppressLint({ "NewApi", "Recycle", "ByteOrderMark" })
	public int encodeBuffer(byte[] buf, int pts, boolean end) {
		synchronized (this) {
			if (m_bInited && mMediaCodec != null) {
				Log.e("LiveStreamPlayer", "encodeBuffer pts: " + pts + "  isEndStream = "
						+ end);

				if (Build.VERSION.SDK_INT >= 21) {
					// A timeout of -1 blocks until an input buffer is free, so this call can stall
					// while the codec is busy.
					int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
					if (inputBufferIndex >= 0) {
						ByteBuffer inputBuffer = mMediaCodec
								.getInputBuffer(inputBufferIndex);
						inputBuffer.clear();
						inputBuffer.put(buf, 0, buf.length);
						mMediaCodec.queueInputBuffer(inputBufferIndex, 0,
								buf.length, pts,
								end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM
										: 0);
					}

					// Timeout 0 only polls; any negative result, including the format-changed
					// code, ends the loop below.
					int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
					Log.e("LiveStreamPlayer", "outputBufferIndex = "
							+ outputBufferIndex);
					Log.e("LiveStreamPlayer", "mBufferInfo.flags = "
							+ mBufferInfo.flags);
					while (outputBufferIndex >= 0) {
						ByteBuffer outBuffer = mMediaCodec
								.getOutputBuffer(outputBufferIndex);

						// Copies size minus offset bytes, starting at offset, into a new array so
						// the codec buffer can be released at the end of this iteration.
						final byte[] outData = new byte[mBufferInfo.size
								- mBufferInfo.offset];
						outBuffer.position(mBufferInfo.offset);
						outBuffer.get(outData, 0, outData.length);
						Log.e("LiveStreamPlayer", "outBuffer size = "
								+ outData.length);

						// Buffers flagged as codec config go to onSetCodecConfig instead of
						// onWriteFile.
						if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							Log.e("LiveStreamPlayer", "mEncoderCaller.onSetCodecConfig");
							if (mEncoderCaller != null)
								mEncoderCaller.onSetCodecConfig(outData);

							mBufferInfo.size = 0;
						} else {
							// The timestamp is narrowed to int, and the key-frame flag becomes 1
							// or 0.
							int outputPts = (int) mBufferInfo.presentationTimeUs;
							int isKeyFrame = (int) (((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) ? 1 : 0);

							if (mEncoderCaller != null) {
								mEncoderCaller.onWriteFile(outData, outputPts, isKeyFrame);
							}
						}

						mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
						// Keeps draining until dequeueOutputBuffer reports no ready output.
						outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
					}
				} else {
					int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
					if (inputBufferIndex >= 0) {
						// Below API 21 the input buffer comes from the array cached at init.
						ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
						inputBuffer.clear();
						inputBuffer.put(buf, 0, buf.length);
						mMediaCodec.queueInputBuffer(inputBufferIndex, 0, buf.length, pts,
								end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}

					int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
					while (outputBufferIndex >= 0
							|| outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
							|| outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						// These two info codes keep the loop going so the buffer array is refreshed
						// before the next dequeue.
						if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							outputBuffers = mMediaCodec.getOutputBuffers();
						} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							// Subsequent data will conform to new format.
						} else {
							// Indexes the cached output array, which the buffers-changed branch
							// keeps current.
							ByteBuffer outBuffer = outputBuffers[outputBufferIndex];

							final byte[] outData = new byte[mBufferInfo.size - mBufferInfo.offset];
							outBuffer.position(mBufferInfo.offset);
							outBuffer.get(outData, 0, outData.length);

							if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
								Log.e("LiveStreamPlayer", "mEncoderCaller.onSetCodecConfig");
								if (mEncoderCaller != null)
									mEncoderCaller.onSetCodecConfig(outData);

								mBufferInfo.size = 0;
							} else {
								int outputPts = (int) mBufferInfo.presentationTimeUs;
								int isKeyFrame = (int) (((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) ? 1: 0);
								if (mEncoderCaller != null) {
									mEncoderCaller.onWriteFile(outData, outputPts, isKeyFrame);
								}
							}

							mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
						}

						outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
					}
				}

				return 0;
			} else {
				return -1;
			}
		}
	}
}
