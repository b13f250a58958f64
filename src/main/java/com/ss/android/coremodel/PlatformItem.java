/*
 * Models an account platform the user can connect: a fixed name and title resource, an icon, and
 * mutable state for connection, authorization, account names, token and times. Shared static
 * instances stand for the platforms, and findByName returns the one in the platforms array whose
 * name matches. The state fields are public and the instances are shared, so a change made through
 * one reference is seen through all of them.
 */
package com.ss.android.coremodel;

import android.text.TextUtils;

import com.bv.android.sdk.coremodel.R;
import com.bytedance.common.utility.Logger;

public class PlatformItem {

    private static final PlatformItem[] platforms;

    public static final PlatformItem facebook = new PlatformItem("facebook", R.drawable.fb_connection, R.string.ss_pname_facebook);
    public static final PlatformItem twitter = new PlatformItem("twitter", R.drawable.tw_connection, R.string.ss_pname_twitter);
    public static final PlatformItem google = new PlatformItem("google", R.drawable.g_connection, R.string.ss_pname_google);
    public static final PlatformItem line = new PlatformItem("line", R.drawable.line_connection, R.string.ss_pname_line);
    public static final PlatformItem phone = new PlatformItem("phone", R.drawable.line_connection, R.string.phone_num);
    public static final PlatformItem email = new PlatformItem("email", R.drawable.line_connection, R.string.account_item_email);
    public static final PlatformItem kakaotalk = new PlatformItem("kakaotalk", R.drawable.line_connection, R.string.ss_pname_kakao);
    public static final PlatformItem naver = new PlatformItem("naver", R.drawable.line_connection, R.string.ss_pname_naver);

    public final String platformName;
    public int iconRes;
    public final int titleRes;
    public boolean connected;
    public boolean authorized;
    public String accountName;
    public String displayName;
    public String accessToken;
    public long startTime;
    public long endTime;
    public boolean enabled;
    public boolean bindable;
    public long lastAccessTime = -1L;
    /** The bound account on the platform: its picture, its id there and the token lifetime in seconds. */
    public String profileImageUrl;
    public String platformUid;
    public long expiresIn;

    static {
        // This block comes after the instance declarations in the text, so it runs once they are
        // built; filling the array in its own declaration above them would store nulls.
        platforms = new PlatformItem[]{ facebook, twitter, google, line, phone, email, kakaotalk };
    }

    /**
     * TextUtils.equals is null-safe, so a null name matches no listed platform and the method
     * returns null after the debug log.
     */
    public static PlatformItem findByName(String platformName) {
        for (PlatformItem platform : platforms) {
            if (TextUtils.equals(platform.platformName, platformName)) {
                return platform;
            }
        }

        Logger.d("PlatformItem", "Could not find platform by name " + platformName);
        return null;
    }

    /**
     * accountName and displayName start empty rather than null, while accessToken starts null.
     */
    public PlatformItem(String platformName, int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.platformName = platformName;
        this.titleRes = titleRes;
        this.connected = false;
        this.authorized = false;
        this.enabled = false;
        this.accountName = "";
        this.accessToken = null;
        this.bindable = false;
        this.displayName = "";
    }
}
