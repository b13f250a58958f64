/*
 * Holds the settings for a media chooser: header visibility, single or multi selection, image and
 * video selection caps, a mode number, and video duration and size limits. Callers build one
 * through the nested Builder, which keeps its own copy of every default and pushes each value into
 * a fresh config in build(). The config is Parcelable, so it can travel in an Intent or Bundle and
 * be rebuilt on the other side. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order.
 */
package com.ss.android.media.image;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaChooserConfig implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances.
     * createFromParcel goes through newConfig to the protected Parcel constructor, and newArray
     * goes through newConfigArray.
     */
    public static final Parcelable.Creator<MediaChooserConfig> CREATOR = new Creator<MediaChooserConfig>() {
        @Override
        public MediaChooserConfig createFromParcel(Parcel source) {
            return newConfig(source);
        }

        @Override
        public MediaChooserConfig[] newArray(int size) {
            return newConfigArray(size);
        }

        public MediaChooserConfig[] newConfigArray(int size) {
            return new MediaChooserConfig[size];
        }

        public MediaChooserConfig newConfig(Parcel source) {
            return new MediaChooserConfig(source);
        }
    };

    /**
     * These defaults apply to a config made with the no-argument constructor. A config read from a
     * Parcel gets every field from the stream instead.
     */
    private boolean showHeader = true;
    private boolean multiSelect = true;
    private int maxImageSelectCount = 9;
    private int maxVideoSelectCount = 1;
    private int mediaChooserMode = 1;
    /**
     * 10 * 60 * 1000 evaluates to 600,000 and 3 * 1000 to 3,000. Both are in the same unit as the
     * minimum duration below.
     */
    private int videoMaxDuration = 10 * 60 * 1000;
    private int videoMinDuration = 3 * 1000;
    /**
     * 250 * 1024 * 1024 is computed in int arithmetic and equals 262,144,000, which fits in an
     * int. A factor above 2047 in place of 250 would overflow to a negative value.
     */
    private int videoMaxLength = 250 * 1024 * 1024;

    protected MediaChooserConfig() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A reordering or an added
     * field on only one side would shift every later value.
     */
    protected MediaChooserConfig(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1 or 0 written for each boolean.
        showHeader = in.readByte() != 0;
        multiSelect = in.readByte() != 0;
        maxImageSelectCount = in.readInt();
        maxVideoSelectCount = in.readInt();
        mediaChooserMode = in.readInt();
        videoMaxDuration = in.readInt();
        videoMinDuration = in.readInt();
        videoMaxLength = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no boolean writer used here, so each flag is written as a single byte, 1 for
        // true and 0 for false.
        dest.writeByte((byte) (showHeader ? 1 : 0));
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeInt(maxImageSelectCount);
        dest.writeInt(maxVideoSelectCount);
        dest.writeInt(mediaChooserMode);
        dest.writeInt(videoMaxDuration);
        dest.writeInt(videoMinDuration);
        dest.writeInt(videoMaxLength);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the flattened data holds only primitives and no file descriptors.
        return 0;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setMaxImageSelectCount(int maxImageSelectCount) {
        this.maxImageSelectCount = maxImageSelectCount;
    }

    public void setMaxVideoSelectCount(int maxVideoSelectCount) {
        this.maxVideoSelectCount = maxVideoSelectCount;
    }

    public void setMediaChooserMode(int mediaChooserMode) {
        this.mediaChooserMode = mediaChooserMode;
    }

    public int getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public void setVideoMaxDuration(int videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public int getVideoMaxLength() {
        return videoMaxLength;
    }

    public void setVideoMaxLength(int videoMaxLength) {
        this.videoMaxLength = videoMaxLength;
    }

    public int getVideoMinDuration() {
        return videoMinDuration;
    }

    public void setVideoMinDuration(int videoMinDuration) {
        this.videoMinDuration = videoMinDuration;
    }

    public static class Builder {

        /**
         * These defaults repeat the outer class's defaults. A change to one set without the other
         * makes Builder-made configs differ from ones made directly.
         */
        private boolean showHeader = true;
        private boolean multiSelect = true;
        private int maxImageSelectCount = 9;
        private int maxVideoSelectCount = 1;
        private int mediaChooserMode = 1;
        private int videoMaxDuration = 10 * 60 * 1000;
        private int videoMinDuration = 3 * 1000;
        private int videoMaxLength = 250 * 1024 * 1024;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder setMaxImageSelectCount(int maxImageSelectCount) {
            this.maxImageSelectCount = maxImageSelectCount;
            return this;
        }

        public Builder setMaxVideoSelectCount(int maxVideoSelectCount) {
            this.maxVideoSelectCount = maxVideoSelectCount;
            return this;
        }

        public Builder setMediaChooserMode(int mediaChooserMode) {
            this.mediaChooserMode = mediaChooserMode;
            return this;
        }

        public Builder setVideoMaxDuration(int videoMaxDuration) {
            this.videoMaxDuration = videoMaxDuration;
            return this;
        }

        public Builder setVideoMinDuration(int videoMinDuration) {
            this.videoMinDuration = videoMinDuration;
            return this;
        }

        public Builder setVideoMaxLength(int videoMaxLength) {
            this.videoMaxLength = videoMaxLength;
            return this;
        }


        /**
         * Copies every builder field into a new config through its setters. The builder holds no
         * reference afterwards, so later builder calls don't affect configs already built.
         */
        public MediaChooserConfig build() {
            MediaChooserConfig config = new MediaChooserConfig();
            config.setShowHeader(showHeader);
            config.setMultiSelect(multiSelect);
            config.setMaxImageSelectCount(maxImageSelectCount);
            config.setMaxVideoSelectCount(maxVideoSelectCount);
            config.setMediaChooserMode(mediaChooserMode);
            config.setVideoMaxDuration(videoMaxDuration);
            config.setVideoMinDuration(videoMinDuration);
            config.setVideoMaxLength(videoMaxLength);
            return config;
        }
    }
}
