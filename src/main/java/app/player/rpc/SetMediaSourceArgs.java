/*
 * Carries the request for `setMediaSource`: three strings (uri, mime, proxyUri) and two flags
 * (isLive, isMonoscopic). The strings are written only when non-null. The booleans have no
 * presence tracking and are always written, so false is sent explicitly. read fills each field by
 * id and skips fields whose type does not match, leaving the Java defaults in place.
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
 * Request struct for `setMediaSource`, carrying `uri` as field id 1, `mime` as field id 2, `isLive` as field id 3, `isMonoscopic` as field id 4, `proxyUri` as field id 5.
 */
@SuppressWarnings("all") public final class SetMediaSourceArgs implements Serializable {

	private static final TStruct STRUCT_DESC = new TStruct("setMediaSource_args");
	private static final TField uriField = new TField("uri", TType.STRING, (short)1);
	private static final TField mimeField = new TField("mime", TType.STRING, (short)2);
	private static final TField isLiveField = new TField("isLive", TType.BOOL, (short)3);
	private static final TField isMonoscopicField = new TField("isMonoscopic", TType.BOOL, (short)4);
	private static final TField proxyUriField = new TField("proxyUri", TType.STRING, (short)5);

	/**
	 * Null strings are left off the wire entirely, so after read a missing uri, mime or proxyUri
	 * stays null.
	 */
	public String uri;
	public String mime;
	/**
	 * Both flags start false on a fresh instance, and read keeps that value when field 3 or 4 is
	 * absent.
	 */
	public boolean isLive;
	public boolean isMonoscopic;
	public String proxyUri;

	public SetMediaSourceArgs() {
	}

	public SetMediaSourceArgs(String uri, String mime, boolean isLive, boolean isMonoscopic, String proxyUri)
	{
		this.uri = uri;
		this.mime = mime;
		this.isLive = isLive;
		this.isMonoscopic = isMonoscopic;
		this.proxyUri = proxyUri;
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
					// The type is checked before reading, so a field 1 sent as another type, such
					// as an i32, is skipped and uri keeps its previous value.
					if (field.type == TType.STRING) {
						this.uri = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 2:
					if (field.type == TType.STRING) {
						this.mime = iprot.readString();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 3:
					if (field.type == TType.BOOL) {
						this.isLive = iprot.readBool();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 4:
					if (field.type == TType.BOOL) {
						this.isMonoscopic = iprot.readBool();
					} else {
						TProtocolUtil.skip(iprot, field.type);
					}
					break;
				case 5:
					if (field.type == TType.STRING) {
						this.proxyUri = iprot.readString();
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
		if (this.uri != null) {
			oprot.writeFieldBegin(uriField);
			oprot.writeString(this.uri);
			oprot.writeFieldEnd();
		}
		if (this.mime != null) {
			oprot.writeFieldBegin(mimeField);
			oprot.writeString(this.mime);
			oprot.writeFieldEnd();
		}
		// Both flags are written unconditionally between mime and proxyUri, so fields always go
		// out in id order 1 to 5, with gaps only for null strings.
		oprot.writeFieldBegin(isLiveField);
		oprot.writeBool(this.isLive);
		oprot.writeFieldEnd();
		oprot.writeFieldBegin(isMonoscopicField);
		oprot.writeBool(this.isMonoscopic);
		oprot.writeFieldEnd();
		if (this.proxyUri != null) {
			oprot.writeFieldBegin(proxyUriField);
			oprot.writeString(this.proxyUri);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

}
