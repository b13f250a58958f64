/*
 * Reports whether an intent step succeeded, along with the resulting Intent.
 */
package com.ss.android.application.article.share.action;

import android.content.Intent;

public interface ShareIntentCallback {
    void onIntentResult(boolean success, Intent intent);
}
