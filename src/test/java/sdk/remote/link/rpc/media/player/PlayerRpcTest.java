/*
 * Checks the generated RPC layer end to end over real loopback sockets. PlayerServiceClient calls
 * a PlayerProcessor that wraps the in-memory Player, and a StatusCallbackService client calls its
 * own processor. serve starts a TSimpleServer on a daemon thread at a free port and opens one
 * TSocket to it; tearDown closes both after every test. The tests cover values and presence flags
 * travelling both ways, PlayerException codes and messages, application exceptions for other
 * failures, unknown methods, mismatched sequence ids, and callback equality after a round trip.
 */
package sdk.remote.link.rpc.media.player;

import static org.junit.Assert.*;

import app.player.Callback;
import app.player.DeviceCallback;
import app.player.rpc.*;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.junit.After;
import org.junit.Test;
import sdk.base.core.data.Device;

/** PlayerServiceClient against PlayerProcessor, and StatusCallbackService, over loopback sockets. */
public class PlayerRpcTest {

	/** A player that keeps its state; it refuses what needs a source until it has one. */
	static class Player implements PlayerService {
		/**
		 * This object is changed in place by play, pause, stop, setMute and setVolume, and
		 * getStatus returns it as is; it starts as NO_SOURCE with no error.
		 */
		final PlaybackStatus status = new PlaybackStatus(PlaybackState.NO_SOURCE, PlaybackErrorType.NONE);
		/**
		 * Duplicates collapse through Callback equality: two callbacks built from equal devices
		 * end up as one entry.
		 */
		final Set<Callback> callbacks = new HashSet<>();
		MediaInfo media;
		SeekMode mode;
		long position, interval;
		String style, command;

		/**
		 * Guards seek, play and getDuration: until setMediaSource has run, they throw
		 * INVALID_STATE with the message "no source".
		 */
		void needSource() throws PlayerException {
			if (media == null) throw new PlayerException(ServiceErrorCode.INVALID_STATE, "no source");
		}
		public void seek(SeekMode mode, long time) throws PlayerException { needSource(); this.mode = mode; position = time; }
		public void play() throws PlayerException { needSource(); status.state = PlaybackState.PLAYING; }
		public void stop() { status.state = PlaybackState.FINISHED; }
		public void pause() { status.state = PlaybackState.PAUSED; }
		public void setMute(boolean mute) { status.setMute(mute); }
		public void sendCommand(String command) {
			// An IllegalArgumentException is not a PlayerException, so over the wire it comes back
			// as an INTERNAL_ERROR application exception.
			if (command.isEmpty()) throw new IllegalArgumentException("empty");
			this.command = command;
		}
		public void setVolume(double volume) throws PlayerException {
			// Accepts 0 through 1 inclusive; the message uses the double's string form, so 2 gives
			// "volume 2.0".
			if (volume < 0 || volume > 1) throw new PlayerException(ServiceErrorCode.INVALID_ARGUMENT, "volume " + volume);
			status.setVolume(volume);
		}
		public void setPositionUpdateInterval(long interval) { this.interval = interval; }
		public void setPlayerStyle(String style) { this.style = style; }
		public void setMediaSource(String uri, String mime, boolean isLive, boolean isMonoscopic, String proxyUri) {
			// Packs the three remaining arguments into the extra field: true, false, "{}" gives
			// "true/false/{}".
			media = new MediaInfo(uri, mime, isLive + "/" + isMonoscopic + "/" + proxyUri);
			status.state = PlaybackState.READY_TO_PLAY;
		}
		public long getPosition() { return position; }
		public long getDuration() throws PlayerException { needSource(); return 90000; }
		public double getVolume() { return status.volume; }
		public boolean isMute() { return status.mute; }
		/**
		 * Null until a source is set, which the client sees as MISSING_RESULT.
		 */
		public MediaInfo getMediaInfo() { return media; }
		public PlaybackStatus getStatus() { return status; }
		public boolean isMimeTypeSupported(String mime) { return mime.startsWith("video/"); }
		public void addStatusCallback(Callback cb) { callbacks.add(cb); }
		public void removeStatusCallback(Callback cb) { callbacks.remove(cb); }
	}

