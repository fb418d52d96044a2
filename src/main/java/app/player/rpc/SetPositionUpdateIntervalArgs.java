/*
 * Serializes the single i64 argument of a setPositionUpdateInterval call to and from a Thrift
 * protocol: write emits field 1 and then a stop marker, and read consumes field headers in any
 * order until the stop marker.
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
 * Request struct for `setPositionUpdateInterval`, carrying `interval` as field id 1.
 */
@SuppressWarnings("all") public final class SetPositionUpdateIntervalArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("setPositionUpdateInterval_args");
	private static final TField intervalField = new TField("interval", TType.I64, (short)1);

	public long interval;

	public SetPositionUpdateIntervalArgs() {
	}

	public SetPositionUpdateIntervalArgs(long interval)
	{
		this.interval = interval;
	}

	/**
	 * Only an I64 field 1 is taken. A field 1 of another type, or any other id, is skipped, so
	 * interval keeps its prior value (0 on a fresh instance) when it is absent.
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
					if (field.type == TType.I64) {
						this.interval = iprot.readI64();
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

	/**
	 * interval is always written, since a primitive long has no unset state.
	 */
	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		oprot.writeFieldBegin(intervalField);
		oprot.writeI64(this.interval);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
