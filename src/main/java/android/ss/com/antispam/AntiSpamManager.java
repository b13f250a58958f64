/*
 * Adds anti-spam signing parameters to outgoing request URLs and keeps an estr string in
 * multi-process preferences for the registry this handler joins. init works only in the main
 * process: it loads the userinfo native library and registers with the registry, and until it
 * succeeds signUrl returns URLs unchanged. signUrl rebuilds the URL with ts, digests the post body
 * and common params into a flat key/value array, and asks UserInfo for a signature that yields as
 * and mas. The device id and timestamp come from the DeviceSession held by AntiSpamHolder, and a
 * static Checker can switch signing and the sp name request off.
 */
package android.ss.com.antispam;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.loader.LibraryLoader;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.ss.android.common.applog.AntiSpamHandler;
import com.ss.android.common.applog.AntiSpamRegistry;
import com.ss.android.common.applog.CommonParamsHelper;
import com.ss.android.common.applog.GlobalContext;
import com.ss.android.common.applog.UserInfo;
import com.ss.android.utils.app.MultiProcessSharedProvider;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.app.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AntiSpamManager implements AntiSpamHandler
{

    /**
     * Created once by getInstance, so the context passed on the first call is the one kept.
     */
    private static AntiSpamManager instance;

    /**
     * While serverTime is not positive, getElapsedSeconds ignores both clock fields and uses the
     * local clock.
     */
    private long             serverTime   = -1;
    private long             localTime    = -1;
    /**
     * Becomes true only after init loads the library and registers; signUrl and requestSpName do
     * nothing until then.
     */
    private boolean          initialized  = false;
    private Context          context;
    /**
     * Optional switch shared by every instance; a null checker counts as enabled.
     */
    public static Checker    checker;

    public static void setChecker(Checker checker_) {
        checker = checker_;
    }

    protected AntiSpamManager(Context context_) {

        context = context_;

    }

    /**
     * Double-checked creation: the inner null test stops two threads that both passed the outer
     * test from each building an instance.
     */
    public static AntiSpamManager getInstance(Context context_) {
        if (instance == null) {
            synchronized (AntiSpamManager.class) {
                if (instance == null) {
                    instance = new AntiSpamManager(context_);
                }
            }
        }
        return instance;
    }

    public void init() {
        try {

            // Outside the main process init returns early, leaving initialized false, so signUrl
            // there passes URLs through unsigned.
            if (!com.ss.android.application.app.protector.util.ProcessUtils.isMainProcess(context))
                return;

            GlobalContext.setContext(context);
            LibraryLoader.loadLibrary(context, "userinfo");
            // Registration comes after the library load, so a load failure leaves this handler
            // unregistered and initialized false.
            AntiSpamRegistry.getInstance().register(this);
            initialized = true;
        } catch (Throwable e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    private boolean hasNoSignParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String targetStr =url.substring(url.indexOf('?') + 1);

        try
        {
            String[] split = targetStr.split("&");
            for (int i = 0; i < split.length; i++) {
                String param = split[i];

                String[] splitS = param.split("=");
                // Empty parts, such as the one between "&&", are skipped by the emptiness test on
                // param.
                if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(splitS[0])) {
                    if (TextUtils.equals(splitS[0], "as") || TextUtils.equals(splitS[0], "ts")||TextUtils.equals(splitS[0], "mas")) {
                        return false;
                    }
                }
            }

        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Every early exit and every failure returns the URL without signing parameters. Only
     * postData[0] is used, and addRticket adds the common params to the signed data.
     */
    public String signUrl(String url, boolean addRticket, Context context_, int postDataLength, Object... postData) {

        if (!initialized) {
            return url;
        }

        if (TextUtils.isEmpty(url)) {
            return url;
        }

        if (checker != null && !checker.isEnabled()) {
            return url;
        }

        // A URL that already carries as, ts or mas is returned as is, so it is never signed twice.
        if (!hasNoSignParams(url)) {
            return url;
        }

        try
        {
            Map<String, String> extraParams = new LinkedHashMap<>();
            // parseUrl fills extraParams, and the pair's two parts are joined into the URL used
            // from here on; if it throws, the original URL is kept.
            if (url.contains("cp=")) {
                try {
                    Pair<String, String> cleanedPair = UrlUtils.parseUrl(url, extraParams);
                    url = cleanedPair.first + cleanedPair.second;
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            }

            int elapsedSeconds = getElapsedSeconds();
            // A negative time is clamped to 0 before it is used for both ts and the signature.
            if (elapsedSeconds < 0) {
                elapsedSeconds = 0;
            }
            UrlBuilder urlBuilder = new UrlBuilder(url);

            Map<String, String> secParams = new LinkedHashMap<>();

            Map<String, String> allQueries = new LinkedHashMap<>();
            // cp is held back in secParams so that it is added after as and mas; the other
            // extracted params are re-added before ts.
            if (extraParams.size() > 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {

                    if (entry == null) {
                        continue;
                    }

                    if ("cp".equals(entry.getKey())) {
                        secParams.put(entry.getKey(), entry.getValue());
                    } else {
                        urlBuilder.addParam(entry.getKey(), entry.getValue());
                    }
                }
            }

            // ts takes the same elapsedSeconds later passed to UserInfo.getUserInfo, so the query
            // value and the signed value agree.
            urlBuilder.addIntParam("ts", elapsedSeconds);

            Map<String, String> allPostDatas = new LinkedHashMap<>();
            // A TypedOutput body is written to memory first so that its bytes can be digested. Any
            // other type, or an empty postData, adds no d entry.
            if (postData != null && postData.length > 0) {
                Object temp = postData[0];
                if (temp instanceof TypedOutput) {
                    TypedOutput typedOutput = (TypedOutput) temp;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    typedOutput.writeTo(stream);
                    allPostDatas.put("d", DigestUtils.digest(stream.toByteArray()));
                } else if (temp instanceof byte[]) {
                    allPostDatas.put("d", DigestUtils.digest((byte[]) temp));
                }
            }

            if (addRticket) {
                CommonParamsHelper.putCommonParams(allQueries, true);

                // _rticket is dropped from the common params so that it is not part of the signed
                // data.
                if (allQueries.containsKey("_rticket")) {
                    allQueries.remove("_rticket");
                }
            }

            int index = 0;
            // The array is flat, with the key followed by its value: the post digest entry first,
            // then the common params. With d and three common params it has length 8 and index
            // ends at 8. Null keys and values become empty strings.
            String[] data = new String[(allPostDatas.size() + allQueries.size()) * 2];

            String key, value;
            String valueText;
            for (String key_ : allPostDatas.keySet()) {
                key = key_;
                value = allPostDatas.get(key);
                String keyText;
                if (key == null) {
                    keyText = "";
                } else {
                    keyText = key;
                }
                data[index++] = keyText;
                if (value == null) {
                    valueText = "";
                } else {
                    valueText = value;
                }
                data[index++] = valueText;
            }
            for (String key_ : allQueries.keySet()) {
                key = key_;
                value = allQueries.get(key);
                String keyText;
                if (key == null) {
                    keyText = "";
                } else {
                    keyText = key;
                }
                data[index++] = keyText;
                if (value == null) {
                    valueText = "";
                } else {
                    valueText = value;
                }
                data[index++]  = valueText;
            }

            // builtUrl holds the extracted params and ts but not yet as, mas or cp; this is the
            // URL that gets signed.
            String builtUrl = urlBuilder.build();

            String deviceId = AntiSpamHolder.getInstance().getClient().getDeviceId();

            // sync runs after the device id is read and before the timestamp. A timestamp that
            // does not parse as a long throws, and the catch returns the URL unsigned.
            AntiSpamHolder.getInstance().getClient().sync();

            long timestamp = Long.parseLong(AntiSpamHolder.getInstance().getClient().getTimestamp());

            String as = null;
            String mas = null;
            // With no device id the URL returned is the one rebuilt after parseUrl, without ts or
            // any signature.
            if (TextUtils.isEmpty(deviceId)) {
                return url;
            } else {
                String userinfo = UserInfo.getUserInfo(elapsedSeconds, builtUrl, data, deviceId);
                if (!TextUtils.isEmpty(userinfo)) {
                    // For an even-length result, as is the first half; for 44 characters that is
                    // the first 22. mas is those characters' bytes encrypted by a SecureSdk
                    // created for this timestamp and device id, then encoded.
                    if (userinfo.length() % 2 == 0) {
                        String temp0 = userinfo;
                        as = temp0.substring(0, temp0.length() >> 1);

                        com.ss.sys.ces.sdk.SecureSdk drfaSdk = com.ss.sys.ces.sdk.SecureSdkFactory.create(context_, timestamp);
                        drfaSdk.setDeviceId(deviceId);
                        drfaSdk.setParam("did", deviceId);
                        byte[] target = drfaSdk.encrypt(as.getBytes());
                        mas = DigestUtils.encode(target);
                    } else {
                        // fallback values when the native signature is malformed
                        as = "a1qwert123";
                        mas = "123";
                    }
                } else {
                    // fallback values when no native signature was produced
                    as = "a1iosdfgh";
                    mas = "123";
                }
            }
            // The order is as, then mas, then cp from secParams, each added after ts.
            urlBuilder.addParam("as", as);
            urlBuilder.addParam("mas", mas);

            if (secParams.size() > 0) {
                for (Map.Entry<String, String> entry : secParams.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    urlBuilder.addParam(entry.getKey(), entry.getValue());
                }
            }

            return urlBuilder.build();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public String getAntispamEstr() {
        try
        {
            // Returns the saved estr, or the built-in default when the key is absent or the read
            // throws.
            return MultiProcessSharedProvider.getPreferences(context).getString("antispam_estr", "2a35c29661d45a80fdf0e73ba5015be19f919081b023e952c7928006fa7a11b3");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return "2a35c29661d45a80fdf0e73ba5015be19f919081b023e952c7928006fa7a11b3";
    }

    @Override
    public void saveAntispamEstr(String antispamEstr) {
        try
        {
            // A failed write is only printed, so callers cannot tell whether the estr was stored.
            MultiProcessSharedProvider.SharedEditor edit = MultiProcessSharedProvider.edit(context);
            edit.putString("antispam_estr", antispamEstr);
            edit.apply();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void requestSpName() {

        // Uses the same initialized and checker gates as signUrl.
        if (!initialized) {
            return;
        }

        if (checker != null && !checker.isEnabled()) {
            return;
        }

        // Sends a single spname param through the held client; this line runs outside any try, so
        // an exception from the client reaches the caller.
        DeviceSession client = AntiSpamHolder.getInstance().getClient();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("spname", "mainapp");
        client.request(true, "https://api.example/app/sp/", params);
    }

    /**
     * With serverTime set, the server time is moved forward by the local time that has passed
     * since localTime. With serverTime 1,000,000, localTime 400,000 and a local time of 700,000
     * ms, the result is 1,300,000 ms, which gives 1300 seconds. The division by 1000 happens
     * before the cast to int.
     */
    private int getElapsedSeconds() {
        long currentTime = System.currentTimeMillis();
        if (this.serverTime > 0) {
            currentTime = (this.serverTime + System.currentTimeMillis()) - this.localTime;
        }
        return (int)  (currentTime / 1000);
    }


    /**
     * When isEnabled returns false, signUrl returns URLs unchanged and requestSpName sends
     * nothing.
     */
    public static interface Checker {

        boolean isEnabled();
    }
}
