/*
 * Transport factory for the network channel. It looks up the target device's route for that
 * channel and builds a WhisperLinkTransport to it, naming this device's platform id as the caller.
 */
package sdk.base.core.channel.factory;

import app.transport.WhisperLinkTransport;

import com.amazon.whisperlink.platform.PlatformManager;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import sdk.base.core.channel.ChannelFactory;
import sdk.base.core.data.Device;
import sdk.base.core.data.Route;
import sdk.base.core.port.network.channel.NetworkChannel;

/**
 * Reaches a device's service through the router of its network channel, at the device's "inet"
 * route, as this device. Opening the transport throws ConnectionException with the router's code
 * when the router refuses.
 */
public class DefaultChannelFactory extends ChannelFactory {

    public DefaultChannelFactory() {
        super(NetworkChannel.ID);
    }

    @Override
    protected TTransport newTransport(Device device, String serviceId) throws TTransportException {
        // A device with no routes map at all is treated the same as one without this channel's
        // route.
        Route route = device.getRoutes() != null ? device.getRoutes().get(NetworkChannel.ID) : null;
        if (route == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No " + NetworkChannel.ID
                    + " route to " + device.uuid);
        }
        String self = PlatformManager.getInstance().getPlatformId();
        // The transport is returned unopened; connecting happens when the caller opens it.
        return new WhisperLinkTransport(route.getIpv4(), route.getPort(), serviceId, self, null,
                NetworkChannel.ID, self, false, false);
    }
}
