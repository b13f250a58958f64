/*
 * Exposes the shared ShareProvider singleton through the ShareDetailProvider interface, forwarding
 * action lookups and the default action list to it; reportDetail may also add an action for the
 * reported app.
 */
package com.ss.android.application.social.impl;

import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.share.ShareActionFactory;
import com.ss.android.application.article.share.action.ShareDetailProvider;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.share.ShareChannelPkgInfo;

import java.util.List;

public class ShareProviderAdapter implements ShareDetailProvider {
    @Override
    public ShareAction getDetailAction(int actionId) {
        return ShareProvider.getInstance().getAction(actionId);
    }

    @Override
    public void reportDetail(String label, String pkgName, String clsName) {
        DisplaySettings displaySettings = DisplaySettings.getInstance();
        // Only when the share dialog style setting equals 2 is the reported app turned into an
        // action; with any other value, or no settings instance, reportDetail does nothing.
        if (displaySettings != null && displaySettings.shareDialogStyle460.getValue().intValue() == 2) {
            ShareAction item = ShareActionFactory.createAction(8);
            item.setChannelInfo(new ShareChannelPkgInfo(label, pkgName, clsName));
            // Action type 8 carries the app's label, package and class, and index 0 puts it first
            // in the provider's list.
            ShareProvider.getInstance().insertAction(item, 0);
        }
    }

    @Override
    public List<ShareAction> getDetailActions() {
        return ShareProvider.getInstance().getDefaultShareActions();
    }
}
