/*
 * Sets the static SocialFactory.provider to the social provider of a freshly created
 * SocialServiceModule, so the factory holds a provider once this action has run.
 */
package com.ss.android.startup.main;

import android.app.Application;

import com.ss.android.application.app.core.SocialServiceModule;
import com.ss.android.application.social.SocialFactory;
import com.ss.android.startup.action.InitAction;

/**
 * buzz account初始化
 */
public class BuzzAccountInitAction extends InitAction {

    @Override
    public void doInit(Application application) {
        SocialFactory.provider = SocialServiceModule.create().getSocialProvider();
    }

    @Override
    public String getName() {
        return "MainProcessBuzzAccountInitAction";
    }
}
