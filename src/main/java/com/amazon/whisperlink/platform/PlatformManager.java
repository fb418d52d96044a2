package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.event.PlatformEventDispatcher;
import com.amazon.whisperlink.platform.listener.PlatformEventListener;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.TException;

import sdk.base.core.channel.ChannelFactory;
import sdk.base.core.channel.ExternalChannel;
import sdk.base.core.data.Description;
import sdk.base.core.data.Device;
import sdk.base.core.util.Logger;
import sdk.base.core.util.NetworkEvent;
import sdk.base.core.util.StringUtil;

/**
 * Process-wide singleton created through createPlatform. start and stop are reference-counted
 * through the static startCount.
 */
public class PlatformManager {
    protected static PlatformManager instance;
    /**
     * Static, so the count is shared across every PlatformManager instance.
     */
    protected static AtomicInteger startCount = new AtomicInteger();

    protected Platform<? extends PlatformOptions> platform;
    protected PlatformEventDispatcher eventDispatcher = new PlatformEventDispatcher();
    private PlatformProvider<? extends Platform<?>> platformProvider;

    /**
     * Mapping for the 'Channel' information.
     * <ul>
     * <li> Key:    Name of the Channel (Data stream)
     * <li> Value:  'ChannelFactory' which will produce the channel.
     * </ul>
     */
    protected Map<String, ChannelFactory> channelFactories = new ConcurrentHashMap<String, ChannelFactory>();

    /**
     * Available channels which enable transmission of commands using various underlying mechanisms.
     */
    protected Map<String, ExternalChannel> channels = new ConcurrentHashMap<String, ExternalChannel>();

    public static synchronized PlatformManager getDefaultInstance() {
        return getInstance();
    }

    /**
     * null until createPlatform has succeeded.
     */
    public static synchronized PlatformManager getInstance() {
        return instance;
    }

    /**
     * Creates a {@link PlatformManager} based on a {@link PlatformProvider}.
     * @param options {@link PlatformOptions}
     * @return {@link PlatformManager}
     */
    public static synchronized PlatformManager createPlatform(PlatformOptions options) {
        PlatformProvider<?> connector;
        try {
            // Loads the default platform provider by class name.
            connector = (PlatformProvider<?>) (Class
                    .forName("com.amazon.whisperlink.platform.o")
                    .getDeclaredConstructor(PlatformOptions.class)
                    .newInstance(options));
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        } catch (SecurityException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
        }
        return registerPlatform(connector);
    }

    /**
     * Registers the platform if the platform is not yet registered.
     *
     * @param platformProvider to register
     * @return The registered platform instance
     */
    private static synchronized PlatformManager registerPlatform(PlatformProvider<? extends Platform<?>> platformProvider)
    {
        // Only one platform per process; a second call throws.
        if (instance != null) {
            throw new InvalidParameterException("Platform already initialized!!");
        }

        PlatformManager platformManager = platformProvider.createPlatformManager();
        // Published before initialize, so provider code running during initialize can already
        // reach getInstance(). If initialize throws, the instance is withdrawn again, so a later
        // createPlatform call can try anew.
        instance = platformManager;
        try {
            instance.initialize(platformProvider);
        } catch (RuntimeException e) {
            instance = null;
            throw e;
        }
        return instance;
    }

    protected <T extends Platform<?>> void initialize(
            PlatformProvider<T> connector) {
        platformProvider = connector;
        // startPlatform must come before getPlatformHandle. The same platform object is then
        // passed to both the factory and channel lookups.
        platformProvider.startPlatform();
        T platform = connector.getPlatformHandle();
        this.platform = platform;

        // Return values are discarded.
        connector.isEnabled();
        connector.isSecure();

        // Replaces the empty maps created with the fields.
        channelFactories = connector.getChannelFactories(platform);
        channels = connector.getChannels(platform);
    }

    protected void initializeComponents() {
        throw new NullPointerException();
    }

    public Collection<ExternalChannel> getChannels() {
        // A live view: it reflects later changes to the map.
        return channels.values();
    }

    public Collection<ChannelFactory> getChannelFactories() {
        return channelFactories.values();
    }

    /**
     * Returns the package name of the application.
     * 
     * @return String
     */
    public String getPackageName() {
        return platform.getPackageName();
    }

    /**
     * Returns the version string of the application.
     * 
     * @return Version text for this application.
     */

    public String getVersion() {
        throw new NullPointerException();
    }

    /**
     * Returns Channel which has any given transportID
     * 
     * @param channelId
     *            Channel Id (transport ID)
     * @return Channel
     */
    public ExternalChannel getChannel(String channelId) {
        // A null or empty id returns null with a warning instead of querying the map.
        if (StringUtil.isEmpty(channelId)) {
            Logger.warn("PlatformManager",
                    "Input channel id is null, can't query external channel");
            return null;
        }
        return channels.get(channelId);
    }

    /**
     * Returns Component Type
     * 
     * @param componentClass
     *            Component class
     * @return PlatformComponent c
     * @throws PlatformNotAvailableException
     *             if component not available
     */
    public synchronized <F extends PlatformComponent> F getComponent(
            Class<F> componentClass) {
        // The platform takes precedence over the provider when both have the component.
        if (platform != null && platform.hasComponent(componentClass)) {
            return platform.getComponent(componentClass);
        }
        // Throws instead of returning null when neither side has the component.
        if (platformProvider == null || !platformProvider.hasComponent(componentClass)) {
            throw new PlatformNotAvailableException();
        }
        return platformProvider.getComponent(componentClass);
    }

