/*
 * Defines a request and a response message in the protocol-buffer nano format, each able to encode
 * its public fields to bytes and decode them back. A caller fills the request and calls writeTo,
 * which writes only the fields that differ from their defaults. computeSerializedSize walks the
 * same fields under the same tests so the library can size the output buffer. Decoding goes
 * through parseFrom, which clears a new instance and passes it to mergeFrom, a loop over tags that
 * stops at tag 0 or an end-group tag. The response nests one Common.UserStruct and a repeated list
 * of Common.LivingStreamUrlStruct entries.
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
public interface AnswerV1Init {
    final class answer_v1_init_response extends MessageNano {
        /**
         * One zero-length array is shared by every caller and created on first use. volatile lets
         * threads that skip the lock see the published array.
         */
        private static volatile answer_v1_init_response[] _emptyArray;
        public static answer_v1_init_response[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // A second check inside the lock means two threads that both pass the first
                    // check still create only one array.
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_init_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int errNo;

        public String errTips;

        /**
         * Null means absent. writeTo then omits field 3, and mergeFrom creates the object the
         * first time field 3 is read.
         */
        public Common.UserStruct user;

        /**
         * After clear this holds the shared empty array rather than null. Null elements are
         * skipped both when writing and when counting size.
         */
        public Common.LivingStreamUrlStruct[] stream;

        public answer_v1_init_response() {
            clear();
        }

        public answer_v1_init_response clear() {
            errNo = 0;
            errTips = "";
            user = null;
            stream = Common.LivingStreamUrlStruct.emptyArray();
            // Setting -1 marks the cached serialized size as unknown, so the next size query
            // recomputes it and does not reuse a figure from before the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero is not written, so a zero errNo and an absent field 1 decode to the same value.
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            // errTips must be non-null here, because equals is called on it. An empty string is
            // omitted like any other default.
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            if (this.user != null) {
                output.writeMessage(3, this.user);
            }
            // Each non-null element is written as its own field-4 entry, in array order.
            if (this.stream != null && this.stream.length > 0) {
                for (int i = 0; i < this.stream.length;
                ++i) {
                    Common.LivingStreamUrlStruct element = this.stream[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // The tests here must match writeTo's exactly; if the two disagree, the computed size
            // no longer matches the bytes actually written.
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errTips);
            }
            if (this.user != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.user);
            }
            if (this.stream != null && this.stream.length > 0) {
                for (int i = 0; i < this.stream.length;
                ++i) {
                    Common.LivingStreamUrlStruct element = this.stream[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            return size;
        }

        @Override
        public answer_v1_init_response mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is field number times 8 plus wire type. Field 1 as a varint gives 8;
                // fields 2, 3 and 4 as length-delimited give 18, 26 and 34.
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 signals that the input is exhausted.
                    case 0:
                        return this;
                    default:
                        // Unrecognised fields are skipped. A false result means an end-group tag
                        // was met, which ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 8:
                        this.errNo = input.readInt32();
                        break;
                    case 18:
                        this.errTips = input.readString();
                        break;
                    case 26:
                        // If field 3 occurs more than once, later occurrences merge into the
                        // existing user instead of replacing it.
                        if (this.user == null) {
                            this.user = new Common.UserStruct();
                        }
                        input.readMessage(this.user);
                        break;
                    case 34:
                        // Counts the field-4 entries that follow back to back, starting with the
                        // one just tagged, so the array is resized once for each run of entries.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        // New entries are appended after existing ones. With 2 stored and a run of
                        // 3, newArray has 5 slots, and indices 2 to 4 are filled.
                        int i = this.stream == null ? 0 : this.stream.length;
                        Common.LivingStreamUrlStruct[] newArray = new Common.LivingStreamUrlStruct[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.stream, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = new Common.LivingStreamUrlStruct();
                            input.readMessage(newArray[i]);
                            // Consumes the tag of the next entry in the run. The last entry is
                            // read after the loop without this step, so the tag that follows is
                            // left for the outer readTag.
                            input.readTag();
                            ++i;
                        }
                        newArray[i] = new Common.LivingStreamUrlStruct();
                        input.readMessage(newArray[i]);
                        this.stream = newArray;
                }
            }
        }

        /**
         * Parsing starts from a cleared instance, so any field missing from the bytes keeps its
         * default.
         */
        public static answer_v1_init_response parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_init_response(), byteArray);
        }

        public static answer_v1_init_response parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_init_response().mergeFrom(input);
        }

    }

    final class answer_v1_init_request extends MessageNano {
        private static volatile answer_v1_init_request[] _emptyArray;
        public static answer_v1_init_request[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new answer_v1_init_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Sent as int64 under tag 8 and omitted when 0.
         */
        public long activityId;

        public int appId;

        public String deviceId;

        public int sdkVersion;

        public answer_v1_init_request() {
            clear();
        }

        public answer_v1_init_request clear() {
            activityId = 0;
            appId = 0;
            deviceId = "";
            sdkVersion = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void
        writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Only non-zero numbers and a non-empty deviceId are written. deviceId must be
            // non-null.
            if (this.activityId != 0L) {
                output.writeInt64(1, this.activityId);
            }
            if (this.appId != 0) {
                output.writeInt32(2, this.appId);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(3, this.deviceId);
            }
            if (this.sdkVersion != 0) {
                output.writeInt32(4, this.sdkVersion);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Applies the same tests as writeTo in the same order.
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
            if (this.sdkVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.sdkVersion);
            }
            return size;
        }

        @Override
        public answer_v1_init_request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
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
                        // Each read overwrites the field, so if a tag repeats, the last value
                        // wins.
                        this.activityId = input.readInt64();
                        break;
                    case 16:
                        this.appId = input.readInt32();
                        break;
                    case 26:
                        this.deviceId = input.readString();
                        break;
                    case 32:
                        this.sdkVersion = input.readInt32();
                }
            }
        }

        public static answer_v1_init_request parseFrom(byte[] byteArray) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new answer_v1_init_request(), byteArray);
        }

        public static answer_v1_init_request parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new answer_v1_init_request().mergeFrom(input);
        }

    }

}
