/*
 * Video upload item with a title, description, file path, cover frame data, tag info and three
 * package-private fields set only through the full constructor or a Parcel. The static initializer
 * registers the class with UgcItemInfo, so parcels carrying it can be rebuilt by the hash lookup.
 * The short constructor makes a new item whose id is the current time; the full constructor sets
 * every field. writeFields and the Parcel constructor handle the same fields in the same order
 * after the base id. equals and hashCode use the same eight fields and leave out articleItemId,
 * videoId, videoCoverUrl and tagInfo.
 */
package com.ss.android.article.ugc.upload.video;

import android.os.Parcel;

import com.ss.android.article.ugc.upload.UgcItemInfo;

public class VideoItemInfo extends UgcItemInfo {

    static {
        // Runs when the class is initialized, so a parcel holding a VideoItemInfo can be read only
        // after this class has been loaded in the process; before that, its hash is not in the
        // map.
        registerSubclass(VideoItemInfo.class);
    }

    public final String title;
    public final String description;
    public final String videoPath;

    public final int coverWidth;
    public final int coverHeight;
    public final long videoCoverTimeStamp;
    public final String videoCoverPath;

    public final String tagInfo;

    public VideoItemInfo(String title,
                         String description,
                         String videoPath,
                         int coverWidth,
                         int coverHeight,
                         long videoCoverTimeStamp,
                         String videoCoverPath,
                         String tagInfo) {
        // The id comes from System.currentTimeMillis(); articleItemId becomes 0, and videoId and
        // videoCoverUrl become null.
        this(System.currentTimeMillis(), 0, null, title, description, videoPath, coverWidth,
                coverHeight, videoCoverTimeStamp, videoCoverPath, null, tagInfo);
    }

    public VideoItemInfo(long id,
                         long articleItemId,
                         String videoId,
                         String title,
                         String description,
                         String videoPath,
                         int coverWidth,
                         int coverHeight,
                         long videoCoverTimeStamp,
                         String videoCoverPath,
                         String videoCoverUrl,
                         String tagInfo) {
        super(id);

        this.articleItemId = articleItemId;
        this.videoId = videoId;

        this.title = title;
        this.description = description;
        this.videoPath = videoPath;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.videoCoverTimeStamp = videoCoverTimeStamp;
        this.videoCoverPath = videoCoverPath;
        this.videoCoverUrl = videoCoverUrl;

        this.tagInfo = tagInfo;
    }

    public VideoItemInfo(Parcel in) {
        // super(in) reads id first, and the remaining reads match writeFields one for one, so a
        // new field must go into both at the same position.
        super(in);
        this.articleItemId = in.readLong();
        this.videoId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.videoPath = in.readString();
        this.coverWidth = in.readInt();
        this.coverHeight = in.readInt();
        this.videoCoverTimeStamp = in.readLong();
        this.videoCoverPath = in.readString();
        this.videoCoverUrl = in.readString();
        this.tagInfo = in.readString();
    }

    public int getItemType() {
        return 1;
    }

    @Override
    protected void writeFields(Parcel dest, int flags) {
        dest.writeLong(articleItemId);
        dest.writeString(videoId);

        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(videoPath);
        dest.writeInt(coverWidth);
        dest.writeInt(coverHeight);
        dest.writeLong(videoCoverTimeStamp);
        dest.writeString(videoCoverPath);
        dest.writeString(videoCoverUrl);
        dest.writeString(tagInfo);
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }

        // Comparing getClass() means an instance of a subclass never equals a plain VideoItemInfo.
        if (that == null || getClass() != that.getClass()) {
            return false;
        }

        VideoItemInfo other = (VideoItemInfo) that;
        // Strings are compared null-safely: two null titles match, but a null and a non-null do
        // not. Items that differ only in articleItemId, videoId, videoCoverUrl or tagInfo count as
        // equal.
        return this.id == other.id
                && coverWidth == other.coverWidth
                && coverHeight == other.coverHeight
                && videoCoverTimeStamp == other.videoCoverTimeStamp
                && (title != null ? title.equals(other.title) : other.title == null)
                && (description != null ? description.equals(other.description) : other.description == null)
                && (videoPath != null ? videoPath.equals(other.videoPath) : other.videoPath == null)
                && (videoCoverPath != null ? videoCoverPath.equals(other.videoCoverPath) : other.videoCoverPath == null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves; e.g. id 4294967301 (2^32 + 5)
        // gives 1 ^ 5 = 4. videoCoverTimeStamp is folded the same way below.
        int result = (int) (id ^ (id >>> 32));
        // Multiplies by 31 at each step over exactly the fields equals compares, so equal items
        // get equal hashes.
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (videoPath != null ? videoPath.hashCode() : 0);
        result = 31 * result + coverWidth;
        result = 31 * result + coverHeight;
        result = 31 * result + (int) (videoCoverTimeStamp ^ (videoCoverTimeStamp >>> 32));
        result = 31 * result + (videoCoverPath != null ? videoCoverPath.hashCode() : 0);
        return result;
    }

    /**
     * Unlike the fields above, these are neither final nor public, so code in this package can
     * change them after construction; since equals and hashCode ignore them, such changes leave
     * equality unchanged.
     */
    long articleItemId;
    String videoId;
    String videoCoverUrl;

    public String getVideoId() {
        return videoId;
    }

    public long getArticleItemId() {
        return articleItemId;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    @Override
    public String toString() {
        return "VideoItemInfo{" +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", coverWidth=" + coverWidth +
                ", coverHeight=" + coverHeight +
                ", videoCoverTimeStamp=" + videoCoverTimeStamp +
                ", videoCoverPath='" + videoCoverPath + '\'' +
                ", articleItemId=" + articleItemId +
                ", videoId='" + videoId + '\'' +
                ", videoCoverUrl='" + videoCoverUrl + '\'' +
                '}';
    }
}
