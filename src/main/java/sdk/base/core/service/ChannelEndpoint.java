/*
 * Identifies an external channel by its id; instances come only from forChannel, which refuses
 * null or empty ids, so getId is never empty.
 */
package sdk.base.core.service;

import sdk.base.core.util.StringUtil;

/**
 * The endpoint of an external channel.
 */
public class ChannelEndpoint implements Endpoint {
    private final String channelId;

    private ChannelEndpoint(String channelId) {
        this.channelId = channelId;
    }

    /**
     * @return the channel's endpoint, or null for a channel without id
     */
    public static ChannelEndpoint forChannel(String channelId) {
        return StringUtil.isEmpty(channelId) ? null : new ChannelEndpoint(channelId);
    }

    @Override
    public String getId() {
        return channelId;
    }
}
