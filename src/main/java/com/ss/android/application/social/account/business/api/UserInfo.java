package com.ss.android.application.social.account.business.api;

import com.ss.android.coremodel.PlatformItem;

import java.util.HashMap;
import java.util.Map;

/**
 * User Info
 *
 */
public class UserInfo {
    /**
     * parseUserInfoWithFlag fills these from server JSON. Absent string fields come back as ""
     * from optString, not null.
     */
    public String sessionId = "";
    public String displayName = "";
    public String name = null;
    public String screenName = null;
    public String email = null;
    public String mobile = null;
    public String description = null;
    public String avatarUrl = null;
    public Integer gender = null;
    public Long userId = null;
    public int emailVerifyStatus = 0;
    public boolean newsletterSubscribed = false;
    public String nickname = "";
    /**
     * Null means unknown: neither the server nor the caller supplied a new-user flag.
     */
    public Integer newUser;
    public boolean generated = false;

    /**
     * user_verified means that the user has got the verification identifier
     */
    public boolean userVerified = false;
    /**
     * if the user shared posts, whether other users can see it
     */
    public boolean showMyPosts = false;
    /**
     * 关联的platform
     */
    public PlatformItem platformInfo;
    /**
     * 关联的所有platform
     */
    public final Map<String, PlatformItem> platforms = new HashMap<String, PlatformItem>();

    public String userAuthInfo = null;
}
