/*
 * Serializable profile data for a user, bound by Gson to the JSON keys named in the SerializedName
 * annotations. Follow flags are kept as ints and exposed as booleans, where any nonzero value
 * reads as true and the setters write 1 or 0. Some accessors use names that differ from their
 * fields: getPostCount and setPostNum use mPostNum, getSharedCount and setShareCount use
 * mShareCount, and getUserLikedCount and setUserLikedCount use mLikeCount.
 */
package com.ss.android.application.app.nativeprofile.models;

import com.google.gson.annotations.SerializedName;
import com.ss.android.nativeprofile.TopTab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileInfoModel implements Serializable {
    /**
     * 头像url
     */
    @SerializedName("icon_url")
    private String mAvatarUrl;

    /**
     * 简介
     */
    @SerializedName("description")
    private String mDescription;

    /**
     * 分享次数？
     **/
    @SerializedName("share_count")
    private long mShareCount;

    /**
     * 总被赞次数？
     **/
    @SerializedName("like_count")
    private long mLikeCount;

    /**
     * Total posts number?
     */
    @SerializedName("posts_count")

    private long mPostNum;

    /**
     * Number of users this user follows
     */
    @SerializedName("following_count")
    private long mFollowingsCount;

    /**
     * 粉丝数
     */
    @SerializedName("followers_count")
    private long mFollowersCount;

    /**
     * 是否已经关注
     */
    @SerializedName("is_followed")
    private int mIsFollowed;

    /**
     * 是否正在关注？
     */
    @SerializedName("is_following")
    private int mIsFollowing;

    /**
     * Stored and returned as given; no accessor combines it with mFollowersCount.
     */
    @SerializedName("anonymous_followers")
    private int mAnonymousFollowers;

    @SerializedName("media_id")
    private long mMediaId;

    @SerializedName("name")
    private String mName;

    @SerializedName("share_url")
    private String mShareUrl;

    @SerializedName("user_id")
    private long mUserId;

    /**
     * Starts as an empty list; setTopTabs stores the given reference as is, so a null argument
     * makes getTopTabs return null.
     */
    @SerializedName("tabs")
    private List<TopTab> mTopTabs = new ArrayList<>();

    public List<TopTab> getTopTabs() {
        return mTopTabs;
    }
    public void setTopTabs(List<TopTab> topTabs){
        this.mTopTabs = topTabs;
    }


    /**
     * Defaults to 0 until a value is read or set.
     */
    @SerializedName("user_status")
    private int mUserStatus = 0;
    public void setUserStatus(int status){
        this.mUserStatus = status;
    }
    public int getUserStatus(){
        return mUserStatus;
    }
    public void setPostNum(long num){
        this.mPostNum = num;
    }
    public long getPostCount(){
        return mPostNum;
    }

    public void setShareCount(long num) {
        this.mShareCount = num;
    }
    public long getSharedCount(){
        return  mShareCount;
    }

    public void setUserLikedCount(long totalLikes) {
        this.mLikeCount = totalLikes;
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

    /**
     * Any nonzero stored value, for example 2 from the JSON, reads as true.
     */
    public boolean getIsFollowed() {
        return mIsFollowed != 0;
    }

    /**
     * Normalizes to 1 or 0, so a stored 2 becomes 1 once it is set back to true.
     */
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

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    /**
     * Pairs with setUserLikedCount; both use the like_count field.
     */
    public long getUserLikedCount(){
        return mLikeCount;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    /**
     * Not bound to a JSON key by annotation; false until setEnable is called.
     */
    private boolean mEnable = false;
    public void setEnable(boolean enable){
        this.mEnable = enable;
    }
    public boolean isEnable(){
        return mEnable;
    }

    /**
     * Returns the anonymous_followers value as stored; getFollowersCount does not include it.
     */
    public int getAnonymousFollowers() {
        return mAnonymousFollowers;
    }

    public void setAnonymousFollowers(int anonymousFollowers) {
        this.mAnonymousFollowers = anonymousFollowers;
    }
}
