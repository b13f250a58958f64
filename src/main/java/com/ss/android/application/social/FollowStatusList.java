/*
 * Plain holder for a success flag, a list of FollowUserInfo items and a hasMore flag.
 */
package com.ss.android.application.social;

import com.ss.android.application.article.notification.epoxy.detail.FollowUserInfo;

import java.util.List;

public class FollowStatusList {
    public boolean success;
    public List<FollowUserInfo> items;
    public boolean hasMore;
}
