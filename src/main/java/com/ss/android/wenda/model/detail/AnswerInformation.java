/*
 * Pairs an answer with its question plus context, etag and two card display flags. It passes them
 * through a Parcel, with both nested objects restored by their own creators.
 */
package com.ss.android.wenda.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Question;

/**
 * Answer页对应的model
 */
public class AnswerInformation implements Parcelable {
    public Answer answer;
    public Question question;
    public String context; // 上文下文，由服务端计算并返回给前端解析出schema。格式例如：由{"count":10}这样的json转换后的字符串。
    public String etag;
    public int is_show_web_answer_card;
    public int is_show_instant_answer_card;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Answer is written before question, and the constructor reads them in that order; a null
     * answer or question is carried as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.answer, flags);
        dest.writeParcelable(this.question, flags);
        dest.writeString(this.context);
        dest.writeString(this.etag);
        dest.writeInt(this.is_show_web_answer_card);
        dest.writeInt(this.is_show_instant_answer_card);
    }

    protected AnswerInformation(Parcel in) {
        this.answer = in.readParcelable(Answer.class.getClassLoader());
        this.question = in.readParcelable(Question.class.getClassLoader());
        this.context = in.readString();
        this.etag = in.readString();
        // The two flags are plain ints, read back exactly as written, with no check on their
        // range.
        this.is_show_web_answer_card = in.readInt();
        this.is_show_instant_answer_card = in.readInt();
    }

    public static final Parcelable.Creator<AnswerInformation> CREATOR = new Parcelable.Creator<AnswerInformation>() {
        @Override
        public AnswerInformation createFromParcel(Parcel source) {
            return new AnswerInformation(source);
        }

        @Override
        public AnswerInformation[] newArray(int size) {
            return new AnswerInformation[size];
        }
    };
}
