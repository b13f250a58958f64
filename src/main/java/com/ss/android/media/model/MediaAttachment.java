/*
 * Base for media attachments; it keeps a creation type that defaults to "other" and leaves cache
 * clearing to subclasses.
 */
package com.ss.android.media.model;

import android.text.TextUtils;

import com.ss.android.media.base.common.Attachment;

public abstract class MediaAttachment implements Attachment {

    private static final long serialVersionUID = -3176407103699678872L;

    protected String createType = "other";

    @Override
    public String getCreateType() {
        // A null or empty value set through setCreateType is replaced by "other" and stored back
        // when it is read.
        if (TextUtils.isEmpty(createType)) {
            createType = "other";
        }
        return createType;
    }

    public abstract void clearCache();

    public void setCreateType(String type) {
        createType = type;
    }
}
