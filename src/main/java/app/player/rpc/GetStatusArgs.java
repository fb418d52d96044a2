/*
 * Reads and writes the empty argument list of getStatus; write emits a struct holding only the
 * stop marker.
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
 * Request struct for `getStatus`. It has no fields.
 */
@SuppressWarnings("all") public final class GetStatusArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("getStatus_args");

	public void read(TProtocol iprot) throws TException {
		TField field;
		iprot.readStructBegin();
		while (true)
		{
			field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				break;
			}
			// All incoming fields are skipped regardless of id or type, so a request with
			// unexpected content still decodes and this object keeps nothing from it.
			TProtocolUtil.skip(iprot, field.type);
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}

	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
