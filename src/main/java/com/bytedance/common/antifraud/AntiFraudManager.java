package com.bytedance.common.antifraud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.antifraud.appinfo.AppInfoEntry;
import com.bytedance.common.antifraud.appinfo.AppInfoParser;
import com.bytedance.common.antifraud.functionlality.DeviceInfoCollector;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkClient;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.common.utility.handler.CallbackHandler;
import com.bytedance.frameworks.core.encrypt.TTEncryptUtils;
import com.ss.android.utils.app.UrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that collects device info once, uploads it at most once per 24 hours, and
 * reports the fingerprint to sCallback on the main thread.
 */
public class AntiFraudManager implements AntiFraudProvider, CallbackHandler.MessageCallback {

    public interface AntiFraudCallback {
        void onResult(boolean fromUpload, boolean hasFingerprint, String deviceFingerprint);
    }

    public static String defaultUrl;

    private static AntiFraudDepend sDepend; //behavior depend
    private static AntiFraudCallback sCallback;
    private static Context sAppContext;
    @SuppressLint("StaticFieldLeak")
    private static AntiFraudManager sInstance;

    private AtomicBoolean mHasCollected;
    private AtomicBoolean mIsCollecting;
    private AtomicBoolean mIsUploading;
    private JSONObject mDeviceInfo; // device info

    private DeviceInfoCollector mCollector;
    private Handler mHandler;

    private String mDeviceId;

