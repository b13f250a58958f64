/*
 * Defines two protobuf nano messages: a request carrying appId and deviceId, and a response
 * carrying an error number, error text, invitationCode and filledNum. Each message keeps its
 * fields as public members that clear() resets. writeTo emits non-default fields in ascending
 * field-number order, and computeSerializedSize must count exactly those bytes, because the
 * runtime relies on that total for buffer sizes and length prefixes. mergeFrom reads tags until
 * the input ends, and the static parseFrom helpers run it on a fresh instance.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Serves only as a namespace for the two nested message classes and declares no methods of its
 * own.
 */
public interface ClientV1Invite {
    public static final class client_v1_invite_response extends
            MessageNano {
        /**
         * Shared zero-length array returned by emptyArray(). It is volatile so a thread that reads
         * it as non-null also sees the finished array.
         */
        private static volatile client_v1_invite_response[] _emptyArray;
        public int errNo;
        public String errTips;
        public String invitationCode;
        public int filledNum;

        public static client_v1_invite_response[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // Checked again under the lock so that racing threads create only one array;
                    // the outer check skips locking once the array is set.
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_invite_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_invite_response() {
            clear();
        }

        public client_v1_invite_response clear() {
            errNo = 0;
            errTips = "";
            invitationCode = "";
            filledNum = 0;
            // -1 marks the cached serialized size as not computed, so the runtime measures again
            // instead of reusing a size taken before the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Fields at their default values are not written; a reader that finds a field absent
            // leaves it at the same default, so nothing is lost.
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            if (!this.invitationCode.equals("")) {
                output.writeString(3, this.invitationCode);
            }
            if (this.filledNum != 0) {
                output.writeInt32(4, this.filledNum);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Adds each field under exactly the condition writeTo uses to emit it. If the two
            // disagree, a nested copy of this message gets a wrong length prefix.
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                // Counts a tag byte plus the varint: errNo = 5 costs 2 bytes, while errNo = -1 is
                // sign-extended to 10 varint bytes and costs 11.
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.errTips);
            }
            if (!this.invitationCode.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.invitationCode);
            }
            if (this.filledNum != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(4, this.filledNum);
            }
            return size;
        }

        @Override
        public client_v1_invite_response mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Scalar fields take the last value seen, and fields the input never mentions keep
            // what the instance already held, so call clear() before reusing an instance.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 once the input or its current limit is exhausted, which
                    // ends the merge.
                    case 0:
                        return this;
                    default: {
                        // The runtime skips tags this class does not define. A false result, such
                        // as at a group end tag, stops the merge and returns what has been read so
                        // far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Each tag is the field number shifted left by 3, plus the wire type: 8 is
                    // field 1 as a varint, 18 and 26 are fields 2 and 3 as strings, and 32 is
                    // field 4. A known field number sent with another wire type yields a different
                    // tag and is skipped.
                    case 8: {
                        this.errNo = input.readInt32();
                        break;
                    }
                    case 18: {
                        this.errTips = input.readString();
                        break;
                    }
                    case 26: {
                        this.invitationCode = input.readString();
                        break;
                    }
                    case 32: {
                        this.filledNum = input.readInt32();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new response; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static client_v1_invite_response parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new client_v1_invite_response(), data);
        }

        public static client_v1_invite_response parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new client_v1_invite_response().mergeFrom(input);
        }
    }

    public static final class client_v1_invite_request extends
            MessageNano {
        private static volatile client_v1_invite_request[] _emptyArray;
        public int appId;
        public long deviceId;

        public static client_v1_invite_request[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_invite_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_invite_request() {
            clear();
        }

        public client_v1_invite_request clear() {
            appId = 0;
            deviceId = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.appId != 0) {
                output.writeInt32(1, this.appId);
            }
            if (this.deviceId != 0L) {
                output.writeInt64(2, this.deviceId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.appId);
            }
            if (this.deviceId != 0L) {
                // deviceId is written as a plain int64 varint: 300 takes a tag byte and 2 value
                // bytes, 3 in all, and any negative value takes 10 value bytes.
                size += CodedOutputByteBufferNano
                        .computeInt64Size(2, this.deviceId);
            }
            return size;
        }

        @Override
        public client_v1_invite_request mergeFrom(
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
                    // Tag 8 is appId (field 1) and tag 16 is deviceId (field 2), both varints,
                    // matching the numbers writeTo uses.
                    case 8: {
                        this.appId = input.readInt32();
                        break;
                    }
                    case 16: {
                        this.deviceId = input.readInt64();
                        break;
                    }
                }
            }
        }

        public static client_v1_invite_request parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new client_v1_invite_request(), data);
        }

        public static client_v1_invite_request parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new client_v1_invite_request().mergeFrom(input);
        }
    }
}
