/*
 * Models a user profile with follow and block states and a list of medal names, and parcels all 16
 * fields in one fixed order. Identity for equals and hashCode rests on user_id alone. Two objects
 * with the same id but different names or states therefore compare equal and hash alike, for
 * example in sets or list lookups.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class User implements Parcelable {
    public String user_id;
    public String uname;
    public String user_intro;
    public String avatar_url;
    public int is_verify;
    public String user_auth_info;
    public String user_schema;
    public String v_icon;
    public String user_honor;
    public int is_followed;     // 是否关注了对方
    public int is_following;    // 自己是否被对方关注
    public int is_blocking;     // 是否把对方拉黑
    public int is_blocked;      // 自己是否被对方拉黑
    public String blocking_tips;// 拉黑后提示文案
    public String blocked_tips; // 被拉黑后提示文案
    public List<String> medals;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_id);
        dest.writeString(this.uname);
        dest.writeString(this.user_intro);
        dest.writeString(this.avatar_url);
        dest.writeInt(this.is_verify);
        dest.writeString(this.user_auth_info);
        dest.writeString(this.user_schema);
        dest.writeString(this.v_icon);
        dest.writeString(this.user_honor);
        dest.writeInt(this.is_followed);
        dest.writeInt(this.is_following);
        dest.writeInt(this.is_blocking);
        dest.writeInt(this.is_blocked);
        dest.writeString(this.blocking_tips);
        dest.writeString(this.blocked_tips);
        // Null medals are written as a marker that createStringArrayList turns back into null.
        dest.writeStringList(this.medals);
    }

    protected User(Parcel in) {
        this.user_id = in.readString();
        this.uname = in.readString();
        this.user_intro = in.readString();
        this.avatar_url = in.readString();
        this.is_verify = in.readInt();
        this.user_auth_info = in.readString();
        this.user_schema = in.readString();
        this.v_icon = in.readString();
        this.user_honor = in.readString();
        this.is_followed = in.readInt();
        this.is_following = in.readInt();
        this.is_blocking = in.readInt();
        this.is_blocked = in.readInt();
        this.blocking_tips = in.readString();
        this.blocked_tips = in.readString();
        this.medals = in.createStringArrayList();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Equal only to the same object or to another instance of exactly this class with an equal
     * user_id. getClass rules out subclasses, and an object whose user_id is null equals nothing
     * but itself.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass() && this.user_id != null) {
            User user = (User)o;
            return this.user_id.equals(user.user_id);
        } else {
            return false;
        }
    }

    /**
     * Equal users share a user_id and so get the same hash. The id's hash is offset by 31: null
     * gives -31, and an id of "a", whose String hash is 97, gives 66.
     */
    @Override
    public int hashCode() {
        int result = this.user_id == null?0:this.user_id.hashCode();
        result = result-31;
        return result;
    }
}
