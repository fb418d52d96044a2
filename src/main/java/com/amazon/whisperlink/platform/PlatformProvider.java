package com.amazon.whisperlink.platform;

import java.util.Map;

import sdk.base.core.channel.ChannelFactory;
import sdk.base.core.channel.ExternalChannel;

/**
 * PlatformManager.initialize calls startPlatform, then getPlatformHandle, then isEnabled,
 * isSecure, getChannelFactories and getChannels with that platform, in this order.
 */
public interface PlatformProvider<T extends Platform<?>> {
    /**
     * Returns the Whisperlink platform associated with this connector.
     * 
     * @return The platform.
     */
    public T getPlatformHandle();

    /**
     * Returns the platform options.
     * @return instance of PlatformSettings
     */
    PlatformSettings getPlatformOptions();

    /**
     * Returns the channel factories.
     * 
     * @return Map of channel factories.
     */
    Map<String, ChannelFactory> getChannelFactories(T platform);

    /**
     * Returns the channels that are defined and loaded for this connector.
     * 
     * @return Map of channels.
     */
    Map<String, ExternalChannel> getChannels(T platform);

    /**
     * Returns the name of the platform.
     * 
     * @return The platform name.
     */
    String getPlatformName();

    /**
     * @return A boolean value telling if Whisperlink is enabled or not.
     */
    boolean isEnabled();

    /**
     * @return True if the provider is secure.
     */
    boolean isSecure();

    /**
     * Method to start the type of PlatformProvider.
     */
    void startPlatform();

    /**
     * Called once by PlatformManager.registerPlatform. The result becomes the singleton before
     * initialize runs on it.
     */
    PlatformManager createPlatformManager();

    ServiceRegistry getServiceRegistry();

    /**
     * Indicates whether the {@link Platform} is discoverable.
     *
     * @return Boolean value indicating whether this connector can be used for
     *         discovery.
     */
    boolean isDiscoverable();

    /**
     * Gets the component w/ implementation corresponding to the given type parameter {@code componentClass}
     *
     * @param componentClass type of component to find
     * @return instance of component type
     * @throws PlatformNotAvailableException if this type wasn't realized in provider
     */
    <F extends PlatformComponent> F getComponent(Class<F> componentClass);

    /**
     * Checks whether the component is available.
     *
     * @param componentClass type of component to find
     * @return boolean of whether it is found
     */
    <F extends PlatformComponent> boolean hasComponent(Class<F> componentClass);
}
