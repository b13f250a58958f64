/*
 * Builds ImageSource objects from several image descriptions, and each factory returns null when
 * it finds no url to use. A url beginning with "/" is treated as a local file path and sets
 * isLocal and path. fromImage and fromJson read at most the first three entries and drop empty
 * urls, while fromUrls and fromBzImage keep the whole list.
 */
package com.ss.android.application.app.image;

import android.text.TextUtils;

import com.ss.android.buzz.BzImage;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Source of an image: a local path if one is known, and a list of urls.
 */
public class ImageSource {
    /**
     * Defaults to false; none of the factories below set it.
     */
    private boolean enabled;

    public boolean isLocal;
    public String path;
    public List<String> urls;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static ImageSource fromImage(Image image) {
        if (image == null) {
            return null;
        }

        ImageSource imageSource = new ImageSource();
        // A local_uri sets the local path first, but a later url starting with "/" overrides it.
        if (!TextUtils.isEmpty(image.local_uri)) {
            imageSource.isLocal = true;
            imageSource.path = image.local_uri;
        }
        final List<String> urls = new ArrayList<>();

        // add 3 url at most
        int urlCount = Math.min(image.url_list.size(), 3);

        // Empty urls are skipped, so fewer than three may be kept. Example: entries "", "h1",
        // "/p.jpg", "h2" yield urls h1 and /p.jpg with path /p.jpg; h2 lies past the limit.
        for (int i = 0; i < urlCount; ++i) {
            String url = image.url_list.get(i).url;
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("/")) {
                    imageSource.isLocal = true;
                    imageSource.path = url;
                }
                urls.add(url);
            }
        }

        // Without any usable url the result is null, even when local_uri was set.
        if (urls.size() > 0) {
            imageSource.urls = urls;
            return imageSource;
        }

        return null;
    }

    public static ImageSource fromImageInfo(ImageInfo imageInfo) {
        if (null == imageInfo) {
            return null;
        }

        return fromUrls(imageInfo.mUrlList);
    }

    /**
     * The caller's list is stored as is, without the three-url limit, the empty-url filtering or
     * the local-path detection of the other factories.
     */
    public static ImageSource fromUrls(List<String> urls) {
        if (urls == null || urls.size() == 0) {
            return null;
        }

        ImageSource imageSource = new ImageSource();
        imageSource.urls = urls;
        return imageSource;
    }

    public static ImageSource fromBzImage(BzImage bzImage, boolean isLarge) {
        if (bzImage == null) {
            return null;
        }

        List<String> urlList = bzImage.collectUrls(isLarge);

        if (urlList.size() <= 0) {
            return null;
        }

        ImageSource imageSource = new ImageSource();
        imageSource.urls = urlList;

        // Unlike fromImage and fromJson, the first url starting with "/" sets the path.
        for (String url : imageSource.urls) {
            if (url.startsWith("/")) {
                imageSource.isLocal = true;
                imageSource.path = url;
                break;
            }
        }

        return imageSource;
    }

    public static ImageSource fromJson(String jsonData) {
        ImageSource imageSource = new ImageSource();
        final List<String> urls = new ArrayList<>();

        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }

        // A JSONException, such as an entry lacking "url", ends the loop, but urls gathered before
        // it are kept. Example: if the second of four entries has no url, the result holds only
        // the first url.
        try {
            JSONArray urlList = new JSONArray(jsonData);
            int count = urlList.length();
            if (count > 3) {
                count = 3;
            }

            for (int i = 0; i < count; ++i) {
                JSONObject urlObject = urlList.getJSONObject(i);
                String url = urlObject.getString("url");

                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("/")) {
                        imageSource.isLocal = true;
                        imageSource.path = url;
                    }
                    urls.add(url);
                }
            }
        } catch (JSONException e) {
        }

        if (urls.size() > 0) {
            imageSource.urls = urls;
            return imageSource;
        }

        return null;
    }
}
