/*
 * Builds and runs the Android platform object. initialize takes the Android context from
 * PlatformContext and installs AndroidLogger as the log handler. It then creates this device's
 * description from its device id and build data, starts an AndroidServiceRegistry registered under
 * three component keys, and loads hosted service declarations from the app's whisperplay metadata
 * XML. start and stop pair up: start restarts the registry if needed, runs a fresh HandlerThread
 * that carries the network and time broadcast receivers, hands the loaded services to the service
 * host and starts route-table hashing, and stop undoes these. initialize must run before most
 * other methods, since components, deviceDescription and routeTable are only set there.
 */
package com.amazon.whisperlink.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.core.android.listener.TimeChangeListener;
import com.amazon.whisperlink.platform.registry.AndroidServiceRegistry;
import com.amazon.whisperlink.platform.registry.DefaultLocalRegistry;
import com.amazon.whisperlink.platform.registry.LocalRegistry;
import com.amazon.whisperlink.platform.registry.ServiceLookup;
import com.amazon.whisperlink.platform.registry.ServiceUpdates;
import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

import sdk.base.core.app.platform.AndroidPlatformManager;
import sdk.base.core.app.platform.RouteTableComponent;
import sdk.base.core.app.platform.ServiceRegistryComponent;
import sdk.base.core.app.services.WhisperPlayXmlRegistry;
import sdk.base.core.channel.ChannelManager;
import sdk.base.core.channel.ExternalChannel;
import sdk.base.core.connection.ConnectionTimeout;
import sdk.base.core.data.Device;
import sdk.base.core.data.ExtendedInfo;
import sdk.base.core.data.HardwareInfo;
import sdk.base.core.data.Route;
import sdk.base.core.port.DeviceIdentity;
import sdk.base.core.port.network.AndroidRouteTable;
import sdk.base.core.port.network.api.PlatformAccess;
import sdk.base.core.util.Logger;
import sdk.base.core.util.Threads;

/**
 * Serves as both the platform and PlatformAccess; initialize registers this object under
 * PlatformAccess in its own component map.
 */
public class AndroidPlatform implements Platform<PlatformContext>, PlatformAccess {

    /**
     * Keyed by component interface and filled by setupComponents and initialize; getComponent
     * casts without a check, so each value must implement its key class.
     */
    private Map<Class<? extends PlatformComponent>, PlatformComponent> components;
    private Context context;
    /**
     * Set to the device id in createDeviceDescription and returned by getName; null before
     * initialize.
     */
    private String platformId;
    protected TimeChangeListener timeChangeListener;
    private NetworkStateChangeListener networkListener;
    /**
     * Both broadcast receivers deliver on this handler's looper; start replaces the handler and
     * its thread each time it sets up the listeners.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    private AndroidServiceRegistry serviceRegistry;
    private Device deviceDescription;
    private AndroidRouteTable routeTable;
    /**
     * Created in initialize before the metadata is read, so it is non-null after initialize even
     * when no XML is loaded or loading fails; start passes its two service lists to the service
     * host.
     */
    private WhisperPlayXmlRegistry whisperPlayRegistry = null;

