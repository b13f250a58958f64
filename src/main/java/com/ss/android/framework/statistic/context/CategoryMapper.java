/*
 * Translates a few capitalized category names to their lowercase forms through a fixed table, and
 * returns any other name unchanged.
 */
package com.ss.android.framework.statistic.context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CategoryMapper {
    private static final Map<String, String> categories;
    static {
        categories = new LinkedHashMap<>();

        categories.put("Article", "article");
        categories.put("Video", "video");
        categories.put("Gif", "gif");
        categories.put("Gallery", "gallery");
    }

    /**
     * Example: "Video" returns "video", while "News" or null is not in the table and is returned
     * as given.
     */
    public static String mapName(String categoryName) {
        if (categories.containsKey(categoryName)) {
            return categories.get(categoryName);
        } else {
            return categoryName;
        }
    }

    public static String map(String categoryName) {
        return mapName(categoryName);
    }
}
