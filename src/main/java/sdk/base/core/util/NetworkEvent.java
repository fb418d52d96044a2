/*
 * Immutable snapshot of connectivity: whether a network is connected, and the active network's
 * type name, which only toString uses.
 */
package sdk.base.core.util;

/**
 * A change of the device's network connectivity.
 */
public class NetworkEvent {
    /**
     * Fixed at construction; nothing changes it afterwards.
     */
    private final boolean connected;
    private final String networkType;

    /**
     * @param connected   whether a network is connected now
     * @param networkType type name of the active network, null when none
     */
    public NetworkEvent(boolean connected, String networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * A lost connection is worth a metric.
     */
    public boolean shouldRecordMetric() {
        return !connected;
    }

    @Override
    public String toString() {
        return "NetworkEvent{connected=" + connected + ", type=" + networkType + "}";
    }
}
