/*
 * Carries the request for `seek`: mode as the i32 code of a SeekMode and time as an i64. mode is
 * written only when non-null. time is a primitive and is always written, so an instance from the
 * no-argument constructor sends time 0 with no mode.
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
 * Request struct for `seek`, carrying `mode` as field id 1, `time` as field id 2.
 */
@SuppressWarnings("all") public final class SeekArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("seek_args");
	private static final TField modeField = new TField("mode", TType.I32, (short)1);
	private static final TField timeField = new TField("time", TType.I64, (short)2);

	public SeekMode mode;
	public long time;

	public SeekArgs() {
	}

	public SeekArgs(SeekMode mode, long time)
	{
		this.mode = mode;
		this.time = time;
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
						// A code outside SeekMode, such as 2, leaves mode null instead of failing
						// the read.
						this.mode = SeekMode.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.I64) {
						// Only an I64 is accepted. A time sent as another type, such as i32, is
						// skipped, and time keeps its previous value, 0 on a fresh instance.
						this.time = iprot.readI64();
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
		if (this.mode != null) {
			oprot.writeFieldBegin(modeField);
			oprot.writeI32(this.mode.getValue());
			oprot.writeFieldEnd();
		}
		oprot.writeFieldBegin(timeField);
		oprot.writeI64(this.time);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
