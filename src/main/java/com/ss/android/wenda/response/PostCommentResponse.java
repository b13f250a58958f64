/*
 * Holds a comment-posting result that keeps its own err_no and err_tips next to the returned
 * Comment, and parcels all three so it can be passed between components.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.model.Comment;

/**
 * 发评论接口返回
 */
public class PostCommentResponse implements Parcelable {

    public int err_no;
    public String err_tips;

    public Comment comment;

    /**
     * Reads in the order writeToParcel writes: the int code, the tip string, then the Comment
     * through its own class loader.
     */
    protected PostCommentResponse(Parcel in) {
        err_no = in.readInt();
        err_tips = in.readString();
        comment = in.readParcelable(Comment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(err_no);
        dest.writeString(err_tips);
        // A null comment is written as null and read back as null.
        dest.writeParcelable(comment, flags);
    }

    public static final Creator<PostCommentResponse> CREATOR = new Creator<PostCommentResponse>() {
        @Override
        public PostCommentResponse createFromParcel(Parcel in) {
            return new PostCommentResponse(in);
        }

        @Override
        public PostCommentResponse[] newArray(int size) {
            return new PostCommentResponse[size];
        }
    };
}
