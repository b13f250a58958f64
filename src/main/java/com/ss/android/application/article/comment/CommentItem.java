/*
 * Holds one comment or reply, filled either by Gson through the SerializedName keys or by
 * parseFromJson, which also accepts alternate keys. updateFrom copies another item's fields only
 * when equals reports a difference, and returns whether it copied anything. The item travels
 * between components as a Parcelable with a fixed field order. It also lazily builds a single
 * ImpressionItem that reports the comment's identity, reply target, hot flag and media to
 * impression tracking.
 */
package com.ss.android.application.article.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.article.common.impression.ImpressionItem;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.buzz.BzImage;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem implements Parcelable {

  @SerializedName("group_id") public long mGroupId;

  @SerializedName("item_id") public long mItemId;

  @SerializedName("aggr_type") public int mAggrType;

  @SerializedName("id") public long mId;

  /**
   * Not bound to any JSON key and never set by parseFromJson, yet it is compared, hashed, copied
   * and parcelled like the other fields.
   */
  public String key;

  @SerializedName("text") public String mContent;

  @SerializedName("digg_count") public int mDiggCount;

  @SerializedName("bury_count") public int mBuryCount;

  @SerializedName("anonymous_digg_count") public int mAnonymousDiggCount;

  /**
   * Gson maps these booleans directly, while parseFromJson reads them as numbers and treats any
   * value above zero as true.
   */
  @SerializedName("user_digg") public boolean mUserDigg;
  @SerializedName("user_bury") public boolean mUserBury;

  @SerializedName("create_time") public long mPublishTime;

  @SerializedName("reply_count") public int mCommentCount;

  @SerializedName("user_name")
  public String mUserName;

  @SerializedName("user_id") public long mUserId;

  @SerializedName("user_profile_image_url") public String mAvatar;
  @SerializedName("user_profile_url") public String mUserProfileUrl;
  @SerializedName("platform") public String mPlatform;
  @SerializedName("user_verified") public boolean mUserVerified;
  @SerializedName("user_auth_info") public String mCommentAuthorVeriry;

  @SerializedName("reply_to_comment_id") public long mReplyId;

  @SerializedName("reply_index") public int mReplyIndex;
  @SerializedName("is_crawled") public int isCrawled;
  @SerializedName("author_tag") public String mAuthorTag;

  /**
   * isHotComment counts the comment as hot when this status equals CommentConfig.DEFAULT_LIMIT.
   */
  @SerializedName("status") public int mStatus;

  /**
   * May be null, and parcelling turns an empty list into null as well.
   */
  @SerializedName("image_list") public List<BzImage> mImageList;

  /**
   * Created once by getImpressionItem and reused afterwards; it is not parcelled.
   */
  public ImpressionItem mImprItem;

  /**
   * Overwritten on every getImpressionItem call and read when the impression extra is built, so
   * the latest position wins.
   */
  private String mCommentPosition;

  public CommentItem() {
  }

  /**
   * A null source leaves every field at its default; otherwise each field that updateFrom copies
   * is taken from the source, which leaves out the impression state.
   */
  public CommentItem(CommentItem item) {
    if (item == null) {
      return;
    }
    updateFrom(item);
  }

  /**
   * Throws JSONException when neither id nor comment_id is present or when text is missing. Absent
   * optional keys become zero, false or an empty string. key, mCommentPosition and the impression
   * item are left untouched.
   */
  public void parseFromJson(JSONObject jsonObject) throws JSONException {
    if (jsonObject.has("id")) {
      mId = jsonObject.getLong("id");
    } else if (jsonObject.has("comment_id")) {
      mId = jsonObject.getLong("comment_id");
    } else {
      throw new JSONException("must have comment id");
    }

    mGroupId = jsonObject.optLong("group_id");
    mItemId = jsonObject.optLong("item_id");
    mAggrType = jsonObject.optInt("aggr_type");
    mPublishTime = jsonObject.optLong("create_time");
    mUserName = jsonObject.optString("user_name");
    // An empty user_name falls back to screen_name; the avatar below likewise falls back from
    // user_profile_image_url to avatar_url.
    if (StringUtils.isEmpty(mUserName)) {
      mUserName = jsonObject.optString("screen_name");
    }
    mContent = jsonObject.getString("text");
    mAvatar = jsonObject.optString("user_profile_image_url");
    if (StringUtils.isEmpty(mAvatar)) {
      mAvatar = jsonObject.optString("avatar_url");
    }
    mPlatform = jsonObject.optString("platform");
    mUserVerified = jsonObject.optBoolean("user_verified");
    mCommentAuthorVeriry = jsonObject.optString("user_auth_info");

    // Each image object is turned back into text and reparsed by Gson into a BzImage. A missing
    // image_list clears any list left from earlier data.
    if (jsonObject.has("image_list")) {
      final JSONArray arrayImg = jsonObject.getJSONArray("image_list");
      final int imageCount = arrayImg.length();
      final List<BzImage> mImageList = new ArrayList<BzImage>(imageCount);
      for (int j = 0; j < imageCount; j++) {
        final JSONObject imgObj = arrayImg.getJSONObject(j);
        mImageList.add(GsonHolder.getGson().fromJson(imgObj.toString(), BzImage.class));
      }
      this.mImageList = mImageList;
    } else {
      mImageList = null;
    }

    mUserId = jsonObject.optLong("user_id");
    mUserProfileUrl = jsonObject.optString("user_profile_url");
    mCommentCount = jsonObject.optInt("reply_count");
    mDiggCount = jsonObject.optInt("digg_count");
    mAnonymousDiggCount = jsonObject.optInt("anonymous_digg_count");
    mBuryCount = jsonObject.optInt("bury_count");
    // The server sends these flags as numbers, so 1 becomes true and 0 or a missing key becomes
    // false.
    mUserDigg = jsonObject.optInt("user_digg") > 0;
    mUserBury = jsonObject.optInt("user_bury") > 0;
    mReplyId = jsonObject.optLong("reply_to_comment_id");
    mReplyIndex = jsonObject.optInt("reply_index");
    isCrawled = jsonObject.optInt("is_crawled");
    mStatus = jsonObject.optInt("status");

    // Keeps the count in step with the user's own digg: user_digg 1 with digg_count 0 ends with a
    // count of 1.
    if (mUserDigg && mDiggCount <= 0) {
      mDiggCount = 1;
    }

    mAuthorTag = jsonObject.optString("author_tag");

  }

  public String getMentionPrefix() {
    return "@" + mUserName + " ";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CommentItem that = (CommentItem) o;

    if (mId != that.mId) return false;
    if (mPublishTime != that.mPublishTime) return false;
    if (mUserVerified != that.mUserVerified) return false;
    if (mUserId != that.mUserId) return false;
    if (mDiggCount != that.mDiggCount) return false;
    if (mAnonymousDiggCount != that.mAnonymousDiggCount) return false;
    if (mBuryCount != that.mBuryCount) return false;
    if (mUserDigg != that.mUserDigg) return false;
    if (mUserBury != that.mUserBury) return false;
    if (isCrawled != that.isCrawled) return false;
    if (mStatus != that.mStatus) return false;
    if (mGroupId != that.mGroupId) return false;
    if (mItemId != that.mItemId) return false;
    if (mAggrType != that.mAggrType) return false;
    if (mCommentCount != that.mCommentCount) return false;
    if (mReplyId != that.mReplyId) return false;
    if (mReplyIndex != that.mReplyIndex) return false;
    if (mUserName != null ? !mUserName.equals(that.mUserName) : that.mUserName != null)
      return false;
    if (mContent != null ? !mContent.equals(that.mContent) : that.mContent != null) return false;
    if (mPlatform != null ? !mPlatform.equals(that.mPlatform) : that.mPlatform != null)
      return false;
    if (mAvatar != null ? !mAvatar.equals(that.mAvatar) : that.mAvatar != null) return false;
    if (mUserProfileUrl != null ? !mUserProfileUrl.equals(that.mUserProfileUrl)
        : that.mUserProfileUrl != null)
      return false;
    if (mCommentAuthorVeriry != null ? !mCommentAuthorVeriry.equals(that.mCommentAuthorVeriry)
        : that.mCommentAuthorVeriry != null)
      return false;
    if (mImageList != null ? !mImageList.equals(that.mImageList) : that.mImageList != null)
      return false;
    return key != null ? key.equals(that.key) : that.key == null;
  }

  @Override
  public int hashCode() {
    int result = (int) (mId ^ (mId >>> 32));
    result = 31 * result + (mUserName != null ? mUserName.hashCode() : 0);
    result = 31 * result + (int) (mPublishTime ^ (mPublishTime >>> 32));
    result = 31 * result + (mContent != null ? mContent.hashCode() : 0);
    result = 31 * result + (mPlatform != null ? mPlatform.hashCode() : 0);
    result = 31 * result + (mAvatar != null ? mAvatar.hashCode() : 0);
    result = 31 * result + (mUserVerified ? 1 : 0);
    result = 31 * result + (int) (mUserId ^ (mUserId >>> 32));
    result = 31 * result + (mUserProfileUrl != null ? mUserProfileUrl.hashCode() : 0);
    result = 31 * result + mDiggCount;
    result = 31 * result + mAnonymousDiggCount;
    result = 31 * result + mBuryCount;
    result = 31 * result + (mUserDigg ? 1 : 0);
    result = 31 * result + (mUserBury ? 1 : 0);
    result = 31 * result + (int) (mGroupId ^ (mGroupId >>> 32));
    result = 31 * result + (int) (mItemId ^ (mItemId >>> 32));
    result = 31 * result + mAggrType;
    result = 31 * result + (key != null ? key.hashCode() : 0);
    result = 31 * result + mCommentCount;
    result = 31 * result + (int) (mReplyId ^ (mReplyId >>> 32));
    result = 31 * result + mReplyIndex;
    result = 31 * result + isCrawled;
    result = 31 * result + mStatus;
    return result;
  }

  /**
   * 尝试从提供的item中为本item的各字段赋值，如果和原先的完全相等，则不会赋值
   *
   * @param item 包含新属性的评论
   * @return 返回是否赋值成功，即被替换
   */
  public boolean updateFrom(CommentItem item) {
    // Because equals skips mAuthorTag, a source that differs only in its tag returns false here
    // and its tag is not copied.
    if (this.equals(item)) {
      return false;
    }
    mId = item.mId;
    mUserName = item.mUserName;
    mPublishTime = item.mPublishTime;
    mContent = item.mContent;
    mPlatform = item.mPlatform;
    mAvatar = item.mAvatar;
    mUserVerified = item.mUserVerified;
    mUserId = item.mUserId;
    mUserProfileUrl = item.mUserProfileUrl;
    mDiggCount = item.mDiggCount;
    mAnonymousDiggCount = item.mAnonymousDiggCount;
    mBuryCount = item.mBuryCount;
    mUserDigg = item.mUserDigg;
    mUserBury = item.mUserBury;
    mGroupId = item.mGroupId;
    mItemId = item.mItemId;
    mAggrType = item.mAggrType;
    key = item.key;
    mCommentCount = item.mCommentCount;
    mReplyId = item.mReplyId;
    mReplyIndex = item.mReplyIndex;
    mCommentAuthorVeriry = item.mCommentAuthorVeriry;
    // The list object is shared with the source, so later changes to it show in both items.
    mImageList = item.mImageList;
    isCrawled = item.isCrawled;
    mAuthorTag = item.mAuthorTag;
    mStatus = item.mStatus;

    return true;
  }

  /**
   * True only when an account is logged in and its user id equals the comment's author id; a null
   * item is never the current user's.
   */
  public static final boolean isCurrentUserComment(CommentItem item) {
    if (item == null) {
      return false;
    }

    SocialAccountManager socialAccount = SocialAccountManager.getInstance();
    return socialAccount.isLoggedIn() && socialAccount.getUserId() == item.mUserId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Builds the impression item once using double-checked locking. Every later getExtra reads the
   * params captured by that first call, while commentPosition is refreshed on each call.
   */
  public ImpressionItem getImpressionItem(String commentPosition,
      final EventParams params) {
    mCommentPosition = commentPosition;
    if (mImprItem == null) {
      synchronized (this) {
        if (mImprItem == null) {
          mImprItem = new ImpressionItem() {
            @Override
            public String getImpressionId() {
              return String.valueOf(mId);
            }

            @Override
            public long getMinDuration() {
              return 0;
            }

            @Override
            public float getMinVisibleRatio() {
              return 0;
            }

            @Override
            public long getDelay() {
              return 0;
            }

            @Override
            public JSONObject getExtra() {
              try {
                JSONObject extra = new JSONObject();
                extra.put("comment_position", mCommentPosition);
                // A reply id of zero marks a top-level comment. mReplyId 0 gives comment_type
                // "comment", to_comment_id "0" and no root_comment_id; mReplyId 42 gives
                // "comment_reply" with both ids "42".
                extra.put("comment_type", mReplyId == 0 ? "comment" : "comment_reply");
                extra.put("comment_id", String.valueOf(mId));
                extra.put("to_comment_id", String.valueOf(mReplyId));
                if (mReplyId > 0) {
                  extra.put("root_comment_id", String.valueOf(mReplyId));
                }
                extra.put("is_hot_comment", isHotComment() ? 1 : 0);
                extra.put("is_crawled", isCrawled);
                // Both values are read from params with the same scope argument, and a missing one
                // is sent as an empty string.
                String imprId = params.getParamScoped(String.class, "impr_id", 2);
                extra.put("impr_id", imprId == null ? "" : imprId);
                String topicId = params.getParamScoped(String.class, "topic_id", 2);
                extra.put("topic_id", TextUtils.isEmpty(topicId) ? "" : topicId);
                //是否有图片或GIF
                Boolean flag = false;
                // Only the first image decides the media fields. A GIF gives with_media 1 and type
                // gif, and any other non-null image gives local_img. A null or empty list, or a
                // null first image, gives with_media 0.
                if (mImageList != null && !mImageList.isEmpty()) {
                  BzImage bzImage = mImageList.get(0);
                  if (bzImage != null) {
                    flag = true;
                    extra.put("with_media", 1);
                    extra.put("with_media_type", bzImage.isGif() ? "gif" : "local_img");
                  }
                }
                if (!flag) {
                  extra.put("with_media", 0);
                }

                return extra;
              } catch (JSONException e) {
                e.printStackTrace();
                return null;
              }
            }

            @Override
            public int getType() {
              return 20;
            }
          };
        }
      }
    }
    return mImprItem;
  }

  /**
   * 是否为热门评论
   *
   * @return true为热门评论
   */
  public boolean isHotComment() {
    return mStatus == CommentConfig.DEFAULT_LIMIT;
  }

  /**
   * Writes fields in a fixed order that the Parcel constructor reads back one for one, so adding
   * or moving a field means changing both together. Booleans travel as single bytes, and the image
   * list as a count followed by each image.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.mId);
    dest.writeString(this.mUserName);
    dest.writeLong(this.mPublishTime);
    dest.writeString(this.mContent);
    dest.writeString(this.mPlatform);
    dest.writeString(this.mAvatar);
    dest.writeByte(this.mUserVerified ? (byte) 1 : (byte) 0);
    dest.writeLong(this.mUserId);
    dest.writeString(this.mUserProfileUrl);
    dest.writeInt(this.mDiggCount);
    dest.writeInt(this.mAnonymousDiggCount);
    dest.writeInt(this.mBuryCount);
    dest.writeByte(this.mUserDigg ? (byte) 1 : (byte) 0);
    dest.writeByte(this.mUserBury ? (byte) 1 : (byte) 0);
    dest.writeLong(this.mGroupId);
    dest.writeLong(this.mItemId);
    dest.writeInt(this.mAggrType);
    dest.writeString(this.key);
    dest.writeInt(this.mCommentCount);
    dest.writeLong(this.mReplyId);
    dest.writeInt(this.mReplyIndex);
    dest.writeInt(this.isCrawled);
    dest.writeInt(this.mStatus);
    dest.writeString(this.mCommentAuthorVeriry);
    dest.writeString(this.mAuthorTag);
    // A null list is written as count 0, the same as an empty list, so both come back as null.
    if (mImageList != null) {
      dest.writeInt(mImageList.size());
      for (BzImage image : mImageList) {
        dest.writeParcelable(image, flags);
      }
    } else {
      dest.writeInt(0);
    }
  }

  /**
   * Reads in exactly the order writeToParcel writes. mImprItem and mCommentPosition are not
   * restored, so the impression item is rebuilt on first use.
   */
  protected CommentItem(Parcel in) {
    this.mId = in.readLong();
    this.mUserName = in.readString();
    this.mPublishTime = in.readLong();
    this.mContent = in.readString();
    this.mPlatform = in.readString();
    this.mAvatar = in.readString();
    this.mUserVerified = in.readByte() != 0;
    this.mUserId = in.readLong();
    this.mUserProfileUrl = in.readString();
    this.mDiggCount = in.readInt();
    this.mAnonymousDiggCount = in.readInt();
    this.mBuryCount = in.readInt();
    this.mUserDigg = in.readByte() != 0;
    this.mUserBury = in.readByte() != 0;
    this.mGroupId = in.readLong();
    this.mItemId = in.readLong();
    this.mAggrType = in.readInt();
    this.key = in.readString();
    this.mCommentCount = in.readInt();
    this.mReplyId = in.readLong();
    this.mReplyIndex = in.readInt();
    this.isCrawled = in.readInt();
    this.mStatus = in.readInt();
    this.mCommentAuthorVeriry = in.readString();
    this.mAuthorTag = in.readString();
    int imageSize = in.readInt();
    if (imageSize > 0) {
      List<BzImage> imageList = new ArrayList<BzImage>(imageSize);
      for (int i = 0; i < imageSize; i++) {
        // BzImage's class loader lets the parcel find that class when reading each image back.
        BzImage image = in.readParcelable(BzImage.class.getClassLoader());
        imageList.add(image);
      }
      mImageList = imageList;
    } else {
      mImageList = null;
    }
  }

  /**
   * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
   */
  public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
    @Override
    public CommentItem createFromParcel(Parcel source) {
      return new CommentItem(source);
    }

    @Override
    public CommentItem[] newArray(int size) {
      return new CommentItem[size];
    }
  };
}
