/*
 * Accepts connections on a Thrift server transport and connects each caller to a registered
 * service or callback. serve() loops on accept() and spawns one named ConnectionHandler thread per
 * connection. The handler checks the requested service against the registry and its descriptor,
 * then finds the endpoint's transport and submits TransportBridge tasks to the executor that copy
 * bytes in each direction. The AtomicBoolean stopped is shared by serve(), stop(), restart() and
 * setServerTransport(). A restart runs in this order: stop(), optionally setServerTransport(),
 * then restart(), then serve().
 */
package app.router;

import app.exception.ConnectionException;
import app.model.ServiceInfo;
import app.service.ServiceDescriptor;
import app.transport.DirectSocketTransport;
import app.transport.WhisperLinkTransport;
import app.util.Log;
import app.util.TaskRunner;
import app.util.Threads;
import app.util.Utils;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Incoming connection router to any endpoint
 * <p>
 * Services, Callbacks or Applications. Each accepted connection is handed to a
 * handler thread, which looks up the target endpoint and bridges both transports
 * on the executor.
 */
public class ThreadPoolServiceRouter {

    /**
     * How long to wait for a service to become available.
     */
    private static long waitTimeout = TimeUnit.SECONDS.toMillis(30);

    /**
     * Builds a metric name for a transport. A null transport gives null, and any transport that is
     * not a WhisperLinkTransport gives its simple class name with the prefix ignored. A
     * WhisperLinkTransport gives prefix + sanitized service id + "_" + channel, e.g. prefix
     * "ROUTER_ACCEPT_" and channel "inet" give "ROUTER_ACCEPT_<sanitized id>_inet".
     */
    private static String metricName(TTransport transport, String metricPrefix) {
        if (transport == null) {
            return null;
        }
        if (!(transport instanceof WhisperLinkTransport)) {
            return transport.getClass().getSimpleName();
        } else {
            WhisperLinkTransport tt = (WhisperLinkTransport) transport;
            String channel = tt.getChannelName();
            return String.format(
                    "%s%s_%s",
                    metricPrefix,
                    Utils.sanitizeId(tt.getServiceName()),
                    channel);
        }
    }

    /**
     * Suffix appended to logTag to name each handler thread: "_ConnId=" followed by the
     * WhisperLink connection id, or "?" for any other transport type.
     */
    private static String connectionTag(TTransport trans) {
        String retv = "_ConnId=";
        if (trans instanceof WhisperLinkTransport) {
            retv += ((WhisperLinkTransport) trans).getConnectionId();
        } else {
            retv += "?";
        }
        return retv;
    }

    //Log Tag for this class
    private String logTag = "TThreadPoolServiceRouter";

    //Whether this router serves secure connections
    private final boolean secure;

    //The channelName for this server.
    private final String channel;

    //Back off the executor once serving ends
    private boolean throttle;

    // Runs the transport bridges
    private TaskRunner executor;

    //Registry of services and callbacks
    private final ServiceRegistry registry;

    //The Standard Transport object
    private TServerTransport serverTransport;

    //"Stopped lifecycle flag"
    private final AtomicBoolean stopped = new AtomicBoolean();

    /**
     * Interrupts rather than closes the server transport, which is Thrift's way of breaking a
     * blocked accept(). Used by stop() and by serve() when it cannot start; with no transport it
     * only logs.
     */
    private void stopServerSocket() {
        if (serverTransport != null) {
            Log.info(logTag, "Server socket stopping :" + channel + ": is secure? :" + secure);
            serverTransport.interrupt();
        } else {
            Log.info(logTag,
                    "Server socket null when stopping :" + channel + ": is secure? :" + secure);
        }
    }


