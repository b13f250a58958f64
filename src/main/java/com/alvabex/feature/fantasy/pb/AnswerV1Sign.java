/*
 * Defines a request and a response message in the protocol-buffer nano format. The response
 * reports an error number and a tips string. The request carries a long id, an int and a device
 * string, with no nested messages. writeTo emits each field only when it differs from its default,
 * and computeSerializedSize applies the same tests to predict the encoded length. mergeFrom reads
 * tags in a loop and stops at tag 0 or an end-group tag. parseFrom runs it on a freshly cleared
 * instance.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

@SuppressWarnings("all")
public interface AnswerV1Sign {
    final class answer_v1_sign_response extends MessageNano {
        /**
         * Shared empty array, built at most once through a double-checked lock on InternalNano's
         * lock object.
         */
        private static volatile answer_v1_sign_response[] _emptyArray;
        public static answer_v1_sign_response[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_sign_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int errNo;

        public String errTips;

        public answer_v1_sign_response() {
            clear();
        }

        public answer_v1_sign_response clear() {
            errNo = 0;
            errTips = "";
            // Marks the cached size unknown, so size is recomputed after a reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero errNo and empty errTips are omitted. errTips must not be null.
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must use the same conditions as writeTo; a mismatch makes the computed length wrong.
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errTips);
            }
            return size;
        }

        @Override
        public answer_v1_sign_response mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 8 decodes field 1 as a varint, and 18 decodes field 2 as a length-delimited
                // string.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // Unknown fields are skipped, and an end-group tag ends parsing.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 8:
                        this.errNo = input.readInt32();
                        break;
                    case 18:
                        this.errTips = input.readString();
                }
            }
        }

        /**
         * Fields not present in the bytes keep the defaults set by clear.
         */
        public static answer_v1_sign_response parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_sign_response(), byteArray);
        }

        public static answer_v1_sign_response parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_sign_response().mergeFrom(input);
        }

    }

    final class answer_v1_sign_request extends MessageNano {
        private static volatile answer_v1_sign_request[] _emptyArray;
        public static answer_v1_sign_request[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_sign_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public long activityId;

        public int appId;

        public String deviceId;

        public answer_v1_sign_request() {
            clear();
        }

        public answer_v1_sign_request clear() {
            activityId = 0;
            appId = 0;
            // Starts as an empty string, so writeTo can call equals on it without a null check.
            deviceId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Only non-default values are encoded: a zero activityId or appId and an empty
            // deviceId add no bytes.
            if (this.activityId != 0L) {
                output.writeInt64(1, this.activityId);
            }
            if (this.appId != 0) {
                output.writeInt32(2, this.appId);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(3, this.deviceId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors the three checks in writeTo.
            int size = super.computeSerializedSize();
            if (this.activityId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
            }
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.appId);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
            }
            return size;
        }

        @Override
        public answer_v1_sign_request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tags: 8 and 16 are fields 1 and 2 as varints, and 26 is field 3 as a
                // length-delimited string.
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // A false return here signals an end group, which ends this message.
                            return this;
                        }
                        break;
                    case 8:
                        this.activityId = input.readInt64();
                        break;
                    case 16:
                        this.appId = input.readInt32();
                        break;
                    case 26:
                        // Each read replaces the prior value, so the last deviceId on the wire is
                        // kept.
                        this.deviceId = input.readString();
                }
            }
        }

        public static answer_v1_sign_request parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_sign_request(), byteArray);
        }

        public static answer_v1_sign_request parseFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads from an existing stream into a fresh instance until the input or group ends.
            return new answer_v1_sign_request().mergeFrom(input);
        }

    }

}
