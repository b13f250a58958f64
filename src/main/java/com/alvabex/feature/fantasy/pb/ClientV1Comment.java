/*
 * Two protobuf-nano message classes for a comment call. The request carries an activity id,
 * comment text, user name, avatar URL and app id. The response carries an error number, error text
 * and an optional Common.CommentItemStruct. Each class resets itself to defaults in clear,
 * measures itself in computeSerializedSize and writes its fields in writeTo. mergeFrom rebuilds it
 * tag by tag, and parseFrom is the entry point for decoding. Fields equal to zero or the empty
 * string are left off the wire, so they decode back to the same defaults.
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
 * Classes nested in an interface are implicitly public and static, so callers reach them as
 * ClientV1Comment.client_v1_comment_request without an outer instance.
 */
public interface ClientV1Comment {

    final class client_v1_comment_response extends MessageNano {
        private static volatile client_v1_comment_response[] _emptyArray;
        public int errNo;
        public String errTips;
        public Common.CommentItemStruct commentItem;

        /**
         * Double-checked locking on the volatile field hands every caller the same zero-length
         * array; the shared InternalNano.LAZY_INIT_LOCK is taken only while the field is still
         * null.
         */
        public static client_v1_comment_response[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_comment_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_comment_response() {
            // Running clear here gives every new instance non-null strings, which writeTo and
            // computeSerializedSize call equals on.
            clear();
        }

        public client_v1_comment_response clear() {
            errNo = 0;
            errTips = "";
            commentItem = null;
            // -1 marks the cached serialized size as unknown, so the next size request recomputes
            // it instead of reusing a value from before the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero is skipped; a value such as 5 costs two bytes, tag byte 8 plus one varint byte,
            // while any negative int32 is sign-extended to a ten-byte varint.
            if (this.errNo != 0) {
                output.writeInt32(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                output.writeString(2, this.errTips);
            }
            if (this.commentItem != null) {
                output.writeMessage(3, this.commentItem);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each check below must mirror the matching one in writeTo; if they drift apart, the
            // length prefix written for this message inside an outer message no longer matches the
            // bytes actually written.
            int size = super.computeSerializedSize();
            if (this.errNo != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.errNo);
            }
            if (!this.errTips.equals("")) {
                // For example errTips "abc" adds 5 bytes: one tag byte, one length byte and three
                // UTF-8 bytes.
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errTips);
            }
            if (this.commentItem != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.commentItem);
            }
            return size;
        }

        @Override
        public client_v1_comment_response mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                // A tag is field number times 8 plus wire type, so 8 is field 1 as a varint and 18
                // and 26 are fields 2 and 3 as length-delimited data; 0 means the input or the
                // current nested limit has ended.
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags are skipped; parseUnknownField returns false for an end-group
                    // tag, which also ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // Scalar fields overwrite, so if a field repeats in the input the last value
                    // wins.
                    this.errNo = input.readInt32();
                    break;
                }
                case 18: {
                    this.errTips = input.readString();
                    break;
                }
                case 26: {
                    // An existing commentItem is reused, so a second field 3 in the input merges
                    // into the first instead of replacing it.
                    if (this.commentItem == null) {
                        this.commentItem = new Common.CommentItemStruct();
                    }
                    input.readMessage(this.commentItem);
                    break;
                }
                }
            }
        }

        public static client_v1_comment_response parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Decodes the whole array into a fresh instance; malformed bytes surface as
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new client_v1_comment_response(), data);
        }

        public static client_v1_comment_response parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            // Reads until tag 0, so on a shared stream it consumes everything up to the current
            // limit.
            return new client_v1_comment_response().mergeFrom(input);
        }
    }

    final class client_v1_comment_request extends MessageNano {
        private static volatile client_v1_comment_request[] _emptyArray;
        public long activityId;
        public String content;
        public String userName;
        public String avatarUrl;
        public int appId;

        public static client_v1_comment_request[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_comment_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public client_v1_comment_request() {
            clear();
        }

        public client_v1_comment_request clear() {
            activityId = 0L;
            content = "";
            userName = "";
            avatarUrl = "";
            appId = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.activityId != 0L) {
                // The id goes out as an int64 varint; an id of 0 is not written and reads back the
                // same as an absent one.
                output.writeInt64(1, this.activityId);
            }
            if (!this.content.equals("")) {
                output.writeString(2, this.content);
            }
            if (!this.userName.equals("")) {
                output.writeString(3, this.userName);
            }
            if (!this.avatarUrl.equals("")) {
                output.writeString(4, this.avatarUrl);
            }
            if (this.appId != 0) {
                output.writeInt32(5, this.appId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.activityId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
            }
            if (!this.content.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.content);
            }
            if (!this.userName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.userName);
            }
            if (!this.avatarUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.avatarUrl);
            }
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.appId);
            }
            return size;
        }

        @Override
        public client_v1_comment_request mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tags 8 and 40 are fields 1 and 5 as varints; 18, 26 and 34 are the three string
                // fields 2 to 4.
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
                case 18: {
                    this.content = input.readString();
                    break;
                }
                case 26: {
                    this.userName = input.readString();
                    break;
                }
                case 34: {
                    this.avatarUrl = input.readString();
                    break;
                }
                case 40: {
                    this.appId = input.readInt32();
                    break;
                }
                }
            }
        }

        public static client_v1_comment_request parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new client_v1_comment_request(), data);
        }

        public static client_v1_comment_request parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new client_v1_comment_request().mergeFrom(input);
        }
    }
}
