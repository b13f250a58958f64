/*
 * Message received over the channel and carried between processes as a Parcelable. It holds a log
 * id, the service and method numbers that route it, a list of key/value headers, encoding and type
 * labels for the payload, and the raw payload bytes. The nested MsgHeader parcels its key and then
 * its value. The outer writeToParcel and the Creator's fromParcel must list fields in the same
 * order and types. Only service, method and payload have getters; the other fields can be set but
 * are read back only through toString.
 */
package com.alvabex.fantasy.common.wschannel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class FantasyChannelMsg implements Parcelable {
    private long logId;
    private int service;
    private int method;
    private List<MsgHeader> msgHeaders;
    private String payloadEncoding;
    private String payloadType;
    private byte[] payload;

    public void setLogId(long logId) {
        this.logId = logId;
    }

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

    public void setMsgHeaders(List<MsgHeader> msgHeaders) {
        this.msgHeaders = msgHeaders;
    }

    public void setPayloadEncoding(String payloadEncoding) {
        this.payloadEncoding = payloadEncoding;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Key and value are package-visible so the Creator below can fill them directly without
     * setters.
     */
    public static class MsgHeader implements Parcelable {
        String key;
        String value;

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "MsgHeader{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        public static final Parcelable.Creator<MsgHeader> CREATOR =
                new Parcelable.Creator<MsgHeader>() {
                    @Override
                    public MsgHeader createFromParcel(Parcel source) {
                        return fromParcel(source);
                    }

                    @Override
                    public MsgHeader[] newArray(int size) {
                        return newMsgHeaderArray(size);
                    }

                    // Reads the key before the value, the order writeToParcel writes them in.
                    public MsgHeader fromParcel(Parcel source) {
                        MsgHeader header = new MsgHeader();
                        header.key = source.readString();
                        header.value = source.readString();
                        return header;
                    }

                    public MsgHeader[] newMsgHeaderArray(int size) {
                        return new MsgHeader[size];
                    }
                };
    }


    @Override
    public String toString() {
        // Arrays.toString prints every payload byte, so the result grows with the payload, to
        // roughly three or four characters per byte.
        return "FantasyChannelMsg{" +
                "logId=" + logId +
                ", service=" + service +
                ", method=" + method +
                ", msgHeaders=" + msgHeaders +
                ", payloadEncoding='" + payloadEncoding + '\'' +
                ", payloadType='" + payloadType + '\'' +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.logId);
        dest.writeInt(this.service);
        dest.writeInt(this.method);
        // writeTypedList marks a null list and createTypedArrayList reads that marker back as
        // null, so a null header list survives the round trip. The same holds for a null payload
        // with writeByteArray and createByteArray.
        dest.writeTypedList(this.msgHeaders);
        dest.writeString(this.payloadEncoding);
        dest.writeString(this.payloadType);
        dest.writeByteArray(this.payload);
    }

    public static final Parcelable.Creator<FantasyChannelMsg> CREATOR =
            new Parcelable.Creator<FantasyChannelMsg>() {
                @Override
                public FantasyChannelMsg createFromParcel(Parcel source) {
                    return fromParcel(source);
                }

                @Override
                public FantasyChannelMsg[] newArray(int size) {
                    return newFantasyChannelMsgArray(size);
                }

                // Fields are assigned directly. The read sequence of long, int, int, list, string,
                // string and bytes mirrors writeToParcel exactly.
                public FantasyChannelMsg fromParcel(Parcel source) {
                    FantasyChannelMsg msg = new FantasyChannelMsg();
                    msg.logId = source.readLong();
                    msg.service = source.readInt();
                    msg.method = source.readInt();
                    msg.msgHeaders = source.createTypedArrayList(MsgHeader.CREATOR);
                    msg.payloadEncoding = source.readString();
                    msg.payloadType = source.readString();
                    msg.payload = source.createByteArray();
                    return msg;
                }

                public FantasyChannelMsg[] newFantasyChannelMsgArray(int size) {
                    return new FantasyChannelMsg[size];
                }
            };
}
