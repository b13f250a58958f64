/*
 * Data holder for one user row in a follow notification, built on the inherited follow state. Two
 * rows are equal only when the parent states match and the user id and screen name are also the
 * same.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.text.TextUtils;

import com.ss.android.application.social.FollowState;

public class FollowUserInfo extends FollowState
{
  public String avatarUrl;
  public String screenName;
  public String userId;
  public boolean hasFollowed;
  /** The notification this row came from. */
  public long msgId;
  public String logPb;
  /** The user's verified label, shown beside the name. */
  public String userVerify;

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof FollowUserInfo)
    {
      FollowUserInfo otherInfo = (FollowUserInfo)other;
      // TextUtils.equals counts two nulls as equal, so two rows with a null id and a null name
      // match whenever their parent states match.
      return (super.equals(otherInfo)) && (TextUtils.equals(this.userId, otherInfo.userId)) && (TextUtils.equals(otherInfo.screenName, this.screenName));
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return super.hashCode() + (this.userId == null ? 0 : this.userId.hashCode());
  }
}
