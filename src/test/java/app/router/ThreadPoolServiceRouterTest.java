/*
 * Exercises ThreadPoolServiceRouter end to end on the loopback address: a DirectSocketTransport on
 * a free port accepts connections, the router serves them on a CompletableFuture thread, and
 * WhisperLinkTransport clients name a service id that the router looks up in a shared
 * ServiceRegistry. Tests register processors, call through the router and check either the
 * upper-cased answer or the refusal code carried by ConnectionException. Every test must call
 * start first, because the After method stops the router and waits up to ten seconds for serve to
 * return.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.exception.ConnectionException;
import app.model.ServiceInfo;
import app.service.ServiceDescriptor;
import app.transport.DirectSocketTransport;
import app.transport.WhisperLinkTransport;
import app.util.TaskRunner;
import app.util.Utils;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.Test;

public class ThreadPoolServiceRouterTest {

    private static final String HOST = "127.0.0.1";

    /** A one-call Thrift service: reads a string, answers it upper-cased. */
    private static final TProcessor UPPER = (in, out) -> {
        String text = in.readString();
        out.writeString(text.toUpperCase());
        out.getTransport().flush();
        return true;
    };

    private final ServiceRegistry registry = new ServiceRegistry();
    private DirectSocketTransport server;
    private ThreadPoolServiceRouter router;
    private CompletableFuture<Void> serving;

    private void start(boolean secure) throws Exception {
        // Port 0 lets the system pick a free port, and clients read the bound one from
        // server.getPort.
        server = new DirectSocketTransport(InetAddress.getByName(HOST), 0, "inet");
        router = new ThreadPoolServiceRouter(server, registry, secure, new TaskRunner("bridge", 8), "inet");
        serve();
    }

    private void serve() {
        // serve blocks until stop, so it runs on the common pool; any exception it throws
        // resurfaces from serving.get in stop.
        serving = CompletableFuture.runAsync(() -> {
            try {
                router.serve();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @After
    public void stop() throws Exception {
        router.stop();
        serving.get(10, TimeUnit.SECONDS);
    }

    private WhisperLinkTransport client(String sid, String device, String caller, boolean direct) {
        // direct and the final false are passed as given; the associated-stream test builds its
        // transport by hand so that it can pass true last.
        return new WhisperLinkTransport(HOST, server.getPort(), sid, device, null, "inet", caller, direct, false);
    }

    private static String call(WhisperLinkTransport transport) throws Exception {
        // A transport the caller already opened is reused, which the associated-stream test needs;
        // it is closed in every case.
        if (!transport.isOpen()) {
            transport.open();
        }
        try {
            TBinaryProtocol protocol = new TBinaryProtocol(transport);
            protocol.writeString("hello");
            transport.flush();
            return protocol.readString();
        } finally {
            transport.close();
        }
    }

    private static int refusal(WhisperLinkTransport transport) throws Exception {
        try {
            call(transport);
        } catch (ConnectionException e) {
            return e.getType();
        }
        // Reached only when the call succeeded; the return after fail is there only to satisfy the
        // compiler.
        fail("connection was not refused");
        return 0;
    }

    private static int deadPort() throws Exception {
        // Binds and closes a socket to get a port that nothing listens on once the method returns.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return socket.getLocalPort();
        }
    }

    private void awaitRemoved(String sid) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, before the final assertion reports
        // a registration that is still present.
        for (int i = 0; i < 500 && registry.findService(sid) != null; i++) {
            Thread.sleep(10);
        }
        assertNull(registry.findService(sid));
    }

    @Test
    public void bridgesClientToRegisteredService() throws Exception {
        start(false);
        registry.registerService(new ServiceInfo("upper", "Upper", 0, false, 0), UPPER);

        assertEquals("HELLO", call(client("upper", "phone", null, false)));
    }

    @Test
    public void refusalsReachClientWithTheirCodes() throws Exception {
        start(false);
        registry.registerService(new ServiceInfo("sym", null, ServiceDescriptor.SYMMETRIC_DISCOVERY, false, 0), UPPER);
        registry.registerService(new ServiceInfo("local", null, ServiceDescriptor.LOCAL_ONLY, false, 0), UPPER);
        registry.registerService(new ServiceInfo("secure", null, ServiceDescriptor.SECURE, false, 0), UPPER);
        registry.registerService(new ServiceInfo("app", null, 0, false, 0), UPPER);

        // Codes by case: 404 for an unknown id, a local-only service and a secure one; 505 for a
        // symmetric-discovery service called by an unknown device; 506 for a direct connection to
        // a plain service.
        assertEquals(404, refusal(client("missing", "phone", null, false)));
        assertEquals(505, refusal(client("sym", "stranger", null, false)));
        assertEquals(404, refusal(client("local", "phone", null, false)));
        assertEquals(404, refusal(client("secure", "phone", null, false)));
        assertEquals(506, refusal(client("app", "phone", null, true)));

        // a device is known once added, or once it calls in naming itself as caller
        Utils.addDevice("tv", "inet");
        // Devices added through Utils outlive the test, so both are removed in finally.
        try {
            assertEquals("HELLO", call(client("sym", "tv", null, false)));
            assertEquals("HELLO", call(client("sym", "tablet", "tablet", false)));
            // Once tablet has called in naming itself, the next call without a caller is accepted
            // too, so the router has recorded the device.
            assertEquals("HELLO", call(client("sym", "tablet", null, false)));
        } finally {
            Utils.removeDevice("tv");
            Utils.removeDevice("tablet");
        }
    }

    @Test
    public void goneEndpointIsDeregisteredAndRetriedOnce() throws Exception {
        start(false);
        int dead = deadPort();

        // the retry reaches the service registered again meanwhile
        registry.registerService(new ServiceInfo("svc", null, 0, false, dead), null);
        // Runs on another thread because the answer only comes after the test sees the removal and
        // registers a working service for the retry to reach.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return call(client("svc", "phone", null, false));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        awaitRemoved("svc");
        registry.registerService(new ServiceInfo("svc", null, 0, false, 0), UPPER);
        assertEquals("HELLO", answer.get(10, TimeUnit.SECONDS));

        // gone again on the retry: refused with 500, the new registration stays
        registry.registerService(new ServiceInfo("svc", null, 0, false, dead), null);
        CompletableFuture<Integer> code = CompletableFuture.supplyAsync(() -> {
            try {
                return refusal(client("svc", "phone", null, false));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        awaitRemoved("svc");
        ServiceInfo again = new ServiceInfo("svc", null, 0, false, dead);
        registry.registerService(again, null);
        assertEquals(500, (int) code.get(10, TimeUnit.SECONDS));
        // The failed retry does not remove the registration made while it was pending.
        assertSame(again, registry.findService("svc"));

        // a gone callback gets no retry
        registry.registerCallback(new ServiceInfo("cb", null, 0, false, dead), null);
        // Unlike a service, the callback is refused on its first failure and removed without
        // waiting for a new registration.
        assertEquals(500, refusal(client("cb", "phone", null, false)));
        assertNull(registry.findService("cb"));
    }

    @Test
    public void associatedStreamReachesItsOwnServiceConnection() throws Exception {
        start(false);
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        registry.registerService(new ServiceInfo("upper", null, 0, false, 0), (in, out) -> {
            String text = in.readString();
            received.add(text);
            out.writeString(text.toUpperCase());
            out.getTransport().flush();
            return true;
        });
        // The last argument, true, opens an associated stream next to the main one.
        WhisperLinkTransport transport =
                new WhisperLinkTransport(HOST, server.getPort(), "upper", "phone", null, "inet", null, false, true);
        transport.open();
        new TBinaryProtocol(transport.getAssociated()).writeString("side");
        transport.getAssociated().flush();
        // The side string reaches the processor on its own, before anything is sent on the main
        // stream.
        assertEquals("side", received.poll(10, TimeUnit.SECONDS));
        assertEquals("HELLO", call(transport));
    }

    @Test
    public void keepsServingUntilStoppedAndServesAgainAfterRestart() throws Exception {
        start(false);
        registry.registerService(new ServiceInfo("upper", null, 0, false, 0), UPPER);

        // a client closing before its header is a ConnectionException (699) in accept
        try (Socket early = new Socket(HOST, server.getPort())) {
            // A few bytes followed by a close leave the header incomplete; the next call shows the
            // router kept serving.
            early.getOutputStream().write(new byte[]{0, 5, 'u'});
        }
        assertEquals("HELLO", call(client("upper", "phone", null, false)));

        router.stop();
        serving.get(10, TimeUnit.SECONDS);
        // stop makes serve return normally rather than throw.
        assertFalse(serving.isCompletedExceptionally());

        router.restart();
        serve();
        // serve() listens again on another thread: connections are refused until it does
        for (int i = 0; ; i++) {
            try {
                assertEquals("HELLO", call(client("upper", "phone", null, false)));
                break;
            } catch (TTransportException e) {
                if (e.getType() != TTransportException.NOT_OPEN || i == 200) {
                    throw e;
                }
                Thread.sleep(10);
            }
        }
    }
}
