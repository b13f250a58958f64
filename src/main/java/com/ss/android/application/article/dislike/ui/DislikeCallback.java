/*
 * Lets a dislike dialog tell its owner which options were picked, submitted together or removed.
 */
package com.ss.android.application.article.dislike.ui;

import com.ss.android.framework.statistic.event.ConfigState;

import java.util.List;

/**
 * Desc: callback for selected words
 */
public interface DislikeCallback {
     void onWordSelected(ConfigState word);

     void onWordsSelected(List<? extends ConfigState> words);

     void onWordRemoved(ConfigState word);

}
