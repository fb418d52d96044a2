/*
 * Encodes and decodes the single string argument of isMimeTypeSupported, using readString and
 * writeString directly rather than a nested struct.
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
 * Request struct for `isMimeTypeSupported`, carrying `mime` as field id 1.
 */
@SuppressWarnings("all") public final class IsMimeTypeSupportedArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("isMimeTypeSupported_args");
	private static final TField mimeField = new TField("mime", TType.STRING, (short)1);

	public String mime;

	public IsMimeTypeSupportedArgs() {
	}

	public IsMimeTypeSupportedArgs(String mime)
	{
		this.mime = mime;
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
					// A field 1 that is not a string is skipped, which leaves mime null on a fresh
					// instance.
					if (field.type == TType.STRING) {
						this.mime = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				// Ids other than 1 are skipped, so decoding carries on past arguments this struct
				// does not know.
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
		// A null mime writes no field 1, so the receiver decodes the argument as null rather than
		// as any string.
		if (this.mime != null) {
			oprot.writeFieldBegin(mimeField);
			oprot.writeString(this.mime);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
