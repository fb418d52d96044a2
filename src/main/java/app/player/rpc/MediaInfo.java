/*
 * Decodes and encodes three optional strings as a Thrift struct, and serves as the success value
 * of the getMediaInfo reply. read matches each field by id, accepts only string-typed fields and
 * skips everything else; write emits, in id order, only the fields that are non-null.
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
 * What the player reports about its media: the source (id 1), its metadata (id 2) and extra data (id 3).
 */
@SuppressWarnings("all") public final class MediaInfo implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("MediaInfo");
	private static final TField sourceField = new TField("source", TType.STRING, (short)1);
	private static final TField metadataField = new TField("metadata", TType.STRING, (short)2);
	private static final TField extraField = new TField("extra", TType.STRING, (short)3);

	public String source;
	public String metadata;
	public String extra;

	public MediaInfo() {
	}

	public MediaInfo(String source, String metadata, String extra)
	{
		this.source = source;
		this.metadata = metadata;
		this.extra = extra;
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
			// Fields are matched by id, not by position, so they may arrive in any order; a
			// repeated id overwrites the value read earlier.
			switch (field.id)
			{
				case 1:
					if (field.type == TType.STRING) {
						this.source = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRING) {
						this.metadata = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.STRING) {
						this.extra = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				// Unknown ids are skipped, so a struct from a sender with more fields can still be
				// read.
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
		// Each null field is left out, so a receiver reading into a fresh instance gets null for
		// it; for example, an instance with only source set sends field 1 and then the stop
		// marker.
		if (this.source != null) {
			oprot.writeFieldBegin(sourceField);
			oprot.writeString(this.source);
			oprot.writeFieldEnd();
		}
		if (this.metadata != null) {
			oprot.writeFieldBegin(metadataField);
			oprot.writeString(this.metadata);
			oprot.writeFieldEnd();
		}
		if (this.extra != null) {
			oprot.writeFieldBegin(extraField);
			oprot.writeString(this.extra);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
