package cn.bralaro.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code of a text (zxing) and tells the handler with message 1987 when the bitmap is
 * ready; getQrBitmap returns it.
 */
public class QrCodeGenerator {
    public static final int MSG_QR_READY = 1987;
    /**
     * One key: the cache holds at most the latest bitmap.
     */
    private static final String KEY = "qr";
    private static BitmapCache cache = new BitmapCache(new BitmapCache.CacheConfig());

    /**
     * background is the colour of the light modules (-1: white); with async the drawing runs on
     * its own thread.
     */
    public void createQrCode(Context context, final Handler handler, final String content, final int width,
                             final int height, final int background, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = encode(content, width, height, background);
                // On failure no message is sent, and getQrBitmap keeps returning the old bitmap.
                if (bitmap != null) {
                    synchronized (QrCodeGenerator.class) {
                        // Cleared before the put, so the previous bitmap is dropped even if the
                        // cache would keep several. The lock matches getQrBitmap and release.
                        cache.clear();
                        cache.put(KEY, bitmap);
                    }
                    handler.sendEmptyMessage(MSG_QR_READY);
                }
            }
        };
        if (async) {
            // Without async, the drawing and the message happen on the caller's thread.
            new Thread(task, "qr-code").start();
        } else {
            task.run();
        }
    }

    static Bitmap encode(String content, int width, int height, int background) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 so that non-ASCII text survives in the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of zxing's default.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 300 by 300 gives 90,000 ints; as ARGB_8888 the bitmap takes about 360 KB.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Dark modules are always black; -1 works as white because Color.WHITE is
                    // 0xFFFFFFFF.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : background;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public static synchronized Bitmap getQrBitmap() {
        return cache.get(KEY);
    }

    public static synchronized void release() {
        cache.clear();
    }
}
