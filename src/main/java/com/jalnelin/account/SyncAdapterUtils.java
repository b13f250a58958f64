/*
 * Creates the app's sync account and registers it for automatic, periodic syncs on
 * AccountProvider's authority, then requests an immediate expedited sync. Registration is redone
 * only when the account was just added, the setup-complete preference is unset, or the interval
 * from AppData differs from the one cached in JobModel. On other calls only the account attempt
 * and the interval check run.
 */
package com.jalnelin.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bytedance.common.utility.Logger;
import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.statistic.CrashReporter;

public class SyncAdapterUtils {
    public static final String TEST_TAG = "ACCOUNT_TAG";
    public static final String ACCOUNT_NAME = "BuzzVideo";
    public static final String ACCOUNT_TYPE = "com.ss.android.application1211";
    public static final String PREF_SETUP_COMPLETE = "pref_setup_complete";


    public static void initSyncWakeJob(Context context) {
            createSyncAccount(context);
    }

    /**
     * Errors from requestSync are logged, not thrown, so the caller carries on with setup.
     */
    private static void triggerRefresh(Account account) {
        if(account == null) {
            return;
        }

        try {
            Bundle b = new Bundle();
            // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(
                    account,
                    AccountProvider.AUTHORITY,
                    b);
            Logger.debug(TEST_TAG, "SyncAdapterUtils triggerRefresh");
        } catch (Throwable t) {
            Logger.error(TEST_TAG, "triggerRefresh Error " + t);
        }
    }

    private static void createSyncAccount(Context context) {
        if(context == null) {
            return;
        }

        Logger.debug(TEST_TAG, "initSyncWakeJob");

        try {
            Account newAccount = new Account(
                    ACCOUNT_NAME, ACCOUNT_TYPE);
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
            boolean setupComplete = sharedPreference.getBoolean(PREF_SETUP_COMPLETE, false);

            boolean newAccountCreated = false;
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            // addAccountExplicitly returns false, for example when the account already exists;
            // setup still continues after the warning.
            if (accountManager.addAccountExplicitly(newAccount, null, null)) {
                newAccountCreated = true;
            } else {
                Logger.warn(TEST_TAG, "createSyncAccount Fail");
            }

            JobModel jobModel = JobModel.getInstance();

            boolean intervalChanged = false;
            // The value goes unchanged to addPeriodicSync, whose poll frequency is in seconds.
            long interval = AppData.getInstance().getSyncAdapterInterval();
            Logger.debug(TEST_TAG, "getSyncWakeInterval value " + interval);

            // A changed interval forces registration again; addPeriodicSync with the same account,
            // authority and extras updates the existing period instead of adding a second one.
            if (jobModel.mSyncWakeInterval.get() != interval) {
                jobModel.mSyncWakeInterval.set(interval);
                Logger.warn(TEST_TAG, "mSyncWakeInterval changed " + interval);
                intervalChanged = true;
            }

            if (newAccountCreated || !setupComplete || intervalChanged) {
                ContentResolver.setIsSyncable(newAccount, AccountProvider.AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(newAccount, AccountProvider.AUTHORITY, true);
                ContentResolver.addPeriodicSync(
                        newAccount,
                        AccountProvider.AUTHORITY,
                        new Bundle(),
                        jobModel.mSyncWakeInterval.get());

                triggerRefresh(newAccount);

                // The flag is written only after registration has run, so an exception above
                // leaves it unset and the next call registers again.
                if (!setupComplete) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean(PREF_SETUP_COMPLETE, true)
                            .apply();
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and sent to the crash reporter instead of reaching the caller.
            Logger.error(TEST_TAG, "createSyncAccount Error" + e);
            CrashReporter.logException(e);
        }
    }

    /**
     * A fresh Account equal to the registered one, since Account equality compares name and type.
     */
    public static Account getAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

}
