/*
 * Backs the share accessor with a publish-permission flag: isEnabled reads it from
 * ShareConfigModel, and setEnabled writes it and reports the change as an analytics event. The
 * title comes from a string resource, and getImagePaths returns the read-permission list from
 * AppLogManager.
 */
package com.ss.android.application.social.impl;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.share.action.ShareAccessor;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.List;

/**
 * Implementation of accessor of share config.
 *
 */
public class ShareSettingsImpl implements ShareAccessor {

    @Override
    public boolean isEnabled() {
        return ShareConfigModel.getInstance().isFbPublishPermitted();
    }

    @Override
    public String getTitle() {
        return BaseApplication.getInstance().getString(R.string.one_key_share_default_content);
    }

    @Override
    public List<String> getImagePaths() {
        return AppLogManager.getFbReadPermissions();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores the argument and reports it.
        ShareConfigModel.getInstance().setFbPublishPermitted(enabled);
        reportAuthPermission(enabled);
    }

    private void reportAuthPermission(boolean mIsAuthPermission) {
        AppEvents.SilentSharePermissionClick mEvent = new AppEvents.SilentSharePermissionClick();
        // The event stores the choice as an int: 1 for enabled, 0 for disabled.
        mEvent.mIsAuthPermission = mIsAuthPermission ? 1 : 0;

        EventReporter.reportEvent(mEvent);
        // The v3 form of the same event is built and passed to toJsonObservable after the event is
        // reported.
        EventReporter.toJsonObservable(mEvent.toV3(null));
    }
}
