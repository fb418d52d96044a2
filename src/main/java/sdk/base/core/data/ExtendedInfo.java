/*
 * Holds a device's capability bits and string properties and moves them over a Thrift protocol:
 * read fills the fields from an incoming struct, write emits them as struct "ExtendedInfo", and
 * equals, hashCode and toString compare and print both fields. Read and write use the same field
 * ids and types, so a value written by write reads back equal.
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
 * Extra description of a device: capability bits (id 1) and named properties (id 2).
 * properties starts empty and a read without it keeps it empty, so it is never null.
 */
@SuppressWarnings("all") public final class ExtendedInfo implements Serializable {

	/**
	 * Field descriptors shared by every write; their ids and types must match the cases in read.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("ExtendedInfo");
	private static final TField capabilitiesField = new TField("capabilities", TType.I16, (short)1);
	private static final TField propertiesField = new TField("properties", TType.MAP, (short)2);

	public short capabilities;
	/**
	 * Starts as an empty map, so a new instance writes a properties field of size 0 rather than
	 * leaving it out.
	 */
	public Map<String, String> properties = new HashMap<String, String>();

	public ExtendedInfo() {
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
					// A field with a known id but another type is skipped, leaving the current
					// value in place; an absent field 1 leaves 0 on a new instance.
					if (field.type == TType.I16) {
						this.capabilities = iprot.readI16();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.MAP) {
						TMap map = iprot.readMapBegin();
						// The whole map is replaced rather than merged; a capacity of twice the
						// entry count keeps the default load factor from resizing while filling. A
						// repeated key keeps its last value, so the map can end up smaller than
						// map.size.
						this.properties = new HashMap<String, String>(2 * map.size);
						for (int i = 0; i < map.size; ++i) {
							this.properties.put(iprot.readString(), iprot.readString());
						}
						iprot.readMapEnd();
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
		oprot.writeFieldBegin(capabilitiesField);
		oprot.writeI16(this.capabilities);
		oprot.writeFieldEnd();
		// Only a properties field that a caller set to null leaves field 2 out; capabilities is
		// always written.
		if (this.properties != null) {
			oprot.writeFieldBegin(propertiesField);
			oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.properties.size()));
			for (Map.Entry<String, String> e : this.properties.entrySet()) {
				oprot.writeString(e.getKey());
				oprot.writeString(e.getValue());
			}
			oprot.writeMapEnd();
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public void setCapabilities(short capabilities) {
		this.capabilities = capabilities;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExtendedInfo)) {
			return false;
		}
		ExtendedInfo e = (ExtendedInfo) o;
		return capabilities == e.capabilities && Objects.equals(properties, e.properties);
	}

	@Override
	public int hashCode() {
		return Objects.hash(capabilities, properties);
	}

	@Override
	public String toString() {
		return "ExtendedInfo(capabilities:" + capabilities + ", properties:" + properties + ")";
	}

}
