/*
 * Serves both as the exception a PlayerService call throws and as its own wire struct. code goes
 * out as the i32 of a ServiceErrorCode and message as a string, each written only when non-null.
 * The result structs call read and write on it nested inside their `ue` field.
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
 * The error a PlayerService call declares: its code (id 1) and message (id 2). It travels as the
 * `ue` field of the call's result struct.
 */
@SuppressWarnings("all") public class PlayerException extends TException {

	private static final TStruct STRUCT_DESC = new TStruct("PlayerException");
	private static final TField codeField = new TField("code", TType.I32, (short)1);
	private static final TField messageField = new TField("message", TType.STRING, (short)2);

	public ServiceErrorCode code;
	public String message;

	public PlayerException() {
	}

	public PlayerException(ServiceErrorCode code, String message)
	{
		this.code = code;
		this.message = message;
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
					if (field.type == TType.I32) {
						// A code number with no ServiceErrorCode constant leaves code null rather
						// than failing the read.
						this.code = ServiceErrorCode.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRING) {
						this.message = iprot.readString();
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
		if (this.code != null) {
			oprot.writeFieldBegin(codeField);
			oprot.writeI32(this.code.getValue());
			oprot.writeFieldEnd();
		}
		if (this.message != null) {
			oprot.writeFieldBegin(messageField);
			oprot.writeString(this.message);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * The constructors never pass message to the TException superclass, so the inherited
	 * getMessage would return null. This override returns the field that read or the constructor
	 * filled.
	 */
	@Override
	public String getMessage() {
		return message;
	}

}
