// Stand-in for the native sticker/effect renderer: no effect is drawn; synthesis writes the source video to the output unchanged.
package com.ss.android.medialib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StickerInvoker {

    public interface ISynthetiseListener {
        void onSynthetiseProgress(int index);

        void onSynthetiseFinish(int ret);

        void onInitHardEncoderRet(int ret);
    }

    private static final int OK = 0;
    private static final int ERROR_NOT_INITED = -1;
    private static final int ERROR_IO = -2;
    private static final int ERROR_STOPPED = -3;

    private static ISynthetiseListener sSynthetiseListener;

    private AVCEncoderInterface encoderCaller;
    private StickerInterface stickerCaller;
    private String inputPath;
    private String outputPath;
    private volatile boolean stopped;
    private boolean hardEncoder;
    private int colorFormat;

    public static void setSynthetiseListener(ISynthetiseListener listener) {
        sSynthetiseListener = listener;
    }

    public static String getErrorByCode(int code) {
        switch (code) {
            case OK:
                return "ok";
            case ERROR_NOT_INITED:
                return "render not initialized";
            case ERROR_IO:
                return "cannot read the input or write the output";
            case ERROR_STOPPED:
                return "synthesis stopped";
            default:
                return "error " + code;
        }
    }

    public void setAVCEncoderCaller(AVCEncoderInterface caller) {
        encoderCaller = caller;
    }

    public void setmStickerCaller(StickerInterface caller) {
        stickerCaller = caller;
    }

    /** The second argument is the source video, the sixth the output file. */
    public int initSynRender(String folder, String input, String alignModelFile, String sdmModelFile, int inWidth,
                             String output, int outWidth, long bitrate, int fps, int filterType, int needRender,
                             int options, String sdmEyeFile, String sdmMouseFile, String sdmContourFile,
                             String alignContourFile, String alignLeftEyeFile, int[] outputCropCoordinates) {
        if (input == null || output == null || !new File(input).isFile()) {
            return ERROR_IO;
        }
        inputPath = input;
        outputPath = output;
        stopped = false;
        return OK;
    }

    public int initSynRender2(String folder, String detectModelFile, String alignModelFile) {
        stopped = false;
        return OK;
    }

    public int uninitRender() {
        inputPath = null;
        outputPath = null;
        return OK;
    }

    public int[] onDrawImage(String path) {
        return new int[0];
    }

    /** Writes the output and reports the result to the synthesis listener. */
    public int fastSynthetise(boolean isEnd) {
        int ret = synthetiseWithoutRender();
        ISynthetiseListener listener = sSynthetiseListener;
        if (listener != null) {
            listener.onSynthetiseFinish(ret);
        }
        return ret;
    }

    public int synthetiseWithoutRender() {
        if (inputPath == null || outputPath == null) {
            return ERROR_NOT_INITED;
        }
        File out = new File(outputPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(inputPath); OutputStream os = new FileOutputStream(out)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                if (stopped) {
                    break;
                }
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.delete();
            return ERROR_IO;
        }
        if (stopped) {
            out.delete();
            return ERROR_STOPPED;
        }
        return OK;
    }

    public void stopSynthetise() {
        stopped = true;
    }

    public void adjustBitrate(float qp) {
    }

    public int nativeAddMetadata(String key, String value) {
        return OK;
    }

    public int setHardEncoderStatus(boolean isHardEncoder) {
        hardEncoder = isHardEncoder;
        return OK;
    }

    public String getGLRender() {
        return "";
    }

    public void setColorFormat(int format) {
        colorFormat = format;
    }

    public int writeFile(byte[] data, int length, int size, int pts) {
        return OK;
    }

    public int setCodecConfig(byte[] data, int length) {
        return OK;
    }
}