    private AntiFraudManager(Context context) {
        // Messages are handled on the main looper, so sCallback always runs on the main thread.
        mHandler = new CallbackHandler(Looper.getMainLooper(), this);
        mHasCollected = new AtomicBoolean(false);
        mIsCollecting = new AtomicBoolean(false);
        mDeviceInfo = null;
        mIsUploading = new AtomicBoolean(false);
        sAppContext = context.getApplicationContext();
        mCollector = DeviceInfoCollector.getInstance();

        AntiFraudConfig.getInstance(sAppContext);
        // A fingerprint saved earlier is reported straight away: arg1=1 means a fingerprint is
        // present, arg2=0 means it did not come from an upload.
        if (!StringUtils.isEmpty((AntiFraudConfig.getInstance(sAppContext)).getDeviceFingerprint())) {
            Message msg = Message.obtain(mHandler, 1, 1, 0, AntiFraudConfig.getInstance(sAppContext).getDeviceFingerprint());
            mHandler.sendMessage(msg);
        }

    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Double-checked locking; sInstance is not volatile. The context passed on the first call is
     * the only one used.
     */
    public static AntiFraudManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AntiFraudManager.class) {
                if (sInstance == null) {
                    sInstance = new AntiFraudManager(context);
                }
            }
        }

        return sInstance;
    }

    public static void setDependency(AntiFraudDepend depend) {
        sDepend = depend;
    }

    public static void setCallback(AntiFraudCallback callback) {
        sCallback = callback;
    }

    public void onAppDataReceived(JSONObject json) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("AntiFraudManager", "onGetAppData");
        }

        AntiFraudConfig.getInstance(sAppContext).updateFromJson(json);
    }

    /**
     * After a successful collection, later calls only retry the upload with the cached
     * mDeviceInfo.
     */
    public void startCollectAndUpload() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("AntiFraudManager", "startCollectAndUpload");
        }

        try {
            if (mHasCollected.get()) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "mHasCollected = " + mHasCollected.get());
                }

                try {
                    tryUploadAntiFraudData(mDeviceInfo);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            } else if (!mIsCollecting.get()) {
                // The get and getAndSet are separate steps, so two callers racing here can both
                // start a collection.
                mIsCollecting.getAndSet(true);

                TaskExecutor.submitRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mCollector.setDeviceId(mDeviceId);
                            // If collect returns null, mHasCollected stays false and a later call
                            // collects again.
                            mDeviceInfo = mCollector.collect(sAppContext, AntiFraudManager.this, 0);
                            if (mDeviceInfo == null) {
                                return;
                            }

                            if (Logger.isDebugEnabled()) {
                                Logger.debug("AntiFraudManager", "collect device info success");
                            }

                            tryUploadAntiFraudData(mDeviceInfo);
                            // This is set only after the upload has been handed off. The upload
                            // may still be rate-limited or fail.
                            mHasCollected.getAndSet(true);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        // Reached on success, on exception and on the null return, so the next
                        // call can collect again.
                        mIsCollecting.getAndSet(false);
                    }
                });
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Each check below returns silently. The caller is not told that nothing was uploaded.
     */
    private void tryUploadAntiFraudData(final JSONObject json) {
        try {
            if (Logger.isDebugEnabled()) {
                Logger.debug("AntiFraudManager", "tryUploadAntiFraudData");
            }

            if (mIsUploading.get()) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "mIsUploading = false");
                }
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(sAppContext)) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "isNetworkAvailable = false");
                }
                return;
            }

            if (!AntiFraudConfig.getInstance(sAppContext).isDeviceInfoEnabled()) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "isDeviceInfoSwitchEnabled = false");
                }
                return;
            }

            final long now = System.currentTimeMillis();
            final long lastRequestTime = AntiFraudConfig.getInstance(sAppContext).getLastRequestTime();
            // Minimum gap between successful uploads: 86400000 ms = 24 h.
            final long requestInterval = 86400000L;
            // A saved time in the future, such as after the clock moved back, is treated as
            // exactly 24 h ago, so the upload is allowed.
            final long last = lastRequestTime > now ? now - requestInterval : lastRequestTime;
            if (now - last < requestInterval) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "requestInterval < " + requestInterval);
                }
                return;
            }

            if (sDepend == null) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "sDepend == null");
                }
                return;
            }

            if (StringUtils.isEmpty(sDepend.getDeviceId())) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "sDepend.getDeviceId() = " + null);
                }
                return;
            }

            // Cleared in the worker's final step, so one upload runs at a time.
            mIsUploading.getAndSet(true);
            TaskExecutor.submitRunnable(new Runnable() {
                @Override
                public void run() {

                    boolean isOk = false;
                    try {
                        // Up to 3 attempts, stopping at the first that returns true.
                        for (int i = 0; (i < 3) && !isOk; ++i) {
                            isOk = uploadAntiFraudData(json);
                        }

                        if (isOk) {
                            if (Logger.isDebugEnabled()) {
                                Logger.debug("AntiFraudManager", "uploadAntiFraudData success");
                            }

                            // now is taken before the upload, so the 24 h window starts from when
                            // the request was decided, not when it finished.
                            AntiFraudConfig.getInstance(sAppContext).setLastRequestTime(now);
                        } else if (Logger.isDebugEnabled()) {
                            Logger.debug("AntiFraudManager", "uploadAntiFraudData fail");
                        }

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    mIsUploading.getAndSet(false);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private boolean uploadAntiFraudData(JSONObject json) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("AntiFraudManager", "uploadAntiFraudData start");
        }

        // Returns true so the retry loop stops. The timestamp is then saved even though nothing
        // was sent.
        if ((json == null) || (sDepend == null)) {

            if (Logger.isDebugEnabled()) {
                Logger.debug("AntiFraudManager", "json == null || sDepend == null");
            }

            return true;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", "android");

            // sDepend was already checked non-null above; these branches only guard against it
            // being cleared meanwhile.
            if (sDepend != null) {
                jsonObject.put("aid", sDepend.getAppId());
                jsonObject.put("did", sDepend.getDeviceId());
            }

            jsonObject.put("device_info", json);
            jsonObject.put("fingerprint", AntiFraudConfig.getInstance(sAppContext).getDeviceFingerprint());

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        try {
            byte[] data = jsonObject.toString().getBytes("UTF-8");
            String response;
            if (sDepend != null) {
                response = postCompressedData(sDepend.getUploadUrl(), data);
            } else {
                response = postCompressedData(defaultUrl, data);
            }

            if ((response == null) || (response.length() <= 0)) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("AntiFraudManager", "response == null || response.length() <= 0");
                }
                return false;
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug("AntiFraudManager", "response = " + response);
            }

            JSONObject jsonResponse = new JSONObject(response);

            int errno = jsonResponse.optInt("errno");
            // Both outcomes return true: the server answered, so no retry is made.
            if (errno == 0) {
                JSONObject jsonData = jsonResponse.optJSONObject("data");
                if (jsonData == null) {
                    return false;
                }

                String deviceFingerprint = jsonData.optString("fingerprint");
                AntiFraudConfig.getInstance(sAppContext).setDeviceFingerprint(deviceFingerprint);
                // arg1=1: a fingerprint is present; arg2=1: it came from an upload.
                Message msg = Message.obtain(mHandler, 1, 1, 1,
                        AntiFraudConfig.getInstance(sAppContext).getDeviceFingerprint());
                mHandler.sendMessage(msg);
            } else {
                String errmsg = jsonResponse.optString("errmsg");
                Logger.error("AntiFraudManager", "errno = " + errno + " errmsg = " + (errmsg == null ? "null" : errmsg));

                // arg1=0 with an empty fingerprint; handleMsg then falls back to the saved one.
                Message msg = Message.obtain(mHandler, 1, 0, 1, "");
                mHandler.sendMessage(msg);
            }

            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("AntiFraudManager", "request exception = " + e.getMessage());
            }
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("error", e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (sDepend != null) {
                sDepend.reportEvent("upload_anti_fraud_error", errorJson);
            }

            e.printStackTrace();
        }

        return false;
    }

    /**
     * The payload is gzipped and then encrypted. Returns null for an empty url or empty data, and
     * on a gzip write failure.
     */
    private String postCompressedData(String url, byte[] unCompressedData) throws Exception {
        if (!StringUtils.isEmpty(url) && (unCompressedData != null) && (unCompressedData.length > 0)) {
            byte[] zippedData;
            boolean isSuccessful;
            ByteArrayOutputStream out = new ByteArrayOutputStream(unCompressedData.length);
            GZIPOutputStream gzipOut = new GZIPOutputStream(out);

            try {
                gzipOut.write(unCompressedData);
            } catch (Throwable throwable) {
                Logger.warn("AntiFraudManager", "compress with gzip exception: " + throwable);
                return null;
            } finally {
                // Closing the gzip stream writes its trailer, so out.toByteArray must come after
                // close.
                gzipOut.close();
                out.close();
            }

            zippedData = out.toByteArray();
            byte[] encryptData = TTEncryptUtils.encrypt(zippedData, zippedData.length);
            if (encryptData != null) {
                isSuccessful = true;
                zippedData = encryptData;
            } else {
                isSuccessful = false;
            }

            UrlBuilder builder = new UrlBuilder(url);
            // An encryption failure throws. uploadAntiFraudData catches it and counts it as a
            // failed attempt.
            if (!isSuccessful)
                throw new RuntimeException("encrypt failed");
            String userType = "a";
            builder.addParam("tt_data", userType);
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // 压缩加密
            String contentType = "application/octet-stream;tt-data=a";

            extraHeaders.put("Content-Type", contentType);
            NetworkClient.RequestOptions requestOptions = new NetworkClient.RequestOptions();
            // Sent as raw encrypted bytes; the tt_data parameter and the Content-Type mark the
            // encoding.
            requestOptions.encrypted = true;
            return NetworkClient.getDefault().post(builder.build(), zippedData, extraHeaders, requestOptions);
        }

        return null;
    }

    @Override
    public String getChannelName() {
        if (sDepend != null) {
            return sDepend.getChannel();
        }

        return "unknown";
    }

    @Override
    public Map<String, AppInfoEntry> getAppInfoMap() {
        // riskDir defaults to "{}" when nothing is stored.
        return AppInfoParser.parse(AntiFraudConfig.getInstance(sAppContext).getRiskDir());
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }

        try {
            switch (msg.what) {
                case 1: {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("AntiFraudManager", "handle msg = " + msg.what);
                    }

                    if (sCallback != null) {
                        String fingerprint = msg.obj instanceof String ? (String) msg.obj : "";
                        // arg2 > 0 means from upload and arg1 > 0 means a fingerprint is present.
                        // An empty fingerprint falls back to the stored value.
                        sCallback.onResult(msg.arg2 > 0, msg.arg1 > 0,
                                TextUtils.isEmpty(fingerprint)
                                        ? AntiFraudConfig.getInstance(sAppContext).getDeviceFingerprint()
                                        : fingerprint);
                    }

                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Returns false for an empty url. defaultUrl must be set before calling, since
     * startsWith(null) throws.
     */
    public static boolean isDefaultUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(defaultUrl);
    }
}
