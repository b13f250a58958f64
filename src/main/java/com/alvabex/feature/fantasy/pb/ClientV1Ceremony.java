/*
 * Defines the protobuf-nano response for a ceremony query: an error number and text plus two
 * optional nested messages, one for users and one for teams. mergeFrom creates each nested message
 * only when its tag appears and then merges the bytes into it. A nested field absent from the
 * input therefore stays null, and callers must check for null before use. writeTo and
 * computeSerializedSize both skip null nested messages and default scalars, which keeps the
 * written length equal to the computed size.
 */
package com.alvabex.feature.fantasy.pb;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ClientV1Ceremony
{
  public static final class client_v1_ceremony_response
    extends MessageNano
  {
    private static volatile client_v1_ceremony_response[] _emptyArray;
    public Common.CeremonyTeamStruct ceremonyTeams;
    public Common.CeremonyStruct ceremonyUsers;
    public int errNo;
    public String errTips;
    
    public static client_v1_ceremony_response[] emptyArray()
    {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK)
        {
          if (_emptyArray == null) {
            _emptyArray = new client_v1_ceremony_response[0];
          }
        }
      }
      return _emptyArray;
    }
    
    public client_v1_ceremony_response()
    {
      // clear() makes errTips start as an empty string rather than null, which the equals checks
      // in sizing and writing require.
      clear();
    }
    
    public static client_v1_ceremony_response parseFrom(CodedInputByteBufferNano input)
      throws IOException
    {
      return new client_v1_ceremony_response().mergeFrom(input);
    }
    
    public static client_v1_ceremony_response parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException
    {
      return MessageNano.mergeFrom(new client_v1_ceremony_response(), data);
    }
    
    public client_v1_ceremony_response clear()
    {
      this.errNo = 0;
      this.errTips = "";
      this.ceremonyUsers = null;
      this.ceremonyTeams = null;
      this.cachedSize = -1;
      return this;
    }
    
    protected int computeSerializedSize()
    {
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
      // computeMessageSize counts the tag, the length prefix and the nested message's own size. So
      // an empty but non-null ceremonyUsers still adds 2 bytes: tag 26 and a zero length.
      if (this.ceremonyUsers != null) {
        total = size + CodedOutputByteBufferNano.computeMessageSize(3, this.ceremonyUsers);
      }
      size = total;
      if (this.ceremonyTeams != null) {
        size = total + CodedOutputByteBufferNano.computeMessageSize(4, this.ceremonyTeams);
      }
      return size;
    }
    
    public client_v1_ceremony_response mergeFrom(CodedInputByteBufferNano input)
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
          // A later field 3 merges into the existing object. To reuse an instance for a fresh
          // parse, call clear() first, which sets both nested fields back to null.
          if (this.ceremonyUsers == null) {
            this.ceremonyUsers = new Common.CeremonyStruct();
          }
          input.readMessage(this.ceremonyUsers);
          break;
        case 34: 
          if (this.ceremonyTeams == null) {
            this.ceremonyTeams = new Common.CeremonyTeamStruct();
          }
          input.readMessage(this.ceremonyTeams);
        }
      }
    }
    
    /**
     * Nested messages are written length-prefixed after the scalar fields, in ascending
     * field-number order.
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
      if (this.ceremonyUsers != null) {
        output.writeMessage(3, this.ceremonyUsers);
      }
      if (this.ceremonyTeams != null) {
        output.writeMessage(4, this.ceremonyTeams);
      }
      super.writeTo(output);
    }
  }
}