	private TServer server;
	private TSocket socket;
	private final Player player = new Player();

	/** Serves the processor on 127.0.0.1 at a free port and returns a protocol connected to it. */
	private TProtocol serve(TProcessor processor) throws Exception {
		// Port 0 lets the system choose a free port, which is read back below for the client
		// socket.
		TServerSocket serverSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
		server = new TSimpleServer(new TServer.Args(serverSocket).processor(processor));
		// serve blocks until stop, so it runs on its own thread; as a daemon, that thread does not
		// keep the JVM alive.
		Thread t = new Thread(server::serve);
		t.setDaemon(true);
		t.start();
		socket = new TSocket("127.0.0.1", serverSocket.getServerSocket().getLocalPort());
		// A TSimpleServer handles one connection at a time, so each test works through this single
		// socket, including the raw protocol used later.
		socket.open();
		return new TBinaryProtocol(socket);
	}

	private PlayerService client() throws Exception {
		// Every call starts a new server and overwrites the server and socket fields, so each test
		// calls it once.
		return new PlayerServiceClient.PlayerServiceClientFactory().getClient(serve(new PlayerProcessor<>(player)));
	}

	@After
	public void tearDown() {
		// The client socket is closed before the server is stopped.
		socket.close();
		server.stop();
	}

	@Test
	public void callsReachThePlayerAndReturnItsValues() throws Exception {
		PlayerService client = client();
		// primitive results travel with their presence flag, so 0 and false are values, not a missing result
		assertEquals(0, client.getPosition());
		assertFalse(client.isMute());
		assertFalse(client.isMimeTypeSupported("audio/mpeg"));
		assertTrue(client.isMimeTypeSupported("video/mp4"));

		client.setMediaSource("http://127.0.0.1/v.mp4", "video/mp4", true, false, "{}");
		client.setMute(true);
		client.play();
		// The player stores the seek time as given, so a relative seek of 1500 reads back as
		// position 1500.
		client.seek(SeekMode.RELATIVE, 1500);
		client.setPositionUpdateInterval(250);
		client.setPlayerStyle("dark");
		client.sendCommand("subtitles on");
		assertEquals(SeekMode.RELATIVE, player.mode);
		assertEquals(1500, client.getPosition());
		// The player reports a fixed 90000 once a source exists.
		assertEquals(90000, client.getDuration());
		assertEquals(250, player.interval);
		assertEquals("dark", player.style);
		assertEquals("subtitles on", player.command);

		MediaInfo media = client.getMediaInfo();
		assertEquals("http://127.0.0.1/v.mp4", media.source);
		assertEquals("video/mp4", media.metadata);
		assertEquals("true/false/{}", media.extra);
		// the optional volume stays absent until the player has one
		PlaybackStatus status = client.getStatus();
		assertEquals(PlaybackState.PLAYING, status.state);
		assertEquals(PlaybackErrorType.NONE, status.error);
		// Mute was set explicitly, so its presence flag travels with it.
		assertTrue(status.isSet[0] && status.mute);
		assertFalse(status.isSet[1]);
		client.setVolume(0.25);
		assertTrue(client.getStatus().isSet[1]);
		assertEquals(0.25, client.getVolume(), 0);
		client.pause();
		assertEquals(PlaybackState.PAUSED, client.getStatus().state);
	}

	@Test
	public void playerExceptionsReachTheCallerWithTheirCode() throws Exception {
		PlayerService client = client();
		PlayerException e = assertThrows(PlayerException.class, client::play);
		assertEquals(ServiceErrorCode.INVALID_STATE, e.code);
		// The exception's message crosses the wire along with its code.
		assertEquals("no source", e.getMessage());
		assertEquals(ServiceErrorCode.INVALID_STATE, assertThrows(PlayerException.class, client::getDuration).code);
		e = assertThrows(PlayerException.class, () -> client.setVolume(2));
		assertEquals(ServiceErrorCode.INVALID_ARGUMENT, e.code);
		assertEquals("volume 2.0", e.getMessage());
	}

