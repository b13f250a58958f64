/*
 * Holds one video item as parsed by Gson from server JSON, plus transient client-only fields. The
 * string type is mapped to an integer code, and most predicates test that code, so parse and
 * setType are the paths that keep the two in step. urlProvider exposes the URL list as a source
 * list for bitrate selection.
 */
package com.ss.android.application.article.video;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.article.ad.model2.EmbeddedAdItem;
import com.ss.android.application.article.video.bitrate.VideoSource;
import com.ss.android.application.article.video.bitrate.VideoSourceList;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoModel {

    /**
     * Transient, so it is never read from JSON. It is 0 until parse or setType runs, and assigning
     * type directly leaves it stale.
     */
    public transient int videoType;

    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("duration")
    public double duration;
    @SerializedName("list_play")
    public boolean listPlay;
    @SerializedName("landscape_enabled")
    public boolean landscapeEnable;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("codec_type")
    public String codec;
    @SerializedName("cdn_url")
    public String cdnUrl;
    /**
     * 1 for models built through the constructor, so auto-play holds unless a different value is
     * set.
     */
    @SerializedName("auto_play")
    public int autoPlay = 1;
    @SerializedName("extra")
    public VideoExtra extra;
    @SerializedName("type")
    public String type;
    @SerializedName("site")
    public String site;
    @SerializedName("url_list")
    public List<VideoUrlItem> urlList;
    @SerializedName("referer_vars")
    public UrlRewriteConfig refer;
    @SerializedName("degrade")
    public BackupUrlInfo degrade;

    @SerializedName("video_share_download_url")
    public String videoShareDownloadUrl;

    /**
     * These fields carry no SerializedName and are not transient, so Gson matches them by their
     * Java names.
     */
    public boolean playable;
    public boolean isLive;
    public transient EmbeddedAdItem primaryStream;
    public transient EmbeddedAdItem backupStream;
    /** Set once the post-video ad of this video was asked for, so it is asked once. */
    public transient boolean adRequested;

    /**
     * Reads urlList on every call, so a later reassignment of urlList is seen.
     */
    public VideoSourceList urlProvider = new VideoSourceList() {
        @Override
        public List<? extends VideoSource> getSources() {
            return urlList;
        }
    };

    /**
     * New models start with a non-null extra and an empty URL list.
     */
    public VideoModel() {
        extra = new VideoExtra();
        urlList = new ArrayList<>();
    }

    public static VideoModel parse(String json) {
        VideoModel model = GsonHolder.getGson().fromJson(json, VideoModel.class);
        // The code is derived after parsing because type arrives only as a string.
        model.videoType = getTypeCode(model.type);
        return model;
    }

    public void setType(String value) {
        type = value;
        videoType = getTypeCode(value);
    }

    /**
     * Null, empty or unknown strings give 0. For example, "gif_encrypt" gives 8, which both
     * isGifEncrypt and isAnyGif accept.
     */
    public static int getTypeCode(String value) {
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "youtube":
                    return 1;
                case "youtube_leech":
                    return 2;
                case "facebook":
                    return 3;
                case "gif":
                    return 4;
                case "native":
                    return 5;
                case "youtube_ps":
                    return 6;
                case "native_encrypt":
                    return 7;
                case "gif_encrypt":
                    return 8;
                case "leech":
                    return 9;
                case "dailymotion":
                    return 10;
            }
        }

        return 0;
    }

    public boolean isNativeEncrypt() {
        return videoType == 7;
    }

    public boolean isDailymotion() {
        return videoType == 10;
    }

    public boolean isYoutubePs() {
        return videoType == 6;
    }

    public boolean isNative() {
        return videoType == 5;
    }

    /**
     * True for every code except 0, 1 and 6.
     */
    public boolean isCustomSource() {
        return isYoutubeLeech() || isFacebook() || isAnyGif() || isNativeEncrypt() || isNative() || isLeech() || isDailymotion();
    }

    public boolean isYoutube() {
        // Code 2 counts as YouTube only while the settings flag is on, so the result can change
        // without the model changing. With the flag on, code 2 satisfies both this and
        // isCustomSource.
        return videoType == 1 || (SettingsManager.getInstance().getDegreeYoutubeLeech() && videoType == 2);
    }

    public boolean isYoutubeLeech() {
        return videoType == 2;
    }

    public boolean isFacebook() {
        return videoType == 3;
    }

    public boolean isLeech() {
        return videoType == 9;
    }

    public boolean isGif() {
        return videoType == 4;
    }

    public boolean isGifEncrypt() {
        return videoType == 8;
    }

    public boolean isAnyGif() {
        return videoType == 4 || videoType == 8;
    }

    /** A GIF delivered as an (encrypted) video stream. */
    public boolean isGifVideo() {
        return isGifEncrypt();
    }

    /** True when the model names something to play: an id, a CDN url or source urls. */
    public boolean isValid() {
        // Any one of the three is enough.
        return !TextUtils.isEmpty(id) || !TextUtils.isEmpty(cdnUrl) || (urlList != null && !urlList.isEmpty());
    }

    /** True when the server gave the video's width and height. */
    public boolean hasVideoSize() {
        return width > 0 && height > 0;
    }

    public boolean isListPlay() {
        return listPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay == 1;
    }

    public static class VideoExtra {
        @SerializedName("rule")
        public String rule;
        @SerializedName("origin")
        public String origin;
    }

    public static class VideoUrlItem implements VideoSource {
        @SerializedName("text")
        public String text;
        @SerializedName("bit_rate")
        public int bitRate;
        @SerializedName("urls")
        public List<String> urls;
        @SerializedName("codec_type")
        public String codecType;
        @SerializedName("preload_size")
        public Map<Long, Long> preloadSize;

        @Override
        public String getCodec() {
            return urls != null && !urls.isEmpty() ? urls.get(0) : null;
        }

        @Override
        public int getBitrate() {
            return bitRate;
        }

        @Override
        public String getUrl() {
            return text;
        }

        @Override
        public String getResolution() {
            return codecType;
        }
    }
}
