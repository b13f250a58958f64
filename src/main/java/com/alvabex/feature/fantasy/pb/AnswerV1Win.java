/*
 * Defines the protobuf-nano request and response for a win call. The request holds two long fields
 * and two int fields; the response holds an error number, error text and two int status fields.
 * All fields are scalars or strings, so parsing never creates nested objects. Each class resets
 * itself in clear() and reads tagged fields in mergeFrom until the end tag. writeTo emits only
 * non-default fields, and computeSerializedSize counts the same fields.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface AnswerV1Win
{
  public static final class answer_v1_win_request
    extends MessageNano
  {
    /**
     * The volatile field lets threads see the array once it is set. The second null check inside
     * the lock keeps creation to one allocation even when threads race.
     */
    private static volatile answer_v1_win_request[] _emptyArray;
    public long activityId;
    public int appId;
    public int sdkVersion;
    public long teamId;
    
    public static answer_v1_win_request[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new answer_v1_win_request[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public answer_v1_win_request()
    {
      // Every field starts at its default, so a new message writes no field bytes until a field is
      // set to a non-default value.
      clear();
    }
    
    public static answer_v1_win_request parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      return new answer_v1_win_request().mergeFrom(input);
    }
    
    public static answer_v1_win_request parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      // Byte-array entry point. Unlike the stream overload, it declares only
      // InvalidProtocolBufferNanoException.
      return MessageNano.mergeFrom(new answer_v1_win_request(), data);
    }
    
    public answer_v1_win_request clear()
    {
      this.activityId = 0L;
      this.appId = 0;
      this.sdkVersion = 0;
      this.teamId = 0L;
      this.cachedSize = -1;
      return this;
    }
    
    /**
     * A long field is sized as a 64-bit varint. For example, activityId = 300 costs
     * computeInt64Size(1, 300) = 3 bytes: one for the tag and two for the value.
     */
    protected int computeSerializedSize()
    {
      int size = super.computeSerializedSize();
      int total = size;
      if (this.activityId != 0L) {
        total = size + CodedOutputByteBufferNano.computeInt64Size(1, this.activityId);
      }
      size = total;
      if (this.appId != 0) {
        size = total + CodedOutputByteBufferNano.computeInt32Size(2, this.appId);
      }
      total = size;
      if (this.sdkVersion != 0) {
        total = size + CodedOutputByteBufferNano.computeInt32Size(3, this.sdkVersion);
      }
      size = total;
      if (this.teamId != 0L) {
        size = total + CodedOutputByteBufferNano.computeInt64Size(4, this.teamId);
      }
      return size;
    }
    
    public answer_v1_win_request mergeFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      for (;;)
      {
        int tag = input.readTag();
        // teamId arrives as tag 32 (4 * 8 + varint type 0). A value sent under another wire type
        // produces a different tag and goes to the default branch.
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
        case 16: 
          this.appId = input.readInt32();
          break;
        case 24: 
          this.sdkVersion = input.readInt32();
          break;
        case 32: 
          this.teamId = input.readInt64();
        }
      }
    }
    
    /**
     * Zero identifiers are left out, so a receiver sees teamId = 0 the same way whether it was set
     * to 0 or never set.
     */
    public void writeTo(CodedOutputByteBufferNano output)
      throws IOException
    {
      if (this.activityId != 0L) {
        output.writeInt64(1, this.activityId);
      }
      if (this.appId != 0) {
        output.writeInt32(2, this.appId);
      }
      if (this.sdkVersion != 0) {
        output.writeInt32(3, this.sdkVersion);
      }
      if (this.teamId != 0L) {
        output.writeInt64(4, this.teamId);
      }
      super.writeTo(output);
    }
  }
  
  public static final class answer_v1_win_response
    extends MessageNano
  {
    private static volatile answer_v1_win_response[] _emptyArray;
    public int errNo;
    public String errTips;
    public int status;
    public int teamStatus;
    
    public static answer_v1_win_response[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new answer_v1_win_response[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public answer_v1_win_response()
    {
      clear();
    }
    
    public static answer_v1_win_response parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      return new answer_v1_win_response().mergeFrom(input);
    }
    
    public static answer_v1_win_response parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      return MessageNano.mergeFrom(new answer_v1_win_response(), data);
    }
    
    public answer_v1_win_response clear()
    {
      this.errNo = 0;
      this.errTips = "";
      this.status = 0;
      this.teamStatus = 0;
      this.cachedSize = -1;
      return this;
    }
    
    protected int computeSerializedSize()
    {
      // Negative ints are still written. A negative status is sized as a ten-byte varint because
      // int32 values are sign-extended to 64 bits on the wire.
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
      if (this.status != 0) {
        total = size + CodedOutputByteBufferNano.computeInt32Size(3, this.status);
      }
      size = total;
      if (this.teamStatus != 0) {
        size = total + CodedOutputByteBufferNano.computeInt32Size(4, this.teamStatus);
      }
      return size;
    }
    
    public answer_v1_win_response mergeFrom(CodedInputByteBufferNano input)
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
        case 24: 
          this.status = input.readInt32();
          break;
        case 32: 
          // status and teamStatus are stored as read, with no range check. A later occurrence of
          // the same tag overwrites the earlier value.
          this.teamStatus = input.readInt32();
        }
      }
    }
    
    /**
     * Field order and skip tests match computeSerializedSize. Both must change together so that
     * the bytes written equal the cached size.
     */
    public void writeTo(CodedOutputByteBufferNano output)
      throws IOException
    {
      if (this.errNo != 0) {
        output.writeInt32(1, this.errNo);
      }
      if (!this.errTips.equals("")) {
        output.writeString(2, this.errTips);
      }
      if (this.status != 0) {
        output.writeInt32(3, this.status);
      }
      if (this.teamStatus != 0) {
        output.writeInt32(4, this.teamStatus);
      }
      super.writeTo(output);
    }
  }
}
