/*
 * Loads the native libraries on class initialization and offers two static bitmap helpers: one
 * writes a bitmap to a path as quality-100 JPEG, the other allocates a bitmap and returns null on
 * failure.
 */
package com.ss.android.medialib.NativePort;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonDefine {
	private final static String TAG = "CommonDefine";

	static
	{
		// Runs once, when the class is first initialized.
		NativeLibsLoader.loadLibrary();
	}
	
	public static void saveBitmap(String path, Bitmap bmp)
	{
		Log.i(TAG, "saving Bitmap : " + path);
	    BufferedOutputStream fOut;
		try {
			fOut = new BufferedOutputStream(new FileOutputStream(path));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
	    	fOut.close();
		} catch (IOException e) {
			Log.e(TAG, "Err when saving bitmap...");
			e.printStackTrace();
			return;
		}
		Log.i(TAG, "Bitmap " + path + " saved!");
	}
	
	public static Bitmap createBitmap(int w, int h, Bitmap.Config config)
	{
		Bitmap bma = null;
		// A zero or negative size skips allocation, so w=0 returns null.
		if (w > 0 && h > 0) {
			try {
				// Errors such as OutOfMemoryError are caught below, leaving bma null.
				bma = Bitmap.createBitmap(w, h, config);
			} catch (Error err) {
				Log.e(TAG, "createBitmap: Error" + err.getMessage());
			}
		}
		return bma;   
	}
}
