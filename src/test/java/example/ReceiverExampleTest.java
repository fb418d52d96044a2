/*
 * Publishes a LocalPlayer as the remote service example.player through WPReceiverAdaptor, then
 * connects a Thrift PlayerService client to it over the platform's network channel in the same
 * process. Status travels the other way: the controller hosts its own example.status callback
 * service, the receiver forwards the Player's listener events to it, and the test reads them from
 * a queue. The steps must run in order. Settings go into the app meta-data first, then register
 * and configure, then the waits for connection and service. The controller then connects, adds its
 * callback, acts and removes it, and the receiver shuts down last.
 */
package example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import app.model.ServiceInfo;
import app.player.Callback;
import app.player.DeviceCallback;
import app.player.rpc.*;
import app.router.ServiceRegistry;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.PlatformSettings;
import com.amazon.whisperlink.platform.registry.ServiceLookup;
import com.amazon.whisperlink.platform.registry.ServiceUpdates;
import com.amazon.whisperlink.services.android.ConnectionListener;
import com.amazon.whisperplay.fling.media.service.LocalPlayer;
import com.amazon.whisperplay.fling.media.service.PlayerStatus;

import fling.proxy.player.WPReceiverAdaptor;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.base.core.data.Device;
import sdk.base.core.port.network.channel.NetworkChannel;
import sdk.remote.link.rpc.media.player.StatusCallbackService;

