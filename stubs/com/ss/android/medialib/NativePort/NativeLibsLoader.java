// Stand-in for the loader of the native video renderer libraries (FFmpeg, SDL), which this build does not have.
package com.ss.android.medialib.NativePort;

public class NativeLibsLoader {
    private static boolean sLoaded;

    public static synchronized void loadLibrary() {
        sLoaded = true;
    }

    public static synchronized void loadSDLandMainLibrary() {
        sLoaded = true;
    }
}
