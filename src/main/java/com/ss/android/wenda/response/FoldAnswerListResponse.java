/*
 * Carries a page of folded answers along with the FoldReason that explains the folding, in a form
 * Android can parcel and rebuild through CREATOR.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.FoldReason;

import java.util.ArrayList;

/**
 * 问题被折叠的回答列表，附带折叠说明信息
 */

public class FoldAnswerListResponse implements Parcelable {

    public ArrayList<Answer> ans_list;
    public FoldReason fold_reason;
    public int offset;
    public int has_more;

    /**
     * Field order must mirror writeToParcel: list, reason, offset, has_more.
     */
    protected FoldAnswerListResponse(Parcel in) {
        ans_list = in.createTypedArrayList(Answer.CREATOR);
        // Uses FoldReason's class loader so the nested object can be found when unparceling; a
        // reason written as null is read back as null.
        fold_reason = in.readParcelable(FoldReason.class.getClassLoader());
        offset = in.readInt();
        has_more = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null answer list is written as a length of -1 and restored as null.
        dest.writeTypedList(ans_list);
        dest.writeParcelable(fold_reason, flags);
        dest.writeInt(offset);
        dest.writeInt(has_more);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FoldAnswerListResponse> CREATOR = new Creator<FoldAnswerListResponse>() {
        @Override
        public FoldAnswerListResponse createFromParcel(Parcel in) {
            return new FoldAnswerListResponse(in);
        }

        @Override
        public FoldAnswerListResponse[] newArray(int size) {
            return new FoldAnswerListResponse[size];
        }
    };

}
