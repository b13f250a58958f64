/*
 * Decrypts an AES-encrypted JSON map of labels to package names and parses it with Gson. It
 * returns a JSONObject recording, for each label, whether that package is installed. Any exception
 * during decryption, parsing or lookup is printed and swallowed. The caller then gets an empty or
 * partly filled object instead of an exception.
 */
package com.ss.android.application.app.installcheck;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.IntentHelper;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.app.crypto.AesCrypto;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstalledAppChecker {
    private static final String TAG = "a";
    private static final String PCK_NAME_KEY_PREFIX = "found_";

    public static JSONObject buildInstalledAppsJson(String encryptedPckNames) {
        JSONObject pckNamesObject = new JSONObject();

        // Null or empty input skips all work and returns an empty object.
        if (encryptedPckNames != null && !"".equals(encryptedPckNames)) {
            try {
                String appsInfoStr = AesCrypto.decryptString(
                        new AesCrypto.CipherConfig.Builder("YOUR_PACKAGE_LIST_KEY").build(),
                        encryptedPckNames
                );
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // If the decrypted text is empty or the JSON literal null, Gson returns null. The
                // loop then throws NullPointerException, which is caught below.
                Map<String, String> packageNames = GsonHolder.getGson().fromJson(appsInfoStr, type);
                int found;
                for (Map.Entry<String, String> entry : packageNames.entrySet()) {
                    found = IntentHelper.isAppInstalled(BaseApplication.getInstance(), entry.getValue()) ? 1 : 0;
                    // Each key is "found_" plus the map key, with the value 1 if installed and 0
                    // if not. For example, the entry "x" -> "com.example.app" with that app
                    // installed gives "found_x": 1.
                    pckNamesObject.put(PCK_NAME_KEY_PREFIX + entry.getKey(), found);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pckNamesObject;
    }
}
