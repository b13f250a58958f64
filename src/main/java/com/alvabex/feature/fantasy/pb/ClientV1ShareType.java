/*
 * Defines two protobuf nano messages: a request with deviceId and aid, and a response with an
 * error number, error text and shareType. Each message resets through clear(), writes non-default
 * fields in writeTo, counts the same bytes in computeSerializedSize and decodes in mergeFrom until
 * the input ends. shareType is decoded through a filter that accepts only 0 and 1, and every other
 * field is stored as read.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Used only as a namespace for the nested request and response classes.
 */
public interface ClientV1ShareType {
    public static final class client_v1_share_type_response extends
            MessageNano {
        /**
         * Volatile, so the lazily built shared array is seen fully built by any thread that finds
         * it non-null.
         */
        private static volatile client_v1_share_type_response[] _emptyArray;
        public int errNo;
        public String errTips;
        /**
         * Only 0 and 1 survive decoding. A larger value set in code is still written by writeTo
         * but is dropped by a reader that uses this class.
         */
        public int shareType;

        public static client_v1_share_type_response[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // The second check under the lock ensures that two threads racing past the
                    // first check still create a single array.
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_share_type_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_share_type_response() {
            clear();
        }

        public client_v1_share_type_response clear() {
            errNo = 0;
            errTips = "";
            shareType = 0;
            // -1 forces the serialized size to be measured again after a reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            // A shareType of 0 is not written, so an explicit 0 and an absent field both decode to
            // 0.
            if (this.shareType != 0) {
                output.writeInt32(3, this.shareType);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add bytes under the same conditions writeTo uses, or a nested copy of this
            // message gets a wrong length prefix.
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.errTips);
            }
            if (this.shareType != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(3, this.shareType);
            }
            return size;
        }

        @Override
        public client_v1_share_type_response mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Last value wins for each known field, and fields absent from the input keep their
            // current values.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Unknown tags are skipped and not stored; a false result from the runtime
                        // ends the merge early.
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
                    // Tag 24 is field 3 as a varint (3 << 3 | 0). A decoded 1 sets shareType,
                    // while a decoded 2 is consumed and discarded, leaving the earlier value,
                    // which is 0 on a fresh instance.
                    case 24: {
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                                this.shareType = value;
                                break;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new response; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static client_v1_share_type_response parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new client_v1_share_type_response(), data);
        }

        public static client_v1_share_type_response parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new client_v1_share_type_response().mergeFrom(input);
        }
    }

    public static final class client_v1_share_type_request extends
            MessageNano {
        private static volatile client_v1_share_type_request[] _emptyArray;
        /**
         * deviceId is field 1 (tag 8) and aid is field 2 (tag 16) in this message; writeTo and
         * mergeFrom must keep the same numbering.
         */
        public long deviceId;
        public int aid;

        public static client_v1_share_type_request[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_share_type_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_share_type_request() {
            clear();
        }

        public client_v1_share_type_request clear() {
            deviceId = 0L;
            aid = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.deviceId != 0L) {
                output.writeInt64(1, this.deviceId);
            }
            if (this.aid != 0) {
                output.writeInt32(2, this.aid);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counts a tag byte plus the varint: deviceId = 1 adds 2 bytes, and aid = 150 adds 3,
            // because 150 needs two varint bytes.
            if (this.deviceId != 0L) {
                size += CodedOutputByteBufferNano
                        .computeInt64Size(1, this.deviceId);
            }
            if (this.aid != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.aid);
            }
            return size;
        }

        @Override
        public client_v1_share_type_request mergeFrom(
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
                    // Tag 8 reads deviceId as int64 and tag 16 reads aid as int32, both varints.
                    case 8: {
                        this.deviceId = input.readInt64();
                        break;
                    }
                    case 16: {
                        this.aid = input.readInt32();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new request.
         */
        public static client_v1_share_type_request parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new client_v1_share_type_request(), data);
        }

        public static client_v1_share_type_request parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new client_v1_share_type_request().mergeFrom(input);
        }
    }
}
