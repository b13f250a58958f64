package com.ss.android.media.model;

/**
 * Image attachment picked from the device: the image's origin uri or path and its size.
 */
public class ImageAttachment extends MediaAttachment {
    /**
     * Fixed, so serialized attachments still read after the class changes.
     */
    private static final long serialVersionUID = 2914476406735219151L;

    private String originImageUri;
    private int width;
    private int height;

    @Override
    public int getAttachmentType() {
        return ATTACHMENT_IMAGE_TYPE;
    }

    public String getOriginImageUri() {
        return originImageUri;
    }

    public void setOriginImageUri(String originImageUri) {
        this.originImageUri = originImageUri;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * This class keeps no cache of its own, so there is nothing to clear.
     */
    @Override
    public void clearCache() {
    }

    /**
     * Identity is the origin uri alone; size is ignored, so the same image picked twice is equal.
     * Two null uris are equal. hashCode uses the same field to match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageAttachment)) {
            return false;
        }
        ImageAttachment other = (ImageAttachment) o;
        return originImageUri == null ? other.originImageUri == null : originImageUri.equals(other.originImageUri);
    }

    @Override
    public int hashCode() {
        return originImageUri == null ? 0 : originImageUri.hashCode();
    }
}
