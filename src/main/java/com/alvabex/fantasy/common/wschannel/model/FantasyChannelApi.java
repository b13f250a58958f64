/*
 * Value pair of integer service and method numbers that names one channel API. Equality and
 * hashing cover both numbers, so instances compare by content and work as keys in hash-based
 * collections. It parcels as two ints, service first, and the Creator reads them back in the same
 * order.
 */
package com.alvabex.fantasy.common.wschannel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FantasyChannelApi implements Parcelable {

    private int service;
    private int method;

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with fromParcel, which reads service before method.
        dest.writeInt(this.service);
        dest.writeInt(this.method);
    }

    public static final Parcelable.Creator<FantasyChannelApi> CREATOR =
            new Parcelable.Creator<FantasyChannelApi>() {
                @Override
                public FantasyChannelApi createFromParcel(Parcel source) {
                    return fromParcel(source);
                }

                @Override
                public FantasyChannelApi[] newArray(int size) {
                    return newFantasyChannelApiArray(size);
                }

                public FantasyChannelApi fromParcel(Parcel source) {
                    FantasyChannelApi api = new FantasyChannelApi();
                    api.service = source.readInt();
                    api.method = source.readInt();
                    return api;
                }

                public FantasyChannelApi[] newFantasyChannelApiArray(int size) {
                    return new FantasyChannelApi[size];
                }
            };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a FantasyChannelApi, even
        // when both numbers match.
        if (o == null || getClass() != o.getClass()) return false;
        FantasyChannelApi that = (FantasyChannelApi) o;
        if (service != that.service) return false;
        return method == that.method;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31. For example, service 3 and method 5
        // give 31 * 3 + 5 = 98, so objects that are equal always hash the same.
        int result = service;
        result = 31 * result + method;
        return result;
    }
}
