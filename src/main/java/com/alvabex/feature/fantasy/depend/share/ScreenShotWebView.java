package com.alvabex.feature.fantasy.depend.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 对webview进行截屏
 * 导出给外界回调
 */
public class ScreenShotWebView extends WebView {

    /**
     * Read once when the class loads; controls the success log line.
     */
    private static final boolean debug = Logger.debug();

    private final String logTag = "ScreenShotWebView";
    private ScreenShotListener screenShotListener;

    /**
     * Message code and delay in milliseconds for the capture timeout.
     */
    private final int captureMessageWhat = 0x20;
    private final int captureDelay = 3000;
    /**
     * Runs on the main looper; a timeout that is neither capture nor main-frame error removed
     * within 3000 ms reports onCaptureFailed.
     */
    private Handler screenShotHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == captureMessageWhat) {
                if (screenShotListener != null) {
                    screenShotListener.onCaptureFailed();
                }
            }
        }
    };


    public interface ScreenShotListener {
        // 截屏成功
        void onCaptureSuccess(String path);

        // 截屏失败
        void onCaptureFailed();
    }

    /**
     * The WebView client and JavaScript are set up as part of construction.
     */
    public ScreenShotWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript is enabled so the page's scripts can run, including ones that navigate to the
        // capture URL.
        getSettings().setJavaScriptEnabled(true);

        // 设置url拦截器, 在里面进行截屏操作,由H5发出信息，客户端收到信息进行截屏，
        setWebViewClient(new ScreenShotWebViewClient());
    }

    private void captureScreen() {
        // The bitmap matches the current view size; a zero width or height makes createBitmap
        // throw, so the view must already be laid out. ARGB_4444 uses two bytes per pixel.
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        // The view is laid out again at its current bounds before drawing into the bitmap canvas.
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(canvas);
        if (screenShotListener != null) {
            // A failed save still calls onCaptureSuccess, with an empty path.
            String path = saveBitmap(bmp);
            screenShotListener.onCaptureSuccess(path);
            if (debug) {
                Logger.d(logTag, "createImage successs! file path is: " + path);
            }
        }
    }

    /**
     * Returns the written file path, or an empty string on null input or any error. The bitmap is
     * recycled in every case after the null check, so callers must not use it afterwards.
     */
    private String saveBitmap(Bitmap bmp) {
        if (bmp == null) {
            return "";
        }

        String destPath;
        try {
            destPath = StorageHelper.getImageDir(DependManager.getContext())
                    + File.separator + "fantasy_" + System.currentTimeMillis() + ".jpg";
            FileOutputStream out = new FileOutputStream(destPath);
            // JPEG quality 90; JPEG stores no alpha, so transparent areas lose their transparency.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);// 把数据写入文件
            out.close();
        } catch (Throwable e) {
            Log.e("ScreenShotWebView", "error : " + e.getMessage());
            destPath = "";
        } finally {
            bmp.recycle();
        }

        return destPath;
    }

    public void setScreenShotListener(ScreenShotListener screenShotListener) {
        this.screenShotListener = screenShotListener;
    }

    private class ScreenShotWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start queues another timeout; removeMessages later clears all queued ones
            // with this code at once.
            screenShotHandler.sendEmptyMessageDelayed(captureMessageWhat, captureDelay);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // Errors in sub-resources are ignored; only the main document's failure counts.
            if (screenShotListener != null && webResourceRequest.isForMainFrame()) {
                screenShotListener.onCaptureFailed();
                screenShotHandler.removeMessages(captureMessageWhat);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 要在这里拦截截屏url
            boolean catched = false;
            if (!StringUtils.isEmpty(url) && url.startsWith("ttfshareimage://")) {
                captureScreen();
                screenShotHandler.removeMessages(captureMessageWhat);
                catched = true;
            }
            return catched ? catched : super.shouldOverrideUrlLoading(view, url);
        }
    }
}
