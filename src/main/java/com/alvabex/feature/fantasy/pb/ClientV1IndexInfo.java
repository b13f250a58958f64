/*
 * Protobuf-nano messages for an index-info call. The request carries an app id, device id, SDK
 * version and region. The response carries an error number and text, a repeated list of
 * ActivityInfo entries, an optional VideoPlayInfo and a banner image string. ActivityInfo in turn
 * nests a Common.CurrencyInfo, so writing or sizing the response recurses into its children
 * through writeMessage and computeMessageSize. Decoding runs the other way: the response's
 * mergeFrom creates child instances and hands each embedded message to its own mergeFrom via
 * readMessage. Zero and empty-string fields are omitted on the wire and decode back to the same
 * defaults.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Nested classes here are implicitly public and static, so each message is used as
 * ClientV1IndexInfo.ActivityInfo and so on without an outer instance.
 */
public interface ClientV1IndexInfo {

    final class client_v1_index_info_response extends MessageNano {
        private static volatile client_v1_index_info_response[] _emptyArray;
        public int errNo;
        public String errTips;
        public ActivityInfo[] activityList;
        public VideoPlayInfo warmupVideoAddr;
        public String bannerImage;

        /**
         * Double-checked locking on the volatile field returns one shared zero-length array; the
         * lock is only taken while the field is still null.
         */
        public static client_v1_index_info_response[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_index_info_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_index_info_response() {
            // Running clear here gives new instances non-null strings and a non-null list, which
            // writeTo and computeSerializedSize rely on.
            clear();
        }

        public client_v1_index_info_response clear() {
            errNo = 0;
            errTips = "";
            // activityList starts as the shared empty ActivityInfo array rather than null, so
            // callers can read its length directly; the null checks in writeTo and
            // computeSerializedSize still cover a caller that assigns null.
            activityList = ActivityInfo.emptyArray();
            warmupVideoAddr = null;
            bannerImage = "";
            // -1 marks the cached size as unknown so it is recomputed after a reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            // Each non-null element becomes its own field-3 entry, so a list of three activities
            // writes tag 26 three times; null slots are skipped and leave nothing on the wire.
            if (this.activityList != null && this.activityList.length > 0) {
                for (int i = 0; i < this.activityList.length; i++) {
                    ActivityInfo element = this.activityList[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.warmupVideoAddr != null) {
                // An embedded message is written as tag, length varint, then its bytes, with the
                // length taken from the child's own size calculation.
                output.writeMessage(4, this.warmupVideoAddr);
            }
            if (!this.bannerImage.equals("")) {
                output.writeString(5, this.bannerImage);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Every condition below must match writeTo exactly, including the null-element skip,
            // or the length prefix for this message as a child would be wrong.
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errTips);
            }
            if (this.activityList != null && this.activityList.length > 0) {
                for (int i = 0; i < this.activityList.length; i++) {
                    ActivityInfo element = this.activityList[i];
                    if (element != null) {
                        // computeMessageSize counts the tag byte, the length varint and the
                        // child's own size, once per non-null element.
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (this.warmupVideoAddr != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.warmupVideoAddr);
            }
            if (!this.bannerImage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.bannerImage);
            }
            return size;
        }

        @Override
        public client_v1_index_info_response mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                // Tags are field number times 8 plus wire type: 8 is field 1 as a varint, and 18,
                // 26, 34 and 42 are fields 2 to 5 as length-delimited data, with 26 carrying one
                // ActivityInfo each.
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    this.errNo = input.readInt32();
                    break;
                }
                case 18: {
                    this.errTips = input.readString();
                    break;
                }
                case 26: {
                    // getRepeatedFieldArrayLength counts how many field-3 tags follow one another
                    // from the tag just read, then rewinds the input, so the array can be sized
                    // once for the whole run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    // New entries are appended after any existing ones, so merging two inputs
                    // concatenates their activity lists.
                    int i = this.activityList == null
                                    ? 0
                                    : this.activityList.length;
                    // Example: with two existing entries and a run of three tags, newArray has
                    // length 5; entries 0 and 1 are copied, the loop reads entries 2 and 3, and
                    // the last one fills index 4.
                    ActivityInfo[] newArray = new ActivityInfo[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.activityList, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new ActivityInfo();
                        input.readMessage(newArray[i]);
                        // Consumes the tag in front of the next entry of the run; it was already
                        // counted, so its value is not needed.
                        input.readTag();
                    }
                    // Deal with the last element
                    newArray[i] = new ActivityInfo();
                    input.readMessage(newArray[i]);
                    this.activityList = newArray;
                    break;
                }
                case 34: {
                    // An existing warmupVideoAddr is reused, so a repeated field 4 merges into it
                    // rather than replacing it.
                    if (this.warmupVideoAddr == null) {
                        this.warmupVideoAddr = new VideoPlayInfo();
                    }
                    input.readMessage(this.warmupVideoAddr);
                    break;
                }
                case 42: {
                    // String and scalar fields overwrite, so the last occurrence in the input
                    // wins.
                    this.bannerImage = input.readString();
                    break;
                }
                }
            }
        }

