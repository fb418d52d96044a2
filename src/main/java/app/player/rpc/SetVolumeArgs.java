/*
 * Carries the double volume argument of a setVolume call across a Thrift protocol: write sends
 * field 1 and a stop marker, and read consumes fields until the stop marker.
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
 * Request struct for `setVolume`, carrying `volume` as field id 1.
 */
@SuppressWarnings("all") public final class SetVolumeArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("setVolume_args");
	private static final TField volumeField = new TField("volume", TType.DOUBLE, (short)1);

	public double volume;

	public SetVolumeArgs() {
	}

	public SetVolumeArgs(double volume)
	{
		this.volume = volume;
	}

	/**
	 * Field 1 is taken only when it is typed DOUBLE. Anything else is skipped with
	 * TProtocolUtil.skip, leaving volume at its prior value (0.0 on a new instance).
	 */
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
					if (field.type == TType.DOUBLE) {
						this.volume = iprot.readDouble();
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
		// volume is written unconditionally, so a default-constructed instance sends 0.0.
		oprot.writeFieldBegin(volumeField);
		oprot.writeDouble(this.volume);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
