/*
 * Supplies the default Android setup to PlatformManager. initializeConfig stores the
 * PlatformContext and hands its Android context to ProviderSupport. getPlatformHandle builds and
 * initializes a new AndroidPlatform from that config. The channel methods build a network channel
 * and a default external channel, and factories for memory and default channels, each followed by
 * addCustomChannels or addCustomChannelFactories. PlatformManager.initialize calls startPlatform,
 * getPlatformHandle and then the factory and channel methods, so initializeConfig must have run
 * first, as the subclass constructor does.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sdk.base.core.app.platform.AndroidPlatformManager;
import sdk.base.core.app.platform.ExtendedPlatformProvider;
import sdk.base.core.app.services.local.LocalEndpoint;
import sdk.base.core.channel.ChannelFactory;
import sdk.base.core.channel.ExternalChannel;
import sdk.base.core.channel.MemoryChannelFactory;
import sdk.base.core.channel.external.DefaultExternalChannel;
import sdk.base.core.channel.factory.DefaultChannelFactory;
import sdk.base.core.port.network.channel.NetworkChannel;
import sdk.base.core.port.provider.ProviderSupport;
import sdk.base.core.service.ChannelEndpoint;
import sdk.base.core.service.Endpoint;
import sdk.base.core.util.Logger;

public abstract class BasePlatformProvider extends ProviderSupport implements ExtendedPlatformProvider<AndroidPlatform> {

    protected Context context;

    private PlatformContext config;

    @Override
    public AndroidPlatform getPlatformHandle() {
        // Each call creates and initializes a new AndroidPlatform, so a caller must keep the one
        // it gets.
        AndroidPlatform platform = new AndroidPlatform();
        platform.initialize(config);
        return platform;
    }
    
    protected void initializeConfig(PlatformContext config) {
        this.config = config;
        this.context = config.context;
        super.setContext(this.context);
    }

    @Override
    public Map<String, Endpoint> getEndpoints() {
        Map<String, Endpoint> channels = new HashMap<String, Endpoint>();
        Endpoint internalChannel = new LocalEndpoint(this.context);
        putChannel(channels, internalChannel);
        // Reads channels from PlatformManager.getInstance(), so this works only once the manager
        // is registered and its channels are loaded; channels without a ChannelEndpoint are
        // skipped.
        for (ExternalChannel ch : PlatformManager.getInstance().getChannels()) {
            ChannelEndpoint whisperLinkChannel = ChannelEndpoint.forChannel(ch.getId());
            if (whisperLinkChannel != null) {
                putChannel(channels, whisperLinkChannel);
            }
        }
        return channels;
    }

    protected void putChannel(Map<String, Endpoint> channelMap,
            Endpoint channel) {
        // Keys by endpoint id, so a later endpoint with the same id replaces an earlier one.
        channelMap.put(channel.getId(), channel);
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getPlatformName() {
        return "memory";
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public String getPlatformType() {
        return "AOSP";
    }

    @Override
    public PlatformManager createPlatformManager() {
        return new AndroidPlatformManager();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Map<String, ExternalChannel> getChannels(AndroidPlatform platform) {
        Map<String, ExternalChannel> channelMap = new ConcurrentHashMap<String, ExternalChannel>();
        addChannel(channelMap,
                new NetworkChannel(this.context,
                        platform.createDefaultTimeout()));
        addChannel(channelMap, new DefaultExternalChannel());
        addCustomChannels(channelMap);
        return channelMap;
    }

    @Override
    public Map<String, ChannelFactory> getChannelFactories(AndroidPlatform platform) {
        Map<String, ChannelFactory> factoryMap = new ConcurrentHashMap<String, ChannelFactory>();
        addChannelFactory(factoryMap, new MemoryChannelFactory());
        Logger.info("PlatformOptionsImpl", "Added memory channel as internal channel");
        addChannelFactory(factoryMap, new DefaultChannelFactory());
        addCustomChannelFactories(factoryMap);
        return factoryMap;
    }

    @Override
    public void startPlatform() {
        // Delegates to setUp from ProviderSupport; PlatformManager.initialize calls this before
        // getPlatformHandle.
        setUp();
    }
}
