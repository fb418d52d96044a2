/*
 * Serves the player RPC interface on the server side: process reads one incoming call and hands
 * its method name to call, which decodes the matching args, invokes the handler and returns a
 * writer for the result; process then frames and flushes the reply. Each method branch consumes
 * the whole incoming message, args and message end, before the reply is written, so the input
 * stays aligned for the next call. A PlayerException travels inside the normal reply; unknown
 * names and unchecked exceptions become EXCEPTION messages.
 */
package sdk.remote.link.rpc.media.player;

import app.player.rpc.*;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Server half of PlayerServiceClient. Each process() reads one CALL message and its
 * `<method>_args`, calls the handler and writes one reply with the same name and seqid: the
 * `<method>_result` (holding the handler's PlayerException as its error), or an EXCEPTION message
 * with a TApplicationException for an unknown method (UNKNOWN_METHOD) or any other failure of the
 * handler (INTERNAL_ERROR).
 */
public class PlayerProcessor<I extends PlayerService> implements TProcessor {

	/** A reply body: a result struct or a TApplicationException. */
	interface Reply {
		void write(TProtocol oprot) throws TException;
	}

	/** Reads the args of the named call (and ends the message), runs it and returns the result; null for an unknown name. */
	interface Dispatch {
		Reply call(String name, TProtocol iprot) throws TException;
	}

	private final I iface;

	public PlayerProcessor(I iface) {
		this.iface = iface;
	}

	@Override
	public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
		// Binds the static framing to this instance's method table.
		return process(iprot, oprot, this::call);
	}

	/**
	 * Kept static and given the dispatch as a parameter, so the framing works with any method
	 * table.
	 */
	static boolean process(TProtocol iprot, TProtocol oprot, Dispatch dispatch) throws TException {
		TMessage msg = iprot.readMessageBegin();
		Reply reply;
		// Starts as a normal REPLY; only the unknown-method and unchecked-failure paths switch it
		// to EXCEPTION.
		byte type = TMessageType.REPLY;
		try {
			reply = dispatch.call(msg.name, iprot);
			if (reply == null) {
				// call returned null before reading anything, so the unread args struct is skipped
				// and the message ended here. For a call named "rewind" with seqid 9, the client
				// gets an EXCEPTION message named "rewind" with seqid 9, carrying UNKNOWN_METHOD
				// and "Invalid method name: 'rewind'".
				TProtocolUtil.skip(iprot, TType.STRUCT);
				iprot.readMessageEnd();
				reply = new TApplicationException(TApplicationException.UNKNOWN_METHOD,
						"Invalid method name: '" + msg.name + "'")::write;
				type = TMessageType.EXCEPTION;
			}
		} catch (RuntimeException e) {
			// Only unchecked exceptions land here; a TException, for example from decoding args,
			// leaves process without writing any reply.
			reply = new TApplicationException(TApplicationException.INTERNAL_ERROR,
					"Internal error processing " + msg.name)::write;
			type = TMessageType.EXCEPTION;
		}
		// Echoing name and seqid lets the caller pair the reply with its request.
		oprot.writeMessageBegin(new TMessage(msg.name, type, msg.seqid));
		reply.write(oprot);
		oprot.writeMessageEnd();
		// Flushed after every reply so a buffered transport sends it now.
		oprot.getTransport().flush();
		// Always true; failures are either answered or thrown.
		return true;
	}

	/**
	 * Each case reads its args struct, ends the message and only then calls the handler, so the
	 * input is fully consumed even when the handler throws.
	 */
	private Reply call(String name, TProtocol iprot) throws TException {
		switch (name) {
		case "seek": {
			SeekArgs args = new SeekArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SeekResult result = new SeekResult();
			try {
				iface.seek(args.mode, args.time);
			} catch (PlayerException e) {
				// A PlayerException from the handler is stored in the result and sent as a normal
				// REPLY, not as an EXCEPTION message.
				result.error = e;
			}
			return result::write;
		}
		case "play": {
			// Methods without parameters still read their empty args struct to consume it.
			new PlayArgs().read(iprot);
			iprot.readMessageEnd();
			PlayResult result = new PlayResult();
			try {
				iface.play();
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "stop": {
			new StopArgs().read(iprot);
			iprot.readMessageEnd();
			StopResult result = new StopResult();
			try {
				iface.stop();
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "pause": {
			new PauseArgs().read(iprot);
			iprot.readMessageEnd();
			PauseResult result = new PauseResult();
			try {
				// Example: if pause throws PlayerException for the call with seqid 7, the reply is
				// a REPLY named "pause" with seqid 7 whose PauseResult holds the error.
				iface.pause();
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "setMute": {
			SetMuteArgs args = new SetMuteArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SetMuteResult result = new SetMuteResult();
			try {
				iface.setMute(args.mute);
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "sendCommand": {
			SendCommandArgs args = new SendCommandArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SendCommandResult result = new SendCommandResult();
			try {
				iface.sendCommand(args.command);
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "setVolume": {
			SetVolumeArgs args = new SetVolumeArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SetVolumeResult result = new SetVolumeResult();
			try {
				iface.setVolume(args.volume);
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "setPositionUpdateInterval": {
			SetPositionUpdateIntervalArgs args = new SetPositionUpdateIntervalArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SetPositionUpdateIntervalResult result = new SetPositionUpdateIntervalResult();
			try {
				iface.setPositionUpdateInterval(args.interval);
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "setPlayerStyle": {
			SetPlayerStyleArgs args = new SetPlayerStyleArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SetPlayerStyleResult result = new SetPlayerStyleResult();
			try {
				iface.setPlayerStyle(args.style);
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "setMediaSource": {
			SetMediaSourceArgs args = new SetMediaSourceArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			SetMediaSourceResult result = new SetMediaSourceResult();
			try {
				iface.setMediaSource(args.uri, args.mime, args.isLive, args.isMonoscopic, args.proxyUri);
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "getPosition": {
			new GetPositionArgs().read(iprot);
			iprot.readMessageEnd();
			GetPositionResult result = new GetPositionResult();
			try {
				result.success = iface.getPosition();
				// Marks the primitive return as set; this line runs only when the handler
				// returned, so after a PlayerException the flag stays false.
				result.isSet[0] = true;
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "getDuration": {
			new GetDurationArgs().read(iprot);
			iprot.readMessageEnd();
			GetDurationResult result = new GetDurationResult();
			try {
				result.success = iface.getDuration();
				result.isSet[0] = true;
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "getVolume": {
			new GetVolumeArgs().read(iprot);
			iprot.readMessageEnd();
			GetVolumeResult result = new GetVolumeResult();
			try {
				result.success = iface.getVolume();
				result.isSet[0] = true;
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "isMute": {
			new IsMuteArgs().read(iprot);
			iprot.readMessageEnd();
			IsMuteResult result = new IsMuteResult();
			try {
				result.success = iface.isMute();
				result.isSet[0] = true;
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "getMediaInfo": {
			new GetMediaInfoArgs().read(iprot);
			iprot.readMessageEnd();
			GetMediaInfoResult result = new GetMediaInfoResult();
			try {
				// Object results get no isSet flag here; only the success field is assigned.
				result.success = iface.getMediaInfo();
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "getStatus": {
			new GetStatusArgs().read(iprot);
			iprot.readMessageEnd();
			GetStatusResult result = new GetStatusResult();
			try {
				result.success = iface.getStatus();
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "isMimeTypeSupported": {
			IsMimeTypeSupportedArgs args = new IsMimeTypeSupportedArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			IsMimeTypeSupportedResult result = new IsMimeTypeSupportedResult();
			try {
				result.success = iface.isMimeTypeSupported(args.mime);
				result.isSet[0] = true;
			} catch (PlayerException e) {
				result.error = e;
			}
			return result::write;
		}
		case "addStatusCallback": {
			AddStatusCallbackArgs args = new AddStatusCallbackArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			// No PlayerException catch here; any unchecked exception from the handler becomes an
			// INTERNAL_ERROR reply in process.
			iface.addStatusCallback(args.callback);
			return new AddStatusCallbackResult()::write;
		}
		case "removeStatusCallback": {
			RemoveStatusCallbackArgs args = new RemoveStatusCallbackArgs();
			args.read(iprot);
			iprot.readMessageEnd();
			iface.removeStatusCallback(args.callback);
			return new RemoveStatusCallbackResult()::write;
		}
		default:
			// Null tells process that the name is unknown and that no args were read.
			return null;
		}
	}
}
