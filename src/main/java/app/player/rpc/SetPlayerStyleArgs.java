/*
 * Carries the request of `setPlayerStyle`, a single string style at field id 1. write omits the
 * field when style is null. read assigns it only when the field arrives typed as a string and
 * skips all other fields.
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
 * Request struct for `setPlayerStyle`, carrying `style` as field id 1.
 */
@SuppressWarnings("all") public final class SetPlayerStyleArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("setPlayerStyle_args");
	private static final TField styleField = new TField("style", TType.STRING, (short)1);

	/**
	 * No format is imposed on the style text here; whatever string is set is passed through as is.
	 */
	public String style;

	public SetPlayerStyleArgs() {
	}

	public SetPlayerStyleArgs(String style)
	{
		this.style = style;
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
					if (field.type == TType.STRING) {
						this.style = iprot.readString();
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
		// A null style sends an empty struct, and the receiver then sees style as null.
		if (this.style != null) {
			oprot.writeFieldBegin(styleField);
			oprot.writeString(this.style);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
