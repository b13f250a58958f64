/*
 * Defines two protobuf nano messages: a response with an error number and error text, and a
 * request with appId, playType, sdkVersion, deviceId and installId. Both follow one pattern.
 * clear() sets defaults, writeTo emits non-default fields in field-number order,
 * computeSerializedSize counts the same bytes, and mergeFrom decodes tags until the input ends.
 * The request's playType is the only field whose decoding filters values: it accepts 0 through 3.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Holds nothing but the nested message classes, so callers reach them through this interface's
 * name.
 */
public interface ClientV1ShareAddLife {
    public static final class client_v1_share_add_life_response extends
            MessageNano {
        /**
         * Created at most once, on the first call to emptyArray(), and then shared by every
         * caller; a zero-length array has no elements to alter.
         */
        private static volatile client_v1_share_add_life_response[] _emptyArray;
        public int errNo;
        public String errTips;

        public static client_v1_share_add_life_response[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_share_add_life_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_share_add_life_response() {
            clear();
        }

        public client_v1_share_add_life_response clear() {
            errNo = 0;
            errTips = "";
            // Resetting the cached size stops the runtime from reusing a length measured before
            // clear().
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            // An empty errTips is treated as absent, so the encoding cannot distinguish "" from a
            // field that was never set.
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                // Counts the tag byte, a length varint and the UTF-8 bytes: errTips = "abc" adds 1
                // + 1 + 3 = 5, and "é" adds 1 + 1 + 2 = 4 because it encodes to two bytes.
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.errTips);
            }
            return size;
        }

        @Override
        public client_v1_share_add_life_response mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Loops until readTag returns 0 at the end of input. Each known tag overwrites its
            // field, so a field number that appears twice keeps its last value.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Fields this class does not define are skipped and not retained, so
                        // re-encoding a parsed message drops them.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags 8 and 18 are field 1 as a varint and field 2 as a length-delimited
                    // string.
                    case 8: {
                        this.errNo = input.readInt32();
                        break;
                    }
                    case 18: {
                        this.errTips = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new response; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static client_v1_share_add_life_response parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new client_v1_share_add_life_response(), data);
        }

        public static client_v1_share_add_life_response parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new client_v1_share_add_life_response().mergeFrom(input);
        }
    }

    public static final class client_v1_share_add_life_request extends
            MessageNano {
        private static volatile client_v1_share_add_life_request[] _emptyArray;
        public int appId;
        /**
         * Only 0, 1, 2 and 3 survive decoding. writeTo still sends any nonzero value set in code,
         * so a value outside that range is dropped by a reader that uses this class.
         */
        public int playType;
        public String sdkVersion;
        public long deviceId;
        public long installId;

        public static client_v1_share_add_life_request[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_share_add_life_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_share_add_life_request() {
            clear();
        }

        /**
         * Also used to reuse an instance before mergeFrom, since merging keeps every field the
         * input omits.
         */
        public client_v1_share_add_life_request clear() {
            appId = 0;
            playType = 0;
            sdkVersion = "";
            deviceId = 0L;
            installId = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.appId != 0) {
                output.writeInt32(1, this.appId);
            }
            if (this.playType != 0) {
                output.writeInt32(2, this.playType);
            }
            if (!this.sdkVersion.equals("")) {
                output.writeString(3, this.sdkVersion);
            }
            if (this.deviceId != 0L) {
                output.writeInt64(4, this.deviceId);
            }
            if (this.installId != 0L) {
                output.writeInt64(5, this.installId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must count exactly the fields writeTo emits, under the same conditions, because the
            // runtime uses this total for length prefixes.
            int size = super.computeSerializedSize();
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.appId);
            }
            if (this.playType != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.playType);
            }
            if (!this.sdkVersion.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.sdkVersion);
            }
            if (this.deviceId != 0L) {
                // int64 ids are plain varints: deviceId = 1 adds 2 bytes, deviceId = 300 adds 3,
                // and a negative id adds 11.
                size += CodedOutputByteBufferNano
                        .computeInt64Size(4, this.deviceId);
            }
            if (this.installId != 0L) {
                size += CodedOutputByteBufferNano
                        .computeInt64Size(5, this.installId);
            }
            return size;
        }

        @Override
        public client_v1_share_add_life_request mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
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
                    // Tags decode as field number << 3 | wire type: 8, 16, 32 and 40 are varint
                    // fields 1, 2, 4 and 5, and 26 is field 3 as a string.
                    case 8: {
                        this.appId = input.readInt32();
                        break;
                    }
                    case 16: {
                        // The varint is always consumed, but it is stored only when it is 0 to 3.
                        // A value of 2 sets playType to 2, while 7 is discarded and leaves
                        // playType as it was, which is 0 on a fresh instance.
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.playType = value;
                                break;
                        }
                        break;
                    }
                    case 26: {
                        this.sdkVersion = input.readString();
                        break;
                    }
                    case 32: {
                        this.deviceId = input.readInt64();
                        break;
                    }
                    case 40: {
                        this.installId = input.readInt64();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new request, failing with
         * InvalidProtocolBufferNanoException on malformed bytes.
         */
        public static client_v1_share_add_life_request parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new client_v1_share_add_life_request(), data);
        }

        public static client_v1_share_add_life_request parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new client_v1_share_add_life_request().mergeFrom(input);
        }
    }
}
