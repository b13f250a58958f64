/*
 * Defines two protobuf nano messages: a request carrying activityId, and a response carrying an
 * error number, error text and a repeated list of Common.CommentItemStruct messages. writeTo emits
 * each non-default field and every non-null list element as its own field-3 entry, and
 * computeSerializedSize counts the same bytes. mergeFrom reads each run of consecutive field-3
 * entries into a new array appended to the elements already held. The element type encodes and
 * decodes itself through writeMessage, computeMessageSize and readMessage.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public interface CommentV1Brow {
    public static final class comment_v1_brow_response extends
            MessageNano {
        /**
         * Shared zero-length array, built once under the runtime's lock and then reused.
         */
        private static volatile comment_v1_brow_response[] _emptyArray;
        public int errNo;
        public String errTips;
        /**
         * clear() sets this to the shared zero-length array from
         * Common.CommentItemStruct.emptyArray(), so an empty list allocates nothing; null elements
         * are skipped when writing.
         */
        public Common.CommentItemStruct[] commentData;

        public static comment_v1_brow_response[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new comment_v1_brow_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public comment_v1_brow_response() {
            clear();
        }

        public comment_v1_brow_response clear() {
            errNo = 0;
            errTips = "";
            commentData = Common.CommentItemStruct.emptyArray();
            // Marks the cached size as stale, so the list's length is measured afresh after a
            // reset.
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
            // Each non-null element is written as its own field-3 entry with a tag, a length
            // prefix and a body. Null slots are skipped, so a reader gets a shorter array without
            // holes.
            if (this.commentData != null
                    && this.commentData.length > 0) {
                for (int i = 0; i < this.commentData.length; i++) {
                    Common.CommentItemStruct element = this.commentData[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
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
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.errTips);
            }
            if (this.commentData != null
                    && this.commentData.length > 0) {
                for (int i = 0; i < this.commentData.length; i++) {
                    Common.CommentItemStruct element = this.commentData[i];
                    if (element != null) {
                        // Counts the tag, the length varint and the element's body: an element
                        // whose body is 10 bytes adds 1 + 1 + 10 = 12.
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(3, element);
                    }
                }
            }
            return size;
        }

        @Override
        public comment_v1_brow_response mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Scalars take the last value seen, while list entries accumulate across the whole
            // input.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Fields this class does not define are skipped and not kept.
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
                        // Counts the consecutive field-3 entries, starting with the one whose tag
                        // was just read, then rewinds so that those entries can be read below.
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 26);
                        // New entries are appended after any elements already present, so merging
                        // the same bytes twice doubles the list.
                        int i = this.commentData == null ? 0
                                : this.commentData.length;
                        Common.CommentItemStruct[] newArray = new Common.CommentItemStruct[i
                                + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.commentData, 0, newArray,
                                    0, i);
                        }
                        // With 2 existing elements and 3 entries on the wire, newArray has 5
                        // slots. This loop fills slots 2 and 3, reading the next tag after each,
                        // and slot 4 is filled below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Common.CommentItemStruct();
                            input.readMessage(newArray[i]);
                            // Consumes the tag of the next entry in the run; the count above
                            // guarantees that this tag is 26.
                            input.readTag();
                        }
                        // The last entry is read without consuming a following tag, because the
                        // outer loop reads whatever tag comes next.
                        newArray[i] = new Common.CommentItemStruct();
                        input.readMessage(newArray[i]);
                        this.commentData = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new response; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static comment_v1_brow_response parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new comment_v1_brow_response(), data);
        }

        public static comment_v1_brow_response parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new comment_v1_brow_response().mergeFrom(input);
        }
    }

    public static final class comment_v1_brow_request extends
            MessageNano {
        private static volatile comment_v1_brow_request[] _emptyArray;
        /**
         * Field 1, encoded as an int64 varint under tag 8.
         */
        public long activityId;

        public static comment_v1_brow_request[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new comment_v1_brow_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public comment_v1_brow_request() {
            clear();
        }

        public comment_v1_brow_request clear() {
            activityId = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.activityId != 0L) {
                output.writeInt64(1, this.activityId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // activityId = 0 is omitted, so the whole message encodes to 0 bytes; activityId = 1
            // encodes to 2 bytes.
            if (this.activityId != 0L) {
                size += CodedOutputByteBufferNano
                        .computeInt64Size(1, this.activityId);
            }
            return size;
        }

        @Override
        public comment_v1_brow_request mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Tag 8 sets activityId, a later occurrence overwrites an earlier one, and tag 0 ends
            // the merge.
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
                    case 8: {
                        this.activityId = input.readInt64();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new request.
         */
        public static comment_v1_brow_request parseFrom(
                byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(
                    new comment_v1_brow_request(), data);
        }

        public static comment_v1_brow_request parseFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new comment_v1_brow_request().mergeFrom(input);
        }
    }
}
