/*
 * Defines the two protobuf-nano messages for submitting an answer. The request carries long
 * activity and question fields, int app and SDK fields, a string device field and a nested answer
 * structure. The response carries an error number, error text and a nested last-answer record.
 * Each message starts from clear(), is filled by mergeFrom from a tagged byte stream, is sized by
 * computeSerializedSize and is emitted by writeTo. Zero numbers, empty strings and null nested
 * messages are never written, so they read back as the defaults that clear() sets.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface AnswerV1Submit
{
  public static final class answer_v1_submit_request
    extends MessageNano
  {
    /**
     * Created once with double-checked locking: the volatile read lets later calls skip the lock,
     * and the second null check inside the lock keeps it to a single allocation.
     */
    private static volatile answer_v1_submit_request[] _emptyArray;
    public long activityId;
    public Common.AnswerStruct answers;
    public int appId;
    public String deviceId;
    public long questionId;
    public int sdkVersion;
    
    public static answer_v1_submit_request[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new answer_v1_submit_request[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public answer_v1_submit_request()
    {
      // Sets deviceId to an empty string rather than leaving it null. Without this, the equals
      // checks in computeSerializedSize and writeTo would throw on a fresh instance.
      clear();
    }
    
    public static answer_v1_submit_request parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      // Parses into a fresh instance, so fields absent from the input keep their clear() defaults.
      // mergeFrom itself never resets values already present.
      return new answer_v1_submit_request().mergeFrom(input);
    }
    
    public static answer_v1_submit_request parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      return MessageNano.mergeFrom(new answer_v1_submit_request(), data);
    }
    
    public answer_v1_submit_request clear()
    {
      this.activityId = 0L;
      this.answers = null;
      this.questionId = 0L;
      this.appId = 0;
      this.deviceId = "";
      this.sdkVersion = 0;
      // -1 marks the cached serialized size as not yet computed, so the next size query recomputes
      // it for the reset fields.
      this.cachedSize = -1;
      return this;
    }
    
    protected int computeSerializedSize()
    {
      // Adds the encoded size of each non-default field to the base size. size and total take
      // turns holding the running sum, so the returned variable is whichever received the last
      // addition. For example, appId = 1 adds computeInt32Size(4, 1) = 2 bytes: one tag byte and
      // one value byte.
      int size = super.computeSerializedSize();
      int total = size;
      if (this.activityId != 0L) {
        total = size + CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
      }
      size = total;
      if (this.answers != null) {
        size = total + CodedOutputByteBufferNano.computeMessageSize(2, this.answers);
      }
      total = size;
      if (this.questionId != 0L) {
        total = size + CodedOutputByteBufferNano.computeInt64Size(3, this.questionId);
      }
      size = total;
      if (this.appId != 0) {
        size = total + CodedOutputByteBufferNano.computeInt32Size(4, this.appId);
      }
      total = size;
      // deviceId must be non-null here. clear() and readString keep it non-null, but assigning
      // null directly would make this line throw.
      if (!this.deviceId.equals("")) {
        total = size + CodedOutputByteBufferNano.computeStringSize(5, this.deviceId);
      }
      size = total;
      if (this.sdkVersion != 0) {
        size = total + CodedOutputByteBufferNano.computeInt32Size(6, this.sdkVersion);
      }
      return size;
    }
    
    public answer_v1_submit_request mergeFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      for (;;)
      {
        // A tag is field number * 8 + wire type. So 8 is field 1 as a varint, 18 is field 2
        // length-delimited, and 42 is field 5 length-delimited. A tag of 0 means the input is
        // exhausted.
        int tag = input.readTag();
        switch (tag)
        {
        default: 
          // a skipped unknown field keeps reading; otherwise fall through and stop
          if (WireFormatNano.parseUnknownField(input, tag)) {
            break;
          }
        case 0: 
          return this;
        case 8: 
          this.activityId = input.readInt64();
          break;
        case 18: 
          // An existing answers object is reused, so a repeated field 2 in the stream merges into
          // it instead of replacing it.
          if (this.answers == null) {
            this.answers = new Common.AnswerStruct();
          }
          input.readMessage(this.answers);
          break;
        case 24: 
          this.questionId = input.readInt64();
          break;
        case 32: 
          this.appId = input.readInt32();
          break;
        case 42: 
          this.deviceId = input.readString();
          break;
        case 48: 
          // The last case has no break, but the switch ends there, so control goes back to the
          // loop just as with a break.
          this.sdkVersion = input.readInt32();
        }
      }
    }
    
    public void writeTo(CodedOutputByteBufferNano output)
      throws IOException
    {
      // Writes fields in ascending field-number order, using the same non-default tests as
      // computeSerializedSize. If one test changes without the other, the written length differs
      // from the computed size.
      if (this.activityId != 0L) {
        output.writeInt64(1, this.activityId);
      }
      if (this.answers != null) {
        output.writeMessage(2, this.answers);
      }
      if (this.questionId != 0L) {
        output.writeInt64(3, this.questionId);
      }
      if (this.appId != 0) {
        output.writeInt32(4, this.appId);
      }
      if (!this.deviceId.equals("")) {
        output.writeString(5, this.deviceId);
      }
      if (this.sdkVersion != 0) {
        output.writeInt32(6, this.sdkVersion);
      }
      super.writeTo(output);
    }
  }
  
  public static final class answer_v1_submit_response
    extends MessageNano
  {
    private static volatile answer_v1_submit_response[] _emptyArray;
    public int errNo;
    public String errTips;
    public Common.LastAnswerInfo lastAnswer;
    
    public static answer_v1_submit_response[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new answer_v1_submit_response[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public answer_v1_submit_response()
    {
      clear();
    }
    
    public static answer_v1_submit_response parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      return new answer_v1_submit_response().mergeFrom(input);
    }
    
    public static answer_v1_submit_response parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      return MessageNano.mergeFrom(new answer_v1_submit_response(), data);
    }
    
    public answer_v1_submit_response clear()
    {
      this.errNo = 0;
      this.errTips = "";
      this.lastAnswer = null;
      this.cachedSize = -1;
      return this;
    }
    
    protected int computeSerializedSize()
    {
      // Uses the same alternating sum as the request. For example, errTips "ok" adds 4 bytes: the
      // tag, one length byte and two characters.
      int size = super.computeSerializedSize();
      int total = size;
      if (this.errNo != 0) {
        total = size + CodedOutputByteBufferNano.computeInt32Size(1, this.errNo);
      }
      size = total;
      if (!this.errTips.equals("")) {
        size = total + CodedOutputByteBufferNano.computeStringSize(2, this.errTips);
      }
      total = size;
      if (this.lastAnswer != null) {
        total = size + CodedOutputByteBufferNano.computeMessageSize(3, this.lastAnswer);
      }
      return total;
    }
    
    public answer_v1_submit_response mergeFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      for (;;)
      {
        int tag = input.readTag();
        switch (tag)
        {
        default: 
          // a skipped unknown field keeps reading; otherwise fall through and stop
          if (WireFormatNano.parseUnknownField(input, tag)) {
            break;
          }
        case 0: 
          return this;
        case 8: 
          this.errNo = input.readInt32();
          break;
        case 18: 
          this.errTips = input.readString();
          break;
        case 26: 
          // Reuses any existing lastAnswer, so a second field 3 in the stream merges into the
          // first rather than replacing it.
          if (this.lastAnswer == null) {
            this.lastAnswer = new Common.LastAnswerInfo();
          }
          input.readMessage(this.lastAnswer);
        }
      }
    }
    
    public void writeTo(CodedOutputByteBufferNano output)
      throws IOException
    {
      if (this.errNo != 0) {
        output.writeInt32(1, this.errNo);
      }
      if (!this.errTips.equals("")) {
        output.writeString(2, this.errTips);
      }
      if (this.lastAnswer != null) {
        output.writeMessage(3, this.lastAnswer);
      }
      super.writeTo(output);
    }
  }
}
