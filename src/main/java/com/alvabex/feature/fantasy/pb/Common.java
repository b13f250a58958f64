package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * 直播答题通用模块
 */
public interface Common {

  /**
   * 选项结构体 问题结构体的子集
   */
  final class OptionStruct extends MessageNano {
    /**
     * Shared zero-length array for this type, built at most once. It is volatile so a thread that
     * reads it as non-null after the locked write sees a fully built array.
     */
    private static volatile OptionStruct[] _emptyArray;

    /**
     * Returns the one empty array of this type. QuestionStruct.clear() and AnswerStruct.clear()
     * use it as the default for their options, so resetting a message allocates no new array.
     */
    public static OptionStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        // Double-checked locking: the outer test lets later calls skip the lock. The inner test
        // keeps two threads that both saw null from each installing an array. Every emptyArray
        // method in this file locks the same object.
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          // Re-checked under the lock because another thread may have created the array between
          // the first test and acquiring the lock.
          if (_emptyArray == null) {
            _emptyArray = new OptionStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 选项Id
    public long optionId;
    // 选项题干
    public String text;
    // 选项图片链接
    public String[] imageUrl;
    // 选项视频链接
    public String[] videoUrl;
    // 该选项的选中人数
    public long choosenUsers;
    // 该选项是否是正确答案
    public boolean right;

    /**
     * Runs clear() so strings start as empty and arrays as empty arrays, not null. writeTo and
     * computeSerializedSize call equals on text and read array lengths, so they rely on these
     * starting values.
     */
    public OptionStruct() {
      clear();
    }

    /**
     * Sets every field to the value that writeTo treats as absent, so a just-cleared option writes
     * zero bytes. Returns this for chaining. Clear a reused instance before mergeFrom, or the old
     * image and video URLs stay in front of the new ones.
     */
    public OptionStruct clear() {
      optionId = 0L;
      text = "";
      imageUrl = WireFormatNano.EMPTY_STRING_ARRAY;
      videoUrl = WireFormatNano.EMPTY_STRING_ARRAY;
      choosenUsers = 0L;
      right = false;
      // -1 marks the cached size as stale, so the next getSerializedSize call recomputes it
      // instead of reporting a length from before the reset.
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 6 in ascending order and skips any that holds its default.
     * computeSerializedSize must use the same tests field by field; otherwise the length prefix an
     * enclosing QuestionStruct or AnswerStruct writes for this option will not match the bytes
     * written here.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // A zero id is indistinguishable from no id on the wire, so an option with optionId 0 reads
      // back with optionId 0 either way.
      if (this.optionId != 0L) {
        output.writeInt64(1, this.optionId);
      }
      // An empty text counts as unset and is left out, so a receiver cannot tell an empty option
      // text from a missing one.
      if (!this.text.equals("")) {
        output.writeString(2, this.text);
      }
      // Each URL becomes its own field-3 record with its own tag, so three URLs produce three
      // tag-26 entries in a row, which is the layout mergeFrom expects.
      if (this.imageUrl != null && this.imageUrl.length > 0) {
        for (int i = 0; i < this.imageUrl.length; i++) {
          String element = this.imageUrl[i];
          // Null slots are skipped here and in computeSerializedSize alike, so they shorten the
          // output without upsetting the size.
          if (element != null) {
            output.writeString(3, element);
          }
        }
      }
      if (this.videoUrl != null && this.videoUrl.length > 0) {
        for (int i = 0; i < this.videoUrl.length; i++) {
          String element = this.videoUrl[i];
          if (element != null) {
            output.writeString(4, element);
          }
        }
      }
      if (this.choosenUsers != 0L) {
        output.writeInt64(5, this.choosenUsers);
      }
      // The flag is written only when true, so false costs nothing and reads back as the default.
      if (this.right != false) {
        output.writeBool(6, this.right);
      }
      // Hands off to the base class last, so anything it writes follows the known fields;
      // computeSerializedSize likewise starts from the base size.
      super.writeTo(output);
    }

    /**
     * Returns the byte length writeTo will produce. The base class caches the result in
     * cachedSize, which is why clear() resets that to -1.
     */
    @Override
    protected int computeSerializedSize() {
      // Starting from the base size counts whatever super.writeTo contributes.
      int size = super.computeSerializedSize();
      if (this.optionId != 0L) {
        // computeInt64Size counts the tag plus the varint. optionId 300 costs 1 tag byte and 2
        // value bytes, 3 in all; a negative id always takes 10 value bytes.
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.optionId);
      }
      if (!this.text.equals("")) {
        // computeStringSize counts the tag, a length varint and the UTF-8 bytes: text "abc" costs
        // 1 + 1 + 3 = 5 bytes, and a multi-byte character adds more than one byte.
        size += CodedOutputByteBufferNano.computeStringSize(2, this.text);
      }
      // Repeated strings are sized as their bodies plus a per-element tag allowance, rather than
      // through computeStringSize per element.
      if (this.imageUrl != null && this.imageUrl.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.imageUrl.length; i++) {
          String element = this.imageUrl[i];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        // Tag 26 fits in one byte, so each non-null URL adds exactly one tag byte. Two ASCII URLs
        // of 10 and 20 characters cost (1 + 10) + (1 + 20) for length and body plus 2 for tags, 34
        // bytes in all.
        size += 1 * dataCount;
      }
      if (this.videoUrl != null && this.videoUrl.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.videoUrl.length; i++) {
          String element = this.videoUrl[i];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }
      if (this.choosenUsers != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(5, this.choosenUsers);
      }
      if (this.right != false) {
        size += CodedOutputByteBufferNano.computeBoolSize(6, this.right);
      }
      return size;
    }

    /**
     * Reads tag after tag, storing known fields: scalars and the text are overwritten, and URL
     * arrays are appended to. Unknown fields are skipped and not stored here, so re-serializing
     * this object drops them. Returns at tag 0, which marks the end of input or of the enclosing
     * record's limit.
     */
    @Override
    public OptionStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
      while (true) {
        // A tag is the field number times 8 plus the wire type. 8 is field 1 as a varint, 18 field
        // 2 length-delimited, 26 field 3, 34 field 4, 40 field 5 and 48 field 6.
        int tag = input.readTag();
        switch (tag) {
          // readTag gives 0 at the end of the buffer or at a limit pushed by readMessage; that is
          // how an option nested in a question stops at the end of its own record.
          case 0:
            return this;
          default: {
            // Unrecognised tags are skipped. When parseUnknownField returns false, parsing ends
            // with the fields read so far.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            // A repeated occurrence of field 1 overwrites the earlier value, so the last optionId
            // in the input wins.
            this.optionId = input.readInt64();
            break;
          }
          case 18: {
            this.text = input.readString();
            break;
          }
          case 26: {
            // getRepeatedFieldArrayLength counts how many tag-26 records follow in an unbroken
            // run, starting with the current one, then rewinds. One allocation then covers the
            // whole run.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                26);
            // Existing URLs stay in front: merging 3 new URLs into an option that already has 2
            // gives an array of 5, with the new ones at indexes 2 to 4.
            int i = this.imageUrl == null ? 0 : this.imageUrl.length;
            String[] newArray = new String[i + arrayLength];
            // Skipping the copy when nothing exists is only a shortcut; with i at 0 filling starts
            // from the first slot.
            if (i != 0) {
              java.lang.System.arraycopy(this.imageUrl, 0, newArray, 0, i);
            }
            // Between elements the next tag, known to be 26 because the run was counted, is read
            // and discarded. The final element is read without one so the outer loop's readTag
            // sees the following field.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readString();
            this.imageUrl = newArray;
            break;
          }
          case 34: {
            // Same scheme for video URLs under tag 34. A tag-34 record separated from an earlier
            // run by another field starts a new run, which is appended after the earlier values.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                34);
            int i = this.videoUrl == null ? 0 : this.videoUrl.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.videoUrl, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readString();
            this.videoUrl = newArray;
            break;
          }
          case 40: {
            this.choosenUsers = input.readInt64();
            break;
          }
          case 48: {
            // Any nonzero varint reads as true.
            this.right = input.readBool();
            break;
          }
        }
      }
    }

