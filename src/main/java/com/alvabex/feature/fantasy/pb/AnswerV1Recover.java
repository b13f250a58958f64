/*
 * Defines a request and a response message in the protocol-buffer nano format, with a layout
 * matching the leave pair. The response holds an error number and a tips string. The request holds
 * a long id, two ints and an optional nested Common.QuestionStruct. Encoding writes only fields
 * that differ from their defaults, and computeSerializedSize mirrors that choice so the library's
 * buffer size matches. Decoding runs parseFrom into mergeFrom, which dispatches on each tag until
 * input ends or an end-group tag is met.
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
public interface AnswerV1Recover {
    final class answer_v1_recover_response extends MessageNano {
        /**
         * volatile plus a double check under the shared nano lock creates a single zero-length
         * array on first request.
         */
        private static volatile answer_v1_recover_response[] _emptyArray;
        public static answer_v1_recover_response[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_recover_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int errNo;

        public String errTips;

        public answer_v1_recover_response() {
            clear();
        }

        public answer_v1_recover_response clear() {
            errNo = 0;
            errTips = "";
            // -1 flags the cached size as not yet computed, so the next size query recalculates
            // it.
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero errNo is not emitted; readers treat absence and 0 alike.
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            // errTips must hold a non-null string before writing, because equals is called on it.
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The field tests here must track writeTo exactly, or the reported size will not match
            // the bytes produced.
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
        public answer_v1_recover_response mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // 8 is field 1 as a varint and 18 is field 2 length-delimited, since a tag equals
                // field number times 8 plus wire type.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // Unknown tags are skipped. A false return marks an end group and stops
                        // the parse.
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
         * Parsing starts from a new cleared instance, so missing fields keep defaults.
         */
        public static answer_v1_recover_response parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_recover_response(), byteArray);
        }

        public static answer_v1_recover_response parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_recover_response().mergeFrom(input);
        }

    }

    final class answer_v1_recover_request extends MessageNano {
        private static volatile answer_v1_recover_request[] _emptyArray;
        public static answer_v1_recover_request[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_recover_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public long activityId;

        public int appId;

        /**
         * Optional nested message: null means absent, and both writeTo and computeSerializedSize
         * skip it.
         */
        public Common.QuestionStruct question;

        public int sdkVersion;

        public answer_v1_recover_request() {
            clear();
        }

        public answer_v1_recover_request clear() {
            activityId = 0;
            appId = 0;
            // Setting this to null, rather than clearing the old object, makes mergeFrom allocate
            // a fresh question.
            question = null;
            sdkVersion = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending field-number order, and zero values are skipped.
            if (this.activityId != 0L) {
                output.writeInt64(1, this.activityId);
            }
            if (this.appId != 0) {
                output.writeInt32(2, this.appId);
            }
            // Encoded as a length-delimited field 3, which is tag 26.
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
            // Applies the same four checks as writeTo, in the same order.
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
        public answer_v1_recover_request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tag values: 8 is field 1 and 16 is field 2 as varints, 26 is field 3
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
                        // A second field-3 entry merges into the question already present rather
                        // than replacing it.
                        if (this.question == null) {
                            this.question = new Common.QuestionStruct();
                        }
                        input.readMessage(this.question);
                        break;
                    case 32:
                        // Each scalar read overwrites the previous value, so the last occurrence
                        // wins.
                        this.sdkVersion = input.readInt32();
                }
            }
        }

        public static answer_v1_recover_request parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_recover_request(), byteArray);
        }

        /**
         * Parses from a stream until tag 0 or an end-group tag.
         */
        public static answer_v1_recover_request parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_recover_request().mergeFrom(input);
        }

    }

}
