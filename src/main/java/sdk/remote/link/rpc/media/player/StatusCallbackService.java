/*
 * Sends and serves the single StatusCallback call over Thrift. On the calling side, ClientFactory
 * builds a Client whose onStatusChange writes a CALL message holding an OnStatusChangeArgs struct,
 * flushes it and then blocks reading the reply on the same connection. On the serving side,
 * Processor hands each incoming message to PlayerProcessor.process with a handler that decodes
 * OnStatusChangeArgs, invokes the StatusCallback implementation and returns a writer for the empty
 * result. Both sides share OnStatusChangeArgs, so its field ids 1 to 3 stay matched between caller
 * and server.
 */
package sdk.remote.link.rpc.media.player;

import app.player.rpc.PlaybackStatus;
import app.player.rpc.StatusCallback;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The StatusCallback service a player controller hosts: one call, `onStatusChange`, answered by an
 * empty `onStatusChange_result` once the handler has returned.
 */
public class StatusCallbackService {

	public static class ClientFactory implements TServiceClientFactory<Client> {
		public ClientFactory() {}

		@Override
		public Client getClient(TProtocol prot) {
			// The single-protocol form reads replies from and writes calls to the same protocol
			// object.
			return new Client(prot, prot);
		}

		@Override
		public Client getClient(TProtocol iprot, TProtocol oprot) {
			return new Client(iprot, oprot);
		}
	}

	/** Blocking client; one thread at a time, as with PlayerServiceClient. */
	public static class Client implements TServiceClient, StatusCallback {
		protected TProtocol iprot;
		protected TProtocol oprot;
		/**
		 * Starts at 0 and is pre-incremented per call, so the first call carries 1; a reply whose
		 * seqid differs from the last one sent is rejected.
		 */
		protected int seqid;

		public Client(TProtocol iprot, TProtocol oprot) {
			this.iprot = iprot;
			this.oprot = oprot;
		}

		@Override
		public TProtocol getInputProtocol() {
			return iprot;
		}

		@Override
		public TProtocol getOutputProtocol() {
			return oprot;
		}

		@Override
		public void onStatusChange(String deviceUuid, PlaybackStatus status, long dur) throws TException {
			oprot.writeMessageBegin(new TMessage("onStatusChange", TMessageType.CALL, ++seqid));
			new OnStatusChangeArgs(deviceUuid, status, dur).write(oprot);
			oprot.writeMessageEnd();
			oprot.getTransport().flush();
			// An EXCEPTION reply is checked before the sequence id, so a server-side error
			// surfaces as its own TApplicationException even if its seqid does not match.
			TMessage msg = iprot.readMessageBegin();
			if (msg.type == TMessageType.EXCEPTION) {
				TApplicationException x = TApplicationException.read(iprot);
				iprot.readMessageEnd();
				throw x;
			}
			if (msg.seqid != seqid) {
				throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "onStatusChange failed: out of sequence response");
			}
			// The result struct has no fields, so it is skipped whole rather than decoded, which
			// leaves the input at the message end.
			TProtocolUtil.skip(iprot, TType.STRUCT);
			iprot.readMessageEnd();
		}
	}

	/** Hands each `onStatusChange` call to its StatusCallback handler. */
	public static class Processor<I extends StatusCallback> implements TProcessor {
		private static final TStruct RESULT_DESC = new TStruct("onStatusChange_result");
		private final I iface;

		public Processor(I iface) {
			this.iface = iface;
		}

		@Override
		public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
			return PlayerProcessor.process(iprot, oprot, (name, in) -> {
				// Any other name gets null instead of a result writer, and its arguments are not
				// read here.
				if (!name.equals("onStatusChange")) {
					return null;
				}
				OnStatusChangeArgs args = new OnStatusChangeArgs();
				// Arguments are read and the message is ended before the handler runs, so the
				// input is fully consumed even when the handler throws.
				args.read(in);
				in.readMessageEnd();
				try {
					iface.onStatusChange(args.deviceUuid, args.status, args.dur);
				} catch (TException e) {
					// A failing handler is answered like any other handler failure: INTERNAL_ERROR.
					throw new RuntimeException(e);
				}
				// The reply is built only after the handler returned normally, and it carries
				// nothing but a stop field.
				return out -> {
					out.writeStructBegin(RESULT_DESC);
					out.writeFieldStop();
					out.writeStructEnd();
				};
			});
		}
	}

	/** Request struct for `onStatusChange`: deviceUuid (id 1), status (id 2), dur (id 3). */
	@SuppressWarnings("all") public static final class OnStatusChangeArgs implements Serializable {

		private static final TStruct STRUCT_DESC = new TStruct("onStatusChange_args");
		private static final TField deviceUuidField = new TField("deviceUuid", TType.STRING, (short)1);
		private static final TField statusField = new TField("status", TType.STRUCT, (short)2);
		private static final TField durField = new TField("dur", TType.I64, (short)3);

		public String deviceUuid;
		public PlaybackStatus status;
		public long dur;

		public OnStatusChangeArgs() {
		}

		public OnStatusChangeArgs(String deviceUuid, PlaybackStatus status, long dur)
		{
			this.deviceUuid = deviceUuid;
			this.status = status;
			this.dur = dur;
		}

		/**
		 * Fields are matched by id and type: a known id with an unexpected type, or an unknown id,
		 * is skipped, and a field that never arrives keeps its default (null, or 0 for dur).
		 */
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
							this.deviceUuid = iprot.readString();
						} else {
							TProtocolUtil.skip(iprot, field.type);
						}
						break;
					case 2:
						if (field.type == TType.STRUCT) {
							this.status = new PlaybackStatus();
							this.status.read(iprot);
						} else {
							TProtocolUtil.skip(iprot, field.type);
						}
						break;
					case 3:
						if (field.type == TType.I64) {
							this.dur = iprot.readI64();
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

		/**
		 * A null deviceUuid or status is left out of the struct, while dur is always written; for
		 * example, args with a null status produce fields 1 and 3 followed by the stop field.
		 */
		public void write(TProtocol oprot) throws TException {
			oprot.writeStructBegin(STRUCT_DESC);
			if (this.deviceUuid != null) {
				oprot.writeFieldBegin(deviceUuidField);
				oprot.writeString(this.deviceUuid);
				oprot.writeFieldEnd();
			}
			if (this.status != null) {
				oprot.writeFieldBegin(statusField);
				this.status.write(oprot);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldBegin(durField);
			oprot.writeI64(this.dur);
			oprot.writeFieldEnd();
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}
}
