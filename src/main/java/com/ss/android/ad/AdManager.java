package com.ss.android.ad;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.utils.GsonHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The settings of one ad provider as the server sends them (app settings "ad_configs"): its id and
 * name, its placements, how many ads it keeps and how long they live.
 */
public class AdManager {
    @SerializedName("provider_id")
    public int providerId;
    @SerializedName("provider")
    public String provider;
    @SerializedName("strategy")
    public String strategy;
    @SerializedName("code_id")
    public String codeId;
    /** Seconds an ad of this provider stays usable. */
    @SerializedName("expires")
    public long expires;
    /** Seconds a request may take. */
    @SerializedName("ad_request_timeout")
    public int adRequestTimeout;
    @SerializedName("buffer_size")
    public int bufferSize;
    @SerializedName("max_impression_count")
    public int maxImpressionCount;
    @SerializedName("placements")
    public AdRequestCallback placements;

    /**
     * The provider configs of the app settings' "ad_config" array; null when the settings have no
     * such array, so the stored configs stay. Entries that are not objects or fail to parse are
     * left out.
     */
    public static List<AdManager> parseAdConfigs(JSONArray array) {
        if (array == null) {
            return null;
        }
        // An array of only bad entries gives an empty list, not null, so the stored configs are
        // then replaced.
        List<AdManager> configs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                // Each entry goes back to text for Gson; an entry with fields of the wrong type
                // throws, and the catch below drops only that entry.
                AdManager config = GsonHolder.getGson().fromJson(item.toString(), AdManager.class);
                if (config != null) {
                    configs.add(config);
                }
            } catch (RuntimeException e) {
                // a malformed entry is skipped; the others are kept
            }
        }
        return configs;
    }

    /** A provider is usable when it has an id and at least one placement. */
    public boolean isValid() {
        // Example: providerId 3 with an empty slots map is invalid. The slots' own placement ids
        // are not checked here, so an invalid AdSlot can still sit in a valid provider.
        return providerId > 0 && placements != null && placements.slots != null && !placements.slots.isEmpty();
    }

    @Override
    public String toString() {
        return "AdManager{providerId=" + providerId + ", provider=" + provider + "}";
    }

    /**
     * The placements of a provider, by placement type.
     */
    public static class AdRequestCallback {
        @SerializedName("slots")
        public Map<String, AdSlot> slots;

        public static class AdSlot {
            @SerializedName("placement_id")
            public String placementId;
            @SerializedName("code_id")
            public String codeId;

            public boolean isValid() {
                // A slot needs a non-empty placement id; its codeId may be missing.
                return !TextUtils.isEmpty(placementId);
            }

            @Override
            public String toString() {
                return "AdSlot{placementId=" + placementId + "}";
            }
        }
    }
}
