/*
 * Runs the external channel with id "inet" on an address and port taken from the platform
 * settings. start reloads those settings and then starts the base channel; the bind, readiness and
 * route methods all read them, so they need start to have run first. Network events toggle
 * readiness when no fixed host is set, and the route address is the fixed host or the first IPv4
 * address found on an up, non-loopback interface.
 */
package sdk.base.core.port.network.channel;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.apache.thrift.transport.TTransportException;

import sdk.base.core.channel.external.DefaultExternalChannel;
import sdk.base.core.connection.ConnectionTimeout;
import sdk.base.core.util.Logger;
import sdk.base.core.util.NetworkEvent;

/**
 * The "inet" channel other devices reach this one through: it serves on the address and port the
 * {@link PlatformSettings} name (all interfaces and any free port by default), read at each start.
 * Bound to all interfaces, it is ready only while a network is connected, and its route carries
 * the device's IPv4 address.
 */
public class NetworkChannel extends DefaultExternalChannel {
    public static final String ID = "inet";

    private final Context context;
    private final ConnectionTimeout timeout;
    private PlatformSettings settings;
    /**
     * Starts true, so the channel counts as ready before any network event arrives.
     */
    private volatile boolean networkUp = true;

    public NetworkChannel(Context context, ConnectionTimeout timeout) {
        super(ID);
        this.context = context;
        this.timeout = timeout;
    }

    @Override
    public synchronized void start() {
        settings = new PlatformSettings(context);
        Logger.debug("NetworkChannel", "Starting, connection timeout " + timeout.getTimeout() + " ms");
        super.start();
    }

    @Override
    protected String getBindHost() {
        return settings.getNetworkHost();
    }

    @Override
    protected int getBindPort() {
        return settings.getNetworkPort();
    }

    @Override
    public synchronized boolean isReady() {
        // A fixed host keeps the channel ready whatever the network does; with none, a
        // disconnected event makes it not ready.
        return super.isReady() && (settings.getNetworkHost() != null || networkUp);
    }

    @Override
    protected String getRouteAddress() throws TTransportException {
        String host = settings.getNetworkHost();
        if (host != null) {
            return host;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down and loopback interfaces are passed over and IPv6 addresses are skipped; the
                // first IPv4 address in enumeration order wins.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            throw new TTransportException(TTransportException.UNKNOWN, "Can't read network interfaces", e);
        }
        // Reached when no up, non-loopback interface has an IPv4 address.
        throw new TTransportException(TTransportException.NOT_OPEN, "No IPv4 network address");
    }

    @Override
    public void onNetworkEvent(NetworkEvent event) {
        // Not synchronized: the volatile field lets isReady see the latest event.
        networkUp = event.isConnected();
        Logger.info("NetworkChannel", "Network " + (networkUp ? "up" : "down"));
    }
}
