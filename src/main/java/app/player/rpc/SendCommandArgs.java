/*
 * Wire form of the single string argument of the sendCommand RPC, written by the client before a
 * request and readable back from a protocol stream. write emits command as field 1 only when it is
 * non-null. read walks the fields until STOP, fills command from field 1 when that field has
 * string type, and skips everything else.
 */
package app.player.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

@SuppressWarnings("all") public final class SendCommandArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("sendCommand_args");
	private static final TField commandField = new TField("command", TType.STRING, (short)1);

	public String command;

	public SendCommandArgs() {
	}

	public SendCommandArgs(String command)
	{
		this.command = command;
	}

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
					// A field 1 of another type is skipped rather than rejected, so command keeps
					// its prior value, which is null on a fresh instance.
					if (field.type == TType.STRING) {
						this.command = iprot.readString();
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
		if (this.command != null) {
			oprot.writeFieldBegin(commandField);
			oprot.writeString(this.command);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
