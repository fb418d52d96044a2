/*
 * Base class for the per-channel transport makers. A factory starts out stopped, and start and
 * stop only flip a flag. createTransport refuses while stopped, and otherwise hands the work to
 * the subclass's newTransport.
 */
package sdk.base.core.channel;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import sdk.base.core.data.Device;

/**
 * Makes the transports that reach a device's service over one channel, while started.
 */
public abstract class ChannelFactory {
    private final String id;
    /**
     * Volatile, so a start or stop on one thread is seen by createTransport on another.
     */
    private volatile boolean started;

    protected ChannelFactory(String id) {
        this.id = id;
    }

    /**
     * @return the id of the channel the transports go over
     */
    public String getId() {
        return id;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * @return a transport to the device's service, to be opened by the caller
     * @throws TTransportException NOT_OPEN when the factory is stopped or the service can't be
     *                             reached over this channel
     */
    public TTransport createTransport(Device device, String serviceId) throws TTransportException {
        if (!started) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Channel factory " + id + " is stopped");
        }
        return newTransport(device, serviceId);
    }

    /**
     * Reached only through createTransport, after the started check. It returns an unopened
     * transport, or throws when the service is out of reach.
     */
    protected abstract TTransport newTransport(Device device, String serviceId) throws TTransportException;
}
