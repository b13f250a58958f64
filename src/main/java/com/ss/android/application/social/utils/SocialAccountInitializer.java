package com.ss.android.application.social.utils;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.application.social.account.business.api.UserInfo;
import com.ss.android.application.social.account.client.AccountClientFactory;
import com.ss.android.application.social.account.client.contacts.ContactsPermissionHandler;
import com.ss.android.application.social.account.client.email.EmailClientImpl;
import com.ss.android.application.social.account.client.placeholder.PlaceholderClientImpl;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.regions.RegionCodeSettings;

/** The account parts the app component hands out together (DaggerAppComponent.socialUtils). */
public class SocialAccountInitializer {
    public final BaseApplication application;
    public final SocialAccountManager accountManager;
    public final UserInfo userInfo;
    public final AccountManager socialHelper;
    public final ContactsPermissionHandler contactsPermissionHandler;
    public final PlaceholderClientImpl basicClient;
    public final AccountConfigProvider clientCredentials;
    public final EmailClientImpl emailClient;
    public final AccountClientFactory clientProvider;
    public final RegionCodeSettings accountSettings;

    public SocialAccountInitializer(BaseApplication application, SocialAccountManager accountManager,
            UserInfo userInfo, AccountManager socialHelper, ContactsPermissionHandler contactsPermissionHandler,
            PlaceholderClientImpl basicClient, AccountConfigProvider clientCredentials, EmailClientImpl emailClient,
            AccountClientFactory clientProvider, RegionCodeSettings accountSettings) {
        this.application = application;
        this.accountManager = accountManager;
        this.userInfo = userInfo;
        this.socialHelper = socialHelper;
        this.contactsPermissionHandler = contactsPermissionHandler;
        this.basicClient = basicClient;
        this.clientCredentials = clientCredentials;
        this.emailClient = emailClient;
        this.clientProvider = clientProvider;
        this.accountSettings = accountSettings;
    }
}
