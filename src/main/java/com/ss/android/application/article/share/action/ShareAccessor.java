/*
 * Exposes an enabled flag that can be read and set, plus a share title and image paths.
 */
package com.ss.android.application.article.share.action;

import java.util.List;

public interface ShareAccessor {
    boolean isEnabled();
    String getTitle();
    List<String> getImagePaths();
    void setEnabled(boolean enabled);
}
