/*
 * Carries the reply to `setMediaSource`, whose one field is the optional `ue` error at id 1. write
 * skips it when error is null, which signals success. read constructs a PlayerException for it and
 * skips all other ids to stay aligned.
 */
package app.player.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Reply struct for `setMediaSource`. It has no success field, only an optional error (id 1).
 */
@SuppressWarnings("all") public final class SetMediaSourceResult implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("setMediaSource_result");
	/**
	 * Its id and STRUCT type must agree with read's case 1. If they drift apart, the receiver
	 * skips the error and sees a successful call.
	 */
	private static final TField errorField = new TField("ue", TType.STRUCT, (short)1);

	public PlayerException error;

	public void read(TProtocol iprot) throws TException {
		TField field;
		iprot.readStructBegin();
		while (true)
		{
			field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			switch (field.id)
			{
				case 1:
					// A field 1 of another type is skipped, leaving error null so the reply reads
					// as success.
					if (field.type == TType.STRUCT) {
						this.error = new PlayerException();
						this.error.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				default:
					TProtocolUtil.skip(iprot, field.type);
					break;
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		if (this.error != null) {
			oprot.writeFieldBegin(errorField);
			this.error.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
