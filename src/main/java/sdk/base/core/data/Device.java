/*
 * A Thrift-style struct for a device, written and read field by field with the Thrift protocol
 * classes. read accepts fields in any order and skips unknown ids or fields of the wrong type.
 * write sends only the fields that are set, but always sends the device type. equals and hashCode
 * use the five wire fields; the hardware info is transient and stays outside both equality and the
 * wire.
 */
package sdk.base.core.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Description of a device: friendly name (id 1), uuid (id 2), device type (id 3), extended info (id 4)
 * and its routes by channel id (id 5). The hardware info is kept locally and is not on the wire.
 */
@SuppressWarnings("all") public final class Device implements Serializable {

	/**
	 * The field ids and types below must match read's cases, or a peer reading them will skip
	 * those fields.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("Device");
	private static final TField friendlyNameField = new TField("friendlyName", TType.STRING, (short)1);
	private static final TField uuidField = new TField("uuid", TType.STRING, (short)2);
	private static final TField deviceTypeField = new TField("deviceType", TType.I32, (short)3);
	private static final TField exInfoField = new TField("exInfo", TType.STRUCT, (short)4);
	private static final TField routesField = new TField("routes", TType.MAP, (short)5);

	public String friendlyName;
	public String uuid;
	public int deviceType;
	public ExtendedInfo exInfo;
	public Map<String, Route> routes;
	/**
	 * Transient, so Java serialization drops it too.
	 */
	private transient HardwareInfo hardwareInfo;

	public Device() {
	}

	public Device(String friendlyName, String uuid, int deviceType)
	{
		this.friendlyName = friendlyName;
		this.uuid = uuid;
		this.deviceType = deviceType;
	}

	/**
	 * The copy gets its own routes map, so routes put into it do not reach the original.
	 */
	public Device(Device other)
	{
		this.friendlyName = other.friendlyName;
		this.uuid = other.uuid;
		this.deviceType = other.deviceType;
		// exInfo is shared with the original, not copied.
		this.exInfo = other.exInfo;
		this.routes = other.routes == null ? null : new HashMap<String, Route>(other.routes);
		this.hardwareInfo = other.hardwareInfo;
	}

	public void read(TProtocol iprot) throws TException {
		TField field;
		iprot.readStructBegin();
		// Reads fields until the STOP marker. A field id that appears twice keeps its last value,
		// and fields absent from the input keep whatever this object already held.
		while (true)
		{
			field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			switch (field.id)
			{
				case 1:
					if (field.type == TType.STRING) {
						this.friendlyName = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRING) {
						this.uuid = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.I32) {
						this.deviceType = iprot.readI32();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4:
					if (field.type == TType.STRUCT) {
						this.exInfo = new ExtendedInfo();
						this.exInfo.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 5:
					if (field.type == TType.MAP) {
						TMap map = iprot.readMapBegin();
						// A capacity of twice the entry count leaves room under HashMap's default
						// load factor. An entry count of 0 yields an empty map, not null.
						this.routes = new HashMap<String, Route>(2 * map.size);
						for (int i = 0; i < map.size; ++i) {
							// Keys are read as strings and values as Route structs, matching the
							// map header that write sends.
							String key = iprot.readString();
							Route value = new Route();
							value.read(iprot);
							this.routes.put(key, value);
						}
						iprot.readMapEnd();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				// Unknown field ids are skipped, so data from a peer with newer fields can still
				// be read.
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
		if (this.friendlyName != null) {
			oprot.writeFieldBegin(friendlyNameField);
			oprot.writeString(this.friendlyName);
			oprot.writeFieldEnd();
		}
		if (this.uuid != null) {
			oprot.writeFieldBegin(uuidField);
			oprot.writeString(this.uuid);
			oprot.writeFieldEnd();
		}
		// Written even when 0, because an int has no unset state here.
		oprot.writeFieldBegin(deviceTypeField);
		oprot.writeI32(this.deviceType);
		oprot.writeFieldEnd();
		if (this.exInfo != null) {
			oprot.writeFieldBegin(exInfoField);
			this.exInfo.write(oprot);
			oprot.writeFieldEnd();
		}
		if (this.routes != null) {
			oprot.writeFieldBegin(routesField);
			oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.routes.size()));
			for (Map.Entry<String, Route> e : this.routes.entrySet()) {
				oprot.writeString(e.getKey());
				e.getValue().write(oprot);
			}
			oprot.writeMapEnd();
			oprot.writeFieldEnd();
		}
		// The STOP marker ends the struct; read relies on it to leave its loop.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getUuid() {
		return uuid;
	}

	public ExtendedInfo getExInfo() {
		return exInfo;
	}

	public Map<String, Route> getRoutes() {
		return routes;
	}

	public void setRoutes(Map<String, Route> routes) {
		this.routes = routes;
	}

	public void putRoute(String channel, Route route) {
		// Creates the map on first use, so routes can be added to a device that was read without
		// field 5.
		if (this.routes == null) {
			this.routes = new HashMap<String, Route>();
		}
		this.routes.put(channel, route);
	}

	public void setHardwareInfo(HardwareInfo hardwareInfo) {
		this.hardwareInfo = hardwareInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Device)) {
			return false;
		}
		Device d = (Device) o;
		// Equality covers the five wire fields, so two devices that differ only in hardware info
		// are equal.
		return Objects.equals(friendlyName, d.friendlyName) && Objects.equals(uuid, d.uuid)
				&& deviceType == d.deviceType && Objects.equals(exInfo, d.exInfo) && Objects.equals(routes, d.routes);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, which keeps the two consistent.
		return Objects.hash(friendlyName, uuid, deviceType, exInfo, routes);
	}

	@Override
	public String toString() {
		return "Device(friendlyName:" + friendlyName + ", uuid:" + uuid + ", deviceType:" + deviceType
				+ ", exInfo:" + exInfo + ", routes:" + routes + ")";
	}

}
