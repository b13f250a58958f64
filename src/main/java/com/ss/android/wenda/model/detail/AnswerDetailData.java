/*
 * Wraps an answer detail response: the Answer, a detail type, a smart sub-type and extra card
 * data. Only the answer, the two types and the extra data as a string cross the Parcel. The
 * wenda_extra JsonObject is not written, so a rebuilt copy has it null and must rely on
 * mWendaExtraStr.
 */
package com.ss.android.wenda.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ss.android.wenda.model.Answer;

public class AnswerDetailData implements Parcelable{
    public Answer answer;
    // "answer_web_url" 是 transcode 标记,表示转码模式, 所以是 0
    // 如果有 webview 字段，则说明是 wap 模式
    // 如果什么字段都没有，则说明是智能模式
    public static final transient int TRANSCODE = 0;
    public static final transient int WEB = 1;
    public static final transient int SMART = 2;

    public static final transient int SMART_WEB = 0;
    public static final transient int SMART_INSTANT = 1;

    //问答卡片优化的扩展字段
    public JsonObject wenda_extra;

    @Expose(serialize = false, deserialize = false)
    public String mWendaExtraStr;
    //this type means answer detail(include answer and question)'s response type.
    @Expose(serialize = false, deserialize = false)
    public int wenda_detail_type;

    @Expose(serialize = false, deserialize = false)
    public int smart_type;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (answer, detail type, smart type, extra string) differs from declaration
     * order and is the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.answer, flags);
        dest.writeInt(this.wenda_detail_type);
        dest.writeInt(this.smart_type);
        dest.writeString(this.mWendaExtraStr);
    }

    protected AnswerDetailData(Parcel in) {
        this.answer = in.readParcelable(Answer.class.getClassLoader());
        this.wenda_detail_type = in.readInt();
        this.smart_type = in.readInt();
        this.mWendaExtraStr = in.readString();
    }

    public static final Creator<AnswerDetailData> CREATOR = new Creator<AnswerDetailData>() {
        @Override
        public AnswerDetailData createFromParcel(Parcel source) {
            return new AnswerDetailData(source);
        }

        @Override
        public AnswerDetailData[] newArray(int size) {
            return new AnswerDetailData[size];
        }
    };
}
