/*
 * Encodes and decodes the argument list of the addStatusCallback call, a single Callback struct
 * that is read through Callback.read and written through Callback.write.
 */
package app.player.rpc;

import java.io.Serializable;

import app.player.Callback;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Request struct for `addStatusCallback`, carrying `callback` as field id 1.
 */
@SuppressWarnings("all") public final class AddStatusCallbackArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("addStatusCallback_args");
	private static final TField callbackField = new TField("callback", TType.STRUCT, (short)1);

	public Callback callback;

	public AddStatusCallbackArgs() {
	}

	public AddStatusCallbackArgs(Callback callback)
	{
		this.callback = callback;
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
					// A field 1 of any other wire type is skipped, which leaves callback null on a
					// fresh instance.
					if (field.type == TType.STRUCT) {
						this.callback = new Callback();
						this.callback.read(iprot);
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				// Unknown field ids are skipped, so extra arguments from a sender do not stop
				// decoding.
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
		// With callback null the arguments go out empty, and the reading side then decodes
		// callback as null.
		if (this.callback != null) {
			oprot.writeFieldBegin(callbackField);
			this.callback.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
