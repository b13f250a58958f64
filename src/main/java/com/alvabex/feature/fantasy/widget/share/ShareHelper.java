package com.alvabex.feature.fantasy.widget.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;

/**
 * Shares the game's content to a target app by the system's send intent, and reports it.
 */
public class ShareHelper {

    /**
     * @param iconViewInside the target was picked in a share panel rather than from an icon shown
     *                       on the page
     */
    public static void share(Activity activity, String platformName, FantasyShareContent content,
                             boolean iconViewInside) {
        if (activity == null || content == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.getContent())) {
            text.append(content.getContent());
        }
        if (!TextUtils.isEmpty(content.getUrl())) {
            // Content and url are joined by a newline only when both are present; either alone is
            // sent without it.
            text.append(text.length() > 0 ? "\n" : "").append(content.getUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        SharePlatform platform = SharePlatformManager.find(platformName);
        // A target without a package ("more") or an unknown name leaves the intent open, so the
        // system picks the app.
        if (platform != null && platform.getPackageName() != null) {
            intent.setPackage(platform.getPackageName());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the target app is not installed: let the user pick another
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, content.getTitle()));
        }
        // Reported after either start, whether the app was opened directly or through the chooser.
        FantasyShareContent.reportShare(FantasyShareContent.buildShareEventData(platformName,
                content.withPicture ? "picture_with_text" : "text", iconViewInside, content));
    }
}
