/*
 * Holds one page of a question's answers together with the question itself and settings for how
 * its header is shown, and makes the whole page parcelable so it can pass between Android
 * components. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, and CREATOR is how the framework rebuilds an instance.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;

import java.util.ArrayList;

/**
 * 问题回答列表响应data
 */
public class AnswerListResponse implements Parcelable {

    public Question question;
    public ArrayList<Answer> ans_list;
    public int offset;
    public int has_more;

    public int question_header_content_fold_max_count;
    public String fold_schema;
    public String status_url;
    public String status_tips;

    /**
     * Reads fields strictly in the order writeToParcel writes them; a new field must go at the
     * same position in both, or every later value is read shifted.
     */
    protected AnswerListResponse(Parcel in) {
        question = in.readParcelable(Question.class.getClassLoader());
        // Answer.CREATOR rebuilds each element, and a list that was written as null comes back as
        // null rather than empty.
        ans_list = in.createTypedArrayList(Answer.CREATOR);
        offset = in.readInt();
        has_more = in.readInt();
        question_header_content_fold_max_count = in.readInt();
        fold_schema = in.readString();
        status_url = in.readString();
        status_tips = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes flags through so the nested Question is written under the same conditions as this
        // object.
        dest.writeParcelable(question, flags);
        dest.writeTypedList(ans_list);
        dest.writeInt(offset);
        dest.writeInt(has_more);
        dest.writeInt(question_header_content_fold_max_count);
        dest.writeString(fold_schema);
        dest.writeString(status_url);
        dest.writeString(status_tips);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerListResponse> CREATOR = new Creator<AnswerListResponse>() {
        @Override
        public AnswerListResponse createFromParcel(Parcel in) {
            return new AnswerListResponse(in);
        }

        @Override
        public AnswerListResponse[] newArray(int size) {
            return new AnswerListResponse[size];
        }
    };
}