    /**
     * Fills a new OptionStruct from a whole byte array; MessageNano.mergeFrom throws
     * InvalidProtocolBufferNanoException for malformed data instead of returning a partly read
     * option.
     */
    public static OptionStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new OptionStruct(), data);
    }

    /**
     * Reads from a stream the caller owns until the stream ends or its current limit is reached,
     * and returns the new option.
     */
    public static OptionStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new OptionStruct().mergeFrom(input);
    }
  }
  /**
   * 问题结构体
   */
  final class QuestionStruct extends MessageNano {
    /**
     * Shared zero-length QuestionStruct array, created lazily like the other types' arrays.
     */
    private static volatile QuestionStruct[] _emptyArray;

    /**
     * Supplies the default for ActivityConfigStruct.questions, so clearing an activity config does
     * not allocate a fresh array.
     */
    public static QuestionStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new QuestionStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 服务端为每场活动单独标识
    public long activityId;
    // 问题id
    public long questionId;
    // 该问题的开始时间
    public long questionStartTsMs;
    // 问题限时
    public long timeLimit;
    // 问题题干
    public String text;
    // 问题图片链接
    public String[] imageUrl;
    // 问题视频链接
    public String[] videoUrl;
    // 选项内容
    public OptionStruct[] options;
    // 提交延迟时间
    public long commitDelay;
    // 问题ID
    public long uuQuestionId;
    // 题目随机数
    public int random;
    // 当前题目的单独奖金信息
    public QuestionBonusStruct questionBonus;

    /**
     * Starts from clear(), so the options array and string fields are non-null before any write or
     * merge.
     */
    public QuestionStruct() {
      clear();
    }

    /**
     * Resets the bonus to null, so field 12 is omitted until one is attached. The three repeated
     * fields go back to shared empty arrays, the options one coming from
     * OptionStruct.emptyArray().
     */
    public QuestionStruct clear() {
      activityId = 0L;
      questionId = 0L;
      questionStartTsMs = 0L;
      timeLimit = 0L;
      text = "";
      imageUrl = WireFormatNano.EMPTY_STRING_ARRAY;
      videoUrl = WireFormatNano.EMPTY_STRING_ARRAY;
      options = OptionStruct.emptyArray();
      commitDelay = 0L;
      uuQuestionId = 0L;
      random = 0;
      questionBonus = null;
      // Invalidates any cached size so a later size request reflects the cleared state.
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 12 in declaration order. A negative random is written as int32, so it is
     * sign-extended and still costs 10 value bytes on the wire.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.activityId != 0L) {
        output.writeInt64(1, this.activityId);
      }
      if (this.questionId != 0L) {
        output.writeInt64(2, this.questionId);
      }
      if (this.questionStartTsMs != 0L) {
        output.writeInt64(3, this.questionStartTsMs);
      }
      if (this.timeLimit != 0L) {
        output.writeInt64(4, this.timeLimit);
      }
      if (!this.text.equals("")) {
        output.writeString(5, this.text);
      }
      // Image URLs go out as one tag-50 record each and video URLs as tag-58 records, matching the
      // run-based reading in mergeFrom.
      if (this.imageUrl != null && this.imageUrl.length > 0) {
        for (int i = 0; i < this.imageUrl.length; i++) {
          String element = this.imageUrl[i];
          if (element != null) {
            output.writeString(6, element);
          }
        }
      }
      if (this.videoUrl != null && this.videoUrl.length > 0) {
        for (int i = 0; i < this.videoUrl.length; i++) {
          String element = this.videoUrl[i];
          if (element != null) {
            output.writeString(7, element);
          }
        }
      }
      // Each option is written as a length-delimited field-8 record: the tag, the option's
      // serialized size, then its bytes. The option's own size computation must therefore match
      // its writeTo.
      if (this.options != null && this.options.length > 0) {
        for (int i = 0; i < this.options.length; i++) {
          OptionStruct element = this.options[i];
          if (element != null) {
            output.writeMessage(8, element);
          }
        }
      }
      if (this.commitDelay != 0L) {
        output.writeInt64(9, this.commitDelay);
      }
      if (this.uuQuestionId != 0L) {
        output.writeInt64(10, this.uuQuestionId);
      }
      if (this.random != 0) {
        output.writeInt32(11, this.random);
      }
      // A present bonus is always written, even one whose fields are all 0. It then costs tag plus
      // a zero length, so a receiver still sees field 12 as set.
      if (this.questionBonus != null) {
        output.writeMessage(12, this.questionBonus);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo term by term. Adding a field means updating clear, writeTo, this method and
     * mergeFrom together.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.activityId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
      }
      if (this.questionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.questionId);
      }
      if (this.questionStartTsMs != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.questionStartTsMs);
      }
      if (this.timeLimit != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.timeLimit);
      }
      if (!this.text.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(5, this.text);
      }
      if (this.imageUrl != null && this.imageUrl.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.imageUrl.length; i++) {
          String element = this.imageUrl[i];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        // One tag byte per non-null image URL, since tag 50 is below 128.
        size += 1 * dataCount;
      }
      if (this.videoUrl != null && this.videoUrl.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.videoUrl.length; i++) {
          String element = this.videoUrl[i];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }
      // computeMessageSize adds tag, length varint and each option's own serialized size, which
      // getSerializedSize caches on the option.
      if (this.options != null && this.options.length > 0) {
        for (int i = 0; i < this.options.length; i++) {
          OptionStruct element = this.options[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, element);
          }
        }
      }
      if (this.commitDelay != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(9, this.commitDelay);
      }
      if (this.uuQuestionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(10, this.uuQuestionId);
      }
      if (this.random != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(11, this.random);
      }
      // A null bonus adds nothing; a bonus with questionId 1 and prize 0 adds 1 tag byte + 1
      // length byte + 2 body bytes = 4.
      if (this.questionBonus != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(12, this.questionBonus);
      }
      return size;
    }

    /**
     * Reads the twelve fields by tag: varint tags 8, 16, 24, 32 for fields 1 to 4;
     * length-delimited 42, 50, 58, 66 for fields 5 to 8; varint 72, 80, 88 for fields 9 to 11; and
     * 98 for the bonus.
     */
    @Override
    public QuestionStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // An unreadable unknown field ends parsing here but keeps what was read before it.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            // The last occurrence of each scalar field wins, as with every scalar in this file.
            this.activityId = input.readInt64();
            break;
          }
          case 16: {
            this.questionId = input.readInt64();
            break;
          }
          case 24: {
            this.questionStartTsMs = input.readInt64();
            break;
          }
          case 32: {
            this.timeLimit = input.readInt64();
            break;
          }
          case 42: {
            this.text = input.readString();
            break;
          }
          case 50: {
            // Counts the run of consecutive tag-50 records so the image array grows once per run.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                50);
            int i = this.imageUrl == null ? 0 : this.imageUrl.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.imageUrl, 0, newArray, 0, i);
            }
            // Reads each URL and then the following tag-50, which the count guarantees; the last
            // URL is read without a tag, leaving the next field's tag to the outer loop.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readString();
            this.imageUrl = newArray;
            break;
          }
          case 58: {
            // Video URLs use the same run scheme under tag 58 and append behind any existing
            // entries.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                58);
            int i = this.videoUrl == null ? 0 : this.videoUrl.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.videoUrl, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readString();
            this.videoUrl = newArray;
            break;
          }
          case 66: {
            // Each option record is parsed into a fresh OptionStruct by readMessage. readMessage
            // bounds reading to the record's declared length, so the option's own loop sees tag 0
            // at the end of its record.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                66);
            // Options from earlier merges stay first; a question merged twice with 4 options each
            // ends up with 8.
            int i = this.options == null ? 0 : this.options.length;
            OptionStruct[] newArray = new OptionStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.options, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new OptionStruct();
              // The tag consumed after each option is the next 66 in the counted run.
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new OptionStruct();
            input.readMessage(newArray[i]);
            this.options = newArray;
            break;
          }
          case 72: {
            this.commitDelay = input.readInt64();
            break;
          }
          case 80: {
            this.uuQuestionId = input.readInt64();
            break;
          }
          case 88: {
            // Read as int32, so any value including negatives is accepted without a range check.
            this.random = input.readInt32();
            break;
          }
          case 98: {
            // A second field-12 record merges into the bonus already attached rather than
            // replacing it: non-default values in the new record overwrite, and the rest are kept.
            if (this.questionBonus == null) {
              this.questionBonus = new QuestionBonusStruct();
            }
            input.readMessage(this.questionBonus);
            break;
          }
        }
      }
    }

    /**
     * Parses a complete QuestionStruct, nested options and bonus included, from a byte array.
     */
    public static QuestionStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QuestionStruct(), data);
    }

    /**
     * Stream variant; nested messages are read through the same stream under pushed limits.
     */
    public static QuestionStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new QuestionStruct().mergeFrom(input);
    }
  }
  /**
   * 答案结构体
   */
  final class AnswerStruct extends MessageNano {
    /**
     * Shared zero-length AnswerStruct array, used as the default for ActivityConfigStruct.answers.
     */
    private static volatile AnswerStruct[] _emptyArray;

    /**
     * Lazily creates and returns the shared array under the file-wide lock.
     */
    public static AnswerStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new AnswerStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 服务端为每场活动单独标识
    public long activityId;
    // 题目id
    public long questionId;
    // 答案公布时间
    public long answerStartTsMs;
    // 选项中right为true的即为正确答案
    public OptionStruct[] options;
    // 问题ID
    public long uuQuestionId;

    // 使用命的人数
    public long useLifeUsers;

    //题目奖金 金额 分
    public long questionBonusInCents;
    /**
     * Starts from clear(), so options is a non-null empty array.
     */
    public AnswerStruct() {
      clear();
    }
    /**
     * Options fall back to OptionStruct's shared empty array, so a cleared answer reports no
     * correct choice.
     */
    public AnswerStruct clear() {
      activityId = 0L;
      questionId = 0L;
      answerStartTsMs = 0L;
      options = OptionStruct.emptyArray();
      uuQuestionId = 0L;
      useLifeUsers = 0L;
      questionBonusInCents = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 7. The options carry full OptionStruct records, so the right flag and the
     * chosen-user counts travel with each option.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.activityId != 0L) {
        output.writeInt64(1, this.activityId);
      }
      if (this.questionId != 0L) {
        output.writeInt64(2, this.questionId);
      }
      if (this.answerStartTsMs != 0L) {
        output.writeInt64(3, this.answerStartTsMs);
      }
      // Each non-null option becomes a field-4 record, tag 34, prefixed by its size.
      if (this.options != null && this.options.length > 0) {
        for (int i = 0; i < this.options.length; i++) {
          OptionStruct element = this.options[i];
          if (element != null) {
            output.writeMessage(4, element);
          }
        }
      }
      if (this.uuQuestionId != 0L) {
        output.writeInt64(5, this.uuQuestionId);
      }
      if (this.useLifeUsers != 0L) {
        output.writeInt64(6, this.useLifeUsers);
      }
      // A bonus of 0 cents is not written and reads back as 0.
      if (this.questionBonusInCents != 0L) {
        output.writeInt64(7, this.questionBonusInCents);
      }
      super.writeTo(output);
    }

    /**
     * Same terms as writeTo. A single option holding only optionId 2 adds 1 + 1 + 2 = 4 bytes:
     * tag, length, and its own tag and value.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.activityId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
      }
      if (this.questionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.questionId);
      }
      if (this.answerStartTsMs != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.answerStartTsMs);
      }
      if (this.options != null && this.options.length > 0) {
        for (int i = 0; i < this.options.length; i++) {
          OptionStruct element = this.options[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, element);
          }
        }
      }
      if (this.uuQuestionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(5, this.uuQuestionId);
      }
      if (this.useLifeUsers != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(6, this.useLifeUsers);
      }
      if (this.questionBonusInCents != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.questionBonusInCents);
      }
      return size;
    }

    /**
     * Varint tags 8, 16, 24, 40, 48 and 56 fill the scalar fields, and tag 34 appends options.
     */
    @Override
    public AnswerStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
          case 16: {
            this.questionId = input.readInt64();
            break;
          }
          case 24: {
            this.answerStartTsMs = input.readInt64();
            break;
          }
          case 34: {
            // Counts the run of tag-34 records so the options array is allocated once per run.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                34);
            // Options accumulate across merges; call clear() before reusing an instance, or the
            // previous answer's options remain at the front.
            int i = this.options == null ? 0 : this.options.length;
            OptionStruct[] newArray = new OptionStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.options, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new OptionStruct();
              // readMessage confines each option to its own record length before the next tag 34
              // is consumed.
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new OptionStruct();
            input.readMessage(newArray[i]);
            this.options = newArray;
            break;
          }
          case 40: {
            this.uuQuestionId = input.readInt64();
            break;
          }
          case 48: {
            this.useLifeUsers = input.readInt64();
            break;
          }
          case 56: {
            this.questionBonusInCents = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Parses one AnswerStruct with its options from a byte array.
     */
    public static AnswerStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new AnswerStruct(), data);
    }

    /**
     * Reads an AnswerStruct from a stream until its end or limit.
     */
    public static AnswerStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new AnswerStruct().mergeFrom(input);
    }
  }
  /**
   * 问题奖金结构体
   */
  final class QuestionBonusStruct extends MessageNano {
    /**
     * Shared zero-length QuestionBonusStruct array, the default for
     * ActivityConfigStruct.questionBonusConf.
     */
    private static volatile QuestionBonusStruct[] _emptyArray;

    /**
     * Creates the array once under the shared lock and returns the same instance afterwards.
     */
    public static QuestionBonusStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new QuestionBonusStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    //与question关联  对应问题奖励的题目id
    public long questionId;

    //  问题奖金 金额 分
    public long prize;

    /**
     * Starts with both ids at 0, which serializes to nothing.
     */
    public QuestionBonusStruct() {
      clear();
    }

    /**
     * Both fields return to 0, so a cleared bonus attached to a question still costs its tag and a
     * zero length when written.
     */
    public QuestionBonusStruct clear() {
      questionId = 0L;
      prize = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * Only two varint fields. A bonus with questionId 5 and prize 0 writes the two bytes 0x08
     * 0x05, because prize 0 is skipped.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.questionId != 0L) {
        output.writeInt64(1, this.questionId);
      }
      if (this.prize != 0L) {
        output.writeInt64(2, this.prize);
      }
      super.writeTo(output);
    }

    /**
     * Returns 0 for an all-default bonus and 2 for the example in writeTo; QuestionStruct relies
     * on this to size its field 12.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.questionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.questionId);
      }
      if (this.prize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.prize);
      }
      return size;
    }

    /**
     * Tag 8 reads questionId and 16 reads prize. Repeats overwrite, so the last value in the input
     * wins.
     */
    @Override
    public QuestionBonusStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.questionId = input.readInt64();
            break;
          }
          case 16: {
            this.prize = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Parses a bonus from a byte array.
     */
    public static QuestionBonusStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new QuestionBonusStruct(), data);
    }

    /**
     * Parses a bonus from a stream.
     */
    public static QuestionBonusStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new QuestionBonusStruct().mergeFrom(input);
    }
  }

  /**
   * 活动配置信息
   */
  final class ActivityConfigStruct extends MessageNano {
    /**
     * Shared zero-length ActivityConfigStruct array.
     */
    private static volatile ActivityConfigStruct[] _emptyArray;

    /**
     * Follows the same lazy, locked creation as every other emptyArray here.
     */
    public static ActivityConfigStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ActivityConfigStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 服务端为每场活动单独标识
    public long activityId;
    // 活动名
    public String name;
    // 计划活动时间
    public long plannedTime;
    // 奖金 金额 分
    public long prize;
    // 问题列表
    public QuestionStruct[] questions;
    // 答案列表
    public AnswerStruct[] answers;
    // 下一场活动id
    public long nextActivityId;
    // 活动描述
    public String describe;
    // 倒计时
    public long countdown;
    // 直播组ID
    public int liveGroupId;
    // 活动logo图片链接
    public String logoImageUrl;
    //视频id
    public String vid;
    //组队奖金
    public long teamPrize;
    // 各题奖励奖金信息
    public QuestionBonusStruct[] questionBonusConf;
    // 额外奖金
    public long bonusPrize;
    /**
     * Field 16 holds a string. It is the only field in this class whose tag is wider than one
     * byte; see writeTo and mergeFrom.
     */
    public String region;

    /**
     * Starts from clear(), so the four repeated fields are shared empty arrays and the five
     * strings are empty.
     */
    public ActivityConfigStruct() {
      clear();
    }

    /**
     * Repeated message fields go back to the other classes' shared empty arrays; strings become
     * empty and numbers 0.
     */
    public ActivityConfigStruct clear() {
      activityId = 0L;
      name = "";
      plannedTime = 0L;
      prize = 0L;
      questions = QuestionStruct.emptyArray();
      answers = AnswerStruct.emptyArray();
      nextActivityId = 0L;
      describe = "";
      countdown = 0L;
      liveGroupId = 0;
      logoImageUrl = "";
      vid = "";
      teamPrize = 0L;
      questionBonusConf = QuestionBonusStruct.emptyArray();
      bonusPrize = 0L;
      region = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Writes all sixteen fields in field-number order. The nested questions, answers and bonuses
     * are each serialized in full inside their own length-prefixed records.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.activityId != 0L) {
        output.writeInt64(1, this.activityId);
      }
      if (!this.name.equals("")) {
        output.writeString(2, this.name);
      }
      if (this.plannedTime != 0L) {
        output.writeInt64(3, this.plannedTime);
      }
      if (this.prize != 0L) {
        output.writeInt64(4, this.prize);
      }
      // Null entries in questions or answers are skipped, so the number of records sent can be
      // lower than the array length.
      if (this.questions != null && this.questions.length > 0) {
        for (int i = 0; i < this.questions.length; i++) {
          QuestionStruct element = this.questions[i];
          if (element != null) {
            output.writeMessage(5, element);
          }
        }
      }
      if (this.answers != null && this.answers.length > 0) {
        for (int i = 0; i < this.answers.length; i++) {
          AnswerStruct element = this.answers[i];
          if (element != null) {
            output.writeMessage(6, element);
          }
        }
      }
      if (this.nextActivityId != 0L) {
        output.writeInt64(7, this.nextActivityId);
      }
      if (!this.describe.equals("")) {
        output.writeString(8, this.describe);
      }
      if (this.countdown != 0L) {
        output.writeInt64(9, this.countdown);
      }
      if (this.liveGroupId != 0) {
        output.writeInt32(10, this.liveGroupId);
      }
      if (!this.logoImageUrl.equals("")) {
        output.writeString(11, this.logoImageUrl);
      }
      if (!this.vid.equals("")) {
        output.writeString(12, this.vid);
      }
      if (this.teamPrize != 0L) {
        output.writeInt64(13, this.teamPrize);
      }
      // Each bonus entry is a field-14 record, tag 114, carrying its questionId and prize.
      if (this.questionBonusConf != null && this.questionBonusConf.length > 0) {
        for (int i = 0; i < this.questionBonusConf.length; i++) {
          QuestionBonusStruct element = this.questionBonusConf[i];
          if (element != null) {
            output.writeMessage(14, element);
          }
        }
      }
      if (this.bonusPrize != 0L) {
        output.writeInt64(15, this.bonusPrize);
      }
      // Field 16's tag is 16 * 8 + 2 = 130, which needs two varint bytes (0x82 0x01).
      // computeStringSize counts both, so a region of "x" costs 2 + 1 + 1 = 4 bytes.
      if (!this.region.equals("")) {
        output.writeString(16, this.region);
      }
      super.writeTo(output);
    }

    /**
     * Sums the same guarded terms as writeTo. Nested sizes come from each question, answer and
     * bonus, so a change inside QuestionStruct changes this total too.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.activityId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
      }
      if (!this.name.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
      }
      if (this.plannedTime != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.plannedTime);
      }
      if (this.prize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.prize);
      }
      if (this.questions != null && this.questions.length > 0) {
        for (int i = 0; i < this.questions.length; i++) {
          QuestionStruct element = this.questions[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, element);
          }
        }
      }
      if (this.answers != null && this.answers.length > 0) {
        for (int i = 0; i < this.answers.length; i++) {
          AnswerStruct element = this.answers[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, element);
          }
        }
      }
      if (this.nextActivityId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.nextActivityId);
      }
      if (!this.describe.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.describe);
      }
      if (this.countdown != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(9, this.countdown);
      }
      if (this.liveGroupId != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(10, this.liveGroupId);
      }
      if (!this.logoImageUrl.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(11, this.logoImageUrl);
      }
      if (!this.vid.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(12, this.vid);
      }
      if (this.teamPrize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(13, this.teamPrize);
      }
      // Each bonus adds its tag byte, a length byte, and 0 to 20 body bytes depending on which of
      // its two fields are set.
      if (this.questionBonusConf != null && this.questionBonusConf.length > 0) {
        for (int i = 0; i < this.questionBonusConf.length; i++) {
          QuestionBonusStruct element = this.questionBonusConf[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, element);
          }
        }
      }
      if (this.bonusPrize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(15, this.bonusPrize);
      }
      if (!this.region.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(16, this.region);
      }
      return size;
    }

    /**
     * Reads scalar tags 8, 24, 32, 56, 72, 80, 104 and 120; string tags 18, 66, 90, 98 and 130;
     * and repeated message tags 42, 50 and 114.
     */
    @Override
    public ActivityConfigStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
          case 18: {
            this.name = input.readString();
            break;
          }
          case 24: {
            this.plannedTime = input.readInt64();
            break;
          }
          case 32: {
            this.prize = input.readInt64();
            break;
          }
          case 42: {
            // Questions arrive as tag-42 records. Each is read into a new QuestionStruct, which in
            // turn parses its options and bonus within its own record limit.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                42);
            // Questions from an earlier merge stay in front of the newly read ones.
            int i = this.questions == null ? 0 : this.questions.length;
            QuestionStruct[] newArray = new QuestionStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.questions, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new QuestionStruct();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new QuestionStruct();
            input.readMessage(newArray[i]);
            this.questions = newArray;
            break;
          }
          case 50: {
            // Answers use tag 50 and the same append scheme, one allocation per run of consecutive
            // records.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                50);
            int i = this.answers == null ? 0 : this.answers.length;
            AnswerStruct[] newArray = new AnswerStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.answers, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new AnswerStruct();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new AnswerStruct();
            input.readMessage(newArray[i]);
            this.answers = newArray;
            break;
          }
          case 56: {
            this.nextActivityId = input.readInt64();
            break;
          }
          case 66: {
            this.describe = input.readString();
            break;
          }
          case 72: {
            this.countdown = input.readInt64();
            break;
          }
          case 80: {
            // Read as int32 with no range check.
            this.liveGroupId = input.readInt32();
            break;
          }
          case 90: {
            this.logoImageUrl = input.readString();
            break;
          }
          case 98: {
            this.vid = input.readString();
            break;
          }
          case 104: {
            this.teamPrize = input.readInt64();
            break;
          }
          case 114: {
            // Tag 114 (field 14, length-delimited) starts a run of bonus records that append to
            // questionBonusConf.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                114);
            int i = this.questionBonusConf == null ? 0 : this.questionBonusConf.length;
            QuestionBonusStruct[] newArray = new QuestionBonusStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.questionBonusConf, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new QuestionBonusStruct();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new QuestionBonusStruct();
            input.readMessage(newArray[i]);
            this.questionBonusConf = newArray;
            break;
          }
          case 120: {
            this.bonusPrize = input.readInt64();
            break;
          }
          case 130: {
            // readTag returns the whole two-byte varint as one int, so 130 is matched like any
            // other tag.
            this.region = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a complete activity configuration, including all nested questions and answers, from
     * bytes.
     */
    public static ActivityConfigStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ActivityConfigStruct(), data);
    }

    /**
     * Stream variant of the parser above.
     */
    public static ActivityConfigStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new ActivityConfigStruct().mergeFrom(input);
    }
  }

  /**
   * 通用控制参数
   */
  final class GeneralControlStruct extends MessageNano {
    /**
     * Shared zero-length GeneralControlStruct array.
     */
    private static volatile GeneralControlStruct[] _emptyArray;

    /**
     * Returns the single lazily built empty array.
     */
    public static GeneralControlStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new GeneralControlStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 心跳间隔时间
    public long hearbeatIntervalMs;
    // 评论间隔时间
    public long commentIntervalMs;
    // 提交答案重试次数
    public long answerSubmitRetryNum;
    // 提交答案超时
    public long answerSubmitTimeOutMs;
    // 是否开启组队
    public int enableTeamBattle;

    /**
     * Starts with every control value at 0.
     */
    public GeneralControlStruct() {
      clear();
    }

    /**
     * All five values reset to 0, which is also what an absent field reads back as.
     */
    public GeneralControlStruct clear() {
      hearbeatIntervalMs = 0L;
      commentIntervalMs = 0L;
      answerSubmitRetryNum = 0L;
      answerSubmitTimeOutMs = 0L;
      enableTeamBattle = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Five plain varint fields. Because 0 means unset, an interval or retry count of 0 cannot be
     * sent explicitly and reads back as the default.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.hearbeatIntervalMs != 0L) {
        output.writeInt64(1, this.hearbeatIntervalMs);
      }
      if (this.commentIntervalMs != 0L) {
        output.writeInt64(2, this.commentIntervalMs);
      }
      if (this.answerSubmitRetryNum != 0L) {
        output.writeInt64(3, this.answerSubmitRetryNum);
      }
      if (this.answerSubmitTimeOutMs != 0L) {
        output.writeInt64(4, this.answerSubmitTimeOutMs);
      }
      if (this.enableTeamBattle != 0) {
        output.writeInt32(5, this.enableTeamBattle);
      }
      super.writeTo(output);
    }

    /**
     * Each nonzero field costs one tag byte plus its varint; a heartbeat interval of 1000 costs 1
     * + 2 = 3 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.hearbeatIntervalMs != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.hearbeatIntervalMs);
      }
      if (this.commentIntervalMs != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.commentIntervalMs);
      }
      if (this.answerSubmitRetryNum != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.answerSubmitRetryNum);
      }
      if (this.answerSubmitTimeOutMs != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.answerSubmitTimeOutMs);
      }
      if (this.enableTeamBattle != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.enableTeamBattle);
      }
      return size;
    }

    /**
     * Tags 8, 16, 24, 32 and 40 map to fields 1 to 5. enableTeamBattle takes any int32, unlike the
     * range-checked codes in other messages here.
     */
    @Override
    public GeneralControlStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.hearbeatIntervalMs = input.readInt64();
            break;
          }
          case 16: {
            this.commentIntervalMs = input.readInt64();
            break;
          }
          case 24: {
            this.answerSubmitRetryNum = input.readInt64();
            break;
          }
          case 32: {
            this.answerSubmitTimeOutMs = input.readInt64();
            break;
          }
          case 40: {
            this.enableTeamBattle = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses the control block from bytes.
     */
    public static GeneralControlStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new GeneralControlStruct(), data);
    }

    /**
     * Parses the control block from a stream.
     */
    public static GeneralControlStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new GeneralControlStruct().mergeFrom(input);
    }
  }

  /**
   * 视频直播流结构
   */
  final class LivingStreamUrlStruct extends MessageNano {
    /**
     * Shared zero-length LivingStreamUrlStruct array, the default for
     * HeartBeatStruct.livingStreamUrl.
     */
    private static volatile LivingStreamUrlStruct[] _emptyArray;

    /**
     * Lazily creates the array under the shared lock.
     */
    public static LivingStreamUrlStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LivingStreamUrlStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 视频直播流类型 取值0到4
    public int streamType;
    // 视频主要链接
    public String mainUrl;
    // 视频备用链接 可以有多个
    public String[] backupUrl;

    /**
     * Starts with type 0, an empty main URL and no backups.
     */
    public LivingStreamUrlStruct() {
      clear();
    }

    /**
     * Backup URLs reset to the library's shared empty string array.
     */
    public LivingStreamUrlStruct clear() {
      streamType = 0;
      mainUrl = "";
      backupUrl = WireFormatNano.EMPTY_STRING_ARRAY;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes the type, the main URL, then one tag-26 record per non-null backup URL.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.streamType != 0) {
        output.writeInt32(1, this.streamType);
      }
      if (!this.mainUrl.equals("")) {
        output.writeString(2, this.mainUrl);
      }
      if (this.backupUrl != null && this.backupUrl.length > 0) {
        for (int i = 0; i < this.backupUrl.length; i++) {
          String element = this.backupUrl[i];
          if (element != null) {
            output.writeString(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.streamType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.streamType);
      }
      if (!this.mainUrl.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.mainUrl);
      }
      // Same one-byte tag allowance as the other string lists: backup URL bodies plus one byte per
      // non-null entry for tag 26.
      if (this.backupUrl != null && this.backupUrl.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < this.backupUrl.length; i++) {
          String element = this.backupUrl[i];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }
      return size;
    }

    /**
     * Tag 8 reads the type, 18 the main URL and 26 the backup URLs.
     */
    @Override
    public LivingStreamUrlStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            // The value is read in full before the range test, so the input stays aligned whether
            // or not the value is kept.
            int value = input.readInt32();
            // Only 0 to 4 are kept. Any other value is consumed and dropped, leaving streamType as
            // it was, while writeTo sends whatever int the field holds.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                this.streamType = value;
                break;
            }
            break;
          }
          case 18: {
            this.mainUrl = input.readString();
            break;
          }
          case 26: {
            // Backup URLs arrive as a run of tag-26 records, counted first so the array grows
            // once.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                26);
            // New backups are added after any already present.
            int i = this.backupUrl == null ? 0 : this.backupUrl.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.backupUrl, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readString();
            this.backupUrl = newArray;
            break;
          }
        }
      }
    }

    /**
     * Parses one stream entry from bytes.
     */
    public static LivingStreamUrlStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LivingStreamUrlStruct(), data);
    }

    /**
     * Parses one stream entry from a stream.
     */
    public static LivingStreamUrlStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new LivingStreamUrlStruct().mergeFrom(input);
    }
  }

  /**
   * 公共参数
   */
  final class CommonParams extends MessageNano {
    /**
     * Shared zero-length CommonParams array.
     */
    private static volatile CommonParams[] _emptyArray;

    /**
     * Built once under the shared lock, then returned unchanged.
     */
    public static CommonParams[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CommonParams[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Field 1, written as a length-delimited string.
     */
    public String deviceId;
    /**
     * Field 2, an int64.
     */
    public long iid;
    public String ac;
    public String channel;
    /**
     * Field 5, an int32.
     */
    public int aid;
    public String devicePlatform;
    public String language;
    public String osVersion;
    /**
     * Field 9, an int64.
     */
    public long ts;
    // apk安装包版本号码
    public long versionCode;
    /**
     * Field 11, a string.
     */
    public String deviceType;
    /**
     * Field 12, a string.
     */
    public String deviceBrand;
    // AB版本号
    public String abVersion;
    // 客户端sdk版本号
    public int sdkVersion;

    /**
     * Starts with all nine strings empty and all numbers 0, so a fresh instance writes nothing.
     */
    public CommonParams() {
      clear();
    }

    /**
     * Resets all fourteen fields and invalidates the cached size.
     */
    public CommonParams clear() {
      deviceId = "";
      iid = 0L;
      ac = "";
      channel = "";
      aid = 0;
      devicePlatform = "";
      language = "";
      osVersion = "";
      ts = 0L;
      versionCode = 0L;
      deviceType = "";
      deviceBrand = "";
      abVersion = "";
      sdkVersion = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fourteen scalar or string fields in field-number order. The highest tag, 14 * 8 =
     * 112, still fits in one byte.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.deviceId.equals("")) {
        output.writeString(1, this.deviceId);
      }
      if (this.iid != 0L) {
        output.writeInt64(2, this.iid);
      }
      if (!this.ac.equals("")) {
        output.writeString(3, this.ac);
      }
      if (!this.channel.equals("")) {
        output.writeString(4, this.channel);
      }
      if (this.aid != 0) {
        output.writeInt32(5, this.aid);
      }
      if (!this.devicePlatform.equals("")) {
        output.writeString(6, this.devicePlatform);
      }
      if (!this.language.equals("")) {
        output.writeString(7, this.language);
      }
      if (!this.osVersion.equals("")) {
        output.writeString(8, this.osVersion);
      }
      if (this.ts != 0L) {
        output.writeInt64(9, this.ts);
      }
      if (this.versionCode != 0L) {
        output.writeInt64(10, this.versionCode);
      }
      if (!this.deviceType.equals("")) {
        output.writeString(11, this.deviceType);
      }
      if (!this.deviceBrand.equals("")) {
        output.writeString(12, this.deviceBrand);
      }
      if (!this.abVersion.equals("")) {
        output.writeString(13, this.abVersion);
      }
      if (this.sdkVersion != 0) {
        output.writeInt32(14, this.sdkVersion);
      }
      super.writeTo(output);
    }

    /**
     * Each set string costs tag + length varint + UTF-8 bytes; a language of "en" costs 1 + 1 + 2
     * = 4.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.deviceId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.deviceId);
      }
      if (this.iid != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.iid);
      }
      if (!this.ac.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.ac);
      }
      if (!this.channel.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(4, this.channel);
      }
      if (this.aid != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.aid);
      }
      if (!this.devicePlatform.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(6, this.devicePlatform);
      }
      if (!this.language.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(7, this.language);
      }
      if (!this.osVersion.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.osVersion);
      }
      if (this.ts != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(9, this.ts);
      }
      if (this.versionCode != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(10, this.versionCode);
      }
      if (!this.deviceType.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(11, this.deviceType);
      }
      if (!this.deviceBrand.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(12, this.deviceBrand);
      }
      if (!this.abVersion.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(13, this.abVersion);
      }
      if (this.sdkVersion != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(14, this.sdkVersion);
      }
      return size;
    }

    /**
     * String fields use length-delimited tags 10, 26, 34, 50, 58, 66, 90, 98 and 106. The numeric
     * fields use varint tags 16, 40, 72, 80 and 112.
     */
    @Override
    public CommonParams mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
          case 10: {
            this.deviceId = input.readString();
            break;
          }
          case 16: {
            this.iid = input.readInt64();
            break;
          }
          case 26: {
            this.ac = input.readString();
            break;
          }
          case 34: {
            this.channel = input.readString();
            break;
          }
          case 40: {
            this.aid = input.readInt32();
            break;
          }
          case 50: {
            this.devicePlatform = input.readString();
            break;
          }
          case 58: {
            this.language = input.readString();
            break;
          }
          case 66: {
            this.osVersion = input.readString();
            break;
          }
          case 72: {
            this.ts = input.readInt64();
            break;
          }
          case 80: {
            this.versionCode = input.readInt64();
            break;
          }
          case 90: {
            this.deviceType = input.readString();
            break;
          }
          case 98: {
            this.deviceBrand = input.readString();
            break;
          }
          case 106: {
            this.abVersion = input.readString();
            break;
          }
          case 112: {
            // sdkVersion is read as int32 with no range check.
            this.sdkVersion = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses the parameters from bytes.
     */
    public static CommonParams parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CommonParams(), data);
    }

    /**
     * Parses the parameters from a stream.
     */
    public static CommonParams parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new CommonParams().mergeFrom(input);
    }
  }

  /**
   * Holds a status snapshot for one activity: counters and a timestamp, a range-checked status
   * code, and optional nested question, answer, control, ceremony and stream-URL messages, each
   * sent only when present.
   */
  final class HeartBeatStruct extends MessageNano {
    /**
     * Shared zero-length HeartBeatStruct array.
     */
    private static volatile HeartBeatStruct[] _emptyArray;

    /**
     * Lazily creates the array under the shared lock.
     */
    public static HeartBeatStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new HeartBeatStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 服务端为每场活动单独标识
    public long activityId;
    // 当前在线人数
    public long currentUsers;
    // 当前问题Id
    public long currentQuestionId;
    // 当前时间
    public long timestampMs;
    // 当前活动状态
    public int currentActivityStatus;
    // 当前问题体
    public QuestionStruct question;
    // 当前答案体
    public AnswerStruct answer;
    // 通用控制参数
    public GeneralControlStruct generalControl;
    // 开奖内容
    public CeremonyStruct ceremonyContent;
    // 直播流
    public LivingStreamUrlStruct[] livingStreamUrl;
    // 组队开奖内容
    public CeremonyTeamStruct ceremonyTeam;

    /**
     * Starts with every nested message null and no stream URLs.
     */
    public HeartBeatStruct() {
      clear();
    }

    /**
     * All five nested messages return to null, so writeTo omits them. livingStreamUrl returns to
     * the shared empty array.
     */
    public HeartBeatStruct clear() {
      activityId = 0L;
      currentUsers = 0L;
      currentQuestionId = 0L;
      timestampMs = 0L;
      currentActivityStatus = 0;
      question = null;
      answer = null;
      generalControl = null;
      ceremonyContent = null;
      livingStreamUrl = LivingStreamUrlStruct.emptyArray();
      ceremonyTeam = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes the five scalar fields, then each nested message as a length-prefixed record, tags 50
     * to 90.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.activityId != 0L) {
        output.writeInt64(1, this.activityId);
      }
      if (this.currentUsers != 0L) {
        output.writeInt64(2, this.currentUsers);
      }
      if (this.currentQuestionId != 0L) {
        output.writeInt64(3, this.currentQuestionId);
      }
      if (this.timestampMs != 0L) {
        output.writeInt64(4, this.timestampMs);
      }
      // Any nonzero status is written, including values that mergeFrom would not accept.
      if (this.currentActivityStatus != 0) {
        output.writeInt32(5, this.currentActivityStatus);
      }
      // Nested messages are written only when non-null. An attached instance with all defaults
      // still costs its tag and a zero length, so presence survives the round trip.
      if (this.question != null) {
        output.writeMessage(6, this.question);
      }
      if (this.answer != null) {
        output.writeMessage(7, this.answer);
      }
      if (this.generalControl != null) {
        output.writeMessage(8, this.generalControl);
      }
      if (this.ceremonyContent != null) {
        output.writeMessage(9, this.ceremonyContent);
      }
      // Each stream entry becomes a field-10 record, tag 82.
      if (this.livingStreamUrl != null && this.livingStreamUrl.length > 0) {
        for (int i = 0; i < this.livingStreamUrl.length; i++) {
          LivingStreamUrlStruct element = this.livingStreamUrl[i];
          if (element != null) {
            output.writeMessage(10, element);
          }
        }
      }
      if (this.ceremonyTeam != null) {
        output.writeMessage(11, this.ceremonyTeam);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo, with each nested message supplying its own size through computeMessageSize.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.activityId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
      }
      if (this.currentUsers != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.currentUsers);
      }
      if (this.currentQuestionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.currentQuestionId);
      }
      if (this.timestampMs != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.timestampMs);
      }
      if (this.currentActivityStatus != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.currentActivityStatus);
      }
      if (this.question != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(6, this.question);
      }
      if (this.answer != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(7, this.answer);
      }
      if (this.generalControl != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(8, this.generalControl);
      }
      if (this.ceremonyContent != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(9, this.ceremonyContent);
      }
      if (this.livingStreamUrl != null && this.livingStreamUrl.length > 0) {
        for (int i = 0; i < this.livingStreamUrl.length; i++) {
          LivingStreamUrlStruct element = this.livingStreamUrl[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, element);
          }
        }
      }
      if (this.ceremonyTeam != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(11, this.ceremonyTeam);
      }
      return size;
    }

    /**
     * Reads varint tags 8 to 40, nested tags 50, 58, 66, 74 and 90, and repeated stream URLs under
     * tag 82.
     */
    @Override
    public HeartBeatStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
          case 16: {
            this.currentUsers = input.readInt64();
            break;
          }
          case 24: {
            this.currentQuestionId = input.readInt64();
            break;
          }
          case 32: {
            this.timestampMs = input.readInt64();
            break;
          }
          case 40: {
            // The status is read before the range test so the input position stays correct.
            int value = input.readInt32();
            // Only 0 to 9 are kept. An out-of-range status is dropped, so the field keeps what it
            // held: 0 on a fresh instance, or the earlier status on a reused one.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
                this.currentActivityStatus = value;
                break;
            }
            break;
          }
          case 50: {
            // Nested messages merge into any instance already attached. Reusing a HeartBeatStruct
            // without clear() carries old sub-fields forward where the new record leaves them
            // unset.
            if (this.question == null) {
              this.question = new QuestionStruct();
            }
            input.readMessage(this.question);
            break;
          }
          case 58: {
            if (this.answer == null) {
              this.answer = new AnswerStruct();
            }
            input.readMessage(this.answer);
            break;
          }
          case 66: {
            if (this.generalControl == null) {
              this.generalControl = new GeneralControlStruct();
            }
            input.readMessage(this.generalControl);
            break;
          }
          case 74: {
            // Ceremony content under tag 74 merges the same way, so winners from two records
            // accumulate in one CeremonyStruct.
            if (this.ceremonyContent == null) {
              this.ceremonyContent = new CeremonyStruct();
            }
            input.readMessage(this.ceremonyContent);
            break;
          }
          case 82: {
            // Stream URLs: tag 82 is field 10, length-delimited; a run of such records is counted
            // and appended in one step.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                82);
            int i = this.livingStreamUrl == null ? 0 : this.livingStreamUrl.length;
            LivingStreamUrlStruct[] newArray = new LivingStreamUrlStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.livingStreamUrl, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new LivingStreamUrlStruct();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new LivingStreamUrlStruct();
            input.readMessage(newArray[i]);
            this.livingStreamUrl = newArray;
            break;
          }
          case 90: {
            // Tag 90 is field 11, the team ceremony, created on first sight and merged thereafter.
            if (this.ceremonyTeam == null) {
              this.ceremonyTeam = new CeremonyTeamStruct();
            }
            input.readMessage(this.ceremonyTeam);
            break;
          }
        }
      }
    }

    /**
     * Parses a heartbeat with all nested content from bytes.
     */
    public static HeartBeatStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new HeartBeatStruct(), data);
    }

    /**
     * Parses a heartbeat from a stream.
     */
    public static HeartBeatStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new HeartBeatStruct().mergeFrom(input);
    }
  }

  /**
   * Per-user record that appears in ceremonies, comments and teams. All its fields are scalars or
   * strings, so merging only overwrites.
   */
  final class UserStruct extends MessageNano {
    /**
     * Shared zero-length UserStruct array, the default for CeremonyStruct.winners and
     * TeamInfo.member.
     */
    private static volatile UserStruct[] _emptyArray;

    /**
     * Lazily creates the array under the shared lock.
     */
    public static UserStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new UserStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Field 1, an int64.
     */
    public long userId;
    public String userName;
    public String avatarUrl;
    // 剩余命
    public int lifes;
    /**
     * Field 5, an int64.
     */
    public long prize;
    /**
     * Field 6, an int64.
     */
    public long lastRank;
    /**
     * Field 7, an int64.
     */
    public long totalRank;
    // 最高对题数
    public long topRightAnswers;
    // 邀请码
    public String inviteCode;

    // 用户所属的appid
    public int appId;

    //  可用命数目
    public int lifesCanUse;

    /**
     * Starts from clear(), so the three strings are empty rather than null.
     */
    public UserStruct() {
      clear();
    }

    /**
     * Resets all eleven fields.
     */
    public UserStruct clear() {
      userId = 0L;
      userName = "";
      avatarUrl = "";
      lifes = 0;
      prize = 0L;
      lastRank = 0L;
      totalRank = 0L;
      topRightAnswers = 0L;
      inviteCode = "";
      appId = 0;
      lifesCanUse = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 11. lifes, appId and lifesCanUse go out as int32 and the other numbers as
     * int64.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.userId != 0L) {
        output.writeInt64(1, this.userId);
      }
      if (!this.userName.equals("")) {
        output.writeString(2, this.userName);
      }
      if (!this.avatarUrl.equals("")) {
        output.writeString(3, this.avatarUrl);
      }
      if (this.lifes != 0) {
        output.writeInt32(4, this.lifes);
      }
      if (this.prize != 0L) {
        output.writeInt64(5, this.prize);
      }
      if (this.lastRank != 0L) {
        output.writeInt64(6, this.lastRank);
      }
      if (this.totalRank != 0L) {
        output.writeInt64(7, this.totalRank);
      }
      if (this.topRightAnswers != 0L) {
        output.writeInt64(8, this.topRightAnswers);
      }
      if (!this.inviteCode.equals("")) {
        output.writeString(9, this.inviteCode);
      }
      if (this.appId != 0) {
        output.writeInt32(10, this.appId);
      }
      if (this.lifesCanUse != 0) {
        output.writeInt32(11, this.lifesCanUse);
      }
      super.writeTo(output);
    }

    /**
     * Same terms as writeTo. A user with only userId 7 and userName "ab" costs 2 + 4 = 6 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.userId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.userId);
      }
      if (!this.userName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.userName);
      }
      if (!this.avatarUrl.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.avatarUrl);
      }
      if (this.lifes != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, this.lifes);
      }
      if (this.prize != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(5, this.prize);
      }
      if (this.lastRank != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(6, this.lastRank);
      }
      if (this.totalRank != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.totalRank);
      }
      if (this.topRightAnswers != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(8, this.topRightAnswers);
      }
      if (!this.inviteCode.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(9, this.inviteCode);
      }
      if (this.appId != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(10, this.appId);
      }
      if (this.lifesCanUse != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(11, this.lifesCanUse);
      }
      return size;
    }

    /**
     * Tags 8, 32, 40, 48, 56, 64, 80 and 88 read numbers; tags 18, 26 and 74 read strings. No
     * value is range-checked.
     */
    @Override
    public UserStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.userId = input.readInt64();
            break;
          }
          case 18: {
            this.userName = input.readString();
            break;
          }
          case 26: {
            this.avatarUrl = input.readString();
            break;
          }
          case 32: {
            this.lifes = input.readInt32();
            break;
          }
          case 40: {
            this.prize = input.readInt64();
            break;
          }
          case 48: {
            this.lastRank = input.readInt64();
            break;
          }
          case 56: {
            this.totalRank = input.readInt64();
            break;
          }
          case 64: {
            this.topRightAnswers = input.readInt64();
            break;
          }
          case 74: {
            this.inviteCode = input.readString();
            break;
          }
          case 80: {
            this.appId = input.readInt32();
            break;
          }
          case 88: {
            this.lifesCanUse = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses one user from bytes.
     */
    public static UserStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new UserStruct(), data);
    }

    /**
     * Parses one user from a stream.
     */
    public static UserStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new UserStruct().mergeFrom(input);
    }
  }

  /**
   *   开奖信息
   */
  final class CeremonyStruct extends MessageNano {
    /**
     * Shared zero-length CeremonyStruct array.
     */
    private static volatile CeremonyStruct[] _emptyArray;

    /**
     * Built once under the shared lock.
     */
    public static CeremonyStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CeremonyStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 获奖人数
    public long winnerNumber;
    // 单人开奖奖金 分
    public long prizeInCents;
    // 获奖用户列表
    public UserStruct[] winners;

    /**
     * Starts with no winners and both counts 0.
     */
    public CeremonyStruct() {
      clear();
    }

    /**
     * Winners go back to UserStruct's shared empty array.
     */
    public CeremonyStruct clear() {
      winnerNumber = 0L;
      prizeInCents = 0L;
      winners = UserStruct.emptyArray();
      cachedSize = -1;
      return this;
    }

    /**
     * winnerNumber is written independently of the winners array, so the two can differ; nothing
     * here compares them.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.winnerNumber != 0L) {
        output.writeInt64(1, this.winnerNumber);
      }
      if (this.prizeInCents != 0L) {
        output.writeInt64(2, this.prizeInCents);
      }
      // Each winner becomes a tag-26 record containing a full UserStruct.
      if (this.winners != null && this.winners.length > 0) {
        for (int i = 0; i < this.winners.length; i++) {
          UserStruct element = this.winners[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Each winner contributes tag, length and its own UserStruct size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.winnerNumber != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.winnerNumber);
      }
      if (this.prizeInCents != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.prizeInCents);
      }
      if (this.winners != null && this.winners.length > 0) {
        for (int i = 0; i < this.winners.length; i++) {
          UserStruct element = this.winners[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, element);
          }
        }
      }
      return size;
    }

    /**
     * Tags 8 and 16 read the counts; tag 26 appends winners.
     */
    @Override
    public CeremonyStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.winnerNumber = input.readInt64();
            break;
          }
          case 16: {
            this.prizeInCents = input.readInt64();
            break;
          }
          case 26: {
            // Counts the run of tag-26 winner records so the array grows once per run.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                26);
            // New winners follow any already present, which matters when HeartBeatStruct merges
            // ceremony content twice.
            int i = this.winners == null ? 0 : this.winners.length;
            UserStruct[] newArray = new UserStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.winners, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new UserStruct();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new UserStruct();
            input.readMessage(newArray[i]);
            this.winners = newArray;
            break;
          }
        }
      }
    }

    /**
     * Parses a ceremony from bytes.
     */
    public static CeremonyStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CeremonyStruct(), data);
    }

    /**
     * Parses a ceremony from a stream.
     */
    public static CeremonyStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new CeremonyStruct().mergeFrom(input);
    }
  }

  /**
   *  权限信息
   */
  final class AuthStruct extends MessageNano {
    /**
     * Shared zero-length AuthStruct array.
     */
    private static volatile AuthStruct[] _emptyArray;

    /**
     * Created lazily under the shared lock.
     */
    public static AuthStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new AuthStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 答题状态
    public int answerStatus;
    // 是否禁止评论
    public int banComment;
    // 是否禁止视频
    public int banVideo;

    /**
     * Starts with all three codes at 0.
     */
    public AuthStruct() {
      clear();
    }

    /**
     * All codes return to 0, which is within every accepted range.
     */
    public AuthStruct clear() {
      answerStatus = 0;
      banComment = 0;
      banVideo = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes any nonzero code without checking it against the ranges mergeFrom accepts.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.answerStatus != 0) {
        output.writeInt32(1, this.answerStatus);
      }
      if (this.banComment != 0) {
        output.writeInt32(2, this.banComment);
      }
      if (this.banVideo != 0) {
        output.writeInt32(3, this.banVideo);
      }
      super.writeTo(output);
    }

    /**
     * Each nonzero code costs two bytes if it is below 128.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.answerStatus != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.answerStatus);
      }
      if (this.banComment != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, this.banComment);
      }
      if (this.banVideo != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, this.banVideo);
      }
      return size;
    }

    @Override
    public AuthStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            // Read first, then range-checked, so the stream position advances either way.
            int value = input.readInt32();
            // answerStatus keeps only 0 to 3; other values are consumed and discarded.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
                this.answerStatus = value;
                break;
            }
            break;
          }
          case 16: {
            int value = input.readInt32();
            // banComment keeps only 0 or 1. Writing 2 and reading it back into a fresh instance
            // yields 0.
            switch (value) {
              case 0:
              case 1:
                this.banComment = value;
                break;
            }
            break;
          }
          case 24: {
            int value = input.readInt32();
            // banVideo follows the same 0-or-1 rule as banComment.
            switch (value) {
              case 0:
              case 1:
                this.banVideo = value;
                break;
            }
            break;
          }
        }
      }
    }

    /**
     * Parses the codes from bytes.
     */
    public static AuthStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new AuthStruct(), data);
    }

    /**
     * Parses the codes from a stream.
     */
    public static AuthStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new AuthStruct().mergeFrom(input);
    }
  }

  /**
   * 评论结构体
   */
  final class CommentItemStruct extends MessageNano {
    /**
     * Shared zero-length CommentItemStruct array.
     */
    private static volatile CommentItemStruct[] _emptyArray;

    /**
     * Lazily built once under the shared lock.
     */
    public static CommentItemStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CommentItemStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Field 1, an int64.
     */
    public long commentId;
    /**
     * Field 2, a string.
     */
    public String content;
    // 评论者的信息
    public UserStruct userInfo;
    // 评论所属的appid
    public int appId;

    /**
     * Starts with no user attached.
     */
    public CommentItemStruct() {
      clear();
    }

    /**
     * userInfo resets to null, so field 3 is omitted until a user is set.
     */
    public CommentItemStruct clear() {
      commentId = 0L;
      content = "";
      userInfo = null;
      appId = 0;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes the id, content, the nested user as a tag-26 record, and appId.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.commentId != 0L) {
        output.writeInt64(1, this.commentId);
      }
      if (!this.content.equals("")) {
        output.writeString(2, this.content);
      }
      if (this.userInfo != null) {
        output.writeMessage(3, this.userInfo);
      }
      if (this.appId != 0) {
        output.writeInt32(4, this.appId);
      }
      super.writeTo(output);
    }

    /**
     * The nested user adds tag, length and its own size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.commentId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.commentId);
      }
      if (!this.content.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.content);
      }
      if (this.userInfo != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, this.userInfo);
      }
      if (this.appId != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(4, this.appId);
      }
      return size;
    }

    /**
     * Tags 8, 18, 26 and 32 map to fields 1 to 4.
     */
    @Override
    public CommentItemStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.commentId = input.readInt64();
            break;
          }
          case 18: {
            this.content = input.readString();
            break;
          }
          case 26: {
            // A second tag-26 record merges into the same UserStruct rather than replacing it.
            if (this.userInfo == null) {
              this.userInfo = new UserStruct();
            }
            input.readMessage(this.userInfo);
            break;
          }
          case 32: {
            this.appId = input.readInt32();
            break;
          }
        }
      }
    }

    /**
     * Parses a comment from bytes.
     */
    public static CommentItemStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CommentItemStruct(), data);
    }

    /**
     * Parses a comment from a stream.
     */
    public static CommentItemStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new CommentItemStruct().mergeFrom(input);
    }
  }

  /**
   * Carries an int32 appId, an int64 userId and a string deviceId as fields 1 to 3, each omitted
   * when at its default.
   */
  final class HBaseUserId extends MessageNano {
    /**
     * Shared zero-length HBaseUserId array.
     */
    private static volatile HBaseUserId[] _emptyArray;

    /**
     * Lazily created under the shared lock.
     */
    public static HBaseUserId[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new HBaseUserId[0];
          }
        }
      }
      return _emptyArray;
    }

    public int appId;
    public long userId;
    public String deviceId;

    /**
     * Starts with every field at its default, so a fresh instance writes nothing.
     */
    public HBaseUserId() {
      clear();
    }

    /**
     * Resets the three fields.
     */
    public HBaseUserId clear() {
      appId = 0;
      userId = 0L;
      deviceId = "";
      cachedSize = -1;
      return this;
    }

    /**
     * With appId 1, userId 0 and an empty deviceId this writes exactly 0x08 0x01.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.appId != 0) {
        output.writeInt32(1, this.appId);
      }
      if (this.userId != 0L) {
        output.writeInt64(2, this.userId);
      }
      if (!this.deviceId.equals("")) {
        output.writeString(3, this.deviceId);
      }
      super.writeTo(output);
    }

    /**
     * Returns 2 for the example in writeTo.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.appId != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, this.appId);
      }
      if (this.userId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.userId);
      }
      if (!this.deviceId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
      }
      return size;
    }

    /**
     * Tags 8, 16 and 26 fill fields 1 to 3; a repeated tag overwrites.
     */
    @Override
    public HBaseUserId mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.appId = input.readInt32();
            break;
          }
          case 16: {
            this.userId = input.readInt64();
            break;
          }
          case 26: {
            this.deviceId = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses from bytes.
     */
    public static HBaseUserId parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new HBaseUserId(), data);
    }

    /**
     * Parses from a stream.
     */
    public static HBaseUserId parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new HBaseUserId().mergeFrom(input);
    }
  }

  // 组队相关结构体
  final class TeamInfo extends MessageNano {
    /**
     * Shared zero-length TeamInfo array.
     */
    private static volatile TeamInfo[] _emptyArray;

    /**
     * Created once under the shared lock.
     */
    public static TeamInfo[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TeamInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // 队伍的Id
    public long teamId;
    // 队伍名称
    public String teamName;
    // 队伍规定人数
    public int totalMemberCount;
    // 队长
    public long captainId;
    // 队伍状态
    public int status;
    // 赢钱 分
    public long winMoney;
    // 队伍成员
    public UserStruct[] member;
    // 用于展示logo
    public String avatarUrl;
    // 组队邀请码
    public String code;

    /**
     * Starts with no members and all strings empty.
     */
    public TeamInfo() {
      clear();
    }

    /**
     * Members go back to UserStruct's shared empty array.
     */
    public TeamInfo clear() {
      teamId = 0L;
      teamName = "";
      totalMemberCount = 0;
      captainId = 0L;
      status = 0;
      winMoney = 0L;
      member = UserStruct.emptyArray();
      avatarUrl = "";
      code = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Writes fields 1 to 9. Members are full UserStruct records under tag 58.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.teamId != 0L) {
        output.writeInt64(1, this.teamId);
      }
      if (!this.teamName.equals("")) {
        output.writeString(2, this.teamName);
      }
      if (this.totalMemberCount != 0) {
        output.writeInt32(3, this.totalMemberCount);
      }
      if (this.captainId != 0L) {
        output.writeInt64(4, this.captainId);
      }
      // Any nonzero status is written, though mergeFrom keeps only 0 to 3.
      if (this.status != 0) {
        output.writeInt32(5, this.status);
      }
      if (this.winMoney != 0L) {
        output.writeInt64(6, this.winMoney);
      }
      if (this.member != null && this.member.length > 0) {
        for (int i = 0; i < this.member.length; i++) {
          UserStruct element = this.member[i];
          if (element != null) {
            output.writeMessage(7, element);
          }
        }
      }
      if (!this.avatarUrl.equals("")) {
        output.writeString(8, this.avatarUrl);
      }
      if (!this.code.equals("")) {
        output.writeString(9, this.code);
      }
      super.writeTo(output);
    }

    /**
     * Mirrors writeTo; each member adds tag, length and its own size.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.teamId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.teamId);
      }
      if (!this.teamName.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, this.teamName);
      }
      if (this.totalMemberCount != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(3, this.totalMemberCount);
      }
      if (this.captainId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.captainId);
      }
      if (this.status != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(5, this.status);
      }
      if (this.winMoney != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(6, this.winMoney);
      }
      if (this.member != null && this.member.length > 0) {
        for (int i = 0; i < this.member.length; i++) {
          UserStruct element = this.member[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, element);
          }
        }
      }
      if (!this.avatarUrl.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(8, this.avatarUrl);
      }
      if (!this.code.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(9, this.code);
      }
      return size;
    }

    /**
     * Reads tags 8 to 48 as numbers, 18, 66 and 74 as strings, and 58 as member records.
     */
    @Override
    public TeamInfo mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.teamId = input.readInt64();
            break;
          }
          case 18: {
            this.teamName = input.readString();
            break;
          }
          case 24: {
            this.totalMemberCount = input.readInt32();
            break;
          }
          case 32: {
            this.captainId = input.readInt64();
            break;
          }
          case 40: {
            // Read before the range test so the input stays aligned.
            int value = input.readInt32();
            // Only 0 to 3 are kept; any other status is dropped and the field keeps its previous
            // value.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
                this.status = value;
                break;
            }
            break;
          }
          case 48: {
            this.winMoney = input.readInt64();
            break;
          }
          case 58: {
            // Counts the run of tag-58 member records so the array grows once.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                58);
            // New members append to existing ones.
            int i = this.member == null ? 0 : this.member.length;
            UserStruct[] newArray = new UserStruct[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.member, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new UserStruct();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new UserStruct();
            input.readMessage(newArray[i]);
            this.member = newArray;
            break;
          }
          case 66: {
            this.avatarUrl = input.readString();
            break;
          }
          case 74: {
            this.code = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses a team from bytes.
     */
    public static TeamInfo parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new TeamInfo(), data);
    }

    /**
     * Parses a team from a stream.
     */
    public static TeamInfo parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new TeamInfo().mergeFrom(input);
    }
  }

  /**
   * 组队开奖信息
   */
  final class CeremonyTeamStruct extends MessageNano {
    /**
     * Shared zero-length CeremonyTeamStruct array.
     */
    private static volatile CeremonyTeamStruct[] _emptyArray;

    /**
     * Lazily created under the shared lock.
     */
    public static CeremonyTeamStruct[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CeremonyTeamStruct[0];
          }
        }
      }
      return _emptyArray;
    }

    // 获奖数量
    public long winnerNumber;
    // 单人开奖奖金 分
    public long prizeInCents;
    // 获奖队伍列表
    public TeamItem[] teamWinners;

    /**
     * Starts with no winning teams.
     */
    public CeremonyTeamStruct() {
      clear();
    }

    /**
     * teamWinners falls back to TeamItem's shared empty array.
     */
    public CeremonyTeamStruct clear() {
      winnerNumber = 0L;
      prizeInCents = 0L;
      teamWinners = TeamItem.emptyArray();
      cachedSize = -1;
      return this;
    }

    /**
     * Each winning team is written as a tag-26 TeamItem record, which in turn nests a TeamInfo and
     * its members.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.winnerNumber != 0L) {
        output.writeInt64(1, this.winnerNumber);
      }
      if (this.prizeInCents != 0L) {
        output.writeInt64(2, this.prizeInCents);
      }
      if (this.teamWinners != null && this.teamWinners.length > 0) {
        for (int i = 0; i < this.teamWinners.length; i++) {
          TeamItem element = this.teamWinners[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    /**
     * Nested sizes add up through TeamItem, TeamInfo and UserStruct, so a long member list
     * inflates this total.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.winnerNumber != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.winnerNumber);
      }
      if (this.prizeInCents != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.prizeInCents);
      }
      if (this.teamWinners != null && this.teamWinners.length > 0) {
        for (int i = 0; i < this.teamWinners.length; i++) {
          TeamItem element = this.teamWinners[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, element);
          }
        }
      }
      return size;
    }

    /**
     * Tags 8 and 16 read the counts; tag 26 appends TeamItem records.
     */
    @Override
    public CeremonyTeamStruct mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.winnerNumber = input.readInt64();
            break;
          }
          case 16: {
            this.prizeInCents = input.readInt64();
            break;
          }
          case 26: {
            // Counts consecutive tag-26 records and allocates once per run.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                26);
            // New teams follow any already present.
            int i = this.teamWinners == null ? 0 : this.teamWinners.length;
            TeamItem[] newArray = new TeamItem[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.teamWinners, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new TeamItem();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new TeamItem();
            input.readMessage(newArray[i]);
            this.teamWinners = newArray;
            break;
          }
        }
      }
    }

    /**
     * Parses a team ceremony from bytes.
     */
    public static CeremonyTeamStruct parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CeremonyTeamStruct(), data);
    }

    /**
     * Parses a team ceremony from a stream.
     */
    public static CeremonyTeamStruct parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new CeremonyTeamStruct().mergeFrom(input);
    }
  }

  /**
   * 获奖队伍
   */
  final class TeamItem extends MessageNano {
    /**
     * Shared zero-length TeamItem array, the default for CeremonyTeamStruct.teamWinners.
     */
    private static volatile TeamItem[] _emptyArray;

    /**
     * Built once under the shared lock.
     */
    public static TeamItem[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TeamItem[0];
          }
        }
      }
      return _emptyArray;
    }

    // 幸运队伍
    public TeamInfo team;
    // 赢钱
    public long totalMoney;

    /**
     * Starts with no team attached.
     */
    public TeamItem() {
      clear();
    }

    /**
     * team resets to null, so field 1 is omitted until set.
     */
    public TeamItem clear() {
      team = null;
      totalMoney = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes the nested team first, then the money amount.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.team != null) {
        output.writeMessage(1, this.team);
      }
      if (this.totalMoney != 0L) {
        output.writeInt64(2, this.totalMoney);
      }
      super.writeTo(output);
    }

    /**
     * The nested team contributes tag, length and its full size, members included.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.team != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, this.team);
      }
      if (this.totalMoney != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(2, this.totalMoney);
      }
      return size;
    }

    /**
     * Tag 10 is field 1, length-delimited; tag 16 is the amount.
     */
    @Override
    public TeamItem mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
          case 10: {
            // A second team record merges into the same TeamInfo, so its member lists concatenate.
            if (this.team == null) {
              this.team = new TeamInfo();
            }
            input.readMessage(this.team);
            break;
          }
          case 16: {
            this.totalMoney = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Parses one winning-team entry from bytes.
     */
    public static TeamItem parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new TeamItem(), data);
    }

    /**
     * Parses one winning-team entry from a stream.
     */
    public static TeamItem parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new TeamItem().mergeFrom(input);
    }
  }

  /**
   * Single-string message. An empty currency serializes to zero bytes and reads back as empty.
   */
  final class CurrencyInfo extends MessageNano {
    /**
     * Shared zero-length CurrencyInfo array.
     */
    private static volatile CurrencyInfo[] _emptyArray;

    /**
     * Created lazily under the shared lock.
     */
    public static CurrencyInfo[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new CurrencyInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // 钱的类型
    public String currency;

    /**
     * Starts with an empty currency.
     */
    public CurrencyInfo() {
      clear();
    }

    /**
     * Resets the string and invalidates the cached size.
     */
    public CurrencyInfo clear() {
      currency = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Writes field 1 only when non-empty.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!this.currency.equals("")) {
        output.writeString(1, this.currency);
      }
      super.writeTo(output);
    }

    /**
     * A currency of "USD" costs 1 + 1 + 3 = 5 bytes.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.currency.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, this.currency);
      }
      return size;
    }

    /**
     * Tag 10 reads the currency; repeats overwrite.
     */
    @Override
    public CurrencyInfo mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
          case 10: {
            this.currency = input.readString();
            break;
          }
        }
      }
    }

    /**
     * Parses from bytes.
     */
    public static CurrencyInfo parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new CurrencyInfo(), data);
    }

    /**
     * Parses from a stream.
     */
    public static CurrencyInfo parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new CurrencyInfo().mergeFrom(input);
    }
  }

  // 上一次作答信息
  final class LastAnswerInfo extends MessageNano {
    /**
     * Shared zero-length LastAnswerInfo array.
     */
    private static volatile LastAnswerInfo[] _emptyArray;

    /**
     * Built once under the shared lock.
     */
    public static LastAnswerInfo[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new LastAnswerInfo[0];
          }
        }
      }
      return _emptyArray;
    }

    // 问题id
    public long questionId;
    // 选择的选项
    public long[] options;
    // 是否使用命
    public long useLife;
    // 拥有命的数目
    public long hasLifeNum;

    /**
     * Starts with an empty options list.
     */
    public LastAnswerInfo() {
      clear();
    }

    /**
     * options resets to the library's shared empty long array.
     */
    public LastAnswerInfo clear() {
      questionId = 0L;
      options = WireFormatNano.EMPTY_LONG_ARRAY;
      useLife = 0L;
      hasLifeNum = 0L;
      cachedSize = -1;
      return this;
    }

    /**
     * Writes options unpacked, one tag-16 record per value. Only the array length is tested, so
     * option value 0 is written too.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (this.questionId != 0L) {
        output.writeInt64(1, this.questionId);
      }
      if (this.options != null && this.options.length > 0) {
        for (int i = 0; i < this.options.length; i++) {
          // options {1, 0} produces 0x10 0x01 0x10 0x00.
          output.writeInt64(2, this.options[i]);
        }
      }
      if (this.useLife != 0L) {
        output.writeInt64(3, this.useLife);
      }
      if (this.hasLifeNum != 0L) {
        output.writeInt64(4, this.hasLifeNum);
      }
      super.writeTo(output);
    }

    /**
     * Counts exactly the bytes writeTo produces, including the unpacked option list.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.questionId != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(1, this.questionId);
      }
      if (this.options != null && this.options.length > 0) {
        int dataSize = 0;
        // One tag byte per element plus each varint: {1, 300} costs 2 + 1 + 2 = 5 bytes.
        dataSize = 1 * this.options.length;
        for (int i = 0; i < this.options.length; i++) {
          dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(this.options[i]);
        }
        size += dataSize;
      }
      if (this.useLife != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(3, this.useLife);
      }
      if (this.hasLifeNum != 0L) {
        size += CodedOutputByteBufferNano.computeInt64Size(4, this.hasLifeNum);
      }
      return size;
    }

    /**
     * Accepts both encodings of options: tag 16, one varint per record, and tag 18, one
     * length-delimited block of varints. Both append to existing options.
     */
    @Override
    public LastAnswerInfo mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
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
            this.questionId = input.readInt64();
            break;
          }
          case 16: {
            // Counts the run of consecutive tag-16 records and grows the array once.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input,
                16);
            int i = this.options == null ? 0 : this.options.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.options, 0, newArray, 0, i);
            }
            // The tag read between values is the next 16 in the counted run; the last value is
            // read without one.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readInt64();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readInt64();
            this.options = newArray;
            break;
          }
          case 18: {
            // Packed form: the block length is read first and pushLimit caps reading at the
            // block's end.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            int arrayLength = 0;
            // A first pass counts the varints in the block, then rewindToPosition returns to its
            // start. A block 0x01 0xAC 0x02 of length 3 counts two values.
            int startPos = input.getPosition();
            while (input.getBytesUntilLimit() > 0) {
              input.readInt64();
              arrayLength++;
            }
            input.rewindToPosition(startPos);
            // Packed values append after any options read earlier, so a message mixing both forms
            // keeps all values in input order.
            int i = this.options == null ? 0 : this.options.length;
            long[] newArray = new long[i + arrayLength];
            if (i != 0) {
              java.lang.System.arraycopy(this.options, 0, newArray, 0, i);
            }
            // Second pass fills the slots with no tags between values. The example block gives 1
            // and 300.
            for (; i < newArray.length; i++) {
              newArray[i] = input.readInt64();
            }
            this.options = newArray;
            // Restores the outer limit so reading continues with the next field of this message.
            input.popLimit(limit);
            break;
          }
          case 24: {
            this.useLife = input.readInt64();
            break;
          }
          case 32: {
            this.hasLifeNum = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Parses the last-answer record from bytes.
     */
    public static LastAnswerInfo parseFrom(
        byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new LastAnswerInfo(), data);
    }

    /**
     * Parses the last-answer record from a stream.
     */
    public static LastAnswerInfo parseFrom(
        CodedInputByteBufferNano input) throws IOException {
      return new LastAnswerInfo().mergeFrom(input);
    }
  }
}
