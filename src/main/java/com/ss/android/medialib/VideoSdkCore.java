/*
 * Reports the native SDK version name and code; NativeLibsLoader loads the native libraries when
 * the class initializes.
 */
package com.ss.android.medialib;

import com.ss.android.medialib.NativePort.NativeLibsLoader;

public final class VideoSdkCore {

    private static native int nativeGetVersionCode();

    private static native String nativeGetVersionName();

    static {
        NativeLibsLoader.loadLibrary();
    }

    public static String getSdkVersionName() {
        return nativeGetVersionName();
    }

    public static int getSdkVersionCode() {
        return nativeGetVersionCode();
    }

}
