/*
 * Mutable holder of title, content, link, login and bound flags, timestamp, user id and an enabled
 * flag, with a copying constructor and value equality.
 */
package com.ss.android.application.social;

import android.text.TextUtils;

public class FollowState {
    public String title;
    public String content;
    public String link;
    public boolean isLogin;
    public boolean isBound;
    public long timestamp;
    public long userId;
    public boolean enabled = true;

    public FollowState() {

    }

    public FollowState(FollowState state) {
        title = state.title;
        content = state.content;
        link = state.link;
        isLogin = state.isLogin;
        isBound = state.isBound;
        timestamp = state.timestamp;
        userId = state.userId;
        enabled = state.enabled;
    }

    @Override
    public int hashCode() {
        // Uses only userId and the two flags, which equals also compares, so equal states share a
        // hash. For example, userId 2, bound and not logged in gives 62 + 6155 + 1237 = 7454.
        return (int)(userId * 31 + booleanHash(isBound) * 5 + booleanHash(isLogin));
    }

    @Override
    public boolean equals(Object obj) {
        // The enabled flag is not compared.
        if (obj instanceof FollowState) {
            FollowState state = (FollowState)obj;
            return TextUtils.equals(title, state.title)
                && TextUtils.equals(content, state.content)
                && TextUtils.equals(link, state.link)
                && isLogin == state.isLogin
                && isBound == state.isBound
                && timestamp == state.timestamp
                && userId == state.userId;
        } else {
            return false;
        }
    }

    /**
     * Same values as Boolean.hashCode.
     */
    public static int booleanHash(boolean bool) {
        return (bool ? 1231 : 1237);
    }
}
