// Stand-in for the device's hardware AVC encoder: there is none here, so init fails and the renderer encodes in software.
package com.ss.android.medialib;

import android.view.Surface;

public class AVCEncoder {
    private AVCEncoderInterface caller;

    public void setEncoderCaller(AVCEncoderInterface caller) {
        this.caller = caller;
    }

    /** Returns the encoder's input surface, or null when no hardware encoder can be opened. */
    public Surface initAVCEncoder(int width, int height, int bitrate, int fps, boolean isSurface) {
        return null;
    }

    public void encode(byte[] yuv, int pts, boolean end) {
    }

    public int encode(int texture, int pts, boolean swap) {
        return 0;
    }

    public void uninitAVCEncoder() {
        caller = null;
    }
}
