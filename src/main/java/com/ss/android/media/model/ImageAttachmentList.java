/*
 * Holds an ordered list of image attachments, with size checks, lookup by URI substring, add and
 * remove. getImageAttachments hands out the live list, so callers such as MediaAttachmentList fill
 * it directly. remove finds its target through indexOf, so both use the same matching rule.
 */
package com.ss.android.media.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageAttachmentList implements Serializable {
    private static final long serialVersionUID = 5610394724150394739L;

    private boolean mShowAddBtn = true;

    private List<ImageAttachment> picAttachments = new ArrayList<>();

    /**
     * Returns the backing list itself, not a copy, so changes made through it change this object.
     */
    public List<ImageAttachment> getImageAttachments() {
        return picAttachments;
    }

    /**
     * Two lists are equal when they hold the same number of attachments and each pair at the same
     * index is equal by ImageAttachment.equals. Order therefore matters, and no other field is
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == null) {
            result = false;
        } else if (this == o) {
            result = true;
        } else if (o.getClass() == this.getClass()) {
            ImageAttachmentList av = (ImageAttachmentList) o;
            List<ImageAttachment> mavs = av.getImageAttachments();
            if (mavs.size() != picAttachments.size()) {
                result = false;
            } else {
                for (int i = 0, size = picAttachments.size(); i < size; i++) {
                    ImageAttachment ma = picAttachments.get(i);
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
        if (picAttachments != null) {
            picAttachments.clear();
        }
    }

    public int size() {
        return picAttachments != null ? picAttachments.size() : 0;
    }

    public boolean isNullOrEmpty() {
        return picAttachments == null || picAttachments.size() == 0;
    }

    /**
     * 根据图片uri 找到对应index
     *
     * @param key uri或者path
     */
    public int indexOf(String key) {
        if (picAttachments != null) {
            for (int i = 0; i < picAttachments.size(); i++) {
                ImageAttachment m = picAttachments.get(i);
                if (m.getOriginImageUri() != null && !TextUtils.isEmpty(key) && m.getOriginImageUri().contains(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Wraps a bare URI in a new ImageAttachment that has only its origin URI set.
     */
    public void add(String uri) {
        ImageAttachment ma = new ImageAttachment();
        ma.setOriginImageUri(uri);
        picAttachments.add(ma);
    }

    public void add(ImageAttachment ia) {
        picAttachments.add(ia);
    }

    /**
     * Removes only the first entry found by the substring match and returns false when nothing
     * matched.
     */
    public boolean remove(String id) {
        int index = indexOf(id);
        boolean res = false;
        if (index > -1) {
            picAttachments.remove(index);
            res = true;
        }
        return res;
    }
}
