/*
 * Describes one video attachment: its file path, cover image path, duration, width and height,
 * cover time stamp and a style value. It reports attachment type 2. An instance can be built from
 * an AlbumHelper.VideoInfo through createVideoAttachment, or rebuilt from a Parcel through
 * CREATOR. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * createType first, or values will land in the wrong fields.
 */
package com.ss.android.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.media.image.AlbumHelper;

public class VideoAttachment extends MediaAttachment implements Parcelable {
    private static final long serialVersionUID = -6114580037336615720L;

    private int id;
    private String videoPath;
    private String coverPath;
    private long duration;
    private int width;
    private int height;
    private int coverTimeStamp;
    private int mVideoStyle;


    public VideoAttachment() {
        super();
    }

    @Override
    public int getAttachmentType() {
        // 2 marks a video attachment
        return 2;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String mCoverPath) {
        this.coverPath = mCoverPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int mWidth) {
        this.width = mWidth;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int mHeight) {
        this.height = mHeight;
    }

    public int getCoverTimeStamp() {
        return coverTimeStamp;
    }

    public void setCoverTimeStamp(int coverTimeStamp) {
        this.coverTimeStamp = coverTimeStamp;
    }

    public void setVideoStyle(int style) {
        mVideoStyle = style;
    }

    public int getVideoStyle() {
        return mVideoStyle;
    }

    /**
     * Maps the default "other" to "localfile"; any other non-empty type is returned unchanged. A
     * null or empty type falls through to the base class, which stores and returns "other" on that
     * call.
     */
    @Override
    public String getCreateType() {
        if ("other".equals(createType)) {
            return "localfile";
        }
        return super.getCreateType();
    }

    /**
     * Nothing is cached in this class, so clearing does nothing.
     */
    @Override
    public void clearCache() {

    }

    /**
     * A null VideoInfo yields an attachment with default values. Cover path, cover time stamp and
     * style are never set here and stay at their defaults.
     */
    public static VideoAttachment createVideoAttachment(AlbumHelper.VideoInfo vi) {
        final VideoAttachment ret = new VideoAttachment();
        if (vi != null) {
            ret.setId(vi.getId());
            ret.setVideoPath(vi.getVideoPath());
            ret.setDuration(vi.getDuration());
            ret.setHeight(vi.getImageHeight());
            ret.setWidth(vi.getImageWidth());
        }
        return ret;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createType);
        dest.writeInt(id);
        dest.writeString(videoPath);
        dest.writeString(coverPath);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(coverTimeStamp);
        dest.writeInt(mVideoStyle);
    }

    /**
     * The base class field initializer sets createType to "other" first, and the value read from
     * the parcel then overwrites it.
     */
    protected VideoAttachment(Parcel in) {
        createType = in.readString();
        id = in.readInt();
        videoPath = in.readString();
        coverPath = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        coverTimeStamp = in.readInt();
        mVideoStyle = in.readInt();
    }

    /**
     * Parcelable requires this field so that Parcel-based code can recreate instances and arrays
     * of this class.
     */
    public static final Creator<VideoAttachment> CREATOR = new Creator<VideoAttachment>() {
        @Override
        public VideoAttachment createFromParcel(Parcel source) {
            return new VideoAttachment(source);
        }

        @Override
        public VideoAttachment[] newArray(int size) {
            return new VideoAttachment[size];
        }
    };
}
