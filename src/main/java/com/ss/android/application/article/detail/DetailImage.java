/*
 * Gallery entry holding an image, its description, an optional related ad, a type and article
 * items, parsed from JSON arrays and compared by all five fields.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.model2.VideoAdItem;
import com.ss.android.framework.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailImage {

    public ImageInfo image;
    public String description = "";
    public VideoAdItem relatedAd;
    public int type;
    public List<ArticleDetailInfo> items;
    /**
     * Returns null for a null or empty array, and also when any entry throws, such as one without
     * an "image" object; entries whose image parses to null are skipped, so the list can be
     * shorter or empty.
     */
    public static List<DetailImage> parseList(JSONArray objectArray) {
        if (objectArray != null && objectArray.length() > 0) {
            try {
                List<DetailImage> galleryList = new ArrayList<DetailImage>();
                ImageInfo ii;
                DetailImage gi;
                JSONObject jsonObject;
                String description;
                int length = objectArray.length();
                for (int index = 0; index < length; index++) {
                    jsonObject = objectArray.getJSONObject(index);
                    ii = ImageInfo.fromJson(jsonObject.getJSONObject("image"), true);
                    // optString gives an empty string when the key is missing.
                    description = jsonObject.optString("description");
                    if (ii != null) {
                        gi = new DetailImage();
                        gi.image = ii;
                        gi.description = description;
                        // Parsed entries always get type 0, while relatedAd and items stay null.
                        gi.type = 0;
                        galleryList.add(gi);
                    }
                }
                return galleryList;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DetailImage that = (DetailImage) o;
        if (type != that.type) {
            return false;
        }
        if (image != null ? !image.equals(that.image) : that.image != null) {
            return false;
        }
        if (description != null ? !description.equals(that.description) : that.description != null) {
            return false;
        }
        if (relatedAd != null ? !relatedAd.equals(that.relatedAd) : that.relatedAd != null) {
            return false;
        }
        return items != null ? items.equals(that.items) : that.items == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the factor 31, so equal objects hash alike.
        int result = image != null ? image.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (relatedAd != null ? relatedAd.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }
}
