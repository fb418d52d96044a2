/*
 * Serves the platform's service registry over a socket to callers outside the application. start
 * opens a DirectSocketTransport at the bind host and port, builds a ThreadPoolServiceRouter over
 * that transport and the registry, and runs serve on its own named thread. stop ends the router
 * and drops both objects, and isReady and getRoute report on that state. Subclasses change the id,
 * address and port through the protected getters.
 */
package sdk.base.core.channel.external;

import app.router.ThreadPoolServiceRouter;
import app.transport.DirectSocketTransport;
import app.util.TaskRunner;

import com.amazon.whisperlink.platform.PlatformManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.thrift.transport.TTransportException;

import sdk.base.core.app.platform.ServiceRegistryComponent;
import sdk.base.core.channel.ExternalChannel;
import sdk.base.core.data.Route;
import sdk.base.core.util.Logger;
import sdk.base.core.util.NetworkEvent;
import sdk.base.core.util.Threads;

/**
 * A channel served by a ThreadPoolServiceRouter over a DirectSocketTransport, routing to the
 * platform's registry. This one, "local", serves other applications on this device, on loopback
 * at any free port; subclasses pick another address and port.
 */
public class DefaultExternalChannel implements ExternalChannel {
    private static final String TAG = "DefaultExternalChannel";

    /**
     * The id also names the router, its task runner and its thread, and appears in every log line.
     */
    private final String id;
    private ThreadPoolServiceRouter router;
    private DirectSocketTransport transport;

    public DefaultExternalChannel() {
        this("local");
    }

    protected DefaultExternalChannel(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * @return the address to listen on, null for all interfaces
     */
    protected String getBindHost() {
        return "127.0.0.1";
    }

    protected int getBindPort() {
        // Port 0 lets the system choose a free port; getRoute reports the port the transport then
        // holds.
        return 0;
    }

    /**
     * @return the address other devices reach the channel on
     */
    protected String getRouteAddress() throws TTransportException {
        return getBindHost();
    }

    /**
     * Starts serving: a failure to listen is logged, and the channel stays not ready.
     */
    @Override
    public synchronized void start() {
        // A second start while serving does nothing. If a start fails to listen, router stays null
        // and isReady stays false, so calling start again retries.
        if (router != null) {
            return;
        }
        String host = getBindHost();
        int port = getBindPort();
        try {
            transport = new DirectSocketTransport(host != null ? InetAddress.getByName(host) : null, port, id);
        } catch (TTransportException | UnknownHostException e) {
            Logger.error(TAG, "Channel " + id + " can't listen on " + host + ":" + port, e);
            return;
        }
        app.router.ServiceRegistry registry = (app.router.ServiceRegistry) PlatformManager.getInstance()
                .getComponent(ServiceRegistryComponent.class);
        final ThreadPoolServiceRouter serving = new ThreadPoolServiceRouter(transport, registry, false,
                new TaskRunner("Bridge_" + id, 64), id);
        // The router is set before its thread starts, so stop can end a router that has not begun
        // serving yet.
        router = serving;
        // serve runs on its own named thread, so start returns without waiting for it.
        Threads.runNamed("Router_" + id, new Runnable() {
            @Override
            public void run() {
                try {
                    serving.serve();
                } catch (TTransportException | IllegalStateException e) {
                    // IllegalStateException: stopped before it began to serve
                    Logger.warnWithCause(TAG, "Channel " + id + " stopped serving", e);
                }
            }
        });
        Logger.info(TAG, "Channel " + id + " serving on port " + transport.getPort());
    }

    @Override
    public synchronized void stop() {
        // A second stop, or a stop after a failed start, does nothing.
        if (router != null) {
            router.stop();
            router = null;
            transport = null;
        }
    }

    @Override
    public synchronized boolean isReady() {
        // False before start, after stop, and once the router has stopped on its own.
        return router != null && !router.isStopped();
    }

    @Override
    public synchronized Route getRoute() throws TTransportException {
        // Before start or after stop there is no port to report, so this throws instead of
        // returning a route.
        if (transport == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Channel " + id + " is not serving");
        }
        return new Route(getRouteAddress(), transport.getPort());
    }

    /**
     * A loopback channel does not depend on the network.
     */
    @Override
    public void onNetworkEvent(NetworkEvent event) {
        Logger.verbose(TAG, "Channel " + id + " ignores " + event);
    }
}