    public ThreadPoolServiceRouter(TServerTransport transport, ServiceRegistry registry,
                                   boolean secure, TaskRunner executor, String channel) {
        // For channel "inet" the tag becomes "TThreadPoolServiceRouter: INET: ", and a null
        // channel gives "... null: ". Every log line and handler thread name starts with it.
        this.logTag = String.format("%s: %s: ", this.logTag,
                (channel != null) ? channel.toUpperCase() : "null");
        this.secure = secure;
        throttle = false;
        this.executor = executor;
        this.registry = registry;
        serverTransport = transport;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Reflects the current server transport, which setServerTransport() can replace while the
     * router is stopped.
     */
    public boolean isUsingDirectSocket() {
        return this.serverTransport instanceof DirectSocketTransport;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isStopped() {
        return stopped.get();
    }

    /**
     * Loop waiting for connections and dispatching processor to handle each
     * incoming connection.
     */
    public void serve() throws TTransportException {
        // serve() cannot run on a stopped router or without a transport. After stop(), restart()
        // must be called before serving again; the socket is still interrupted here so the failure
        // is logged.
        if (stopped.get() || serverTransport == null) {
            //If serverTransport is null, we can't do anything at all.
            stopServerSocket();
            throw new IllegalStateException("Fail to serve the thread pool"
                    + ", stopped=" + stopped.get()
                    + ", serverTransport=" + serverTransport);
        }

        try {
            Log.debug(logTag,
                    "Starting to listen on :" + channel + ": isSecure :" + secure);
            // A listen failure interrupts the socket and is rethrown with the original exception
            // kept as its cause.
            serverTransport.listen();
        } catch (TTransportException ttx) {
            stopServerSocket();
            throw new TTransportException("Error occurred during listening", ttx);
        }

        // One metrics session covers the whole serve run. It is handed to every ConnectionHandler
        // through setMetrics(), so handler threads record into the same session, and it is
        // recorded once in the finally block.
        Log.Metrics.Session session = Log.startSession();

        TTransport client;
        String serverSetupMetric;
        try {
            // The flag is checked before every accept(). When stop() interrupts a blocked
            // accept(), the resulting exception is caught below, and the loop ends at its next
            // check unless the exception is rethrown.
            while (!stopped.get()) {
                try {
                    client = serverTransport.accept();
                    Log.debug(logTag,
                            "Accepted connection on :" + channel + ": isSecure :" + secure + ": client :" + client);
                } catch (ConnectionException e) {
                    // Counter names include the error type and channel, e.g. type 699 on channel
                    // "inet" gives "ROUTER_WPTE_ERROR_CODE_699_inet". This clause comes before the
                    // TTransportException one, so its failures are counted under the WPTE prefix.
                    Log.record(session,
                            String.format("%s%s_%s",
                                    "ROUTER_WPTE_ERROR_CODE_",
                                    e.getType(),
                                    channel),
                            Log.Metrics.Op.COUNTER,
                            1.0);
                    Log.debug(logTag, "Incoming connection exception."
                            + " Code: " + e.getType()
                            + " in " + channel + ": is secure? " + secure);
                    // Type 699 is logged only at info level and any other type at severe; either
                    // way the loop goes on to the next accept().
                    if (e.getType() == 699) {
                        Log.info(logTag, "Remote side closed prematurely. Ignoring exception.");
                    } else {
                        Log.severe(logTag, "Incoming connection failed: ", e);
                    }
                    continue;
                } catch (TTransportException ttx) {
                    Log.record(session,
                            String.format("%s%s_%s",
                                    "ROUTER_TTE_ERROR_CODE_",
                                    ttx.getType(),
                                    channel),
                            Log.Metrics.Op.COUNTER,
                            1.0);
                    Log.warn(logTag,
                            "Incoming connection failed during accept :" + ttx.getType(), ttx);
                    // Only SERVER_SOCKET_FAILED ends serve() from an accept error. The rethrow
                    // passes through the outer catch, which logs it again, and the finally block.
                    // Every other accept error is counted and skipped.
                    if (ttx.getType() == DirectSocketTransport.SERVER_SOCKET_FAILED) {
                        Log.debug(logTag,
                                "Server Socket exception. Exiting accept()");
                        throw ttx;
                    }
                    continue;
                }
                // A connection accepted while stop() was running is closed and serve() returns
                // without handing it off.
                if (stopped.get()) {
                    //if the connection was initiated right as stop() was invoked
                    //Don't serve it, just vaporize it ASAP.
                    if (client != null && client.isOpen()) client.close();
                    // Returning from inside the try still runs the finally block that records the
                    // session, but it skips the throttle backoff at the end of serve().
                    return;
                }

                // Reset on every connection so the REMOVE_TIMER in the rejection handler never
                // drops the previous connection's timer name.
                serverSetupMetric = null;
                try {
                    // This timer is stopped by ConnectionHandler.run() once the bridges are open,
                    // or removed there on failure. Both ends use the same name because it is built
                    // from the same transport and prefix and recorded into the same session.
                    serverSetupMetric = metricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                    Log.record(session,
                            serverSetupMetric,
                            Log.Metrics.Op.START_TIMER,
                            0.0);
                    String acceptedMessage =
                            metricName(client, "ROUTER_ACCEPT_");
                    Log.record(session,
                            acceptedMessage,
                            Log.Metrics.Op.COUNTER, 1.0);

                    // The handler runs on its own spawned thread, not on the executor; only the
                    // transport bridges are submitted to the executor. An example thread name is
                    // "TThreadPoolServiceRouter: INET: _ConnId=42".
                    ConnectionHandler hc = new ConnectionHandler(client);
                    hc.setMetrics(session);
                    Threads.spawnNamed(logTag + connectionTag(client), hc);
                } catch (RejectedExecutionException ex) {
                    //Remove a failed connection setup, we won't track it.
                    Log.record(session,
                            serverSetupMetric,
                            Log.Metrics.Op.REMOVE_TIMER,
                            0.0);

                    // Records the session with a null name, the same call serve() makes when its
                    // session ends.
                    Log.record(session,
                            null,
                            Log.Metrics.Op.RECORD,
                            0.0);

                    Log.error(logTag,
                            "Execution Rejected, this should not be possible if shutdowns are called correctly",
                            ex);
                    // Only a WhisperLinkTransport can carry an error code; other transports are
                    // just closed.
                    if (client instanceof WhisperLinkTransport) {
                        ((WhisperLinkTransport) client).setErrorCode(504);
                    }
                    if (client != null && client.isOpen()) client.close();
                }

            }
        } catch (Exception e) {
            // Java's precise rethrow lets this catch-all rethrow e while serve() declares only
            // TTransportException, because no other checked exception can come out of the try
            // body.
            Log.severe(logTag,
                    "Exception while Serving...", e);
            throw e;
        } finally {
            try {
                // Guarded so that a metrics failure cannot replace an exception already on its way
                // out of the loop.
                Log.record(session, null, Log.Metrics.Op.RECORD, 0.0);
            } catch (Exception ex) {
                Log.error(logTag,
                        "Metrics bug", ex);
            }
        }

        // Reached only after a normal exit from the loop, and only when throttle is set; the
        // constructor sets it to false.
        if (throttle) {
            executor.backoff(2000L, 5000L);
        }
    }

    /**
     * The transport may be replaced only when none is set or the router is stopped. Replacing it
     * on a running router would leave serve() blocked in accept() on the old transport, so that
     * case throws.
     */
    public void setServerTransport(TServerTransport st) {
        if (this.serverTransport == null || stopped.get() == true) {
            this.serverTransport = st;
        } else {
            throw new IllegalStateException("Cannot reset an active server transport for channel :" + channel
                    + ". is secure? :" + secure);
        }
    }

    /**
     * Clears the stopped flag so the server can accept incoming connections again.
     */
    public void restart() {
        // Only clears the flag, and a running router is left unchanged. It does not listen; the
        // next serve() call calls listen() on the current transport.
        stopped.compareAndSet(true, false);
    }

    public void stop() {
        // compareAndSet makes stop() idempotent: only the first call interrupts the server
        // transport, which breaks accept() out so the loop can see the flag.
        if (stopped.compareAndSet(false, true)) {
            Log.info(logTag, "stop(), secure=" + secure);
            stopServerSocket();
        } else {
            Log.info(logTag, "stop(), server socket already closed, secure=" + secure);
        }
    }

    /**
     * "Bridge" that copies the data read from one transport to another.
     */
    private static class TransportBridge implements Runnable {

        private final String bridgeName;
        private final TTransport inTransport;
        private final TTransport outTransport;
        /**
         * Built from the input transport, so the service-to-client bridge may get a class-name
         * metric if the service transport is not a WhisperLinkTransport.
         */
        private final String metricName;
        private final Log.Metrics.Session metrics;

        public TransportBridge(TTransport inTransport, TTransport outTransport, String bridgeName) {
            this.inTransport = inTransport;
            this.outTransport = outTransport;
            this.bridgeName = bridgeName;
            this.metricName = metricName(inTransport,
                    "SERVER_METHOD_CALL_PROCESSING_TIME_");

            // Each bridge has its own metrics session, separate from the serve() session, and
            // records it when the bridge ends.
            this.metrics = Log.startSession();
        }

        /**
         * Copies up to 4096 bytes at a time from input to output. The loop ends when read()
         * returns zero or less or when an exception is thrown. Each chunk's write and flush is
         * timed.
         */
        public void run() {
            final String TAG = "TThreadPoolServiceRouter.TransportBridge";
            Log.info(TAG, "Starting bridge " + bridgeName
                    + ", in=" + inTransport + ", out_=" + outTransport);
            // With a missing end, the bridge returns without closing either transport and without
            // recording its session.
            if (inTransport == null || outTransport == null) {
                return;
            }

            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = inTransport.read(buffer, 0, buffer.length)) > 0) {
                    Log.record(this.metrics,
                            metricName, Log.Metrics.Op.START_TIMER, 0.0);
                    outTransport.write(buffer, 0, n);
                    // Flushing after every chunk passes each piece to the peer at once instead of
                    // waiting for the buffer to fill.
                    outTransport.flush();
                    Log.record(this.metrics,
                            metricName, Log.Metrics.Op.STOP_TIMER, 0.0);
                }
            } catch (TTransportException transportException) {
                // A write that failed after START_TIMER has no STOP_TIMER, so the pending timer is
                // dropped rather than left open.
                Log.record(this.metrics,
                        metricName, Log.Metrics.Op.REMOVE_TIMER, 0.0);
                String transportExceptionMessage;
                // END_OF_FILE and NOT_OPEN are treated as normal closes and logged at info level;
                // any other transport type is logged as an error.
                if (transportException.getType() == TTransportException.END_OF_FILE) {
                    transportExceptionMessage = bridgeName
                            + " closed connection. EOF Reached. Message : " + transportException.getMessage();
                    Log.info(TAG, transportExceptionMessage);
                } else if (transportException.getType() == TTransportException.NOT_OPEN) {
                    transportExceptionMessage = bridgeName
                            + " closed connection. Socket Not Open. Message : " + transportException.getMessage();
                    Log.info(TAG, transportExceptionMessage);
                } else {
                    transportExceptionMessage = "Transport error on " + bridgeName;
                    Log.error(TAG, transportExceptionMessage, transportException);
                }
            } catch (Exception ex) {
                Log.record(this.metrics,
                        metricName, Log.Metrics.Op.REMOVE_TIMER, 0.0);
                String exceptionMessage = "Error occurred during processing of message"
                        + " in " + bridgeName
                        + " message:" + ex.getMessage();
                Log.error(TAG, exceptionMessage, ex);
            } finally {
                // Both bridges of a connection share the same two transports, so whichever bridge
                // finishes first closes the pair for the other direction as well.
                outTransport.close();
                inTransport.close();
                Log.record(this.metrics, null, Log.Metrics.Op.RECORD, 0.0);
            }
        }
    }

    /**
     * An inner class, so it uses the enclosing router's registry, executor, secure flag, channel
     * and logTag.
     */
    class ConnectionHandler implements Runnable {

        private final TTransport transport;
        /**
         * Stays null until setMetrics(); serve() always sets it before spawning the handler
         * thread.
         */
        private Log.Metrics.Session metrics = null;

        public ConnectionHandler(TTransport transport) {
            this.transport = transport;
        }

        /**
         * Opens the service transport and the associated one, then starts the bridges
         * between them and the client.
         *
         * @throws TTransportException if a transport can't be opened or no bridge thread is available
         */
        private void openBridges(WhisperLinkTransport client, TTransport in, TTransport associated) throws TTransportException {
            // For a WhisperLink service transport, the attach steps run in a fixed order: the
            // service side attaches to the client before open(), and the client attaches back to
            // it after open() succeeds.
            boolean isWhisperTransport = (in instanceof WhisperLinkTransport);
            if (isWhisperTransport) {
                ((WhisperLinkTransport) in).attachTo(client);
            }
            // The service transport is opened before any bridge is submitted, so no bridge reads
            // from a transport that is not open yet.
            in.open();

            if (isWhisperTransport) {
                client.attachFrom((WhisperLinkTransport) in);
            }

            try {
                // Two bridges give full duplex: client to service and service to client. Task
                // names carry the connection id, e.g. "Ext-Svc:42" and "Svc-Ext:42".
                executor.submit("Ext-Svc:" + client.getConnectionId(),
                        new TransportBridge(client, in, "External->Service Connection Id: " + client.getConnectionId()));
                executor.submit("Svc-Ext:" + client.getConnectionId(),
                        new TransportBridge(in, client, "Service->External Connection Id: " + client.getConnectionId()));

                // The associated link gets only one bridge, from the client's associated transport
                // into the service; nothing is copied back the other way.
                if (associated != null && client.isAssociated()) {
                    associated.open();
                    executor.submit("Assoc-Svc:" + client.getConnectionId(),
                            new TransportBridge(client.getAssociated(), associated, "External(Associated)->Service"));
                }
            } catch (RejectedExecutionException e) {
                Log.notice(logTag, "Transport bridge thread pool full. Connection Id: "
                        + client.getConnectionId() + " Cannot execute connection :" + e.getMessage());
                // run() closes the client and service ends; the associated one is closed here.
                if (associated != null && associated.isOpen()) {
                    associated.close();
                }
                // Code 1001 is not 1002, so run() turns it into error code 500 for the client.
                throw new ConnectionException(1001);
            }
        }

        /**
         * Finds the transport of a running callback; removes the callback if none is found.
         *
         * @throws TTransportException if no callback is running
         */
        private TTransport lookupCallback(WhisperLinkTransport client, String serviceName, int port) throws TTransportException {
            // Unlike lookupService(), there is no wait here. A missing callback is removed from
            // the registry by its service name, and the client gets code 404.
            TTransport in;
            in = registry.findTransport(serviceName, port);
            if (in == null) {
                registry.removeCallback(serviceName);
                client.setErrorCode(404);
                throw new TTransportException("No running callback found for connection," + " sid=" + serviceName);
            }
            return in;
        }

        /**
         * Waits for the service to be available and finds its transport.
         *
         * @throws TTransportException if service is not found
         */
        private TTransport lookupService(WhisperLinkTransport client, String serviceName, int port) throws InterruptedException, TTransportException {
            TTransport in;
            // Blocks for up to waitTimeout (30 seconds) for the service to register, then looks up
            // its transport by sid and port.
            registry.awaitService(serviceName, waitTimeout);
            in = registry.findTransport(serviceName, port);
            if (in == null) {
                Log.warning(logTag, "Service is null: " + serviceName);
                client.setErrorCode(404);
                throw new TTransportException("No running service found for connection," + " sid=" + serviceName);
            }
            return in;
        }

        /**
         * Return Valid {@link ServiceInfo} if registered sid is connectable(exists and can be run now), otherwise throw TTransportException
         */
        private ServiceInfo resolveService(String sid, WhisperLinkTransport client) throws TTransportException {
            // Checks run in this order, and the first failure sets the client's code and throws:
            // not registered (404), symmetric discovery from an unknown device (505), local-only
            // (404), security mismatch (404), then direct connection not allowed (506).
            ServiceInfo se = registry.findService(sid);
            if (se == null) {
                client.setErrorCode(404);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }

            ServiceDescriptor descriptor = new ServiceDescriptor(se);

            String deviceId = client.getDeviceId();

            boolean symmetric = descriptor.requiresSymmetricDiscovery();

            Log.info(logTag, "Service: " + descriptor.getName() + " requires symmetric discovery=" + symmetric);

            if (symmetric && (Utils.findDevice(deviceId) == null)) {
                client.setErrorCode(505);
                throw new TTransportException("Incoming connection is from unknown device=" + deviceId);
            }

            if (descriptor.isLocalOnly()) {
                client.setErrorCode(404);
                throw new TTransportException("Local service " + sid + " can't be executed from remote device!");
            }

            // Security must match exactly in both directions. A secure service fails on an
            // insecure router, and a non-secure service fails on a secure router.
            if (descriptor.requiresSecure() != secure) {
                client.setErrorCode(404);
                throw new TTransportException("This service requires a secure connection.");
            }

            // A direct application connection needs the service's permission
            if (client.isDirect() && !Utils.allowsDirectConnect(se.directAllowed)) {
                client.setErrorCode(506);
                throw new TTransportException("Service does not allow direct application connection");
            }
            return se;
        }

        /**
         * Sets the metrics session used while setting up the connection.
         */
        public void setMetrics(Log.Metrics.Session metrics){
            this.metrics=metrics;
        }

        @Override
        public void run() {

            // Same name as the timer that serve() started for this transport, so this handler can
            // stop or remove it.
            String serverSetupMetric = metricName(transport,
                    "SERVER_CONNECTION_SETUP_TIME_");

            /** Output {@link TTransport} connected to service or remote app or callback*/
            TTransport out = null;

            try {
                // Any other transport type goes to the catch below, which closes it.
                if (!(transport instanceof WhisperLinkTransport)) {
                    throw new TTransportException("Wrong TTransport returned from server." +
                            "  Does not implement TWhisperLinkTransport.");
                }

                /** Input {@link TTransport} of external client. */
                WhisperLinkTransport client = (WhisperLinkTransport) (transport);
                // The caller is registered before the service is resolved, so connections that
                // fail later are registered too.
                registry.registerConnection(client.getCallerId(), client.getCallerChannel());

                String sid = client.getServiceName();

                Log.debug(logTag, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s",
                        sid, client.getDeviceId(), client.getConnectionId(), client.getChannelName()));

                ServiceInfo se = resolveService(sid, client);

                /* Look up the endpoint, retrying if it turns out to be gone */
                boolean ok = false;
                boolean found = false;
                // Allows at most two attempts. A second attempt happens only for a service whose
                // bridge setup failed with NOT_OPEN; the stale entry is removed first. For
                // example, NOT_OPEN on both attempts takes retry from 2 to 1 to 0, and the check
                // after the loop then throws with code 500.
                int retry = 2;
                while (retry > 0 && !found) {
                    retry--;
                    int port = se.getPort();
                    TTransport associated = null;

                    // A callback sets found at once, so it is never tried a second time, even
                    // after NOT_OPEN.
                    if (Utils.isCallbackService(se)) {
                        out = lookupCallback(client, sid, port);
                        found = true;
                    } else {
                        out = lookupService(client, sid, port);
                        if (client.isAssociated()) {
                            // A second transport from the same sid and port lookup, used as the
                            // service end of the associated link.
                            associated = registry.findTransport(sid, port);
                        }
                    }

                    try {
                        openBridges(client, out, associated);
                        // Now that bridges are open set client status to connected
                        client.markConnected();

                        Log.record(this.metrics,
                                serverSetupMetric,
                                Log.Metrics.Op.STOP_TIMER,
                                0.0);

                        ok = true;
                        break;
                    } catch (ConnectionException e) {
                        Log.record(this.metrics,
                                String.format("%s%s_%s",
                                        "ROUTER_WPTE_ERROR_CODE_",
                                        e.getType(),
                                        channel),
                                Log.Metrics.Op.COUNTER,
                                1.0);

                        // Drop the setup timer on error
                        Log.record(this.metrics,
                                serverSetupMetric,
                                Log.Metrics.Op.REMOVE_TIMER,
                                0.0);

                        // A ConnectionException of type 1002 gives the client 503; any other type,
                        // including 1001 from openBridges(), gives 500. It is rethrown without
                        // retry.
                        if (e.getType() != 1002) {
                            client.setErrorCode(500);
                        } else {
                            client.setErrorCode(503);
                        }
                        throw e;
                    } catch (TTransportException ex) {

                        // Drop the setup timer on error
                        Log.record(this.metrics,
                                serverSetupMetric,
                                Log.Metrics.Op.REMOVE_TIMER,
                                0.0);

                        // Only NOT_OPEN counts as a stale endpoint worth retrying; any other
                        // transport error is counted, given code 500 and rethrown.
                        if (ex.getType() != TTransportException.NOT_OPEN) {
                            Log.record(this.metrics,
                                    String.format("%s%s_%s",
                                            "ROUTER_TTE_ERROR_CODE_",
                                            ex.getType(),
                                            channel),
                                    Log.Metrics.Op.COUNTER,
                                    1.0);

                            client.setErrorCode(500);
                            throw ex;
                        }
                        // The registered endpoint is gone: deregister it and retry
                        Log.debug(logTag, "Unable to connect to service, deregistering: " + se);

                        if (Utils.isCallbackService(se)) {
                            Log.record(this.metrics,
                                    String.format("%s%s_%s",
                                           "ROUTER_TTE_ERROR_CODE_",
                                           "CALLBACK_NOT_PRESENT",
                                            channel),
                                    Log.Metrics.Op.COUNTER,
                                    1.0);
                            // Removed here by the callback id from ServiceInfo, whereas
                            // lookupCallback() removes by service name.
                            registry.removeCallback(se.getCallbackId());
                        } else {
                            Log.record(this.metrics,
                                    String.format("%s%s_%s",
                                            "ROUTER_TTE_ERROR_CODE_",
                                            "SERVICE_NOT_PRESENT",
                                            channel),
                                    Log.Metrics.Op.COUNTER,
                                    1.0);
                            //remove service
                            registry.removeService(se);
                        }

                    }
                }
                // The loop ends without ok only when retries are used up or a callback was tried,
                // so this covers every attempt that fell through.
                if (!ok && (retry <= 0 || found)) {
                    client.setErrorCode(500);
                    throw new TTransportException("Can't connect to the service after retry," + " sid=" + sid);
                }
            } catch (Exception ex) {
                // Every failure, from validation, lookup or bridge setup, closes the service
                // transport if one was found and then the client transport.
                Log.warn(logTag, "Connection received but execution failed", ex);
                if (out != null) {
                    out.close();
                }
                if (transport != null) {
                    transport.close();
                }
            } finally {
                // Records the session shared with serve(), once per handler, whether the
                // connection succeeded or failed.
                Log.record(this.metrics,
                        null,
                        Log.Metrics.Op.RECORD,
                        0.0);
            }
        }
    }
}