    /**
     * quit ends the thread's looper. The null check makes repeated calls harmless, and start calls
     * this first so an older thread is not left running.
     */
    private void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
    }

    /**
     * The logger is installed globally before anything else logs. The map starts with the route
     * table accessor and a DefaultLocalRegistry; initialize adds the registry and access entries
     * afterwards.
     */
    private void setupComponents(AndroidLogger logger) {
        Logger.setHandler(logger);
        // Add components
        components = logger.createComponentMap();
        // Returns the field at call time, not a captured value. It yields null until initialize
        // assigns routeTable further down.
        components.put(RouteTableComponent.class, new RouteTableComponent() {
            @Override
            public RouteTable getRouteTable() {
                return routeTable;
            }
        });
        components.put(LocalRegistry.class, new DefaultLocalRegistry());
    }

    /**
     * Registers only when no listener is held, so repeated calls leave one receiver, and
     * broadcasts run on the given handler's thread. If registration throws, the field is cleared
     * so a later call can try again, and the failure is rethrown unchecked with its cause.
     */
    private void registerNetworkListener(Handler networkCallbackHandler) {
        Logger.debug("GenericAndroidPlatform", "Seting up network state change listener, listner=" + networkListener);
        if (networkListener == null) {
            networkListener = new GenericAndroidNetworkStateChangeListener(context, networkCallbackHandler, this);
            try {
                Logger.info("GenericAndroidPlatform", "Registering network state change listener, listener=" + networkListener);
                context.registerReceiver(networkListener,
                        networkListener.getIntentFilter(), null, networkCallbackHandler);
            } catch (Exception e) {
                networkListener = null;
                throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
            }
        }
    }

    /**
     * Same pattern as the network listener; on failure the field is cleared and a RuntimeException
     * is thrown without the original exception attached.
     */
    private void registerTimeListener(Handler timeCallbackHandler) {
        if (timeChangeListener == null) {
            timeChangeListener = new TimeChangeListener();
            try {
                context.registerReceiver(timeChangeListener,
                        timeChangeListener.getIntentFilter(), null, timeCallbackHandler);
            } catch (Exception e) {
                timeChangeListener = null;
                throw new RuntimeException("Starting timeChangeListener failed");
            }
        }
    }

    /**
     * The Device gets the device id as uuid and an empty route map that addRoutes fills later; the
     * same id becomes platformId, so getName and getPlatformId agree.
     */
    private void createDeviceDescription() {
        String uuid = DeviceIdentity.getDeviceId(context);
        platformId = uuid;
        deviceDescription = new Device("", uuid, 0);
        deviceDescription.setRoutes(new HashMap<String, Route>());
        HardwareInfo hardwareInfo = new HardwareInfo("Computer", "Android", Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
        // The ExtendedInfo must be attached before the next line, which reaches it through
        // hardwareInfo.extendedInfo.
        hardwareInfo.setExtendedInfo(new ExtendedInfo());
        hardwareInfo.extendedInfo.setCapabilities((short) 1);
        deviceDescription.setHardwareInfo(hardwareInfo);
    }

    /**
     * The field is cleared even if unregistering fails, because unregisterSafely only logs the
     * error; a later start can then register a new listener.
     */
    private void unregisterNetworkListener() {
        Logger.info("GenericAndroidPlatform", "Tearing down network state change listener, listner=" + networkListener);
        if (networkListener != null) {
            unregisterSafely(context, networkListener);
            networkListener = null;
        }
    }

    private void unregisterTimeListener() {
        Logger.info("GenericAndroidPlatform", "Tearing down time change listener");
        if (timeChangeListener != null) {
            unregisterSafely(context, timeChangeListener);
            timeChangeListener = null;
        }
    }

    private HandlerThread startHandlerThread() {
        handlerThread = new HandlerThread("GenericAndroidPlatform");
        handlerThread.start();
        return handlerThread;
    }

    /**
     * getLooper waits until the started thread has prepared its looper, so the handler is bound to
     * the new thread.
     */
    private Handler createHandler() {
        handlerThread = startHandlerThread();
        handler = new Handler(handlerThread.getLooper());
        return handler;
    }

    /**
     * Returns true only when unregisterReceiver returns normally; null input or a thrown exception
     * gives false plus a log line. Both callers ignore the result.
     */
    private boolean unregisterSafely(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                return true;
            } catch (Exception e) {
                Logger.warnWithCause("GenericAndroidPlatform", "Could not deregister receiver", e);
            }
        } else {
            Logger.debug("GenericAndroidPlatform", "Fail to deregister receiver due to invalid input, context=" + context + ", receiver=" + receiver);
        }

        return false;
    }

    /**
     * Order matters: the logger is set before the first log call, deviceDescription exists before
     * the registry is built from it, and the component map exists before registry entries are
     * added.
     */
    public void initialize(PlatformContext config) {
        context = config.context;
        setupComponents(new AndroidLogger(config.context));
        Logger.info("GenericAndroidPlatform", "Initializing.");
        createDeviceDescription();

        serviceRegistry = new AndroidServiceRegistry(context, deviceDescription);
        components.put(ServiceRegistryComponent.class, serviceRegistry);
        components.put(ServiceLookup.class, serviceRegistry);
        components.put(ServiceUpdates.class, serviceRegistry);
        components.put(PlatformAccess.class, this);

        // Started here already; start only starts it again if it is not running, for example after
        // stop.
        serviceRegistry.getLifecycle().start();

        routeTable = new AndroidRouteTable(config.context);
        whisperPlayRegistry = new WhisperPlayXmlRegistry(config.context,
                new DefaultServiceFactory());

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // The whisperplay meta-data entry holds the resource id of an XML file in this app;
            // without it no services are loaded.
            if (ai.metaData != null &&
                    ai.metaData.containsKey("whisperplay")) {

                Resources resources = pm.getResourcesForApplication(ai);
                XmlResourceParser parser = resources.getXml(
                        ai.metaData.getInt(
                                "whisperplay"));

                whisperPlayRegistry.load(parser, ai.packageName);
                Logger.debug("GenericAndroidPlatform",
                        "Found " + whisperPlayRegistry.services.size() +
                                " services, and " + whisperPlayRegistry.dialServices.size() +
                                " dial services in " + ai.packageName + " xml");
            } else {
                Logger.info("GenericAndroidPlatform",
                        "No Whisperplay XML, will not be hosting any services");
            }
        } catch (Exception e) {
            // Any failure here, such as a missing package or bad XML, is only logged, and
            // initialize still finishes normally.
            Logger.error("GenericAndroidPlatform",
                    "Error parsing Application XML file. No services will be hosted", e);
        }

        Logger.info("GenericAndroidPlatform", "Initialized.");
    }

    public ConnectionTimeout createDefaultTimeout() {
        return new ConnectionTimeout() {
            @Override
            public int getTimeout() {
                // three hours, in milliseconds
                return 10800000;
            }
        };
    }

    /**
     * Adds the route of every ready external channel to the cached device
     * description, keyed by the channel's id.
     */
    public void addRoutes() {

        // Each ready channel with a route overwrites the entry under its id, so repeated calls
        // refresh routes instead of duplicating them; entries are never removed here, even for
        // channels no longer ready.
        ExternalChannel[] channels = ChannelManager.getInstance().getExternalChannels();

        if (channels == null || channels.length == 0) {
            Logger.verbose("GenericAndroidPlatform", "No external channel is available");
            return;
        }

        for (ExternalChannel channel : channels) {
            if (channel.isReady()) {
                try {
                    Route route = channel.getRoute();
                    if (route != null) {
                        deviceDescription.putRoute(channel.getId(), route);
                    }
                } catch (TTransportException e) {
                    // A transport failure for one channel is logged and the loop goes on with the
                    // remaining channels.
                    Logger.warn("GenericAndroidPlatform",
                            "Couldn't add route for channel: " + channel.getId() + ". Reason :"
                                    + e.getMessage());
                }
            }
        }
    }


    /**
     * Runs in order: registry, then a fresh handler thread with both listeners, then service
     * registration, then route-table hashing started through Threads.runNamed.
     */
    @Override
    public void start() {
        Logger.debug("GenericAndroidPlatform", "Starting.");
        ServiceRegistryComponent serviceRegistry = getComponent(ServiceRegistryComponent.class);
        if (!serviceRegistry.getLifecycle().isRunning()) {
            serviceRegistry.getLifecycle().start();
        }
        // context is null only when initialize was not called; then no handler thread or listeners
        // are set up.
        if (context != null) {
            stopHandlerThread();
            handler = createHandler();
            registerNetworkListener(handler);
            registerTimeListener(handler);
        }

        AndroidPlatformManager.getManager().getServiceHost()
                .registerServices(whisperPlayRegistry.services, whisperPlayRegistry.dialServices);

        Threads.runNamed("GenericAndroidPlatform_hashStart",
                new Runnable() {
                    @Override
                    public void run() {
                        routeTable.startHash();
                    }
                });
        Logger.debug("GenericAndroidPlatform", "Started.");
    }

    /**
     * Stops the registry first, then removes both receivers before quitting the thread they
     * deliver on; route-table hashing is stopped last through Threads.runNamed.
     */
    @Override
    public void stop() {
        getComponent(ServiceRegistryComponent.class).getLifecycle().stop();

        Logger.debug("GenericAndroidPlatform", "Stopping.");
        if (context != null) {
            unregisterNetworkListener();
            unregisterTimeListener();
            stopHandlerThread();
        }

        Threads.runNamed("GenericAndroidPlatform_hashStop",
                new Runnable() {
                    @Override
                    public void run() {
                        routeTable.stopHash();
                    }
                });
        Logger.debug("GenericAndroidPlatform", "Stopped.");
    }

    @Override
    public String getPackageName() {
        if (context != null) {
            return context.getPackageName();
        } else {
            // Fallback package name used when no context has been set.
            return "com.amzn.wp.default";
        }
    }

    @Override
    public String getName() {
        return platformId;
    }

    /**
     * Returns at once; PlatformManager.start calls it before starting the platform.
     */
    @Override
    public void waitForStart() {
    }

    @Override
    public <F extends PlatformComponent> F getComponent(Class<F> componentClass) {
        // Unchecked cast; a class that is not a key gives null, and a call before initialize fails
        // because components is still unset.
        return (F) components.get(componentClass);
    }

    @Override
    public <F extends PlatformComponent> boolean hasComponent(Class<F> componentClass) {
        return components.containsKey(componentClass);
    }

    @Override
    public String getPlatformId() {
        // After initialize this equals getName, as both come from the device id.
        return deviceDescription.uuid;
    }

    @Override
    public Device getDeviceDescription(boolean refresh) {
        // Locks deviceDescription so concurrent callers don't write routes into it at the same
        // time. The returned Device is a new object built from it; refresh is not used.
        synchronized (deviceDescription) {
            addRoutes();
            return new Device(deviceDescription);
        }
    }

    @Override
    public boolean isSameDevice(Device deviceDescription) {
        // Matches on uuid only; a null device or null uuid gives false. The parameter hides the
        // field, so this.deviceDescription is the local device.
        if (deviceDescription != null) {
            if (deviceDescription.uuid != null
                    && deviceDescription.uuid.equals(this.deviceDescription.uuid))
                return true;
        }
        return false;
    }

}
