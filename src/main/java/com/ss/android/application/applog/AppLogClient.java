package com.ss.android.application.applog;

import android.content.Context;
import android.ss.com.antispam.AntiSpamManager;
import android.ss.com.antispam.DeviceSession;

import com.ss.android.deviceregister.DeviceRegister;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.task.BackgroundTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the device session for the anti-spam layer; its device-register callbacks do nothing.
 */
public class AppLogClient extends AntiSpamManager implements DeviceSession, DeviceRegister.Callback {
    public AppLogClient(Context context) {
        super(context);
    }

    @Override
    public void request(boolean flag, final String url, final Map<String, String> params) {
        // The network call runs on a background task, so request returns at once and results
        // are saved as the anti-spam estr.
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    final String rsp = NetApiClient
                            .getInstance()
                            .getPlain(BaseApiClient.appendParams(url, params));
                    final JSONObject jRsp = new JSONObject(rsp);
                    // Only an explicit status_code of 0 counts as success; a missing code or any
                    // other value goes to onRequestFailed.
                    if (jRsp.has("status_code") && jRsp.optInt("status_code") == 0) {
                        // If "data" is absent, the next line throws, and the catch below only
                        // prints the error, so onRequestFailed is not called.
                        JSONObject data = jRsp.optJSONObject("data");
                        saveAntispamEstr(data.optString("estr", "2a35c29661d45a80fdf0e73ba5015be19f919081b023e952c7928006fa7a11b3"));
                    } else {
                        new Exception("err response = " + rsp).printStackTrace();
                    }
                } catch (Exception e) {
                    // A network or JSON parse error is printed here; the stored estr stays.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onIdsChanged(String first, String second) {

    }

    @Override
    public void onLoaded(boolean flag) {

    }

    @Override
    public void onConfigUpdated(boolean flag, boolean otherFlag) {

    }

    @Override
    public String getDeviceId() {
        return AppLogManager.getDeviceId();
    }

    @Override
    public String sync() {
        // This always returns an empty string.
        return "";
    }

    @Override
    public String getTimestamp() {
        // This always returns the fixed value "1211".
        return "1211";
    }
}
