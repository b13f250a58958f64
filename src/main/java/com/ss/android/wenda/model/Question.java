/*
 * Describes a question with its author, content, share data, answer counts and permission flags,
 * flattened into a Parcel and rebuilt from one. The 24 fields are written and read in the same
 * fixed order. The User, ContentDesc and ShareInfo members are parceled through their own
 * creators, found via each class's loader. Any field added on one side must be added at the same
 * position on the other.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Question implements Parcelable {
    public String qid;
    public String title;
    public long create_time;
    public User user;
    public ContentDesc content;
    public int nice_ans_count;
    public int normal_ans_count;
    public ShareInfo share_data;
    public int status;
    public String status_url;
    public String status_tips;
    public int is_follow;
    public int follow_count;
    public int can_edit;
    public int show_edit;
    public int can_delete;
    public int show_delete;
    public String post_answer_url;
    public String question_list_schema;// 打开问题前，从列表，取上文和下文的获取Schema
    public int is_answered;  // 是否已回答过该问题
    public int can_edit_tag;
    public int can_report;
    public int can_answer;
    public int is_anonymous_ask;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested objects go through writeParcelable, which records the class name first, so a null
     * member comes back as null instead of breaking the stream.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qid);
        dest.writeString(this.title);
        dest.writeLong(this.create_time);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.content, flags);
        dest.writeInt(this.nice_ans_count);
        dest.writeInt(this.normal_ans_count);
        dest.writeParcelable(this.share_data, flags);
        dest.writeInt(this.status);
        dest.writeString(this.status_url);
        dest.writeString(this.status_tips);
        dest.writeInt(this.is_follow);
        dest.writeInt(this.follow_count);
        dest.writeInt(this.can_edit);
        dest.writeInt(this.show_edit);
        dest.writeInt(this.can_delete);
        dest.writeInt(this.show_delete);
        dest.writeString(this.post_answer_url);
        dest.writeString(this.question_list_schema);
        dest.writeInt(this.is_answered);
        dest.writeInt(this.can_edit_tag);
        dest.writeInt(this.can_report);
        dest.writeInt(this.can_answer);
        dest.writeInt(this.is_anonymous_ask);
    }

    /**
     * Mirrors writeToParcel step by step. An int such as status read one slot early would take the
     * value meant for the next field and shift every field after it.
     */
    protected Question(Parcel in) {
        this.qid = in.readString();
        this.title = in.readString();
        this.create_time = in.readLong();
        // The loader of each nested class is passed so that the recorded class name can be
        // resolved to its CREATOR.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.content = in.readParcelable(ContentDesc.class.getClassLoader());
        this.nice_ans_count = in.readInt();
        this.normal_ans_count = in.readInt();
        this.share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        this.status = in.readInt();
        this.status_url = in.readString();
        this.status_tips = in.readString();
        this.is_follow = in.readInt();
        this.follow_count = in.readInt();
        this.can_edit = in.readInt();
        this.show_edit = in.readInt();
        this.can_delete = in.readInt();
        this.show_delete = in.readInt();
        this.post_answer_url = in.readString();
        this.question_list_schema = in.readString();
        this.is_answered = in.readInt();
        this.can_edit_tag = in.readInt();
        this.can_report = in.readInt();
        this.can_answer = in.readInt();
        this.is_anonymous_ask = in.readInt();
    }

    /**
     * Lets Parcel readers and typed lists recreate Question objects and arrays.
     */
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

}