	@Test
	public void failuresWithoutAResultAreApplicationExceptions() throws Exception {
		PlayerService client = client();
		// any other handler failure comes back as an EXCEPTION reply, and the connection goes on
		TApplicationException x = assertThrows(TApplicationException.class, () -> client.sendCommand(""));
		assertEquals(TApplicationException.INTERNAL_ERROR, x.getType());
		// a struct result the handler did not give
		x = assertThrows(TApplicationException.class, client::getMediaInfo);
		assertEquals(TApplicationException.MISSING_RESULT, x.getType());

		// an unknown method
		TProtocol raw = new TBinaryProtocol(socket);
		raw.writeMessageBegin(new TMessage("rewind", TMessageType.CALL, 42));
		new PlayArgs().write(raw);
		raw.writeMessageEnd();
		raw.getTransport().flush();
		TMessage reply = raw.readMessageBegin();
		// The reply is an EXCEPTION message that echoes sequence id 42 and carries UNKNOWN_METHOD.
		assertEquals(TMessageType.EXCEPTION, reply.type);
		assertEquals(42, reply.seqid);
		assertEquals(TApplicationException.UNKNOWN_METHOD, TApplicationException.read(raw).getType());
		// Finishing the reply keeps the stream aligned for the next exchange.
		raw.readMessageEnd();

		// a reply to another call than the one in flight
		raw.writeMessageBegin(new TMessage("getPosition", TMessageType.CALL, 42));
		new GetPositionArgs().write(raw);
		raw.writeMessageEnd();
		x = assertThrows(TApplicationException.class, client::getPosition);
		// That reply's id does not match the client's own call, so the client reports
		// BAD_SEQUENCE_ID.
		assertEquals(TApplicationException.BAD_SEQUENCE_ID, x.getType());
	}

	@Test
	public void aCallbackOffTheWireRemovesTheEqualOne() throws Exception {
		PlayerService client = client();
		Device device = new Device("TV", "uuid-1", 2);
		device.putRoute("inet", new sdk.base.core.data.Route("127.0.0.1", 4242));
		client.addStatusCallback(new Callback(new DeviceCallback(device, "status-cb")));
		// The second callback is built from a copy of the device and is equal to the first, so the
		// player's set keeps one entry.
		client.addStatusCallback(new Callback(new DeviceCallback(new Device(device), "status-cb")));
		assertEquals(1, player.callbacks.size());
		// The device survives serialization equal to the one sent.
		assertEquals(device, player.callbacks.iterator().next().deviceCallback.getDevice());
		// A fresh equal copy is enough to remove the entry, so removal works by equality and not
		// by identity.
		client.removeStatusCallback(new Callback(new DeviceCallback(new Device(device), "status-cb")));
		assertTrue(player.callbacks.isEmpty());
	}

	@Test
	public void statusCallbackReachesItsHandler() throws Exception {
		Object[] got = new Object[3];
		// Records the three arguments so the test can check what arrived at the handler.
		StatusCallback handler = (uuid, status, dur) -> {
			got[0] = uuid;
			got[1] = status;
			got[2] = dur;
		};
		StatusCallback client = new StatusCallbackService.ClientFactory()
				.getClient(serve(new StatusCallbackService.Processor<>(handler)));
		// Only volume is set, so the mute presence flag must still be false after the trip.
		PlaybackStatus status = new PlaybackStatus(PlaybackState.ERROR, PlaybackErrorType.ERROR_CHANNEL);
		status.setVolume(0.5);
		client.onStatusChange("uuid-1", status, 1234);
		assertEquals("uuid-1", got[0]);
		PlaybackStatus sent = (PlaybackStatus) got[1];
		assertEquals(PlaybackState.ERROR, sent.state);
		assertEquals(PlaybackErrorType.ERROR_CHANNEL, sent.error);
		assertFalse(sent.isSet[0]);
		assertEquals(0.5, sent.volume, 0);
		// The duration arrives as a boxed Long, so it is compared with 1234L.
		assertEquals(1234L, got[2]);
	}
}
