/*
 * Transport factory for the "memory" channel. It serves only requests aimed at this device, and
 * takes the transport straight from the platform's service registry.
 */
package sdk.base.core.channel;

import com.amazon.whisperlink.platform.PlatformManager;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import sdk.base.core.app.platform.ServiceRegistryComponent;
import sdk.base.core.data.Device;

/**
 * Reaches services of this device's own registry directly, without a router.
 */
public class MemoryChannelFactory extends ChannelFactory {

    public MemoryChannelFactory() {
        super("memory");
    }

    @Override
    protected TTransport newTransport(Device device, String serviceId) throws TTransportException {
        PlatformManager manager = PlatformManager.getInstance();
        // A device other than this one can't be reached in memory, so the request fails as not
        // open.
        if (!manager.isSameDevice(device)) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not this device: " + device.uuid);
        }
        app.router.ServiceRegistry registry =
                (app.router.ServiceRegistry) manager.getComponent(ServiceRegistryComponent.class);
        TTransport transport = registry.findTransport(serviceId, 0);
        // An unknown service id fails the same way, so callers see one exception type for both
        // cases.
        if (transport == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No service " + serviceId);
        }
        return transport;
    }
}
