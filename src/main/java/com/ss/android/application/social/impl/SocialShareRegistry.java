/*
 * Registers the app's share implementations with the ShareManager singleton and then fetches the
 * TwitterLoginManager instance.
 */
package com.ss.android.application.social.impl;

import com.ss.android.application.BVApplication;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.application.social.TwitterLoginManager;

/**
 * Provide register of share framework.
 *
 */

public class SocialShareRegistry {
    public static void registerShareHandlers() {
        // The application is assigned first, ahead of the first ShareManager.getInstance() call
        // below.
        ShareManager.application = BVApplication.getInstance();
        ShareManager.getInstance().setConfig(new ShareEnvironmentImpl());
        ShareManager.getInstance().setErrorListener(new ShareErrorHandlerImpl());
        ShareManager.getInstance().setAccessor(new ShareSettingsImpl());
        ShareManager.getInstance().setDetailProvider(new ShareProviderAdapter());
        ShareManager.getInstance().setEventListener(new WhatsAppShareHandler());
        ShareManager.getInstance().setTargetHandler(new ShareImageHandlerImpl());
        ShareManager.getInstance().setActionListener(new ShortUrlShareHandler());

        // The returned instance is discarded, so this call matters only for what creating or
        // fetching the instance does.
        TwitterLoginManager.getInstance();
    }
}
