/*
 * Process-wide holder of the external channels; they are set when the platform starts and read
 * back as an array.
 */
package sdk.base.core.channel;

import java.util.Collection;

/**
 * Holds the external channels of the running platform.
 */
public class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();

    /**
     * Starts empty, not null. Each new array replaces the old one whole, so a reader keeps a
     * consistent snapshot.
     */
    private volatile ExternalChannel[] externalChannels = new ExternalChannel[0];

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public ExternalChannel[] getExternalChannels() {
        return externalChannels;
    }

    public void setExternalChannels(Collection<ExternalChannel> channels) {
        externalChannels = channels.toArray(new ExternalChannel[channels.size()]);
    }
}
