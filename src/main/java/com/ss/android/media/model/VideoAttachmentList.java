/*
 * Holds an ordered list of video attachments with size, clear and add operations and positional
 * equality. MediaAttachmentList.getVideoAttachmentList fills it with at most one video.
 */
package com.ss.android.media.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoAttachmentList implements Serializable {
    private static final long serialVersionUID = 5610394724150394739L;

    private List<VideoAttachment> videoAttachments = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public List<VideoAttachment> getVideoAttachments() {
        return videoAttachments;
    }

    /**
     * Two lists are equal when they have the same size and each pair at the same index is equal by
     * VideoAttachment.equals, so order matters.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == null) {
            result = false;
        } else if (this == o) {
            result = true;
        } else if (o.getClass() == this.getClass()) {
            VideoAttachmentList av = (VideoAttachmentList) o;
            List<VideoAttachment> mavs = av.getVideoAttachments();
            if (mavs.size() != videoAttachments.size()) {
                result = false;
            } else {
                for (int i = 0, size = videoAttachments.size(); i < size; i++) {
                    VideoAttachment ma = videoAttachments.get(i);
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

    /**
     * Empties the list in place, so references obtained from getVideoAttachments also see the
     * change.
     */
    public void clear() {
        if (videoAttachments != null) {
            videoAttachments.clear();
        }
    }

    public int size() {
        return videoAttachments != null ? videoAttachments.size() : 0;
    }

    /**
     * Wraps a bare path in a new VideoAttachment that has only its video path set.
     */
    public void add(String uri) {
        VideoAttachment ma = new VideoAttachment();
        ma.setVideoPath(uri);
        videoAttachments.add(ma);
    }

    public void add(VideoAttachment ia) {
        videoAttachments.add(ia);
    }
}
