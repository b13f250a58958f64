/*
 * Declares the contract for a social login component: views attach and detach to receive auth
 * results, auth and activity results are routed in and return whether they were handled, bound
 * platforms can be queried, and login events are sent with token details.
 */
package com.ss.android.application.social.account.business.api;

import android.content.Context;
import android.content.Intent;

import com.ss.android.application.social.account.business.view.AuthResultListener;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.framework.statistic.context.EventParams;

public interface SocialAccountBusiness {


    int getLoginType();

    void attachView(AuthResultListener view);

    void detachView(AuthResultListener view);

    void notifyPlatformConnected(Context context, PlatformItem platformItem);

    boolean handleAuthResult(Context context, int resultCode, Intent data);

    boolean handleActivityResult(int requestCode, Intent data);

    boolean isPlatformBound(String plat);

    boolean canUnbindPlatform(String plat);

    void sendLoginEvent(Context context, EventParams extra, String platform, String accessToken, String accessTokenSecret,
                        String expiresIn, String uid, String source, int isGenerated, String code);

    PlatformItem[] getPlatforms();
}
