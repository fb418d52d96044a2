/*
 * Tests the receiver side inside Robolectric in two ways. In the first, WPReceiverAdaptor
 * publishes a LocalPlayer under a service name, and a client built on a platform network-channel
 * transport calls it back through the router. In the others, ProxyPlayerService is driven directly
 * to check how player status and refusals map to RPC types, and when status callbacks are kept or
 * dropped. Link supplies the loopback context and releases latches when the platform connects or
 * disconnects. Each test that touches the platform follows the same order: register or connect,
 * await connected, use the service, then shut down or disconnect and await disconnected.
 */
package fling.proxy.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import app.player.Callback;
import app.player.DeviceCallback;
import app.player.rpc.*;
import app.router.ServiceRegistry;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.PlatformSettings;
import com.amazon.whisperlink.platform.registry.ServiceLookup;
import com.amazon.whisperlink.services.android.ConnectionListener;
import com.amazon.whisperlink.services.android.WhisperLinkBinder;
import com.amazon.whisperplay.fling.media.service.LocalPlayer;
import com.amazon.whisperplay.fling.media.service.PlayerStatus;

import example.ReceiverExampleTest.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.base.core.data.Device;
import sdk.base.core.data.Route;
import sdk.base.core.port.network.channel.NetworkChannel;
import sdk.remote.link.service.ServiceHost;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

    /**
     * Lets the method references and lambdas passed to assertRefused throw checked exceptions,
     * which Runnable cannot.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws PlayerException with exactly this code. A normal return
     * fails with "not refused", and any other exception type propagates and fails the test.
     */
    private static void assertRefused(ServiceErrorCode code, Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (PlayerException e) {
            assertEquals(code, e.code);
        }
    }

    /** A platform connection, with a context whose network channel serves on loopback. */
    static class Link implements ConnectionListener {
        /**
         * Each latch is released once by the listener below. The tests await it for at most 20
         * seconds, so a platform that never connects fails the test instead of hanging it.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);

        Context context() {
            Context context = RuntimeEnvironment.getApplication();
            Bundle settings = new Bundle();
            settings.putString(PlatformSettings.HOST, "127.0.0.1");
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                    .applicationInfo.metaData = settings;
            return context;
        }
        public void onConnected() { connected.countDown(); }
        public void onDisconnected() { disconnected.countDown(); }
        /**
         * Failures are ignored here; a failed connect shows up only as the 20-second await
         * returning false.
         */
        public void onConnectFailed(int errorCode) { }
        public void onDisconnectFailed(int errorCode) { }
    }

    /** Each call of a remote client reaches the published player through the router. */
    @Test
    public void remoteClientCallsReachThePlayer() throws Exception {
        Link link = new Link();
        // Register comes before configure, and the test waits for both the connection and the
        // service before it builds a transport to it.
        WPReceiverAdaptor.register(link.context(), link);
        Player player = new Player();
        WPReceiverAdaptor.configure("test.player", player);
        assertTrue(link.connected.await(20, TimeUnit.SECONDS));
        ((ServiceRegistry) PlatformManager.getInstance().getComponent(ServiceLookup.class))
                .awaitService("test.player", 20000);

        Device device = PlatformManager.getInstance().getDeviceDescription(true);
        // The transport targets this same device and the published service name, so the call goes
        // out through the network channel and back through the router.
        TTransport transport = PlatformManager.getInstance().getChannelFactory(null, NetworkChannel.ID)
                .createTransport(device, "test.player");
        transport.open();
        PlayerService client = new PlayerServiceClient.PlayerServiceClientFactory().getClient(new TBinaryProtocol(transport));

        // With no source set, play is refused with INVALID_STATE and the status reports NO_SOURCE.
        assertRefused(ServiceErrorCode.INVALID_STATE, client::play);
        assertEquals(PlaybackState.NO_SOURCE, client.getStatus().state);
        // The last argument is the proxy URI, here a JSON string; the player records the mime
        // type, which is checked next.
        client.setMediaSource("http://127.0.0.1/a.mp4", "video/mp4", false, false, "{\"Manufacturer\":\"Acme\"}");
        assertEquals("video/mp4", player.mime);
        client.play();
        assertEquals(PlayerStatus.State.Playing, player.state);
        client.pause();
        // Absolute 5000 then relative 1000 must give 6000: the relative seek is added to the
        // current position.
        client.seek(SeekMode.ABSOLUTE, 5000);
        client.seek(SeekMode.RELATIVE, 1000);
        assertEquals(6000, client.getPosition());
        assertEquals(60000, client.getDuration());
        client.setVolume(0.25);
        // A volume of 2 is outside the accepted range; the refusal leaves the earlier 0.25 in
        // place, as the checks below show.
        assertRefused(ServiceErrorCode.INVALID_ARGUMENT, () -> client.setVolume(2));
        client.setMute(true);
        PlaybackStatus status = client.getStatus();
        // The seeks after pause leave the state PAUSED.
        assertEquals(PlaybackState.PAUSED, status.state);
        assertEquals(0.25, status.volume, 0);
        assertTrue(status.mute);
        assertEquals(0.25, client.getVolume(), 0);
        assertTrue(client.isMute());
        MediaInfo info = client.getMediaInfo();
        assertEquals("http://127.0.0.1/a.mp4", info.source);
        // The MediaInfo metadata field carries the mime type given to setMediaSource.
        assertEquals("video/mp4", info.metadata);
        assertTrue(client.isMimeTypeSupported("video/webm"));
        assertFalse(client.isMimeTypeSupported("audio/mp3"));
        client.sendCommand("subtitles on");
        assertEquals("subtitles on", player.command);
        transport.close();

        // Shutdown is only complete once the listener reports disconnected, which is awaited next.
        WPReceiverAdaptor.shutdown();
        assertTrue(link.disconnected.await(20, TimeUnit.SECONDS));
    }

    /**
     * Wraps a player in ProxyPlayerService under "rules.player" without any platform connection,
     * so its methods can be called in-process.
     */
    private static ProxyPlayerService service(LocalPlayer player) {
        return new ProxyPlayerService(RuntimeEnvironment.getApplication(), "rules.player", player);
    }

    @Test
    public void statusIsMappedWithVolumeAndMuteOnlyWhenReported() throws Exception {
        // A one-element array lets the anonymous player return whatever status the loop below
        // sets.
        final PlayerStatus[] current = new PlayerStatus[1];
        ProxyPlayerService service = service(new Player() {
            @Override public PlayerStatus getStatus() { return current[0]; }
        });
        // Each row holds the LocalPlayer state, its error condition, the expected PlaybackState
        // and the expected PlaybackErrorType.
        String[][] cases = {
                {"NoSource", "None", "NO_SOURCE", "NONE"},
                {"PreparingMedia", "WarningBandwidth", "PREPARING_MEDIA", "WARNING_BANDWIDTH"},
                {"ReadyToPlay", "WarningContent", "READY_TO_PLAY", "WARNING_CONTENT"},
                {"Playing", "None", "PLAYING", "NONE"},
                {"Paused", "None", "PAUSED", "NONE"},
                {"Seeking", "ErrorChannel", "SEEKING", "ERROR_CHANNEL"},
                {"Finished", "ErrorContent", "FINISHED", "ERROR_CONTENT"},
                {"Error", "ErrorUnknown", "ERROR", "ERROR_UNKNOWN"},
        };
        for (String[] c : cases) {
            current[0] = new PlayerStatus(PlayerStatus.State.valueOf(c[0]), PlayerStatus.ErrorCondition.valueOf(c[1]));
            PlaybackStatus status = service.getStatus();
            assertEquals(PlaybackState.valueOf(c[2]), status.state);
            assertEquals(PlaybackErrorType.valueOf(c[3]), status.error);
            // isSet[0] is the mute flag and isSet[1] the volume flag; neither is set while the
            // player's status reports neither.
            assertFalse(status.isSet[0] || status.isSet[1]);
        }
        // Changes the last status (Error, ErrorUnknown) in place, so the next getStatus sees a
        // volume but still no mute.
        current[0].setVolume(0.7);
        PlaybackStatus status = service.getStatus();
        assertEquals(0.7, status.volume, 0);
        assertTrue(status.isSet[1]);
        assertFalse("mute not reported", status.isSet[0]);
    }

    @Test
    public void refusalsAreMappedToErrorCodes() throws Exception {
        // On a player with no source, seek and pause give INVALID_STATE and a negative volume
        // gives INVALID_ARGUMENT. The UnsupportedOperationException from setPlayerStyle and a null
        // mime type both come back as INTERNAL_ERROR.
        ProxyPlayerService service = service(new Player() {
            @Override public void setPlayerStyle(String style) { throw new UnsupportedOperationException("no styles"); }
        });
        assertRefused(ServiceErrorCode.INVALID_STATE, () -> service.seek(SeekMode.ABSOLUTE, 1));
        assertRefused(ServiceErrorCode.INVALID_STATE, service::pause);
        assertRefused(ServiceErrorCode.INVALID_ARGUMENT, () -> service.setVolume(-1));
        assertRefused(ServiceErrorCode.INTERNAL_ERROR, () -> service.setPlayerStyle("dark"));
        assertRefused(ServiceErrorCode.INTERNAL_ERROR, () -> service.isMimeTypeSupported(null));
    }

    @Test
    public void unreachableCallbackIsDroppedAfterMoreThanTenFailuresInARow() throws Exception {
        Link link = new Link();
        // The binder is connected directly, with no receiver registered, only so the platform is
        // up while callbacks are delivered.
        WhisperLinkBinder.connect(link.context(), link);
        assertTrue(link.connected.await(20, TimeUnit.SECONDS));
        Player player = new Player();
        ProxyPlayerService service = service(player);
        // deliveries run at once on the notifying thread, counted
        AtomicInteger deliveries = new AtomicInteger();
        // Runs each delivery inline on the notifying thread and counts it, so the count equals the
        // notifications handed to the executor.
        service.setExecutorHandle(new ServiceHost.ExecutorHandle() {
            public void execute(Runnable runnable) {
                deliveries.incrementAndGet();
                runnable.run();
            }
            public void shutdown() { }
        });
        Device noRoute = new Device("controller", "controller-uuid", 1);
        // An empty route map gives the controller no way to be reached, so every delivery to this
        // callback fails.
        noRoute.setRoutes(new HashMap<String, Route>());
        Callback callback = new Callback(new DeviceCallback(noRoute, "controller.status"));
        service.addStatusCallback(callback);
        // Adding the same callback twice leaves a single listener on the player.
        service.addStatusCallback(callback);
        assertEquals(1, player.listeners.size());

        // Each stop notifies once; the first 11 failed deliveries are all still attempted.
        for (int i = 1; i <= 11; i++) {
            player.stop();
            assertEquals(i, deliveries.get());
        }
        // After 11 failures in a row the callback has been dropped, so the 12th stop reaches no
        // executor and the count stays at 11.
        player.stop();
        assertEquals("dropped after the 11th failure", 11, deliveries.get());

        // Adding the dropped callback again registers it anew, and the next stop is delivered
        // (count 12).
        service.addStatusCallback(callback);
        player.stop();
        assertEquals("added again", 12, deliveries.get());

        List<Runnable> queued = new ArrayList<>();
        // This executor only queues deliveries, so a notification can be pending while the
        // callback is removed.
        service.setExecutorHandle(new ServiceHost.ExecutorHandle() {
            public void execute(Runnable runnable) { queued.add(runnable); }
            public void shutdown() { }
        });
        player.stop();
        // Removal takes the listener off the player even while a delivery for it is still queued.
        service.removeStatusCallback(callback);
        assertTrue(player.listeners.isEmpty());
        queued.get(0).run(); // the notification queued before the removal contacts no one
        // After a removal, adding the same callback registers a fresh listener instead of counting
        // it as still present.
        service.addStatusCallback(callback);
        assertEquals("registered again after its removal", 1, player.listeners.size());
        WhisperLinkBinder.disconnect(link);
        assertTrue(link.disconnected.await(20, TimeUnit.SECONDS));
    }
}
