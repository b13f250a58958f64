/*
 * Holds one question-and-answer feed item and moves it between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must visit the fields in the same order, with the
 * nested Question and the Image list handled by their own creators. toStatEvent turns the item
 * into a logging event keyed by its group id and question id.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.statistic.event.AppLogEvent;

import java.util.List;

public class FeedBuzzQA implements Parcelable {
    public String group_id;
    public Question question;
    public String schema;
    public int display_type;
    public int layout_type;
    public List<Image> thumb_image_list;
    public String source;
    public int cell_type;
    public double behot_time;
    public double display_time;
    public String impr_id;
    public String log_pb;
    public String log_extra;
    public String wenda_log_extra;
    public String article_class;

    /**
     * Not written to the parcel, so a copy rebuilt through CREATOR always starts with this flag
     * false.
     */
    public transient boolean mHasClicked;


    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Field order here is the wire format: each write must line up with the read at the same
     * position in the Parcel constructor, or every later field comes back shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.group_id);
        dest.writeParcelable(this.question, flags);
        dest.writeString(this.schema);
        dest.writeInt(this.display_type);
        dest.writeInt(this.layout_type);
        // A null list is written as a marker, and createTypedArrayList then gives null back rather
        // than an empty list.
        dest.writeTypedList(this.thumb_image_list);
        dest.writeString(this.source);
        dest.writeInt(this.cell_type);
        dest.writeDouble(this.behot_time);
        dest.writeDouble(this.display_time);
        dest.writeString(this.impr_id);
        dest.writeString(this.log_pb);
        dest.writeString(this.log_extra);
        dest.writeString(this.wenda_log_extra);
        dest.writeString(this.article_class);
    }

    protected FeedBuzzQA(Parcel in) {
        this.group_id = in.readString();
        this.question = in.readParcelable(Question.class.getClassLoader());
        this.schema = in.readString();
        this.display_type = in.readInt();
        this.layout_type = in.readInt();
        this.thumb_image_list = in.createTypedArrayList(Image.CREATOR);
        this.source = in.readString();
        this.cell_type = in.readInt();
        this.behot_time = in.readDouble();
        this.display_time = in.readDouble();
        this.impr_id = in.readString();
        this.log_pb = in.readString();
        this.log_extra = in.readString();
        this.wenda_log_extra = in.readString();
        this.article_class = in.readString();
    }

    public static final Parcelable.Creator<FeedBuzzQA> CREATOR = new Parcelable.Creator<FeedBuzzQA>() {
        @Override
        public FeedBuzzQA createFromParcel(Parcel source) {
            return new FeedBuzzQA(source);
        }

        @Override
        public FeedBuzzQA[] newArray(int size) {
            return new FeedBuzzQA[size];
        }
    };

    /**
     * Builds an answer event. question must be set, since its qid is read without a check.
     * group_id fills both the group and answer ids, so an item with group_id "123" yields mGroupId
     * and ansid both "123".
     */
    public AppLogEvent toStatEvent() {
        AppEvents.WendaAnswerEvent statEvent = new AppEvents.WendaAnswerEvent();
        statEvent.mGroupId = group_id;
        statEvent.qid = question.qid;
        statEvent.ansid = this.group_id;
        return statEvent;
    }
}
