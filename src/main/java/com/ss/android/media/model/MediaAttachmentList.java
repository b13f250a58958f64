/*
 * Keeps one ordered list that mixes image and video attachments. It offers views that split the
 * list by type, and edits that remove entries by type, by position or by path. The static
 * factories and getImageAttachmentList convert to and from the type-specific lists by copying
 * references into a new list, so the attachment objects themselves stay shared. getAllAttachments
 * and getMediaAttachments return the live list, and setMediaAttachments replaces it, so every
 * other method works on whichever list was set last. The show-add-button flag is stored alongside
 * and plays no part in the list logic.
 */
package com.ss.android.media.model;

import android.text.TextUtils;

import com.ss.android.media.base.common.Attachment;
import com.ss.android.media.base.common.IAttachmentList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaAttachmentList implements IAttachmentList, Serializable {
    private static final long serialVersionUID = 4486071557432788466L;

    private boolean mShowAddBtn = true;

    private List<Attachment> attachments = new ArrayList<>();

    /**
     * A null input gives an empty list; otherwise the image objects are added in their existing
     * order.
     */
    public static MediaAttachmentList createFromPicAttachmentList(ImageAttachmentList pl) {
        final MediaAttachmentList ret = new MediaAttachmentList();
        if (pl != null) {
            ret.getAllAttachments().addAll(pl.getImageAttachments());
        }
        return ret;
    }

    public static MediaAttachmentList createFromVideoAttachment(VideoAttachment videoAttachment) {
        final MediaAttachmentList ret = new MediaAttachmentList();
        if (videoAttachment != null) {
            ret.getAllAttachments().add(videoAttachment);
        }
        return ret;
    }

    public void setMediaAttachments(List<Attachment> ma) {
        this.attachments = ma;
    }

    /**
     * Builds a fresh ImageAttachmentList from the image entries only, keeping their order. Videos
     * and other types are left out.
     */
    public ImageAttachmentList getImageAttachmentList() {
        ImageAttachmentList aList = new ImageAttachmentList();
        for (Attachment a : attachments) {
            if (a instanceof ImageAttachment) {
                aList.getImageAttachments().add((ImageAttachment) a);
            }
        }
        return aList;
    }

    /**
     * Stops at the first video, so the result holds at most one entry even when several videos are
     * present.
     */
    public VideoAttachmentList getVideoAttachmentList() {
        VideoAttachmentList videoAttachmentList = new VideoAttachmentList();
        for (Attachment a : attachments) {
            if (a instanceof VideoAttachment) {
                videoAttachmentList.add((VideoAttachment) a);
                break;
            }
        }
        return videoAttachmentList;
    }

    /**
     * Scans from the end so that the most recently added image is removed, e.g. [img, video, img]
     * becomes [img, video]. Nothing happens when no image is present.
     */
    public void removeLastPicAttachment() {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Attachment a = attachments.get(i);
            if (a != null && (a instanceof ImageAttachment)) {
                attachments.remove(i);
                break;
            }
        }
    }

    /**
     * Unlike removeLastPicAttachment, this matches on the reported attachment type rather than the
     * class, so any attachment reporting 2 counts.
     */
    public void removeLastVideoAttachment() {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Attachment a = attachments.get(i);
            // type 2 is video
            if (a != null && a.getAttachmentType() == 2) {
                attachments.remove(i);
                break;
            }
        }
    }

    public boolean isShowAddBtn() {
        return mShowAddBtn;
    }

    public void setShowAddBtn(boolean showAddBtn) {
        this.mShowAddBtn = showAddBtn;
    }

    /**
     * Equality is positional: both lists must have the same size and each pair at the same index
     * must be equal by the attachments' own equals. The add-button flag is ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == null) {
            result = false;
        } else if (this == o) {
            result = true;
        } else if (o.getClass() == this.getClass()) {
            MediaAttachmentList av = (MediaAttachmentList) o;
            List<Attachment> mavs = av.getAllAttachments();
            if (mavs.size() != attachments.size()) {
                result = false;
            } else {
                for (int i = 0, size = attachments.size(); i < size; i++) {
                    Attachment ma = attachments.get(i);
                    if (!ma.equals(mavs.get(i))) {
                        result = false;
                        break;
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    public void clear() {
        if (attachments != null) {
            attachments.clear();
        }

    }

    public void clearVideo() {
        if (attachments != null) {
            // Iterates over a copy because removing from the list being looped over would throw
            // ConcurrentModificationException. Each call to remove(Object) drops the first element
            // equal to a.
            for (Attachment a : new ArrayList<>(attachments)) {
                if (a instanceof VideoAttachment) {
                    attachments.remove(a);
                }
            }
        }
    }

    public void clearImage() {
        if (attachments != null) {
            // Uses the same copy-then-remove pattern as clearVideo, here for images.
            for (Attachment a : new ArrayList<>(attachments)) {
                if (a instanceof ImageAttachment) {
                    attachments.remove(a);
                }
            }
        }
    }

    public int size() {
        return attachments != null ? attachments.size() : 0;
    }

    public boolean isNullOrEmpty() {
        return attachments == null || attachments.size() == 0;
    }

    /**
     * Images are matched on their origin URI and videos on their video path, both by substring.
     * Other attachment types are skipped, and a null or empty key yields -1.
     */
    public int indexOf(String key) {
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment a = attachments.get(i);
                if ((a instanceof ImageAttachment)) {
                    ImageAttachment m = (ImageAttachment) a;
                    if (m.getOriginImageUri() != null && !TextUtils.isEmpty(key) && m.getOriginImageUri().contains(key)) {
                        return i;
                    }
                } else if ((a instanceof VideoAttachment)) {
                    VideoAttachment m = (VideoAttachment) a;
                    if (m.getVideoPath() != null && !TextUtils.isEmpty(key) && m.getVideoPath().contains(key)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the removed attachment so the caller can use it, or null when indexOf found no
     * match.
     */
    public Attachment remove(String id) {
        int index = indexOf(id);
        if (index > -1) {
            return attachments.remove(index);
        }
        return null;
    }

    public List<Attachment> getAllAttachments() {
        return attachments;
    }

    /**
     * Alias of getAllAttachments that returns the same live list.
     */
    public List<Attachment> getMediaAttachments() {
        return getAllAttachments();
    }
}
