package com.ss.android.application.social.account.delegate.statistics;

import java.util.Map;

/**
 * Data models passed to the statistics callback.
 */
public class AccountModels {

    /**
     * Basic model of login information
     */
    public static class AuthInfoBase {

        /**
         * The fields are boxed types, so null marks a value that was not supplied.
         */
        public String code;

        public String token;

        public Integer expiresIn;

        public Integer status;

        public String secret;

        public String state;

        public String errorMessage;

        // Additional information
        public Map<String, Object> extras;
    }

    /**
     * Information model for login platforms
     */
    public static class AuthPlatformInfo extends AuthInfoBase {

    }

    /**
     * Information model for login
     */
    public static class AuthLoginInfo extends AuthInfoBase {

    }

    /**
     * Information model for user information
     */
    public static class AccountProfileInfo {

        public String userId;

        public String name;

        public String avatarUrl;

        public String email;

        public Integer gender;

        public Long createTime;

        public Long updateTime;

    }

}
