/*
 * Runs PlatformManager under Robolectric against a real loopback socket. setUp clears the static
 * instance and start count, then writes a free port and the loopback host into the application
 * metadata that the platform settings are read from; tearDown calls stop until the count is zero,
 * so a failed test leaves no running platform behind. The tests start the platform, register
 * Thrift processors through ServiceUpdates and call them through the inet channel's router to the
 * device itself, checking components, routes, network events and the counting of starts.
 */
package com.amazon.whisperlink.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Xml;

import app.model.ServiceInfo;

import com.amazon.whisperlink.platform.registry.LocalRegistry;
import com.amazon.whisperlink.platform.registry.ServiceLookup;
import com.amazon.whisperlink.platform.registry.ServiceUpdates;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import sdk.base.core.app.platform.AndroidPlatformManager;
import sdk.base.core.app.platform.RouteTableComponent;
import sdk.base.core.app.platform.ServiceRegistryComponent;
import sdk.base.core.app.services.WhisperPlayXmlRegistry;
import sdk.base.core.data.Device;
import sdk.base.core.data.Route;
import sdk.base.core.port.network.api.PlatformAccess;
import sdk.base.core.util.NetworkEvent;

/**
 * PlatformManager is a process-wide singleton: each test starts from no platform and stops what
 * it started.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {
    private Context context;
    private int port;

    /** Answers a call with its string argument in upper case. */
    private static final TProcessor UPPER = new TProcessor() {
        @Override
        public boolean process(TProtocol in, TProtocol out) throws TException {
            TMessage call = in.readMessageBegin();
            String text = in.readString();
            in.readMessageEnd();
            out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
            out.writeString(text.toUpperCase());
            out.writeMessageEnd();
            out.getTransport().flush();
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        PlatformManager.instance = null;
        PlatformManager.startCount.set(0);
        context = RuntimeEnvironment.getApplication();
        // Binding to port 0 and then closing finds a free port for the platform to listen on.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Bundle meta = new Bundle();
        meta.putInt(PlatformSettings.PORT, port);
        meta.putString(PlatformSettings.HOST, "127.0.0.1");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        // Each start needs its own stop, so this loops while the count is positive.
        while (PlatformManager.instance != null && PlatformManager.startCount.get() > 0) {
            PlatformManager.instance.stop();
        }
        PlatformManager.instance = null;
    }

    private static String call(TTransport transport, String text) throws TException {
        TProtocol p = new TBinaryProtocol(transport);
        p.writeMessageBegin(new TMessage("upper", TMessageType.CALL, 1));
        p.writeString(text);
        p.writeMessageEnd();
        transport.flush();
        // The reply header is read and discarded; its seqid is not checked.
        p.readMessageBegin();
        String answer = p.readString();
        p.readMessageEnd();
        return answer;
    }

    private static String callThroughRouter(PlatformManager pm, String sid, String text) throws TException {
        // The device's own refreshed description names the route the channel factory connects to.
        Device self = pm.getDeviceDescription(true);
        TTransport t = pm.getChannelFactory(null, "inet").createTransport(self, sid);
        t.open();
        try {
            return call(t, text);
        } finally {
            // Closed even when the call throws, so the router connection does not outlive the
            // call.
            t.close();
        }
    }

    @Test
    public void platformStartsServesAndStops() throws Exception {
        PlatformManager pm = PlatformManager.createPlatform(new PlatformContext(context));
        pm.start();

        for (Class<? extends PlatformComponent> c : List.of(RouteTableComponent.class, LocalRegistry.class,
                ServiceRegistryComponent.class, ServiceLookup.class, ServiceUpdates.class, PlatformAccess.class,
                PlatformSettings.class)) {
            assertNotNull(c.getName(), pm.getComponent(c));
        }
        // The description's uuid is the platform id, and its inet route carries the host and port
        // from setUp's metadata.
        assertEquals(pm.getPlatformId(), pm.getDeviceDescription(true).uuid);
        Route route = pm.getDeviceDescription(true).getRoutes().get("inet");
        assertEquals("127.0.0.1", route.getIpv4());
        assertEquals(port, route.getPort());

        pm.getComponent(ServiceUpdates.class).registerService(new ServiceInfo("upper", "Upper", 0, false, 0), UPPER);
        assertEquals("HELLO", callThroughRouter(pm, "upper", "hello"));

        List<NetworkEvent> events = new CopyOnWriteArrayList<>();
        pm.addListener(events::add);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits up to 100 times 50 ms for the broadcast to arrive as a NetworkEvent, then expects
        // exactly one.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, events.size());

        pm.stop();
        // After stop the registry no longer holds the processor and the channel is not ready, so a
        // new call fails to open.
        assertNull(pm.getComponent(ServiceLookup.class).findService("upper"));
        assertFalse(pm.getChannel("inet").isReady());
        try {
            callThroughRouter(pm, "upper", "hello");
            fail("channel still serving");
        } catch (TTransportException expected) {
        }
    }

    @Test
    public void startsAreCountedAndLookupsFailLoudly() throws Exception {
        PlatformManager pm = PlatformManager.createPlatform(new PlatformContext(context));
        try {
            // A second platform is refused with InvalidParameterException while the first exists.
            PlatformManager.createPlatform(new PlatformContext(context));
            fail("second platform created");
        } catch (InvalidParameterException expected) {
        }
        try {
            pm.getComponent(Missing.class);
            fail("missing component returned");
        } catch (PlatformNotAvailableException expected) {
        }
        // getComponent throws for an absent component, while hasComponent reports false.
        assertFalse(pm.hasComponent(Missing.class));

        List<NetworkEvent> events = new CopyOnWriteArrayList<>();
        pm.addListener(events::add);
        pm.start();
        pm.start();
        // Two starts and one stop leave the platform running: the channel stays ready and
        // listeners still get events.
        pm.stop();
        assertTrue(pm.getChannel("inet").isReady());
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("events reach the user still holding a start", 1, events.size());
        // The second stop is the last one, so it stops the channel and the service registry's
        // lifecycle.
        pm.stop();
        assertFalse(pm.getChannel("inet").isReady());
        assertFalse(pm.getComponent(ServiceRegistryComponent.class).getLifecycle().isRunning());

        // A stopped platform can start again, and doing so brings back its inet route.
        pm.start();
        assertTrue(pm.getChannel("inet").isReady());
        assertTrue(pm.getDeviceDescription(true).getRoutes().containsKey("inet"));
    }

    interface Missing extends PlatformComponent {
    }

    @Test
    public void servicesOfTheWhisperplayXmlAreReachable() throws Exception {
        // A separate Thrift server on a free port plays an app's own service process, served
        // outside the platform.
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        int servicePort = socket.getServerSocket().getLocalPort();
        TSimpleServer server = new TSimpleServer(new TSimpleServer.Args(socket).processor(UPPER));
        new Thread(server::serve).start();
        try {
            PlatformManager pm = PlatformManager.createPlatform(new PlatformContext(context));
            pm.start();
            WhisperPlayXmlRegistry xml = new WhisperPlayXmlRegistry(context, new DefaultServiceFactory());
            // The XML names one service at the server's port and one dial service; loading yields
            // exactly one of each.
            xml.load(parser("<whisperplay><service name='svc.upper' label='Upper' port='" + servicePort
                    + "'><entry name='k' value='v'/></service><dialService name='dial.app'/></whisperplay>"), "pkg");
            assertEquals(1, xml.services.size());
            assertEquals(1, xml.dialServices.size());
            assertEquals("svc.upper", xml.services.get(0).getId());

            // Registering them makes the dial service findable, and the router forwards the call
            // to svc.upper to the server's port.
            AndroidPlatformManager.getManager().getServiceHost().registerServices(xml.services, xml.dialServices);
            assertNotNull(pm.getComponent(ServiceLookup.class).findService("dial.app"));
            assertEquals("HI", callThroughRouter(pm, "svc.upper", "hi"));
        } finally {
            // Stopped even on failure so that its serving thread ends.
            server.stop();
        }
    }

    /** The XML as a resource parser (only its pull parser methods are used). */
    private static XmlResourceParser parser(String xml) throws Exception {
        XmlPullParser pull = Xml.newPullParser();
        pull.setInput(new StringReader(xml));
        // Every method call is forwarded by reflection to the pull parser, so a method that only
        // XmlResourceParser declares would fail.
        return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (p, m, a) -> m.invoke(pull, a));
    }
}
