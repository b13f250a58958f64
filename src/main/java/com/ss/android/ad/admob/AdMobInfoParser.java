/*
 * Pulls values the AdMob native ad objects do not expose by walking their private fields with
 * reflection and reading a JSON object found at the end of that chain. Both public methods follow
 * the same path: from the ad to an inner object, then to a field declared on that object's
 * superclass, then to a response object and its JSON, which a parser turns into a string. Any step
 * that fails yields an empty string, never null and never an exception.
 */
package com.ss.android.ad.admob;

import com.bytedance.common.utility.Logger;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMobInfoParser {

    private static final String TAG = "b";

    static String getAppPackageName(NativeAppInstallAd ad) {
        String appPackageName = "";
        try {
            // getPrivateField returns null when a field is absent. The next dereference then
            // throws, and the catch below turns that into the empty result.
            Object appInstallImpl = getPrivateField(ad, "zzbwe");
            // The field is looked up on the superclass because getDeclaredField only sees fields
            // declared by the exact class it is called on.
            Field engineField = appInstallImpl.getClass().getSuperclass().getDeclaredField("zzalc");
            engineField.setAccessible(true);
            Object engine = engineField.get(appInstallImpl);
            Object adResponse = getPrivateField(engine, "o");
            JSONObject adJson = (JSONObject) getPrivateField(adResponse, "g");
            appPackageName = parsePackageName(adJson);
        } catch (Throwable e) {
        }
        return appPackageName;
    }

    static String getContentUrl(NativeContentAd ad) {
        String clickUrl = "";
        try {
            Object contentImpl = getPrivateField(ad, "zzbwi");
            Field engineField = contentImpl.getClass().getSuperclass().getDeclaredField("zzalc");
            engineField.setAccessible(true);
            Object engine = engineField.get(contentImpl);
            Object adResponse = getPrivateField(engine, "m");
            JSONObject adJson = (JSONObject) getPrivateField(adResponse, "g");
            clickUrl = parseClickUrl(adJson);
        } catch (Throwable e) {
        }
        return clickUrl;
    }

    private static Object getPrivateField(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reads app_id. A missing key makes getString throw, which returns an empty string here.
     */
    private static String parsePackageName(JSONObject object) {
        try {
            String packageName = object.getString("app_id");
            Logger.debug(TAG, "fetchPackageName, packageName-->" + packageName);
            return packageName;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String parseClickUrl(JSONObject object) {
        try {
            JSONObject trackingUrlsAndActions = object.getJSONObject("tracking_urls_and_actions");
            if (trackingUrlsAndActions != null) {
                JSONArray array = trackingUrlsAndActions.getJSONArray("click_actions");
                if (array != null) {
                    // Only the first click action is used. An empty array throws here and ends in
                    // the empty string below.
                    JSONObject obj = array.getJSONObject(0);
                    String url = obj.getString("url");
                    Logger.debug(TAG, "fetchUrl, url-->" + url);
                    return url;
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

}