        public static client_v1_index_info_response parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Decodes the whole array into a fresh instance; malformed bytes surface as
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new client_v1_index_info_response(), data);
        }

        public static client_v1_index_info_response parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            // Reads until tag 0, which on a shared stream means up to the end of the current
            // limit.
            return new client_v1_index_info_response().mergeFrom(input);
        }
    }

    /**
     * Request message for the index call; every field is optional on the wire and defaults to 0 or
     * the empty string.
     */
    final class client_v1_index_info_request extends MessageNano {
        private static volatile client_v1_index_info_request[] _emptyArray;
        public int appId;
        public String deviceId;
        public long sdkVersion;
        public String region;

        public static client_v1_index_info_request[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_index_info_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_index_info_request() {
            clear();
        }

        public client_v1_index_info_request clear() {
            appId = 0;
            deviceId = "";
            sdkVersion = 0L;
            region = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // App id 0 is not written, so it reads back the same as an absent id.
            if (this.appId != 0) {
                output.writeInt32(1, this.appId);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(2, this.deviceId);
            }
            if (this.sdkVersion != 0L) {
                // sdkVersion goes out as an int64 varint; for example 1000 needs two varint bytes
                // plus one tag byte, 3 bytes in all.
                output.writeInt64(3, this.sdkVersion);
            }
            if (!this.region.equals("")) {
                output.writeString(4, this.region);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must stay field-for-field in step with writeTo so the computed size matches the
            // written bytes.
            int size = super.computeSerializedSize();
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.appId);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.deviceId);
            }
            if (this.sdkVersion != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.sdkVersion);
            }
            if (!this.region.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.region);
            }
            return size;
        }

        @Override
        public client_v1_index_info_request mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                // Tag 24 is field 3 as a varint (3*8+0), which carries the long sdkVersion; 8 is
                // field 1, 18 and 34 are the string fields 2 and 4.
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    this.appId = input.readInt32();
                    break;
                }
                case 18: {
                    this.deviceId = input.readString();
                    break;
                }
                case 24: {
                    this.sdkVersion = input.readInt64();
                    break;
                }
                case 34: {
                    this.region = input.readString();
                    break;
                }
                }
            }
        }

        public static client_v1_index_info_request parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new client_v1_index_info_request(), data);
        }

        public static client_v1_index_info_request parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new client_v1_index_info_request().mergeFrom(input);
        }
    }

    /**
     * Embedded message with two URL strings, written as field 4 of the response.
     */
    final class VideoPlayInfo extends MessageNano {
        private static volatile VideoPlayInfo[] _emptyArray;
        public String mainUrl;
        public String backupUrl1;

        public static VideoPlayInfo[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new VideoPlayInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public VideoPlayInfo() {
            clear();
        }

        public VideoPlayInfo clear() {
            mainUrl = "";
            backupUrl1 = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Empty strings are left out, so a VideoPlayInfo with both URLs empty still writes its
            // tag and a zero length inside the response.
            if (!this.mainUrl.equals("")) {
                output.writeString(1, this.mainUrl);
            }
            if (!this.backupUrl1.equals("")) {
                output.writeString(2, this.backupUrl1);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mainUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mainUrl);
            }
            if (!this.backupUrl1.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.backupUrl1);
            }
            return size;
        }

        @Override
        public VideoPlayInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1 length-delimited (1*8+2); tag 18 is field 2.
                case 10: {
                    this.mainUrl = input.readString();
                    break;
                }
                case 18: {
                    this.backupUrl1 = input.readString();
                    break;
                }
                }
            }
        }

        public static VideoPlayInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new VideoPlayInfo(), data);
        }

        public static VideoPlayInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new VideoPlayInfo().mergeFrom(input);
        }
    }

    /**
     * One entry of the response's activity list, with three int64 fields, three strings and an
     * optional embedded Common.CurrencyInfo.
     */
    final class ActivityInfo extends MessageNano {
        private static volatile ActivityInfo[] _emptyArray;
        public long activityId;
        public long plannedTime;
        public String prizeString;
        public String prizeColor;
        public String labelUrl;
        public long prizeNumber;
        public Common.CurrencyInfo currencyInfo;

        public static ActivityInfo[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ActivityInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ActivityInfo() {
            clear();
        }

        /**
         * The null currencyInfo default means it is written only once a caller or decoder sets it.
         */
        public ActivityInfo clear() {
            activityId = 0L;
            plannedTime = 0L;
            prizeString = "";
            prizeColor = "";
            labelUrl = "";
            prizeNumber = 0L;
            currencyInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.activityId != 0L) {
                output.writeInt64(1, this.activityId);
            }
            if (this.plannedTime != 0L) {
                // Each long is an int64 varint, so a zero value is dropped and any negative value
                // takes ten bytes.
                output.writeInt64(2, this.plannedTime);
            }
            if (!this.prizeString.equals("")) {
                output.writeString(3, this.prizeString);
            }
            if (!this.prizeColor.equals("")) {
                output.writeString(4, this.prizeColor);
            }
            if (!this.labelUrl.equals("")) {
                output.writeString(5, this.labelUrl);
            }
            if (this.prizeNumber != 0L) {
                output.writeInt64(6, this.prizeNumber);
            }
            if (this.currencyInfo != null) {
                output.writeMessage(7, this.currencyInfo);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo condition for condition, including the nested currencyInfo size, so
            // an ActivityInfo inside the response gets the right length prefix.
            int size = super.computeSerializedSize();
            if (this.activityId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
            }
            if (this.plannedTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.plannedTime);
            }
            if (!this.prizeString.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.prizeString);
            }
            if (!this.prizeColor.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.prizeColor);
            }
            if (!this.labelUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.labelUrl);
            }
            if (this.prizeNumber != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.prizeNumber);
            }
            if (this.currencyInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, this.currencyInfo);
            }
            return size;
        }

        @Override
        public ActivityInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tags 8, 16 and 48 are fields 1, 2 and 6 as varints; 26, 34 and 42 are string
                // fields 3 to 5; 58 is field 7, the embedded currency message.
                switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    this.activityId = input.readInt64();
                    break;
                }
                case 16: {
                    this.plannedTime = input.readInt64();
                    break;
                }
                case 26: {
                    this.prizeString = input.readString();
                    break;
                }
                case 34: {
                    this.prizeColor = input.readString();
                    break;
                }
                case 42: {
                    this.labelUrl = input.readString();
                    break;
                }
                case 48: {
                    this.prizeNumber = input.readInt64();
                    break;
                }
                case 58: {
                    // The existing currencyInfo is reused, so a repeated field 7 merges into it
                    // instead of replacing it.
                    if (this.currencyInfo == null) {
                        this.currencyInfo = new Common.CurrencyInfo();
                    }
                    input.readMessage(this.currencyInfo);
                    break;
                }
                }
            }
        }

        public static ActivityInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Decodes a standalone ActivityInfo; inside a response, entries are read through
            // readMessage instead, which limits each one to its length prefix.
            return MessageNano.mergeFrom(new ActivityInfo(), data);
        }

        public static ActivityInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ActivityInfo().mergeFrom(input);
        }
    }
}
