/*
 * Singleton client that fronts the email account service: each EmailApi method is forwarded to
 * whatever getService from BaseAccountClient returns, cast to EmailApi. The base class can obtain
 * that service through findService, which asks AccountConfigProvider for the configured EmailApi,
 * or through createService, which builds an EmailApi whose methods do nothing. initialize and
 * logout do nothing in this class.
 */
package com.ss.android.application.social.account.client.email;

import android.content.Context;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask.EmailLoginCallback;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.framework.Singleton;

public class EmailClientImpl extends BaseAccountClient implements EmailApi{

    /**
     * Factory behind getInstance; because the constructor is private, this create method is the
     * only place an EmailClientImpl is built.
     */
    private static Singleton<EmailClientImpl> instanceFactory = new Singleton<EmailClientImpl>() {
        @Override
        protected EmailClientImpl create() {
            return new EmailClientImpl();
        }
    };

    @Override
    public AccountService createService() {
        return createPlaceholderEmailApi();
    }

    @Override
    public AccountService findService() {
        return getDefaultEmailApi();
    }

    private EmailClientImpl() {

    }

    public static EmailClientImpl getInstance() {
        return instanceFactory.get();
    }

    @Override
    public void initialize(Context applicationContext) {

    }

    @Override
    public String getSavedEmail() {
        // The cast relies on the service being an EmailApi; both findService and createService
        // here return one.
        return ((EmailApi) getService()).getSavedEmail();
    }

    @Override
    public void saveEmail(String email) {
        ((EmailApi) getService()).saveEmail(email);
    }

    @Override
    public void login(Context context, String email, String pw, EmailLoginCallback callback) {
        ((EmailApi) getService()).login(context, email, pw, callback);
    }

    public EmailApi createPlaceholderEmailApi() {
        // Every method is empty, so login never calls back and getSavedEmail returns null, which
        // the login screen treats as no saved address.
        return new EmailApi() {
            @Override
            public void login(Context context, String email, String pw, EmailLoginCallback callback) {
            }

            @Override
            public void saveEmail(String email) {
            }

            @Override
            public String getSavedEmail() {
                return null;
            }
        };
    }

    public EmailApi getDefaultEmailApi() {
        return AccountConfigProvider.getInstance().getEmailApi();
    }


    @Override
    public void logout() {

    }
}
