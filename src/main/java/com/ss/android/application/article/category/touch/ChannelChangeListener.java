/*
 * Declares a callback receiving a channel's absolute position with its old and new names.
 */
package com.ss.android.application.article.category.touch;

public interface ChannelChangeListener {

    void onChannelChanged(int absolutePos, String oldName, String newName);
}
