/*
 * Defines three protobuf nano messages for ranking data: a request carrying a rank type, an app id
 * and a region; a response carrying an error code and text, two lists of rank entries, six 64-bit
 * counters and a currency message; and the entry type those lists hold, which pairs a user message
 * with a bonus and a flag. Every class follows one cycle. clear sets defaults, writeTo and
 * computeSerializedSize walk the same fields in field-number order under the same skip-default
 * tests, and mergeFrom reads tags until the input ends, overlaying what it finds on the current
 * values. Instances share nothing except the cached zero-length arrays.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface RankData {

    /**
     * One ranking entry, and also the element type of the response's two repeated lists, where it
     * is written and read as an embedded length-delimited message under field numbers 3 and 4.
     */
    public static final class RankItemStruct extends MessageNano {

        /**
         * Shared zero-length array, created on first use; it is volatile so a thread that sees it
         * non-null also sees the finished array.
         */
        private static volatile RankItemStruct[] _emptyArray;

        /**
         * Double-checked lazy creation under the library-wide lock: the outer test skips locking
         * once the array is set, and the inner test stops two racing threads from each creating
         * one. A zero-length array cannot be changed, so one instance serves every caller.
         */
        public static RankItemStruct[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new RankItemStruct[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Common.UserStruct user;

        public long bonus;

        public boolean duplicate;

        /**
         * Starts from the same defaults clear sets, so a fresh entry serializes to zero bytes.
         */
        public RankItemStruct() {
            clear();
        }

        public RankItemStruct clear() {
            user = null;
            bonus = 0;
            duplicate = false;
            // -1 marks the cached size as unknown, so the next size request recomputes it instead
            // of reusing a size from before the reset.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes only fields that differ from their defaults, in ascending field order; a reader
         * that finds a field absent gets the same default back, so omitting it loses nothing. A
         * negative bonus is written as a ten-byte varint.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (user != null) {
                output.writeMessage(1, user);
            }
            if (bonus != 0) {
                output.writeInt64(2, bonus);
            }
            if (duplicate != false) {
                output.writeBool(3, duplicate);
            }
            super.writeTo(output);
        }

        /**
         * Must test exactly the same conditions as writeTo, because the size must match the bytes
         * writeTo emits. Example: bonus 300 alone adds one tag byte plus two varint bytes, 3 in
         * all.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (user != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, user);
            }
            if (bonus != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, bonus);
            }
            if (duplicate != false) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, duplicate);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at end of input, merging into the current values
         * rather than clearing first. Each case value is field number times 8 plus wire type: 10
         * is field 1 length-delimited, 16 is field 2 varint, 24 is field 3 varint.
         */
        @Override
        public RankItemStruct mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:

                        return this;
                    case 10: {
                        // Reuses an existing user so its set fields survive and the incoming
                        // message is merged into it, as protobuf merge rules require for a
                        // singular embedded message.
                        if (user == null) {
                            user = new Common.UserStruct();
                        }
                        input.readMessage(user);

                        break;
                    }
                    case 16: {
                        bonus = input.readInt64();

                        break;
                    }
                    case 24: {
                        duplicate = input.readBool();

                        break;
                    }
                    default: {
                        // Skips a field this class does not know and keeps nothing of it;
                        // parseUnknownField returns false only on an end-group tag, which ends
                        // this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {

                            return this;
                        }
                        break;
                    }
                }
            }

        }

        /**
         * Parses a complete serialized entry; malformed bytes surface as
         * InvalidProtocolBufferNanoException instead of a partly filled object.
         */
        public static RankItemStruct parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RankItemStruct(), data);
        }

        public static RankItemStruct parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new RankItemStruct().mergeFrom(input);
        }
    }

    /**
     * Ranking response; both entry lists default to the shared empty array rather than null,
     * though the writers still tolerate null lists and null elements.
     */
    public static final class client_v1_rank_response extends MessageNano {

        private static volatile client_v1_rank_response[] _emptyArray;

        public static client_v1_rank_response[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_rank_response[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int errNo;

        public String errTips;

        public RankItemStruct[] lastRank;

        public RankItemStruct[] totalRank;

        public long lastRanking;

        public long totalRanking;

        public long lastBonus;

        public long lastWinnerNum;

        public long userLastBonus;

        public long userTotalBonus;

        public Common.CurrencyInfo currencyInfo;

        public client_v1_rank_response() {
            clear();
        }

        public client_v1_rank_response clear() {
            errNo = 0;
            // errTips must stay non-null, because writeTo and computeSerializedSize call equals on
            // it without a null test.
            errTips = "";
            // The shared empty array lets mergeFrom start appending at index 0 and lets the
            // writers skip the list without allocating.
            lastRank = RankItemStruct.emptyArray();
            totalRank = RankItemStruct.emptyArray();
            lastRanking = 0;
            totalRanking = 0;
            lastBonus = 0;
            lastWinnerNum = 0;
            userLastBonus = 0;
            userTotalBonus = 0;
            currencyInfo = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (errNo != 0) {
                output.writeInt32(1, errNo);
            }
            if (!errTips.equals("")) {
                output.writeString(2, errTips);
            }
            // Each element becomes its own field-3 record, so the list is encoded as repeated
            // tags; null slots are skipped, so they vanish on a round trip and the parsed list can
            // come back shorter.
            if (lastRank != null && lastRank.length > 0) {
                for (int i = 0; i < lastRank.length; i++) {
                    RankItemStruct element = lastRank[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (totalRank != null && totalRank.length > 0) {
                for (int i = 0; i < totalRank.length; i++) {
                    RankItemStruct element = totalRank[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }
            if (lastRanking != 0) {
                output.writeInt64(5, lastRanking);
            }
            if (totalRanking != 0) {
                output.writeInt64(6, totalRanking);
            }
            if (lastBonus != 0) {
                output.writeInt64(7, lastBonus);
            }
            if (lastWinnerNum != 0) {
                output.writeInt64(8, lastWinnerNum);
            }
            if (userLastBonus != 0) {
                output.writeInt64(9, userLastBonus);
            }
            if (userTotalBonus != 0) {
                output.writeInt64(10, userTotalBonus);
            }
            if (currencyInfo != null) {
                output.writeMessage(11, currencyInfo);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo field by field, including the skipped null elements, so the sum equals
         * the bytes written. Example: errNo 5 plus one entry of size 3 gives 2 + (1 tag + 1 length
         * + 3) = 7 bytes.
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
            if (lastRank != null && lastRank.length > 0) {
                for (int i = 0; i < lastRank.length; i++) {
                    RankItemStruct element = lastRank[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (totalRank != null && totalRank.length > 0) {
                for (int i = 0; i < totalRank.length; i++) {
                    RankItemStruct element = totalRank[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }
            if (lastRanking != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, lastRanking);
            }
            if (totalRanking != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, totalRanking);
            }
            if (lastBonus != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, lastBonus);
            }
            if (lastWinnerNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(8, lastWinnerNum);
            }
            if (userLastBonus != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(9, userLastBonus);
            }
            if (userTotalBonus != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(10, userTotalBonus);
            }
            if (currencyInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, currencyInfo);
            }
            return size;
        }

        @Override
        public client_v1_rank_response mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                        // getRepeatedFieldArrayLength counts how many field-3 tags follow back to
                        // back, starting with the one just read, then rewinds, so the array grows
                        // once per run rather than once per element.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // Existing entries are kept and the new ones appended, so merging twice
                        // concatenates the lists instead of replacing them.
                        int i = lastRank == null ? 0 : lastRank.length;
                        RankItemStruct[] newArray = new RankItemStruct[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(lastRank, 0, newArray, 0, i);
                        }
                        // Every entry but the last is followed by reading the next tag, which the
                        // count guarantees is another field-3 tag; the last is read without
                        // consuming the following tag, so the outer loop still sees it. Example: 2
                        // existing entries and a run of 3 give an array of 5; indexes 2 and 3 read
                        // an entry plus a tag, and index 4 reads only its entry.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RankItemStruct();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }

                        newArray[i] = new RankItemStruct();
                        input.readMessage(newArray[i]);
                        lastRank = newArray;

                        break;
                    }
                    case 34: {
                        // Same run-counting append as for tag 26, applied to the field-4 list.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int i = totalRank == null ? 0 : totalRank.length;
                        RankItemStruct[] newArray = new RankItemStruct[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(totalRank, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RankItemStruct();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }

                        newArray[i] = new RankItemStruct();
                        input.readMessage(newArray[i]);
                        totalRank = newArray;

                        break;
                    }
                    case 40: {
                        lastRanking = input.readInt64();

                        break;
                    }
                    case 48: {
                        totalRanking = input.readInt64();

                        break;
                    }
                    case 56: {
                        lastBonus = input.readInt64();

                        break;
                    }
                    case 64: {
                        lastWinnerNum = input.readInt64();

                        break;
                    }
                    case 72: {
                        userLastBonus = input.readInt64();

                        break;
                    }
                    case 80: {
                        userTotalBonus = input.readInt64();

                        break;
                    }
                    case 90: {
                        // Existing currency info is merged into rather than replaced.
                        if (currencyInfo == null) {
                            currencyInfo = new Common.CurrencyInfo();
                        }
                        input.readMessage(currencyInfo);

                        break;
                    }
                    default: {
                        // Unknown fields are skipped and not kept; only an end-group tag stops
                        // parsing here.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {

                            return this;
                        }
                        break;
                    }
                }
            }

        }

        public static client_v1_rank_response parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new client_v1_rank_response(), data);
        }

        public static client_v1_rank_response parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new client_v1_rank_response().mergeFrom(input);
        }
    }

    /**
     * Ranking request with three scalar fields; unlike the response, its reader filters one of
     * them.
     */
    public static final class client_v1_rank_request extends MessageNano {

        private static volatile client_v1_rank_request[] _emptyArray;

        public static client_v1_rank_request[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new client_v1_rank_request[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int rankType;

        public int appId;

        public String region;

        public client_v1_rank_request() {
            clear();
        }

        public client_v1_rank_request clear() {
            rankType = 0;
            appId = 0;
            region = "";
            cachedSize = -1;
            return this;
        }

        /**
         * rankType 0 is never written, so a reader cannot tell an explicit 0 from an absent field;
         * both leave rankType at 0. region must be non-null, because equals is called on it
         * directly.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (rankType != 0) {
                output.writeInt32(1, rankType);
            }
            if (appId != 0) {
                output.writeInt32(2, appId);
            }
            if (!region.equals("")) {
                output.writeString(3, region);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (rankType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, rankType);
            }
            if (appId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, appId);
            }
            if (!region.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, region);
            }
            return size;
        }

        @Override
        public client_v1_rank_request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:

                        return this;
                    case 8: {
                        // Only known rank types are accepted; other values are dropped
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                rankType = value;
                                break;
                            default:
                                // continue jumps to the next pass of the outer while loop, so an
                                // unlisted value such as 5 leaves rankType at whatever it held
                                // before and is kept nowhere.
                                continue;
                        }
                        break;
                    }
                    case 16: {
                        appId = input.readInt32();

                        break;
                    }
                    case 26: {
                        region = input.readString();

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

        public static client_v1_rank_request parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new client_v1_rank_request(), data);
        }

        public static client_v1_rank_request parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new client_v1_rank_request().mergeFrom(input);
        }
    }
}
