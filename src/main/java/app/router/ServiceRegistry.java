/*
 * Keeps a sid-keyed map of registered services and callbacks, each pairing its ServiceInfo with
 * the in-process Thrift server started for it, if any. Map changes and lookups hold the registry's
 * monitor, and registration wakes threads blocked in awaitService. Servers of replaced or removed
 * entries are stopped after the lock is released.
 */
package app.router;

import app.model.ServiceInfo;
import app.util.Threads;
import app.util.Utils;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TProcessor;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The services and callbacks a router routes to, each under its id with its {@link ServiceInfo}.
 * <p>
 * Each is reached on a loopback port: the port it serves itself on ({@link ServiceInfo#port}),
 * or, when registered with a TProcessor, the port of a Thrift server (binary protocol) that this
 * registry runs for it in-process. A callback is registered under its callback id, which is the id
 * its clients name.
 */
public class ServiceRegistry {

    /**
     * The in-process servers bind to this address, and every transport handed out connects to it.
     */
    private static final String LOOPBACK = "127.0.0.1";

    /**
     * server is null when the service serves itself; otherwise it is the server stopped when this
     * entry is replaced or removed.
     */
    private static final class Entry {
        final ServiceInfo info;
        final TServer server;

        Entry(ServiceInfo info, TServer server) {
            this.info = info;
            this.server = server;
        }
    }

    /**
     * Guarded by this. Callbacks share the sid key space with services.
     */
    private final Map<String, Entry> entries = new HashMap<>();

    /**
     * Registers a service under info.sid, replacing an earlier one of that id.
     *
     * @param processor the service's processor, served by this registry on a free loopback port
     *                  that is set in info.port; null when the service serves itself on info.port
     */
    public void registerService(ServiceInfo info, TProcessor processor) throws TTransportException {
        register(info, processor);
    }

    /**
     * Registers a callback under info.sid, which becomes its callback id.
     *
     * @param processor as for {@link #registerService}
     */
    public void registerCallback(ServiceInfo info, TProcessor processor) throws TTransportException {
        // Mutates the caller's info, so callbackId equals sid from here on.
        info.callbackId = info.sid;
        register(info, processor);
    }

    private void register(ServiceInfo info, TProcessor processor) throws TTransportException {
        TServer server = null;
        if (processor != null) {
            // Port 0 lets the OS pick a free port. The bound number is copied into info.port
            // before the entry is published, so lookups see the real port.
            TServerSocket socket = new TServerSocket(new InetSocketAddress(LOOPBACK, 0));
            info.port = socket.getServerSocket().getLocalPort();
            // minWorkerThreads(0) lets the pool shrink to no workers. serve() blocks, so it runs
            // on a named thread of its own.
            server = new TThreadPoolServer(
                    new TThreadPoolServer.Args(socket).processor(processor).minWorkerThreads(0));
            Threads.spawnNamed("Service:" + info.sid, server::serve);
        }
        Entry replaced;
        // The put and notifyAll share one lock, so a waiter in awaitService sees the new key when
        // it wakes.
        synchronized (this) {
            replaced = entries.put(info.sid, new Entry(info, server));
            notifyAll();
        }
        // The previous entry's server is stopped outside the lock, so stopping it does not hold up
        // other registry calls.
        stop(replaced);
    }

    private static void stop(Entry entry) {
        if (entry != null && entry.server != null) {
            entry.server.stop();
        }
    }

    /**
     * Removes the service if it is still registered with this info (not registered again since).
     */
    public void removeService(ServiceInfo info) {
        Entry removed = null;
        synchronized (this) {
            Entry entry = entries.get(info.sid);
            // Identity comparison: a newer registration under the same sid holds a different
            // ServiceInfo object, so a late remove of the old one leaves the new one in place.
            if (entry != null && entry.info == info) {
                removed = entries.remove(info.sid);
            }
        }
        stop(removed);
    }

    /**
     * Removes the callback registered under this callback id.
     */
    public void removeCallback(String callbackId) {
        Entry removed = null;
        synchronized (this) {
            Entry entry = entries.get(callbackId);
            // Only entries that Utils.isCallbackService accepts are removed, so passing a plain
            // service's sid leaves it registered.
            if (entry != null && Utils.isCallbackService(entry.info)) {
                removed = entries.remove(callbackId);
            }
        }
        stop(removed);
    }

    /**
     * @return the service or callback registered under the id, or null
     */
    public synchronized ServiceInfo findService(String sid) {
        Entry entry = entries.get(sid);
        return entry != null ? entry.info : null;
    }

    /**
     * An unopened transport to the service or callback registered under sid, or null when none is.
     * It goes to the port of the current registration; the router passes the port it resolved,
     * which differs only when the service registered again since.
     */
    public TTransport findTransport(String sid, int port) {
        ServiceInfo info = findService(sid);
        // Each call builds a new TSocket to the current info's port, so callers never share a
        // connection.
        return info != null ? new TSocket(LOOPBACK, info.getPort()) : null;
    }

    /**
     * Waits until a service or callback is registered under sid, at most timeoutMillis.
     */
    public synchronized void awaitService(String sid, long timeoutMillis) throws InterruptedException {
        // The time left is recomputed after every wake-up, because notifyAll fires for any sid.
        // For example, with a timeout of 1000 ms and a wake-up at 300 ms, it waits at most 700 ms
        // more. A timeout of zero or less returns at once, so wait(0), which is unbounded, is
        // never called.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!entries.containsKey(sid) && left > 0) {
            wait(left);
            left = deadline - System.currentTimeMillis();
        }
    }

    /**
     * Notes an incoming connection: a caller that names itself becomes a known device, reachable
     * on the channel it named (see Utils#findDevice).
     */
    public void registerConnection(String callerId, String callerChannel) {
        if (callerId != null && !callerId.isEmpty()) {
            Utils.addDevice(callerId, callerChannel);
        }
    }
}
