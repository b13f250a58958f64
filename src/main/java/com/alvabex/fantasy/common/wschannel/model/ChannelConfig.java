/*
 * Immutable connection settings for the channel, assembled by a validating Builder and passable
 * across processes as a Parcelable. The Builder collects identifiers and de-duplicated lists of
 * service/method pairs and URLs, and it rejects empty strings as soon as they are set. build()
 * refuses any configuration that lacks an app key, device id, install id, at least one channel API
 * or at least one URL. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.alvabex.fantasy.common.wschannel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelConfig implements Parcelable {
    public final String appKey;
    public final int fpid;
    public final List<FantasyChannelApi> channelApis;
    public final List<String> fantasyUrls;
    public final int appId;
    public final String deviceId;
    public final String installId;
    public final String sessionId;
    public final int versionCode;

    /**
     * The two lists are taken by reference, not copied. Later add calls on the same Builder after
     * build() therefore also change this config's lists.
     */
    private ChannelConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.fpid = builder.fpid;
        this.channelApis = builder.channelApis;
        this.fantasyUrls = builder.fantasyUrls;
        this.appId = builder.appId;
        this.deviceId = builder.deviceId;
        this.installId = builder.installId;
        this.sessionId = builder.sessionId;
        this.versionCode = builder.versionCode;
    }

    /**
     * The read order must match writeToParcel field for field. Swapping two reads of the same type
     * would silently exchange values, and swapping reads of different types would misread
     * everything after them.
     */
    protected ChannelConfig(Parcel in) {
        this.appKey = in.readString();
        this.fpid = in.readInt();
        this.channelApis = in.createTypedArrayList(FantasyChannelApi.CREATOR);
        this.fantasyUrls = in.createStringArrayList();
        this.appId = in.readInt();
        this.deviceId = in.readString();
        this.installId = in.readString();
        this.sessionId = in.readString();
        this.versionCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appKey);
        dest.writeInt(this.fpid);
        dest.writeTypedList(this.channelApis);
        dest.writeStringList(this.fantasyUrls);
        dest.writeInt(this.appId);
        dest.writeString(this.deviceId);
        dest.writeString(this.installId);
        dest.writeString(this.sessionId);
        dest.writeInt(this.versionCode);
    }

    /**
     * createFromParcel goes through the protected Parcel constructor; newArray returns an array
     * whose slots are all null.
     */
    public static final Parcelable.Creator<ChannelConfig> CREATOR = new Parcelable.Creator<ChannelConfig>() {
        @Override
        public ChannelConfig createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public ChannelConfig[] newArray(int size) {
            return newChannelConfigArray(size);
        }

        public ChannelConfig fromParcel(Parcel source) {
            return new ChannelConfig(source);
        }

        public ChannelConfig[] newChannelConfigArray(int size) {
            return new ChannelConfig[size];
        }
    };

    public static class Builder {
        String appKey;
        int fpid;
        List<FantasyChannelApi> channelApis;
        List<String> fantasyUrls;
        int appId;
        String deviceId;
        String installId;
        String sessionId;
        int versionCode;

        /**
         * Both lists start empty rather than null, so the add methods and build() can use contains
         * and isEmpty directly.
         */
        public Builder() {
            this.channelApis = new ArrayList<>();
            this.fantasyUrls = new ArrayList<>();
        }

        /**
         * A null or empty key fails here instead of at build(), so the exception points at the
         * call that passed it.
         */
        public Builder setAppKey(String appKey) {
            if (TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("appkey empty");
            }
            this.appKey = appKey;
            return this;
        }

        public Builder setFpid(int fpid) {
            this.fpid = fpid;
            return this;
        }

        /**
         * Pairs are kept unique by a linear scan: adding (1, 2) twice leaves one entry, while
         * adding (1, 3) afterwards makes a second one.
         */
        public Builder addChannelApi(int service, int method) {
            for (FantasyChannelApi channelApi : this.channelApis) {
                if (channelApi.getService() == service && channelApi.getMethod() == method) {
                    return this;
                }
            }
            FantasyChannelApi channelApi = new FantasyChannelApi();
            channelApi.setService(service);
            channelApi.setMethod(method);
            this.channelApis.add(channelApi);
            return this;
        }

        /**
         * A URL already present, compared by equals, is ignored, and insertion order is kept.
         */
        public Builder addFantasyUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url empty");
            }
            if (!this.fantasyUrls.contains(url)) {
                this.fantasyUrls.add(url);
            }
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            if (TextUtils.isEmpty(deviceId)) {
                throw new IllegalArgumentException("device id empty");
            }
            this.deviceId = deviceId;
            return this;
        }

        public Builder setInstallId(String installId) {
            if (TextUtils.isEmpty(installId)) {
                throw new IllegalArgumentException("install id empty");
            }
            this.installId = installId;
            return this;
        }

        /**
         * Unlike the other string identifiers, the session id is not checked, so it may stay null
         * or empty.
         */
        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /**
         * fpid, appId and versionCode are not validated and stay 0 if never set. Only the three
         * strings and two lists checked here are required.
         */
        public ChannelConfig build() {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(installId)
                    || channelApis.isEmpty() || fantasyUrls.isEmpty()) {
                throw new IllegalArgumentException("config empty");
            }
            return new ChannelConfig(this);
        }
    }
}
