/*
 * Carries the single-flag request of `setMute`. write always sends field 1 because a boolean has
 * no null state. read sets mute only when field 1 arrives as a BOOL and skips anything else.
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
 * Request struct for `setMute`, carrying `mute` as field id 1.
 */
@SuppressWarnings("all") public final class SetMuteArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("setMute_args");
	private static final TField muteField = new TField("mute", TType.BOOL, (short)1);

	/**
	 * Defaults to false, so an instance from the no-argument constructor sends false unless mute
	 * is assigned.
	 */
	public boolean mute;

	public SetMuteArgs() {
	}

	public SetMuteArgs(boolean mute)
	{
		this.mute = mute;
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
					if (field.type == TType.BOOL) {
						// If field 1 is missing or has the wrong type, mute keeps its current
						// value, false on a fresh instance.
						this.mute = iprot.readBool();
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
		oprot.writeFieldBegin(muteField);
		oprot.writeBool(this.mute);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
