/*
 * Protocol buffer nano message definitions for channel frames. Frame carries sequence and log ids,
 * service and method numbers, repeated ExtendedEntry key/value headers, payload encoding and type
 * strings, and payload bytes. Each message clears itself to defaults on construction and writes
 * its fields in field-number order through writeTo. computeSerializedSize reports the same byte
 * count that writeTo produces. mergeFrom parses by looping over wire tags until the input ends,
 * skipping tags it does not know, and parseFrom merges into a fresh instance.
 */
package com.alvabex.fantasy.common.wschannel.model;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public interface WsChannelProtocol {
    /**
     * A single frame of the WebSocket channel.
     */
    public static final class Frame extends
            MessageNano {

        /**
         * One zero-length array is shared, so clear() can reset headers without allocating. The
         * volatile field plus the second check under the library's lazy-init lock ensure that it
         * is created only once.
         */
        private static volatile Frame[] _emptyArray;
        public static Frame[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Frame[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static final class ExtendedEntry extends
                MessageNano {

            private static volatile ExtendedEntry[] _emptyArray;
            public static ExtendedEntry[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new ExtendedEntry[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public ExtendedEntry() {
                clear();
            }

            /**
             * cachedSize -1 marks the serialized size as not yet computed, so it is recalculated
             * after the fields change.
             */
            public ExtendedEntry clear() {
                key = "";
                value = "";
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                // Both strings are always written, even when empty. An entry with an empty key and
                // value still costs two bytes per field: one tag byte and one zero-length byte.
                output.writeString(1, this.key);
                output.writeString(2, this.value);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Must add up exactly what writeTo writes. The enclosing Frame length-prefixes
                // each entry with this size, so any mismatch corrupts the frame's encoding.
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
                return size;
            }

            @Override
            public ExtendedEntry mergeFrom(
                    CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    // A tag is the field number shifted left three bits plus the wire type. Here
                    // 10 is field 1 length-delimited ((1 << 3) | 2), 18 is field 2, and 0 means
                    // the input has ended.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10: {
                            this.key = input.readString();
                            break;
                        }
                        case 18: {
                            this.value = input.readString();
                            break;
                        }
                        default: {
                            // Unknown fields are skipped. parseUnknownField returns false on an
                            // end-group tag, which also ends this message.
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        }
                    }
                }
            }

            public static ExtendedEntry parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                // Parses a complete byte array into a new entry and throws
                // InvalidProtocolBufferNanoException on malformed input.
                return MessageNano.mergeFrom(new ExtendedEntry(), data);
            }

            public static ExtendedEntry parseFrom(CodedInputByteBufferNano input)
                    throws IOException {
                return new ExtendedEntry().mergeFrom(input);
            }

            public String key;
            public String value;
        }

        public Frame() {
            clear();
        }

        /**
         * The defaults are zero, empty strings, the shared empty header array and empty bytes.
         * writeTo and computeSerializedSize compare the optional fields against these values to
         * decide whether to emit them.
         */
        public Frame clear() {
            seqid = 0L;
            logid = 0L;
            service = 0;
            method = 0;
            headers = ExtendedEntry.emptyArray();
            payloadEncoding = "";
            payloadType = "";
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // The four scalar fields are written even when zero, unlike fields 6 to 8, which are
            // left out when empty.
            output.writeUInt64(1, this.seqid);
            output.writeUInt64(2, this.logid);
            output.writeInt32(3, this.service);
            output.writeInt32(4, this.method);
            // Null slots in headers are skipped. For example, an array of three with one null
            // encodes two headers.
            if (this.headers != null && this.headers.length > 0) {
                for (int i = 0; i < this.headers.length; i++) {
                    ExtendedEntry element = this.headers[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }
            if (!this.payloadEncoding.equals("")) {
                output.writeString(6, this.payloadEncoding);
            }
            if (!this.payloadType.equals("")) {
                output.writeString(7, this.payloadType);
            }
            // The comparison is by content, so any zero-length payload is left out, not only the
            // shared EMPTY_BYTES instance.
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(8, this.payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo field by field, including the same skips for null headers, empty
            // strings and empty bytes, so the two methods have to change together.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.seqid);
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.logid);
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.service);
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.method);
            if (this.headers != null && this.headers.length > 0) {
                for (int i = 0; i < this.headers.length; i++) {
                    ExtendedEntry element = this.headers[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                    }
                }
            }
            if (!this.payloadEncoding.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.payloadEncoding);
            }
            if (!this.payloadType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.payloadType);
            }
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(8, this.payload);
            }
            return size;
        }

        @Override
        public Frame mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags 8, 16, 24 and 32 are fields 1 to 4 as varints (field << 3). Tags 42, 50, 58
                // and 66 are fields 5 to 8 length-delimited ((field << 3) | 2).
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        this.seqid = input.readUInt64();
                        break;
                    }
                    case 16: {
                        this.logid = input.readUInt64();
                        break;
                    }
                    case 24: {
                        this.service = input.readInt32();
                        break;
                    }
                    case 32: {
                        this.method = input.readInt32();
                        break;
                    }
                    case 42: {
                        // Counts how many consecutive field-5 tags follow, the current one
                        // included, without consuming them. This lets the array grow only once for
                        // the whole run.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                        // Headers already parsed from earlier in the same input are kept, and the
                        // new ones are appended after them.
                        int i = this.headers == null ? 0 : this.headers.length;
                        ExtendedEntry[] newArray = new ExtendedEntry[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.headers, 0, newArray, 0, i);
                        }
                        // Every entry except the last is followed by readTag, which consumes the
                        // next field-5 tag. For example, with one existing header and a run of
                        // two, i starts at 1. The loop reads index 1 and one tag. Index 2 is then
                        // read below without consuming a tag, which leaves the following tag for
                        // the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ExtendedEntry();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new ExtendedEntry();
                        input.readMessage(newArray[i]);
                        this.headers = newArray;
                        break;
                    }
                    case 50: {
                        this.payloadEncoding = input.readString();
                        break;
                    }
                    case 58: {
                        this.payloadType = input.readString();
                        break;
                    }
                    case 66: {
                        this.payload = input.readBytes();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                    }
                }
            }
        }

        /**
         * Parses a whole byte array into a new Frame and throws InvalidProtocolBufferNanoException
         * on malformed bytes.
         */
        public static Frame parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Frame(), data);
        }

        public static Frame parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Frame().mergeFrom(input);
        }

        /**
         * seqid and logid are unsigned 64-bit values on the wire but are held in signed longs.
         * Values above Long.MAX_VALUE therefore read back as negative numbers.
         */
        public long seqid;
        public long logid;
        public int service;
        public int method;
        /** Extended headers at frame level. */
        public Frame.ExtendedEntry[] headers;
        public String payloadEncoding;
        public String payloadType;
        public byte[] payload;
    }
}
