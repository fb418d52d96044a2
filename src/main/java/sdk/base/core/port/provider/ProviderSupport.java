/*
 * Base for platform providers: holds the Android context and a map of components keyed by their
 * class, and helps fill channel and channel-factory maps keyed by id. setContext must run before
 * setUp, since setUp builds the PlatformSettings from the context; until setUp, getPlatformOptions
 * returns null. Subclasses override the two addCustom hooks, which do nothing here.
 */
package sdk.base.core.port.provider;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformComponent;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.PlatformSettings;
import com.amazon.whisperlink.platform.ServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.base.core.app.platform.ServiceRegistryComponent;
import sdk.base.core.channel.ChannelFactory;
import sdk.base.core.channel.ExternalChannel;

/**
 * What platform providers share: the context, the provider's own components (its
 * {@link PlatformSettings}, made by setUp) and the filling of the channel maps. Subclasses add
 * their own channels and factories by overriding addCustomChannels / addCustomChannelFactories.
 */
public abstract class ProviderSupport {
    /**
     * One component per class: storing a second one of the same class replaces the first.
     */
    private final Map<Class<? extends PlatformComponent>, PlatformComponent> components =
            new ConcurrentHashMap<Class<? extends PlatformComponent>, PlatformComponent>();
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reads the platform settings; run when the platform starts up.
     */
    public void setUp() {
        components.put(PlatformSettings.class, new PlatformSettings(context));
    }

    public <F extends PlatformComponent> F getComponent(Class<F> componentClass) {
        // Returns null for a class never stored.
        return componentClass.cast(components.get(componentClass));
    }

    public <F extends PlatformComponent> boolean hasComponent(Class<F> componentClass) {
        return components.containsKey(componentClass);
    }

    public PlatformSettings getPlatformOptions() {
        return getComponent(PlatformSettings.class);
    }

    /**
     * @return the registry of the running platform
     */
    public ServiceRegistry getServiceRegistry() {
        // Looked up in the global platform manager, not in this provider's own components.
        return (ServiceRegistry) PlatformManager.getInstance().getComponent(ServiceRegistryComponent.class);
    }

    protected void addChannel(Map<String, ExternalChannel> channels, ExternalChannel channel) {
        // Channels are keyed by their id, so a later channel with the same id replaces an earlier
        // one.
        channels.put(channel.getId(), channel);
    }

    protected void addCustomChannels(Map<String, ExternalChannel> channels) {
        // this provider has no channels of its own beyond the defaults
    }

    protected void addChannelFactory(Map<String, ChannelFactory> factories, ChannelFactory factory) {
        // Same rule for factories: the id is the key and the last one added wins.
        factories.put(factory.getId(), factory);
    }

    protected void addCustomChannelFactories(Map<String, ChannelFactory> factories) {
        // this provider has no factories of its own beyond the defaults
    }
}
