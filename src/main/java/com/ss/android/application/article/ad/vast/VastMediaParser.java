package com.ss.android.application.article.ad.vast;

import android.text.TextUtils;

import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta.MetaItem;

import java.util.List;

/**
 * Picks the media file a native video ad plays from the MediaFile entries VastParser read
 * (id holds the height attribute, label the width, url the file).
 */
public class VastMediaParser {

    private VastMediaParser() {
    }

    /**
     * Returns the first entry with a URL whose type is an mp4 video, else the first entry with a
     * URL, else null.
     */
    public static Dimension parseMediaFile(List<MetaItem> mediaFiles) {
        // A null list gives null, as does a list where no entry has a URL.
        if (mediaFiles == null) {
            return null;
        }
        MetaItem chosen = null;
        for (MetaItem item : mediaFiles) {
            // Entries without a URL are never chosen, whatever their type.
            if (item == null || TextUtils.isEmpty(item.getUrl())) {
                continue;
            }
            // The type match ignores case; the first mp4 ends the search and wins over any earlier
            // fallback.
            if ("video/mp4".equalsIgnoreCase(item.getType())) {
                chosen = item;
                break;
            }
            // Only the first usable entry is kept as fallback.
            if (chosen == null) {
                chosen = item;
            }
        }
        // Label goes in as width and id as height, matching how the entries hold them.
        return chosen == null ? null
                : new Dimension(chosen.getUrl(), chosen.getLabel(), chosen.getId(), chosen.getType());
    }

    public static class Dimension {
        private final String url;
        private final String width;
        private final String height;
        private final String type;

        public Dimension(String url, String width, String height, String type) {
            this.url = url;
            this.width = width;
            this.height = height;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getType() {
            return type;
        }
    }
}
