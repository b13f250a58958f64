/*
 * Defines the protobuf-nano messages for checking an invitation code. The request carries the code
 * as field 1, an int app field and a long device field; the response carries only an error number
 * and error text. Both follow the same cycle: clear() sets defaults, and mergeFrom reads tagged
 * fields until the end tag. writeTo emits non-default fields in field order, and
 * computeSerializedSize counts the same fields. Unlike the response, the request's first field is
 * a string, so its tag is 10 (field 1, length-delimited) rather than 8.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ClientV1CheckInvite
{
  public static final class client_v1_check_invite_request
    extends MessageNano
  {
    /**
     * Shared zero-length array built once under the library's lazy-init lock. The outer null check
     * avoids taking the lock after the first call.
     */
    private static volatile client_v1_check_invite_request[] _emptyArray;
    public int appId;
    public long deviceId;
    public String invitationCode;
    
    public static client_v1_check_invite_request[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new client_v1_check_invite_request[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public client_v1_check_invite_request()
    {
      // Without clear(), invitationCode would be null and the equals checks in sizing and writing
      // would throw.
      clear();
    }
    
    public static client_v1_check_invite_request parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      return new client_v1_check_invite_request().mergeFrom(input);
    }
    
    public static client_v1_check_invite_request parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      return MessageNano.mergeFrom(new client_v1_check_invite_request(), data);
    }
    
    public client_v1_check_invite_request clear()
    {
      // An empty code counts as unset and is never written, so a receiver cannot tell an empty
      // code from a missing one.
      this.invitationCode = "";
      this.appId = 0;
      this.deviceId = 0L;
      this.cachedSize = -1;
      return this;
    }
    
    protected int computeSerializedSize()
    {
      // For example, invitationCode "AB12" adds computeStringSize(1, "AB12") = 6 bytes: tag,
      // length 4 and four ASCII bytes. deviceId 0 adds nothing.
      int size = super.computeSerializedSize();
      int total = size;
      if (!this.invitationCode.equals("")) {
        total = size + CodedOutputByteBufferNano.computeStringSize(1, this.invitationCode);
      }
      size = total;
      if (this.appId != 0) {
        size = total + CodedOutputByteBufferNano.computeInt32Size(2, this.appId);
      }
      total = size;
      if (this.deviceId != 0L) {
        total = size + CodedOutputByteBufferNano.computeInt64Size(3, this.deviceId);
      }
      // Returns total because the last field, deviceId, was added into total. Returning size would
      // drop its bytes.
      return total;
    }
    
    public client_v1_check_invite_request mergeFrom(CodedInputByteBufferNano input)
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
        // Tag 10 = field 1 * 8 + wire type 2. readString reads the length prefix and decodes the
        // following bytes as UTF-8.
        case 10: 
          this.invitationCode = input.readString();
          break;
        case 16: 
          this.appId = input.readInt32();
          break;
        case 24: 
          // deviceId here is a long read as a varint under field 3 (tag 24).
          this.deviceId = input.readInt64();
        }
      }
    }
    
    /**
     * Writes in the same order and with the same skip tests as computeSerializedSize, keeping the
     * byte count consistent with the cached size.
     */
    public void writeTo(CodedOutputByteBufferNano output)
      throws IOException
    {
      if (!this.invitationCode.equals("")) {
        output.writeString(1, this.invitationCode);
      }
      if (this.appId != 0) {
        output.writeInt32(2, this.appId);
      }
      if (this.deviceId != 0L) {
        output.writeInt64(3, this.deviceId);
      }
      super.writeTo(output);
    }
  }
  
  public static final class client_v1_check_invite_response
    extends MessageNano
  {
    private static volatile client_v1_check_invite_response[] _emptyArray;
    public int errNo;
    public String errTips;
    
    public static client_v1_check_invite_response[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new client_v1_check_invite_response[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public client_v1_check_invite_response()
    {
      // Resets errNo to 0 and errTips to an empty string, the state in which neither field is
      // written.
      clear();
    }
    
    public static client_v1_check_invite_response parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      return new client_v1_check_invite_response().mergeFrom(input);
    }
    
    public static client_v1_check_invite_response parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      return MessageNano.mergeFrom(new client_v1_check_invite_response(), data);
    }
    
    public client_v1_check_invite_response clear()
    {
      this.errNo = 0;
      this.errTips = "";
      this.cachedSize = -1;
      return this;
    }
    
    protected int computeSerializedSize()
    {
      // When errNo is 0 and errTips is empty, the result is just the base size, so no field bytes
      // are produced.
      int size = super.computeSerializedSize();
      int total = size;
      if (this.errNo != 0) {
        total = size + CodedOutputByteBufferNano.computeInt32Size(1, this.errNo);
      }
      size = total;
      if (!this.errTips.equals("")) {
        size = total + CodedOutputByteBufferNano.computeStringSize(2, this.errTips);
      }
      return size;
    }
    
    public client_v1_check_invite_response mergeFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      for (;;)
      {
        // Only tags 8 and 18 are known. Any other field is skipped by the default branch and
        // parsing continues.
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
      super.writeTo(output);
    }
  }
}
