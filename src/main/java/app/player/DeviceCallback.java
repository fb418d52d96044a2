/*
 * Carries a device and a callback service id as a Thrift struct, decoding from and encoding to a
 * protocol stream. Field 1 is handed to Device's own read and write, while field 2 is a plain
 * string. Equality and hashing over both fields let Callback, which wraps this type, compare and
 * hash by content.
 */
package app.player;

import java.io.Serializable;
import java.util.Objects;

import sdk.base.core.data.Device;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A callback service hosted on a device: the device (id 1) and the id of the callback service (id 2).
 */
@SuppressWarnings("all") public final class DeviceCallback implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("DeviceCallback");
	private static final TField deviceField = new TField("device", TType.STRUCT, (short)1);
	private static final TField callbackServiceField = new TField("callbackService", TType.STRING, (short)2);

	public Device device;
	public String callbackService;

	public DeviceCallback() {
	}

	public DeviceCallback(Device device, String callbackService)
	{
		this.device = device;
		this.callbackService = callbackService;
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
			// Fields may arrive in any order, since each one is matched by its id; any id other
			// than 1 or 2 is skipped, so a sender that adds fields can still be decoded.
			switch (field.id)
			{
				case 1:
					if (field.type == TType.STRUCT) {
						this.device = new Device();
						this.device.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRING) {
						this.callbackService = iprot.readString();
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
		// Each field is written only when it is non-null, so a partly filled instance round-trips
		// with its missing fields read back as null.
		if (this.device != null) {
			oprot.writeFieldBegin(deviceField);
			this.device.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.callbackService != null) {
			oprot.writeFieldBegin(callbackServiceField);
			oprot.writeString(this.callbackService);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public Device getDevice() {
		return device;
	}

	public String getCallbackService() {
		return callbackService;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeviceCallback)) {
			return false;
		}
		DeviceCallback c = (DeviceCallback) o;
		// Both fields must match; Objects.equals treats two nulls as equal, so two empty instances
		// are equal to each other.
		return Objects.equals(device, c.device) && Objects.equals(callbackService, c.callbackService);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so instances that are equal always
		// share a hash code.
		return Objects.hash(device, callbackService);
	}

	@Override
	public String toString() {
		return "DeviceCallback(device:" + device + ", callbackService:" + callbackService + ")";
	}

}
