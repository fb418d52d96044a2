/*
 * One reachable address and port of a device, carried as Thrift struct "Route": read fills ipv4
 * and port, write emits them, and equals and hashCode compare both so routes can be matched or
 * kept in sets.
 */
package sdk.base.core.data;

import java.io.Serializable;
import java.util.Objects;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * One way to reach a device: an IPv4 address (id 1) and a port (id 2).
 */
@SuppressWarnings("all") public final class Route implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("Route");
	private static final TField ipv4Field = new TField("ipv4", TType.STRING, (short)1);
	private static final TField portField = new TField("port", TType.I32, (short)2);

	public String ipv4;
	/**
	 * Defaults to 0, which is also what a read without field 2 leaves on a new instance.
	 */
	public int port;

	public Route() {
	}

	public Route(String ipv4, int port)
	{
		this.ipv4 = ipv4;
		this.port = port;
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
					// Unknown ids and fields with a known id but an unexpected type are skipped,
					// so extra or mistyped fields do not stop the read.
					if (field.type == TType.STRING) {
						this.ipv4 = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.I32) {
						this.port = iprot.readI32();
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
		// A null ipv4 leaves field 1 out while port is always written; for example new Route(null,
		// 8009) writes only the port field and reads back as a Route equal to it.
		if (this.ipv4 != null) {
			oprot.writeFieldBegin(ipv4Field);
			oprot.writeString(this.ipv4);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldBegin(portField);
		oprot.writeI32(this.port);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public String getIpv4() {
		return ipv4;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Route)) {
			return false;
		}
		Route r = (Route) o;
		return Objects.equals(ipv4, r.ipv4) && port == r.port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(ipv4, port);
	}

	@Override
	public String toString() {
		return "Route(ipv4:" + ipv4 + ", port:" + port + ")";
	}

}
