/*
 * Opens the verified-account description page for an author in the in-app browser. The author's
 * auth type, parsed from its JSON, chooses one of the configured links and a numeric code for
 * tracking. When no link applies, nothing is reported and no page opens; otherwise a click event
 * is sent, locale parameters are added to the link, and BrowserActivity is started from the
 * current activity.
 */
package com.ss.android.application.app.nativeprofile.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.nativeprofile.ProfileVerifyLinkSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.utils.CommonParamsUtils;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.UrlBuilder;

public class ProfileLinkOpener {
    /**
     * me marks whether the profile belongs to the viewer and becomes the event's owner value.
     */
    public static void openLink(String authInfoJson, String clickBy, String userId, boolean me) {
        Activity context = AppData.getInstance().getCurrentActivity();
        String link = getLinkByAuthType(authInfoJson);
        // An empty link ends the call before reporting, so auth type "12", unknown types and
        // missing settings produce no event and no page.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        int vipType = getAuthTypeCode(authInfoJson);
        reportEnterProfile(context, clickBy, userId, vipType, me);
        Intent intent = new Intent(context, BrowserActivity.class);
        UrlBuilder urlBuilder = new UrlBuilder(link);
        CommonParamsUtils.addLocaleParams(urlBuilder);
        // The intent carries the link with the locale params added by urlBuilder.
        intent.setData(Uri.parse(urlBuilder.build()));
        context.startActivity(intent);
    }

    /**
     * Sends one VipButtonClickEvent with the click source, user id, auth code and an owner of "me"
     * or "others".
     */
    private static void reportEnterProfile(Context context, String clickBy, String userId, int vipType, boolean me) {
        StatEventParams.VipButtonClickEvent vipButtonClickEvent = new StatEventParams.VipButtonClickEvent();
        vipButtonClickEvent.click_by = clickBy;
        vipButtonClickEvent.userId = userId;
        vipButtonClickEvent.vip_type = vipType;
        vipButtonClickEvent.owner = me ? "me" : "others";
        EventReporter.reportEvent(vipButtonClickEvent);
    }

    /**
     * Returns "" when the link settings are missing, for auth type "12" and for any type other
     * than "10", "11" or "201". For example, "11" yields the settings' super link.
     */
    private static String getLinkByAuthType(String authInfoJson) {
        AppConfig.VerifiedDescriptionLink link = ProfileVerifyLinkSettings.getInstance().getVerifyLinkSetting();
        if (link == null) {
            return "";
        }
        String authType = ShiningViewUtils.parseAuthorInfo(authInfoJson).auth_type;
        if (TextUtils.equals(authType, "12")) {
            return "";
        } else if (TextUtils.equals(authType, "10")) {
            return link.mNomalLink;
        } else if (TextUtils.equals(authType, "11")) {
            return link.mSuperLink;
        } else if (TextUtils.equals(authType, "201")) {
            return link.mCommentCreaterLink;
        } else {
            return "";
        }
    }

    /**
     * Maps auth type to the tracking code: "10" gives 0, "11" gives 1, "201" gives 2, and "12" or
     * anything else gives -1.
     */
    private static int getAuthTypeCode(String authInfoJson) {
        String authType = ShiningViewUtils.parseAuthorInfo(authInfoJson).auth_type;
        if (TextUtils.equals(authType, "12")) {
            return -1;
        } else if (TextUtils.equals(authType, "10")) {
            return 0;
        } else if (TextUtils.equals(authType, "11")) {
            return 1;
        } else if (TextUtils.equals(authType, "201")) {
            return 2;
        } else {
            return -1;
        }
    }
}
