package com.ss.android.application.social.account;

import android.content.Context;

import com.ss.android.application.social.account.business.navigation.Navigator;
import com.ss.android.application.social.account.business.view.AuthView;

/**
 * Setting up the components used by the Login module.
 */
public interface AccountComponent extends Navigator, AuthView {
    /**
     * Context the account components use to build navigators and services.
     */
    Context getContext();
}
