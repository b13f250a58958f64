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
        /** The sign-in platform ("facebook", "email" …) and the extra JSON its screen was opened with. */
        public String platform;
        public String extJson;

        // Additional information
        public Map<String, Object> extras;
    }

    /**
     * Information model for login platforms
     */
    public static class AuthPlatformInfo extends AuthInfoBase {
        /** A platform token's outcome for the statistics: result, token type and time taken (ms). */
        public String result;
        public String tokenType;
        public Long duration;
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
        /** The outcome of the sign-in call that fetched this profile, for the statistics. */
        public String result;
        public String platform;
        public String stage;
        public String errorMessage;
        public int errorCode;
        public Long duration;
        public Long tokenDuration;

    }

}
