/*
 * A channel that serves this device's services to others. Its owner starts and stops it, asks
 * whether it is ready and for a route to hand out, and tells it of network events.
 */
package sdk.base.core.channel;

import org.apache.thrift.transport.TTransportException;

import sdk.base.core.data.Route;
import sdk.base.core.util.NetworkEvent;

/**
 * A channel other devices reach this device's services through.
 */
public interface ExternalChannel {

    String getId();

    /**
     * @return whether the channel serves now, so its route can be handed out
     */
    boolean isReady();

    /**
     * @return how other devices reach this channel, or null when it has no route
     * @throws TTransportException when the route can't be worked out now
     */
    Route getRoute() throws TTransportException;

    void onNetworkEvent(NetworkEvent event);

    void start();

    void stop();
}
