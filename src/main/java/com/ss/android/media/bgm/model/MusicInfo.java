package com.ss.android.media.bgm.model;

import org.json.JSONObject;

/**
 * A background-music track: its catalogue data and, once downloaded, the local file.
 */
public class MusicInfo {

    public long id;
    public String title;
    public String author;
    public String coverUrl;
    public String downloadUrl;
    /** Length in seconds, as the catalogue gives it. */
    public int duration;
    /**
     * Null until a download succeeds or a cached file is found.
     */
    private String filePath;

    /**
     * Missing fields become 0 or empty strings.
     */
    public static MusicInfo fromJson(JSONObject json) {
        MusicInfo info = new MusicInfo();
        info.id = json.optLong("id");
        info.title = json.optString("title");
        info.author = json.optString("author");
        info.coverUrl = json.optString("cover_url");
        info.downloadUrl = json.optString("url");
        info.duration = json.optInt("duration");
        return info;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDurationMs() {
        // Multiplies as long so the product cannot overflow int. For example, 90 s gives 90000.
        return duration * 1000L;
    }
}
