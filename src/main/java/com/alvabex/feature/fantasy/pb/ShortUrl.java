/*
 * Defines two protobuf nano messages for a URL exchange: a request holding one URL string under
 * field 1, and a response holding an error code, an error text and a URL string under fields 1 to
 * 3. Both follow the same cycle. clear sets every field to its default, writeTo and
 * computeSerializedSize emit or count only non-default fields in field-number order, and mergeFrom
 * reads tags until end of input, overwriting each value it meets.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ShortUrl {

    public static final class short_url_response extends MessageNano {

        /**
         * Shared zero-length array built lazily with double-checked locking; being empty, it can
         * be handed to every caller.
         */
        private static volatile short_url_response[] _emptyArray;

        public static short_url_response[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new short_url_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int errNo;

        public String errTips;

        public String url;

        public short_url_response() {
            clear();
        }

        public short_url_response clear() {
            errNo = 0;
            // Strings default to empty, never null, because writeTo and computeSerializedSize call
            // equals on them directly; a null assigned by a caller would make both throw.
            errTips = "";
            url = "";
            cachedSize = -1;
            return this;
        }

        /**
         * A zero error code and empty strings are omitted, so a default response serializes to
         * zero bytes.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errNo != 0) {
                output.writeInt32(1, errNo);
            }
            if (!errTips.equals("")) {
                output.writeString(2, errTips);
            }
            if (!url.equals("")) {
                output.writeString(3, url);
            }
            super.writeTo(output);
        }

        /**
         * Must apply the same tests as writeTo. Example: a 20-character ASCII url at field 3
         * counts 1 tag byte, 1 length byte and 20 data bytes, 22 in all.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (errNo != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, errNo);
            }
            if (!errTips.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, errTips);
            }
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, url);
            }
            return size;
        }

        /**
         * Tags 8, 18 and 26 are fields 1, 2 and 3 with wire types varint, length-delimited and
         * length-delimited; a field seen twice is overwritten, so the last occurrence wins.
         */
        @Override
        public short_url_response mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:

                        return this;
                    case 8: {
                        errNo = input.readInt32();

                        break;
                    }
                    case 18: {
                        errTips = input.readString();

                        break;
                    }
                    case 26: {
                        url = input.readString();

                        break;
                    }
                    default: {
                        // Unknown fields are skipped and discarded; only an end-group tag makes
                        // this return early.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {

                            return this;
                        }
                        break;
                    }
                }
            }

        }

        /**
         * Parses a complete serialized response; malformed bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static short_url_response parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new short_url_response(), data);
        }

        public static short_url_response parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new short_url_response().mergeFrom(input);
        }
    }

    public static final class short_url_request extends MessageNano {

        private static volatile short_url_request[] _emptyArray;

        public static short_url_request[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new short_url_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public String url;

        public short_url_request() {
            clear();
        }

        /**
         * Also resets cachedSize to -1, so a size computed for an earlier url is not reused.
         */
        public short_url_request clear() {
            url = "";
            cachedSize = -1;
            return this;
        }

        /**
         * The url is written under field 1 here but field 3 in the response, so bytes from one
         * message parsed as the other lose the url to the unknown-field branch.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!url.equals("")) {
                output.writeString(1, url);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, url);
            }
            return size;
        }

        @Override
        public short_url_request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:

                        return this;
                    // Tag 10 is field 1, length-delimited; every other tag goes to the default
                    // branch and is skipped.
                    case 10: {
                        url = input.readString();

                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {

                            return this;
                        }
                        break;
                    }
                }
            }

        }

        /**
         * Parses a complete serialized request into a fresh instance.
         */
        public static short_url_request parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new short_url_request(), data);
        }

        public static short_url_request parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new short_url_request().mergeFrom(input);
        }
    }
}
