/*
 * Holds one user's profile as Gson fills it from the JSON keys named in the annotations, and lets
 * it travel between Android components as a Parcel or be Java-serialized. Most members are plain
 * accessors, but the follow flags are stored as ints and exposed as booleans. The authorization
 * info is kept as a raw string and parsed into a UserAuthorInfo only when an accessor first needs
 * it, then cached. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and subclasses append their own fields after them.
 */
package com.ss.android.nativeprofile;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.ss.android.buzz.UserAuthorInfo;
import com.ss.android.utils.GsonHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileInfoModel implements Parcelable, Serializable {

    @SerializedName("icon_url")
    private String mAvatarUrl = "";

    @SerializedName("description")
    private String mDescription = "";

    @SerializedName("followers_count")
    private long mFollowersCount;

    @SerializedName("following_count")
    private long mFollowingsCount;

    @SerializedName("is_blocked")
    private boolean mIsBlocked;

    /**
     * Stored as an int to match the JSON value; any nonzero value reads as followed, and the
     * setter only ever stores 1 or 0.
     */
    @SerializedName("is_followed")
    private int mIsFollowed;

    /**
     * Uses the same int encoding as mIsFollowed.
     */
    @SerializedName("is_following")
    private int mIsFollowing;

    @SerializedName("media_id")
    private long mMediaId;

    @SerializedName("name")
    private String mName = "";

    @SerializedName("user_id")
    private long mUserId;


    @SerializedName("share_url")
    private String mShareUrl = "";

    @SerializedName("profile_url")
    public String profileUrl;

    @SerializedName("posts_count")
    private long mPostNum;

    @SerializedName("like_count")
    private long mLikeCount;

    @SerializedName("share_count")
    private long mShareCount;

    @SerializedName("user_status")
    private int mUserStatus = 0;

    /**
     * Starts as an empty list, but setTopTabs can replace it with any list, including null, and
     * the getter returns it as is.
     */
    @SerializedName("tabs")
    private List<TopTab> mTopTabs = new ArrayList<>();

    @SerializedName("anonymous_followers")
    private int mAnonymousFollowers;

    @SerializedName("hide_follow_button")
    private int mHideFollowButton;

    /**
     * Compared against PRIVACY_STATUS_FORBIDDEN by isForbidden; since an int field defaults to 0,
     * a profile whose status was never set counts as forbidden.
     */
    @SerializedName("privacy_status")
    private int mPrivacyStatus;

    @SerializedName("impr_id")
    private String mImpressionId;

    public static final int PRIVACY_STATUS_FORBIDDEN = 0; //用户权限受限
    public static final int PRIVACY_STATUS_PUBLIC = 1;

    public int pageType;

    /**
     * Has no JSON key annotation; the constructor sets it false, and it is carried in the parcel
     * as a single byte.
     */
    private boolean mEnable;

    /**
     * 作者所有的tab
     */

    public List<TopTab> getTopTabs() {
        return mTopTabs;
    }

    public void setTopTabs(List<TopTab> tab) {
        mTopTabs = tab;
    }

    public void setUserStatus(int userStatus) {
        mUserStatus = userStatus;
    }

    public int getUserStatus() {
        return mUserStatus;
    }

    public void setPostNum(long mPostNum) {
        this.mPostNum = mPostNum;
    }

    public long getPostCount() {
        return mPostNum;
    }

    public void setShareCount(long mShareCount) {
        this.mShareCount = mShareCount;
    }

    public long getSharedCount() {
        return mShareCount;
    }

    public void setUserLikedCount(long userLikedCount) {
        this.mLikeCount = userLikedCount;
    }

    public long getUserLikedCount() {
        return mLikeCount;
    }


    public ProfileInfoModel() {
        setEnable(false);
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public long getFollowersCount() {
        return mFollowersCount;
    }

    public void setFollowersCount(long followersCount) {
        mFollowersCount = followersCount;
    }

    public long getFollowingsCount() {
        return mFollowingsCount;
    }

    public void setFollowingsCount(long followingsCount) {
        mFollowingsCount = followingsCount;
    }

    public void setIsBlocked(boolean isBlocked) {
        mIsBlocked = isBlocked;
    }

    public boolean getIsBlocked() {
        return mIsBlocked;
    }

    /**
     * A JSON value of 2 gives true here, but after setIsFollowed(true) the stored value becomes 1.
     */
    public boolean getIsFollowed() {
        return mIsFollowed != 0;
    }

    public void setIsFollowed(boolean isFollowed) {
        if (isFollowed) {
            mIsFollowed = 1;
        } else {
            mIsFollowed = 0;
        }
    }

    public boolean getIsFollowing() {
        return mIsFollowing != 0;
    }

    public void setIsFollowing(boolean isFollowing) {
        if (isFollowing) {
            mIsFollowing = 1;
        } else {
            mIsFollowing = 0;
        }
    }

    public long getMediaId() {
        return mMediaId;
    }

    public void setMediaId(long mediaId) {
        mMediaId = mediaId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String url) {
        mShareUrl = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAvatarUrl);
        dest.writeString(mDescription);
        dest.writeLong(mFollowersCount);
        dest.writeLong(mFollowingsCount);
        dest.writeInt(mIsBlocked ? 1 : 0);
        dest.writeInt(mIsFollowed);
        dest.writeInt(mIsFollowing);
        dest.writeLong(mMediaId);
        dest.writeString(mName);
        dest.writeString(mShareUrl);
        dest.writeLong(mUserId);
        dest.writeLong(mPostNum);
        dest.writeLong(mLikeCount);
        dest.writeLong(mShareCount);
        dest.writeInt(mUserStatus);
        dest.writeInt(mAnonymousFollowers);
        dest.writeByte((byte) (isEnable() ? 1 : 0));
        dest.writeInt(mHideFollowButton);
        dest.writeInt(mPrivacyStatus);
        dest.writeString(mImpressionId);
        dest.writeString(authInfos);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping two reads would shift
     * every later value. Blocked is true only for exactly 1, while enable is true for any nonzero
     * byte.
     */
    protected ProfileInfoModel(Parcel in) {
        mAvatarUrl = in.readString();
        mDescription = in.readString();
        mFollowersCount = in.readLong();
        mFollowingsCount = in.readLong();
        mIsBlocked = in.readInt() == 1;
        mIsFollowed = in.readInt();
        mIsFollowing = in.readInt();
        mMediaId = in.readLong();
        mName = in.readString();
        mShareUrl = in.readString();
        mUserId = in.readLong();
        mPostNum = in.readLong();
        mLikeCount = in.readLong();
        mShareCount = in.readLong();
        mUserStatus = in.readInt();
        mAnonymousFollowers = in.readInt();
        mEnable = in.readByte() != 0;
        mHideFollowButton = in.readInt();
        mPrivacyStatus = in.readInt();
        mImpressionId = in.readString();
        authInfos = in.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; subclasses declare their
     * own CREATOR so the right type comes back.
     */
    public static final Creator<ProfileInfoModel> CREATOR = new Creator<ProfileInfoModel>() {
        @Override
        public ProfileInfoModel createFromParcel(Parcel in) {
            return new ProfileInfoModel(in);
        }

        @Override
        public ProfileInfoModel[] newArray(int size) {
            return new ProfileInfoModel[size];
        }
    };

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public int getAnonymousFollowers() {
        return mAnonymousFollowers;
    }

    public void setAnonymousFollowers(int anonymousFollowers) {
        this.mAnonymousFollowers = anonymousFollowers;
    }

    public int getHideFollowButton() {
        return mHideFollowButton;
    }

    public int getPrivacyStatus() {
        return mPrivacyStatus;
    }

    public void setPrivacyStatus(int privacyStatus) {
        this.mPrivacyStatus = privacyStatus;
    }

    /**
     * True when the privacy status is 0, including when it was never set.
     */
    public boolean isForbidden() {
        return mPrivacyStatus == PRIVACY_STATUS_FORBIDDEN;
    }

    public String getImpressionId() {
        return mImpressionId;
    }

    /**
     * Kept as the raw string; the accessors below parse it as JSON into a UserAuthorInfo on first
     * use.
     */
    @SerializedName("user_auth_info")
    private String authInfos;

    public void setAuthorInfos(String authorInfo) {
        this.authInfos = authorInfo;
    }

    /**
     * Parsed form of authInfos that lives only in memory; it is not parceled, so a rebuilt
     * instance starts with it null.
     */
    private UserAuthorInfo authInfosModel;

    /**
     * Parses authInfos on the first call and reuses the result afterwards. If parsing throws, the
     * raw text is logged and null is returned, so the parse is tried again on the next call. A
     * null authInfos makes Gson return null rather than throw.
     */
    private UserAuthorInfo loadAuthorInfo() {
        String authorInfos = authInfos;
        if (authInfosModel == null) {
            try {
                authInfosModel = GsonHolder.getGson().fromJson(authorInfos, UserAuthorInfo.class);
            } catch (Exception exception) {
                Logger.e("ProfileInfoModel", "parse UserAuthorInfo, wrong json: " + authorInfos);
            }
        }
        return authInfosModel;
    }

    /**
     * Returns an empty string when no model could be parsed.
     */
    public String getAuthType() {
        UserAuthorInfo authorInfoModel = loadAuthorInfo();
        return authorInfoModel == null ? "" : authorInfoModel.getAuthType();
    }

    public String getAuthInfos() {
        UserAuthorInfo authorInfoModel = loadAuthorInfo();
        return authorInfoModel == null ? "" : authorInfoModel.getAuthorInfo();
    }

    /**
     * Returns the raw, unparsed authorization string, which may be null.
     */
    public String getVerify(){
        return authInfos;
    }

    /**
     * Gives the same value as getAuthInfos, but null instead of an empty string when no model
     * could be parsed.
     */
    public String getBuzzLabelDesc() {
        UserAuthorInfo authorInfoModel = loadAuthorInfo();
        return authorInfoModel == null ? null : authorInfoModel.getAuthorInfo();
    }


}
