/*
 * Record of one ad tracking event: category, tag, two numeric values, an extra JSON object, a
 * source and the time it was made. Builder fills the extra JSON with log_extra, map entries and an
 * is_ad_event marker, then calls the package-private constructor. equals treats two events as the
 * same when their fields match, they were created within 200 ms of each other, and their extras
 * agree. hashCode leaves out the time and the extras to stay consistent with that.
 */
package com.ss.android.ad.core;

import com.bytedance.common.utility.StringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 广告Event记录类
 */
public class AdEvent {

    private final String category;
    private final String tag;
    private final long value;
    private final long extValue;
    private final JSONObject extraJson;

    private String source;
    /**
     * Set when the constructor runs. equals compares it with a 200 ms tolerance, and hashCode
     * ignores it.
     */
    private final long createTime;

    AdEvent(String source, String category,
            String tag,
            long value,
            long extValue,
            JSONObject extraJson) {
        this.source = source;
        this.category = category;
        this.tag = tag;
        this.value = value;
        this.extValue = extValue;
        this.extraJson = extraJson;

        createTime = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof AdEvent)) {
            return false;
        }
        AdEvent oe = (AdEvent) obj;
        // Example: events with the same category, tag and values created at 1000 and 1150 ms are
        // equal, while those created at 1000 and 1250 ms are not.
        boolean equals = StringUtils.equal(this.category, oe.category)
                && StringUtils.equal(this.tag, oe.tag)
                && this.value == oe.value
                && this.extValue == oe.extValue
                && Math.abs(createTime - oe.createTime) <= 200;
        if (equals) {
            equals = isSameExtra(oe);
        }
        return equals;
    }

    private boolean isSameExtra(AdEvent oe) {
        if (oe == null) return false;

        JSONObject otherJson = oe.extraJson;

        // A null extra on either side makes events unequal, even when both are null; events from
        // Builder.build always carry an extra.
        if (this.extraJson == null || otherJson == null) {
            return false;
        }
        if (this.extraJson == otherJson) {
            return true;
        }
        // Beyond identity, extras match on the log_extra string plus key count only, so other
        // differing values still compare equal. optString yields an empty string for a missing
        // key, so two extras that both lack log_extra match when their sizes agree.
        if (this.extraJson.optString("log_extra")
                .equals(otherJson.optString("log_extra"))
                && this.extraJson.length() == otherJson.length()) {
            return true;
        }
        return false;
    }

    public static String normalizeCategory(String category) {
        if (category == null) {
            return "";
        }

        // Example: feed_download_ad and embeded_ad become feed_ad, and story_detail becomes
        // detail_ad. Any other name, including an empty one, comes back unchanged.
        switch (category) {
            case "feed_download_ad":
                category = "feed_ad";
                break;
            case "embeded_ad":
                category = "feed_ad";
                break;
            case "story_detail":
                category = "detail_ad";
                break;
            default:
                break;
        }

        return category;
    }

    @Override
    public int hashCode() {
        // Leaves out createTime and the extra JSON, so events that are equal still hash alike.
        // A null category or tag hashes as zero.
        return (category == null ? 0 : category.hashCode()) + (tag == null ? 0 : tag.hashCode())
                + (int) value + (int) extValue;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public long getValue() {
        return value;
    }

    public long getExtValue() {
        return extValue;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public String getSource() {
        return source;
    }

    public static class Builder {

        private String source;
        private String category;
        private String tag;
        private long value;
        private long extValue;

        private String logExtra;
        private JSONObject extraData;
        private JSONObject extraJson;
        private Map<String, Object> extraMap;

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setValue(long value) {
            this.value = value;
            return this;
        }

        public Builder setExtValue(long extValue) {
            this.extValue = extValue;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public Builder setExtraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public Builder setExtraMap(Map<String, Object> extraMap) {
            this.extraMap = extraMap;
            return this;
        }

        /**
         * Keys already in the supplied extra JSON win over logExtra, the map entries and the
         * marker. That object is filled in place and kept by the event, not copied.
         */
        public AdEvent build() {
            if (StringUtils.isEmpty(this.source)) {
                this.source = "umeng";
            }
            if (extraJson == null) {
                extraJson = new JSONObject();
            }
            try {
                if (!extraJson.has("log_extra")) {
                    // org.json putOpt skips a null key or value, so a null logExtra leaves the key
                    // out.
                    extraJson.putOpt("log_extra", logExtra);
                }
                if (extraData != null && !extraJson.
                    has("ad_extra_data")) {
                    extraJson.putOpt("ad_extra_data",
                        extraData.toString());
                }
                if (extraMap != null && !extraMap.isEmpty()) {
                    for (Map.Entry<String, Object> entry : extraMap.entrySet()) {
                        if (!extraJson.has(entry.getKey())) {
                            extraJson.putOpt(entry.getKey(), entry.getValue());
                        }
                    }
                }
                if (!extraJson.has("is_ad_event")) {
                    // The marker is the string "1", not a number or a boolean.
                    extraJson.putOpt("is_ad_event", "1");
                }
            } catch (Exception e) {
            }
            // Any JSON error above is swallowed, so the event is still built with whatever keys
            // were added before it.
            return new AdEvent(source, category, tag, value, extValue, extraJson);
        }
    }
}
