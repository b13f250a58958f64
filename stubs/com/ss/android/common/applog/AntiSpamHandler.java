// Stand-in for the app-log SDK (not served): the app's URL signer as the SDK calls it.
package com.ss.android.common.applog;

public interface AntiSpamHandler {

    String getAntispamEstr();

    void saveAntispamEstr(String estr);

    void requestSpName();
}
