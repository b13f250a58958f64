package com.ss.android.application.article.detail;

/**
 * A callback for a back press; it returns nothing, so it cannot report whether the press was
 * consumed.
 */
public interface BackPressListener {
    /**
   * To handle the back pressed.
   */
    void onBackPressed();
}
