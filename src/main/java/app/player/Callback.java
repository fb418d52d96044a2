/*
 * Wraps a DeviceCallback as a one-field Thrift struct and converts it to and from a protocol
 * stream. read fills the field from whatever arrives and skips anything it does not know, and
 * write emits the field only when it is non-null. equals and hashCode hand off to the wrapped
 * DeviceCallback, so two instances decoded from identical bytes compare equal and fall into the
 * same hash bucket.
 */
package app.player;

import java.io.Serializable;
import java.util.Objects;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A remote callback, named by the device callback it reaches (id 1). Equal by value, so one that
 * arrives again off the wire finds the entry kept for the first.
 */
@SuppressWarnings("all") public final class Callback implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("Callback");
	private static final TField deviceCallbackField = new TField("deviceCallback", TType.STRUCT, (short)1);

	public DeviceCallback deviceCallback;

	public Callback() {
	}

	public Callback(DeviceCallback deviceCallback)
	{
		this.deviceCallback = deviceCallback;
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
					// A field 1 with the wrong wire type is skipped rather than rejected, which
					// leaves deviceCallback as it was, null on a fresh instance.
					if (field.type == TType.STRUCT) {
						this.deviceCallback = new DeviceCallback();
						this.deviceCallback.read(iprot);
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
		// A null deviceCallback writes no field 1, so the struct goes out holding only the stop
		// marker and the reading side decodes deviceCallback as null.
		if (this.deviceCallback != null) {
			oprot.writeFieldBegin(deviceCallbackField);
			this.deviceCallback.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Callback && Objects.equals(deviceCallback, ((Callback) o).deviceCallback);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(deviceCallback);
	}

	@Override
	public String toString() {
		return "Callback(deviceCallback:" + deviceCallback + ")";
	}

}
