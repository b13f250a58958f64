/*
 * Defines a request and a response message in the protocol-buffer nano format. The response
 * carries only an error number and a tips string. The request carries a long id, two ints and an
 * optional Common.QuestionStruct. For each message, writeTo emits only non-default fields,
 * computeSerializedSize predicts the byte count using the same tests, and mergeFrom reads tags
 * until tag 0 or an end-group tag. parseFrom wraps mergeFrom around a freshly cleared instance, so
 * decoded objects never carry over earlier state.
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
public interface AnswerV1Leave {
    final class answer_v1_leave_response extends MessageNano {
        /**
         * Lazily created shared empty array. The double check under InternalNano's lock means only
         * one instance is ever built.
         */
        private static volatile answer_v1_leave_response[] _emptyArray;
        public static answer_v1_leave_response[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_leave_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int errNo;

        public String errTips;

        public answer_v1_leave_response() {
            clear();
        }

        public answer_v1_leave_response clear() {
            errNo = 0;
            errTips = "";
            // Resets the cached size to unknown, so a later size query does not return a stale
            // count.
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Default values are skipped: errNo 0 writes nothing, so the reader sees 0 either way.
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            // Requires errTips to be non-null, since equals is called on it.
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each condition mirrors one in writeTo. Changing one without the other makes the size
            // disagree with the output.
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
        public answer_v1_leave_response mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag 8 is field 1 as a varint (1*8+0), and 18 is field 2 as a length-delimited
                // string (2*8+2).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // Unknown fields are skipped. An end-group tag makes this return false and
                        // ends parsing.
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
         * Builds a fresh instance, so fields missing from the bytes stay at their cleared
         * defaults.
         */
        public static answer_v1_leave_response parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_leave_response(), byteArray);
        }

        public static answer_v1_leave_response parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_leave_response().mergeFrom(input);
        }

    }

    final class answer_v1_leave_request extends MessageNano {
        private static volatile answer_v1_leave_request[] _emptyArray;
        public static answer_v1_leave_request[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_leave_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public long activityId;

        public int appId;

        /**
         * Null until set or read. When null, field 3 is neither written nor counted.
         */
        public Common.QuestionStruct question;

        public int sdkVersion;

        public answer_v1_leave_request() {
            clear();
        }

        public answer_v1_leave_request clear() {
            activityId = 0;
            appId = 0;
            // The question is dropped here rather than cleared in place, so a later mergeFrom
            // allocates a new one.
            question = null;
            sdkVersion = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero activityId is left off the wire, like every other default in this message.
            if (this.activityId != 0L) {
                output.writeInt64(1, this.activityId);
            }
            if (this.appId != 0) {
                output.writeInt32(2, this.appId);
            }
            // The nested message is written length-delimited under field 3, which is tag 26.
            if (this.question != null) {
                output.writeMessage(3, this.question);
            }
            if (this.sdkVersion != 0) {
                output.writeInt32(4, this.sdkVersion);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Uses the same four tests as writeTo, in the same order.
            int size = super.computeSerializedSize();
            if (this.activityId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
            }
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.appId);
            }
            if (this.question != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.question);
            }
            if (this.sdkVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.sdkVersion);
            }
            return size;
        }

        @Override
        public answer_v1_leave_request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Request tags: 8 and 16 are fields 1 and 2 as varints, 26 is field 3
                // length-delimited, and 32 is field 4 as a varint.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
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
                        // Repeated occurrences of field 3 merge into one question object instead
                        // of replacing it.
                        if (this.question == null) {
                            this.question = new Common.QuestionStruct();
                        }
                        input.readMessage(this.question);
                        break;
                    case 32:
                        // Scalars are overwritten on each read, so the last value on the wire
                        // wins.
                        this.sdkVersion = input.readInt32();
                }
            }
        }

        public static answer_v1_leave_request parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_leave_request(), byteArray);
        }

        /**
         * Reads from an already-positioned stream until it ends or an end-group tag is met.
         */
        public static answer_v1_leave_request parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_leave_request().mergeFrom(input);
        }

    }

}
