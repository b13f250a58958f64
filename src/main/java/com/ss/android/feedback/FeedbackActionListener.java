/*
 * Callback that receives a tapped item's URL, an optional JSON payload and the tapped view.
 */
package com.ss.android.feedback;

import android.view.View;

public interface FeedbackActionListener {
    void onFeedbackAction(String url, String urlPayload, View sourceView);
}
