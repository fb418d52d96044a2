/*
 * Decodes and encodes the isMute reply, where a boolean in field 0 and a PlayerException in field
 * 1 are alternatives. read fills both if both arrive, but write sends at most one of them.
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
 * Reply struct for `isMute`: the value as `success` (id 0) or the error (id 1).
 * isSet[0] records that a primitive `success` is present.
 */
@SuppressWarnings("all") public final class IsMuteResult implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("isMute_result");
	private static final TField successField = new TField("success", TType.BOOL, (short)0);
	private static final TField errorField = new TField("ue", TType.STRUCT, (short)1);

	public boolean success;
	public PlayerException error;
	public boolean[] isSet = new boolean[1];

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
				case 0:
					if (field.type == TType.BOOL) {
						this.success = iprot.readBool();
						// false is also the default value of success, so a reply of false counts
						// as sent only when this flag is true; a fresh instance reads as false
						// with the flag unset.
						this.isSet[0] = true;
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 1:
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
		// Success takes priority: when the flag is set the error is not written even if it is also
		// present, and when neither is present the reply holds only the stop marker.
		if (this.isSet[0]) {
			oprot.writeFieldBegin(successField);
			oprot.writeBool(this.success);
			oprot.writeFieldEnd();
		} else if (this.error != null) {
			oprot.writeFieldBegin(errorField);
			this.error.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