    /**
     * Returns channel factory by factory proxy id
     * 
     * @param description
     *            Description of the service
     * @param factoryProxyId
     *            Factory proxy id(transport id)
     * @return channel factory
     */
    public ChannelFactory getChannelFactory(Description description,
                                              String factoryProxyId) {
        // The description argument is not used; the lookup is by id alone.
        return channelFactories.get(factoryProxyId);
    }

    public Device getDeviceDescription(
            boolean refresh) {
        return platform.getDeviceDescription(refresh);
    }

    /**
     * Returns the platform identifier of the device.
     * 
     * @return The platform identifier.
     */
    public String getPlatformId() {
        return platform.getPlatformId();
    }

    /**
     * Returns the platform name.
     * 
     * @return Name of this platform.
     */
    public String getName() {
        return platform.getName();
    }

    public PlatformSettings getRegistry() {
        return platformProvider.getPlatformOptions();
    }

    /**
     * Checks whether the platform or the provider has a component of the given class type.
     *
     * @param componentClass the type of component to find
     * @return boolean of whether it was found or not
     */
    public synchronized <F extends PlatformComponent> boolean hasComponent(
            Class<F> componentClass) {
        // Same precedence as getComponent: platform first, then provider.
        if (platform == null || !platform.hasComponent(componentClass)) {
            return platformProvider != null && platformProvider.hasComponent(componentClass);
        } else {
            return true;
        }
    }

    /**
     * Determines whether a device description {@link Device} is this
     * device
     * 
     * @param device device description to compare
     * @return true if same, otherwise return false
     */
    public boolean isSameDevice(Device device) {
        return platform.isSameDevice(device);
    }

    /**
     *
     * @return True if the provider reports the platform as discoverable
     */
    public boolean isInitialized() {
        return platformProvider.isDiscoverable();
    }

    public void onNetworkEvent(NetworkEvent evt) {
        Logger.info("PlatformManager", "onNetworkEvent " + evt.toString());
        // Channels are notified before the dispatcher's listeners. A metric is recorded only when
        // the event asks for one.
        for (ExternalChannel ch : channels.values()) {
            ch.onNetworkEvent(evt);
        }
        eventDispatcher.dispatch(evt);
        if (evt.shouldRecordMetric())
            Logger.metric(null, null, Logger.LogHandler.MetricType.RECORD, 0.0);
    }

    public void shutdownDispatcher() {
        eventDispatcher.shutdown();
    }

    /**
     * Adds an event listener for platform events
     * 
     * @param listener
     *            listener
     */
    public void addListener(PlatformEventListener listener) {
        eventDispatcher.addListener(listener);
    }

    public void start() throws TException {
        Logger.info("PlatformManager", "Starting; waiting on platform.waitForStart().");
        // Waits outside the lock, so a blocking wait doesn't hold the manager's monitor.
        platform.waitForStart();

        synchronized (this) {
            // Counts every call, including ignored ones, so each start needs a matching stop. Only
            // the call that brings the count to 1 or below runs the startup steps.
            int counter = startCount.incrementAndGet();
            if (counter > 1) {
                Logger.info("PlatformManager", "Start request ignored; already started, counter="
                        + counter);
                return;
            }
            Logger.info("PlatformManager", "Starting platform; counter="
                    + counter);
            // Startup order: platform, channel factories, components, channels, event dispatcher.
            // If a step throws, the counter stays incremented.
            platform.start();

            Logger.debug("PlatformManager", "Starting channel factories.");

            for (ChannelFactory cf : channelFactories.values()) {
                cf.start();
            }

            Logger.debug("PlatformManager", "Start; initializing consumer.");

            initializeComponents();
            for (ExternalChannel ch : channels.values()) {
                ch.start();
            }
            eventDispatcher.start();
            Logger.info("PlatformManager", "Started.");
        }
    }

    public synchronized void stop() {
        Logger.metric(null, null, Logger.LogHandler.MetricType.RECORD, 0.0);
        Logger.info("PlatformManager", "Stopping.");
        // A metric is recorded on every call, even when the rest of stop is then skipped.
        // Example: two starts bring the count to 2. The first stop drops it to 1 and returns
        // early; the second drops it to 0 and tears down. An unmatched stop is undone, so the
        // count never stays below zero.
        int counter = startCount.decrementAndGet();
        Logger.info("PlatformManager", "Stopping platform manager, counter="
                + counter);

        if (counter >= 1) {
            Logger.info("PlatformManager",
                    "Stop aborted; other components are using the platform object; counter=" + counter);
            return;
        } else if (counter < 0) {
            startCount.incrementAndGet();
            Logger.info("PlatformManager", "Stop request ignored; already stopped.");
            return;
        }

        // Teardown runs in reverse start order: event dispatcher, channels, factories, then the
        // platform.
        eventDispatcher.stop();
        for (ExternalChannel ch : channels.values()) {
            ch.stop();
        }

        for (ChannelFactory cf : channelFactories.values()) {
            cf.stop();
        }
        platform.stop();
        Logger.info("PlatformManager", "Stopped.");
    }
}
