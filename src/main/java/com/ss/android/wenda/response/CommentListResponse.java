/*
 * Holds one page of comments with its offset, has_more flag and total comment count, parceled
 * field by field so it can be passed between Android components.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.model.Comment;

import java.util.ArrayList;

/**
 * 获取评论列表
 */
public class CommentListResponse implements Parcelable {

    public ArrayList<Comment> comments;
    public int offset;
    public int has_more;
    public int comment_count;

    /**
     * Reads the typed comment list first and then the three ints in written order; any mismatch
     * with writeToParcel shifts the values that follow.
     */
    protected CommentListResponse(Parcel in) {
        comments = in.createTypedArrayList(Comment.CREATOR);
        offset = in.readInt();
        has_more = in.readInt();
        comment_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Matches createTypedArrayList with Comment.CREATOR on the read side, so every element
        // must be a Comment.
        dest.writeTypedList(comments);
        dest.writeInt(offset);
        dest.writeInt(has_more);
        dest.writeInt(comment_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentListResponse> CREATOR = new Creator<CommentListResponse>() {
        @Override
        public CommentListResponse createFromParcel(Parcel in) {
            return new CommentListResponse(in);
        }

        @Override
        public CommentListResponse[] newArray(int size) {
            return new CommentListResponse[size];
        }
    };
}
