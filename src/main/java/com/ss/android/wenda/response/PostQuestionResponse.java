/*
 * Carries the qid and schema strings returned after posting a question; postQuestion receives it
 * as the data of a SimpleApiResponse.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 问答发布问题响应数据
 */
public class PostQuestionResponse implements Parcelable {

    public String qid;
    public String schema;

    /**
     * Both fields are strings, so reading them in the wrong order would silently swap qid and
     * schema instead of failing.
     */
    protected PostQuestionResponse(Parcel in) {
        qid = in.readString();
        schema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qid);
        dest.writeString(schema);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostQuestionResponse> CREATOR = new Creator<PostQuestionResponse>() {
        @Override
        public PostQuestionResponse createFromParcel(Parcel in) {
            return new PostQuestionResponse(in);
        }

        @Override
        public PostQuestionResponse[] newArray(int size) {
            return new PostQuestionResponse[size];
        }
    };
}
