/*
 * Holds one comment's fields, parcels them in a fixed order, and identifies comments by comment_id
 * for equals and hashCode. It also supplies a lazily created impression item for impression
 * tracking. The item's extra data carries the position string from the most recent
 * getImpressionItem call.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionItem;
import com.ss.android.wenda.utils.TextMeasurementManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        public Comment create(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArrayOf(int size) {
            return new Comment[size];
        }

        @Override
        public Comment createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    public String comment_id;
    public User user;
    public String content;
    public int digg_count;
    public int user_digg;
    public long create_time;
    public int can_delete;

    /**
     * Reads in the same order writeToParcel writes. The transient fields and the impression state
     * are not parcelled.
     */
    protected Comment(Parcel in) {
        this.comment_id = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.content = in.readString();
        this.digg_count = in.readInt();
        this.user_digg = in.readInt();
        this.create_time = in.readLong();
        this.can_delete = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comment_id);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.content);
        dest.writeInt(this.digg_count);
        dest.writeInt(this.user_digg);
        dest.writeLong(this.create_time);
        dest.writeInt(this.can_delete);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Not parcelled, so they reset to null and false on every unparcelled copy.
     */
    public transient TextMeasurementManager mTextMeasurementManager;
    public transient boolean hasExpend;

    /**
     * Two comments are equal only when they share the same non-null comment_id. A comment with a
     * null id equals nothing but itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (comment_id == null) {
            return false;
        }
        Comment comment = (Comment) o;
        return comment_id.equals(comment.comment_id);
    }

    /**
     * Agrees with equals: a null id hashes to 31, and any other id to 31 plus the id's hash.
     */
    @Override
    public int hashCode() {
        int result = comment_id == null ? 0 : comment_id.hashCode();
        return 31 + result;
    }

    private ImpressionItem mImprItem;
    private String mCommentPosition;

    /**
     * Each call records commentPosition, which getExtra reads when it runs, so the extra reflects
     * the most recent position passed in. The item is created once inside a synchronized block and
     * then reused.
     */
    public ImpressionItem getImpressionItem(String commentPosition) {
        mCommentPosition = commentPosition;
        if (mImprItem == null) {
            synchronized (this) {
                if (mImprItem == null) {
                    // Zero minimum duration, delay and visible ratio. The impression id is
                    // comment_id as text, which is "null" when the id is null.
                    mImprItem = new ImpressionItem() {
                        @Override
                        public long getMinDuration() {
                            return 0;
                        }

                        @Override
                        public long getDelay() {
                            return 0;
                        }

                        @Override
                        public float getMinVisibleRatio() {
                            return 0;
                        }

                        @Override
                        public int getType() {
                            return 20;
                        }

                        @Override
                        public String getImpressionId() {
                            return String.valueOf(comment_id);
                        }

                        @Override
                        public JSONObject getExtra() {
                            // Returns null if building the JSON throws.
                            JSONObject json = null;
                            try {
                                json = new JSONObject();
                                json.put("comment_position", mCommentPosition);
                                json.put("comment_type", "comment");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                json = null;
                            }
                            return json;
                        }
                    };
                }
            }
        }
        return mImprItem;
    }
}