/**
 * Publishes a local player as a remote PlayerService, controls it from a client and follows its
 * status. Run: mvn -B test -Dtest=ReceiverExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverExampleTest {

    /** A player that keeps its own state and tells its listeners of every change. */
    public static class Player implements LocalPlayer {
        /**
         * Iteration works on a snapshot, so a listener added or removed while changed loops never
         * causes ConcurrentModificationException.
         */
        public final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Only setMediaSource, play, pause and stop change the state.
         */
        public PlayerStatus.State state = PlayerStatus.State.NoSource;
        public String url, mime, command;
        double volume = 0.5;
        boolean mute;
        long position;

        /**
         * The state is set before listeners are told, so each fresh status they receive already
         * carries it.
         */
        void changed(PlayerStatus.State newState) {
            state = newState;
            for (StatusListener l : listeners) l.onStatusChange(getStatus(), getDuration());
        }
        /**
         * play, pause and seek throw without a source, while stop works at any time.
         */
        void needSource() {
            if (url == null) throw new IllegalStateException("no source");
        }
        public PlayerStatus getStatus() {
            // The error condition is always None, and volume and mute are copied in.
            PlayerStatus s = new PlayerStatus(state, PlayerStatus.ErrorCondition.None);
            s.setVolume(volume);
            s.setMute(mute);
            return s;
        }
        public void play() { needSource(); changed(PlayerStatus.State.Playing); }
        public void pause() { needSource(); changed(PlayerStatus.State.Paused); }
        public void stop() { changed(PlayerStatus.State.Finished); }
        public long getPosition() { return position; }
        public com.amazon.whisperplay.fling.media.service.MediaInfo getMediaInfo() {
            return new com.amazon.whisperplay.fling.media.service.MediaInfo(url, mime, null);
        }
        /**
         * Absolute sets the position outright, and any other mode adds to it: position 1000 with
         * ms 500 gives 1500.
         */
        public void seek(SeekMode mode, long ms) { needSource(); position = mode == SeekMode.Absolute ? ms : position + ms; }
        public void setMute(boolean mute) { this.mute = mute; }
        public void setPositionUpdateInterval(long intervalMs) { }
        public boolean isMute() { return mute; }
        public void setVolume(double volume) {
            // The range is 0 to 1 inclusive, and an out-of-range value throws before the field
            // changes.
            if (volume < 0 || volume > 1) throw new IllegalArgumentException("volume " + volume);
            this.volume = volume;
        }
        public void setPlayerStyle(String style) { }
        /**
         * Only video/ types are accepted; a null type throws NullPointerException.
         */
        public boolean isMimeTypeSupported(String mimeType) { return mimeType.startsWith("video/"); }
        public void addStatusListener(StatusListener listener) { listeners.add(listener); }
        public void sendCommand(String command) { this.command = command; }
        public void setMediaSource(String url, String mimeType, boolean buffer, boolean autoplay) {
            this.url = url;
            this.mime = mimeType;
            // autoplay goes straight to Playing, otherwise to ReadyToPlay; the test uses autoplay
            // so its first status is PLAYING.
            changed(autoplay ? PlayerStatus.State.Playing : PlayerStatus.State.ReadyToPlay);
        }
        public void removeStatusListener(StatusListener listener) { listeners.remove(listener); }
        /**
         * 60000 once a source is set, 0 before.
         */
        public long getDuration() { return url == null ? 0 : 60000; }
        public double getVolume() { return volume; }
    }

    @Test
    public void publishControlAndFollowAPlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The platform's network channel serves on loopback at a free port (app meta-data).
        Bundle settings = new Bundle();
        settings.putString(PlatformSettings.HOST, "127.0.0.1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = settings;

        // Receiver: publish the player as the service "example.player".
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch disconnected = new CountDownLatch(1);
        // The platform connects asynchronously; the latches turn onConnected and onDisconnected
        // into waits with a timeout.
        WPReceiverAdaptor.register(context, new ConnectionListener() {
            public void onConnected() { connected.countDown(); }
            public void onDisconnected() { disconnected.countDown(); }
            public void onConnectFailed(int errorCode) { }
            public void onDisconnectFailed(int errorCode) { }
        });
        Player player = new Player();
        // The player is configured before the connect wait, and the service is looked up
        // afterwards, each wait bounded at 20 seconds.
        WPReceiverAdaptor.configure("example.player", player);
        assertTrue(connected.await(20, TimeUnit.SECONDS));
        // The service is hosted just after onConnected; a controller elsewhere would discover it.
        ((ServiceRegistry) PlatformManager.getInstance().getComponent(ServiceLookup.class))
                .awaitService("example.player", 20000);

        // Controller: connect to the service through the router of the device's network channel.
        Device device = PlatformManager.getInstance().getDeviceDescription(true);
        // The transport reaches this device's own example.player service through the network
        // channel factory and must be opened before the client uses it.
        TTransport transport = PlatformManager.getInstance().getChannelFactory(null, NetworkChannel.ID)
                .createTransport(device, "example.player");
        transport.open();
        PlayerService client = new PlayerServiceClient.PlayerServiceClientFactory().getClient(new TBinaryProtocol(transport));

        // The controller hosts a StatusCallback and asks the player for its status changes.
        BlockingQueue<PlaybackStatus> statuses = new LinkedBlockingQueue<>();
        ServiceUpdates updates = PlatformManager.getInstance().getComponent(ServiceUpdates.class);
        // The controller's callback service pushes each status it receives onto the queue the test
        // polls.
        updates.registerCallback(new ServiceInfo("example.status", null, 0, false, 0),
                new StatusCallbackService.Processor<StatusCallback>((uuid, status, duration) -> statuses.add(status)));
        // Tells the player where to send status: this device's example.status service.
        Callback callback = new Callback(new DeviceCallback(device, "example.status"));
        client.addStatusCallback(callback);

        client.setMediaSource("http://127.0.0.1/movie.mp4", "video/mp4", false, true, null);
        // poll returns null on timeout, which fails here with NullPointerException rather than an
        // assertion message.
        assertEquals(PlaybackState.PLAYING, statuses.poll(20, TimeUnit.SECONDS).state);
        assertEquals("http://127.0.0.1/movie.mp4", client.getMediaInfo().source);
        client.pause();
        assertEquals(PlaybackState.PAUSED, statuses.poll(20, TimeUnit.SECONDS).state);
        client.removeStatusCallback(callback);
        // Removing the callback on the client must also detach the receiver's listener from the
        // Player.
        assertTrue("no status listener left on the player", player.listeners.isEmpty());
        transport.close();
        // The controller's callback service is unregistered before the receiver shuts down.
        updates.removeCallback("example.status");

        // Receiver: stop the service and disconnect from the platform.
        WPReceiverAdaptor.shutdown();
        // After shutdown, onDisconnected fires and the lookup no longer finds example.player.
        assertTrue(disconnected.await(20, TimeUnit.SECONDS));
        assertNull(PlatformManager.getInstance().getComponent(ServiceLookup.class).findService("example.player"));
    }
}
