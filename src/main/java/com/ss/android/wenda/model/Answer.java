/*
 * Holds one answer's fields and moves them across Android Parcels and between copies of the same
 * answer. The Parcel constructor reads fields in exactly the order writeToParcel writes them. Any
 * new field must take the same slot on both sides, or every later field is read misaligned. merge
 * folds a newer copy of the same answer into this one and keeps existing values wherever the newer
 * copy holds empty, zero or null data. The two transient fields are neither parcelled nor merged,
 * so they start at their defaults on every copy.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.framework.image.Image;
import com.ss.android.wenda.utils.TextMeasurementManager;

import java.util.List;

public class Answer implements Parcelable {
    /**
     * create and newArrayOf do the work; the overridden Creator methods only delegate to them.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        public Answer create(Parcel source) {
            return new Answer(source);
        }

        public Answer[] newArrayOf(int size) {
            return new Answer[size];
        }

        @Override
        public Answer createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    public String ansid;
    public String reco_reason;
    public String content;
    public long create_time;
    public String abstract_text;
    public String answer_schema;
    public String edit_answer_schema;
    public String qid;
    public User user;
    public int digg_count; // 顶的数量
    public int bury_count; // 踩的数量
    public int is_digg;    // 是否顶过
    public int is_buryed;  // 当前用户是否踩过

    public int can_comment;
    public int status;
    public int comment_count;
    public int brow_count;// 浏览量
    public int is_ban_comment;
    public int is_answer_delete;
    public int is_on_auditing;
    public List<Image> origin_image_list;  //图片列表
    public List<Image> large_image_list; //大图
    public List<Image> thumb_image_list;// 缩略图
    public List<Image> list_large_image_list; //列表大图
    public List<Image> list_thumb_image_list;// 列表缩略图
    public int image_count;
    public int is_repin;
    public String answer_comment_schema;
    public ShareInfo share_data;
    public String source;
    public int show_source;
    public String source_url;

    /**
     * Transient state kept only in memory; unparcelled copies start with false and null.
     */
    public transient boolean mHasAnswerDetailPreLoad;
    public transient TextMeasurementManager mTextMeasurementManager;

    /**
     * Field order must match writeToParcel one for one. user and share_data are read with their
     * own class loaders, and the image lists are rebuilt through Image.CREATOR.
     */
    protected Answer(Parcel in) {
        this.ansid = in.readString();
        this.content = in.readString();
        this.create_time = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.abstract_text = in.readString();
        this.digg_count = in.readInt();
        this.is_digg = in.readInt();
        this.answer_schema = in.readString();
        this.share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        this.bury_count = in.readInt();
        this.is_buryed = in.readInt();
        this.can_comment = in.readInt();
        this.status = in.readInt();
        this.reco_reason = in.readString();
        this.qid = in.readString();
        this.comment_count = in.readInt();
        this.brow_count = in.readInt();
        this.is_ban_comment = in.readInt();
        this.is_answer_delete = in.readInt();
        this.is_on_auditing = in.readInt();
        this.origin_image_list = in.createTypedArrayList(Image.CREATOR);
        this.thumb_image_list = in.createTypedArrayList(Image.CREATOR);
        this.large_image_list = in.createTypedArrayList(Image.CREATOR);
        this.edit_answer_schema = in.readString();
        this.is_repin = in.readInt();
        this.answer_comment_schema = in.readString();
        this.list_thumb_image_list = in.createTypedArrayList(Image.CREATOR);
        this.list_large_image_list = in.createTypedArrayList(Image.CREATOR);
        this.image_count = in.readInt();
        this.source = in.readString();
        this.show_source = in.readInt();
        this.source_url = in.readString();
    }

    /**
     * Writes in the order the Parcel constructor reads. Nested parcelables receive the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ansid);
        dest.writeString(this.content);
        dest.writeLong(this.create_time);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.abstract_text);
        dest.writeInt(this.digg_count);
        dest.writeInt(this.is_digg);
        dest.writeString(this.answer_schema);
        dest.writeParcelable(this.share_data, flags);
        dest.writeInt(this.bury_count);
        dest.writeInt(this.is_buryed);
        dest.writeInt(this.can_comment);
        dest.writeInt(this.status);
        dest.writeString(this.reco_reason);
        dest.writeString(this.qid);
        dest.writeInt(this.comment_count);
        dest.writeInt(this.brow_count);
        dest.writeInt(this.is_ban_comment);
        dest.writeInt(this.is_answer_delete);
        dest.writeInt(this.is_on_auditing);
        dest.writeTypedList(this.origin_image_list);
        dest.writeTypedList(this.thumb_image_list);
        dest.writeTypedList(this.large_image_list);
        dest.writeString(this.edit_answer_schema);
        dest.writeInt(this.is_repin);
        dest.writeString(this.answer_comment_schema);
        dest.writeTypedList(this.list_thumb_image_list);
        dest.writeTypedList(this.list_large_image_list);
        dest.writeInt(this.image_count);
        dest.writeString(this.source);
        dest.writeInt(this.show_source);
        dest.writeString(this.source_url);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores null, this same instance and any answer with a different ansid. Strings are taken
     * only when non-empty, counts only when above zero, and objects and lists only when non-null,
     * so empty data never overwrites real values. For example, a digg_count of 5 merged with 0
     * stays 5.
     */
    public void merge(Answer other) {
        if (other == null || this == other) {
            return;
        }
        if (!StringUtils.equal(this.ansid, other.ansid)) {
            return;
        }
        if (!StringUtils
                .isEmpty(other.content)) {
            this.content = other.content;
        }
        if (other.create_time > 0) {
            this.create_time = other.create_time;
        }
        if (other.user != null) {
            this.user = other.user;
        }
        if (!StringUtils
                .isEmpty(other.abstract_text)) {
            this.abstract_text = other.abstract_text;
        }
        // Through merge, a count can only change to another positive value; it never drops back to
        // zero.
        if (other.digg_count > 0) {
            this.digg_count = other.digg_count;
        }
        // The int flags and status are copied unconditionally, so a change from 1 back to 0 does
        // reach this copy.
        this.is_digg = other.is_digg;
        if (!StringUtils
                .isEmpty(other.answer_schema)) {
            this.answer_schema = other.answer_schema;
        }
        if (other.share_data != null) {
            this.share_data = other.share_data;
        }
        if (other.bury_count > 0) {
            this.bury_count = other.bury_count;
        }
        this.is_buryed = other.is_buryed;
        this.can_comment = other.can_comment;
        this.status = other.status;
        if (!StringUtils
                .isEmpty(other.reco_reason)) {
            this.reco_reason = other.reco_reason;
        }
        if (!StringUtils
                .isEmpty(other.qid)) {
            this.qid = other.qid;
        }
        if (other.comment_count > 0) {
            this.comment_count = other.comment_count;
        }
        if (other.brow_count > 0) {
            this.brow_count = other.brow_count;
        }
        this.is_ban_comment = other.is_ban_comment;
        this.is_answer_delete = other.is_answer_delete;
        this.is_on_auditing = other.is_on_auditing;

        if (other.origin_image_list != null) {
            this.origin_image_list = other.origin_image_list;
        }

        if (other.thumb_image_list != null) {
            this.thumb_image_list = other.thumb_image_list;
        }

        if (other.large_image_list != null) {
            this.large_image_list = other.large_image_list;
        }

        if (!StringUtils
                .isEmpty(other.edit_answer_schema)) {
            this.edit_answer_schema = other.edit_answer_schema;
        }

        // The list image lists, image_count, answer_comment_schema and the source fields are left
        // unchanged by merge.
        this.is_repin = other.is_repin;
        if (other.share_data != null) {
            this.share_data = other.share_data;
        }
    }
}
