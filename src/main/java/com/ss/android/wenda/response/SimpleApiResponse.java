/*
 * Generic envelope for the replies declared in IWendaApi: err_no and err_tips report the outcome,
 * and data holds the typed payload, such as an Answer or a CommentListResponse.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 问答接口返回
 */
public class SimpleApiResponse<T> implements Parcelable {

    public int err_no;
    public String err_tips;
    public T data;

    // data is not written to or read from the parcel
    protected SimpleApiResponse(Parcel in) {
        err_no = in.readInt();
        err_tips = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(err_no);
        dest.writeString(err_tips);
    }

    /**
     * Raw-typed creator; an instance rebuilt from a parcel has only the code and tips, with data
     * left null.
     */
    public static final Creator<SimpleApiResponse> CREATOR = new Creator<SimpleApiResponse>() {
        @Override
        public SimpleApiResponse createFromParcel(Parcel in) {
            return new SimpleApiResponse(in);
        }

        @Override
        public SimpleApiResponse[] newArray(int size) {
            return new SimpleApiResponse[size];
        }
    };

    /**
     * Only an err_no of exactly 0 counts as success; any other value, negative included, returns
     * false.
     */
    public boolean isSuccess() {
        return err_no == 0;
    }
}
