/*
 * Carries a player status snapshot. State and error are enums sent as i32 codes and written only
 * when non-null. Mute and volume are primitives with no null, so their presence is tracked in
 * isSet, which both the setters and read update. write emits those two fields only when flagged. A
 * status built with the two-argument constructor therefore sends just fields 1 and 2 until setMute
 * or setVolume is called.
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
 * Playback state (id 1) and error (id 2), with mute (id 3) and volume (id 4) present only when set;
 * isSet[0] and isSet[1] record that mute and volume are present.
 */
@SuppressWarnings("all") public final class PlaybackStatus implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("PlaybackStatus");
	private static final TField stateField = new TField("state", TType.I32, (short)1);
	private static final TField errorField = new TField("error", TType.I32, (short)2);
	private static final TField muteField = new TField("mute", TType.BOOL, (short)3);
	private static final TField volumeField = new TField("volume", TType.DOUBLE, (short)4);

	public PlaybackState state;
	public PlaybackErrorType error;
	public boolean mute;
	public double volume;
	/**
	 * Index 0 flags mute and index 1 flags volume. Assigning the public mute or volume field
	 * directly, without its setter, leaves the flag false, and the value is then not written.
	 */
	public boolean[] isSet = new boolean[2];

	public PlaybackStatus() {
	}

	public PlaybackStatus(PlaybackState state, PlaybackErrorType error)
	{
		this.state = state;
		this.error = error;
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
						// An i32 with no matching constant, for example 42, leaves state null, and
						// write then omits field 1.
						this.state = PlaybackState.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.I32) {
						this.error = PlaybackErrorType.findByValue(iprot.readI32());
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.BOOL) {
						this.mute = iprot.readBool();
						// Recording presence on read lets a status taken from the wire be written
						// back with the same fields, including a mute of false or a volume of 0.0.
						this.isSet[0] = true;
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4:
					if (field.type == TType.DOUBLE) {
						this.volume = iprot.readDouble();
						this.isSet[1] = true;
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
		if (this.state != null) {
			oprot.writeFieldBegin(stateField);
			oprot.writeI32(this.state.getValue());
			oprot.writeFieldEnd();
		}
		if (this.error != null) {
			oprot.writeFieldBegin(errorField);
			oprot.writeI32(this.error.getValue());
			oprot.writeFieldEnd();
		}
		if (this.isSet[0]) {
			oprot.writeFieldBegin(muteField);
			oprot.writeBool(this.mute);
			oprot.writeFieldEnd();
		}
		if (this.isSet[1]) {
			oprot.writeFieldBegin(volumeField);
			oprot.writeDouble(this.volume);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	public void setMute(boolean mute) {
		this.mute = mute;
		this.isSet[0] = true;
	}

	public void setVolume(double volume) {
		this.volume = volume;
		this.isSet[1] = true;
	}

}
