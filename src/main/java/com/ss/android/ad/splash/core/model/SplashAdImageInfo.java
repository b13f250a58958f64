/*
 * Parses one splash image description from JSON into its candidate URLs, pixel size and resource
 * uri. fromJson returns an instance only when "url_list" is an array and "uri" is non-empty, and
 * returns null otherwise. The URL list can still come back empty, and width and height default to
 * 0 when missing. isValid is the stricter check of whether the image can be used.
 */
package com.ss.android.ad.splash.core.model;

import com.ss.android.utils.app.ListUtils;
import com.bytedance.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开屏图片信息
 */
public class SplashAdImageInfo {

    /**
     * 图片url列表
     */
    private List<String> mUrlList;

    /**
     * 图片宽
     */
    private int mWidth;

    /**
     * 图片高
     */
    private int mHeight;

    /**
     * 图片资源id
     */
    private String mUri;

    /**
     * Private, so fromJson is the only way to create an instance.
     */
    private SplashAdImageInfo(List<String> urlList, int width, int height, String uri) {
        mUrlList = urlList;
        mWidth = width;
        mHeight = height;
        mUri = uri;
    }

    public static SplashAdImageInfo fromJson(JSONObject data) {
        if (data == null) {
            return null;
        }
        JSONArray urlListArray = data.optJSONArray("url_list");
        // Only an initial capacity: more than three URLs are still added.
        List<String> urlList = new ArrayList<String>(3);

        if(urlListArray != null){
            for(int i = 0; i < urlListArray.length(); i++) {
                JSONObject urlObject = urlListArray.optJSONObject(i);
                // Entries that are not objects, or that have an empty "url", are skipped, so list
                // positions can differ from array positions.
                if (urlObject != null) {
                    String url = urlObject.optString("url");
                    if (!StringUtils.isEmpty(url)) {
                        urlList.add(url);
                    }
                }
            }
            int width = data.optInt("width");
            int height = data.optInt("height");
            String uri = data.optString("uri");

            // A missing or empty uri throws the whole image away, even if it had URLs.
            if (StringUtils.isEmpty(uri)) {
                return null;
            }

            return new SplashAdImageInfo(urlList, width, height, uri);
        }

        // Reached when "url_list" is absent or is not an array.
        return null;
    }

    public List<String> getUrlList() {
        return mUrlList;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getUri() {
        return mUri;
    }

    /**
     * 检测图片对象是否正确
     */
    public boolean isValid() {
        // Requires a positive width and height, at least one URL and a non-empty uri.
        if (mWidth > 0 && mHeight > 0
                && !ListUtils.isEmpty(mUrlList)
                && !StringUtils.isEmpty(mUri)) {
            // Uses the first non-empty URL among the first three entries; for example ["", "",
            // "c"] is valid through "c", but a list with three empty entries is invalid even if a
            // fourth is set.
            String url = mUrlList.get(0);
            if (StringUtils.isEmpty(url) && mUrlList.size() >= 2) {
                url = mUrlList.get(1);
                if (StringUtils.isEmpty(url) && mUrlList.size() >= 3) {
                    url = mUrlList.get(2);
                }
            }
            return !StringUtils.isEmpty(url);
        }

        return false;
    }
}
