/*
 * Holds a process-wide map from device id to the channel it was seen on, plus small helpers: an id
 * sanitizer for metric names and a callback check on ServiceInfo.
 */
package app.util;

import app.model.ServiceInfo;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the router, and the devices this side knows.
 * <p>
 * A device is known once it is added (by discovery) or once it calls in naming itself as the
 * caller of a connection (see app.router.ServiceRegistry#registerConnection). Each known device
 * id maps to the channel it was seen on.
 */
public final class Utils {

    /**
     * ConcurrentHashMap lets threads share the map but rejects null keys and values, so addDevice,
     * removeDevice and findDevice throw NullPointerException for a null id, and addDevice does so
     * for a null channel too.
     */
    private static final Map<String, String> devices = new ConcurrentHashMap<>();

    private Utils() {
    }

    /**
     * The id with every character other than a letter or digit replaced by '_', for metric names.
     */
    public static String sanitizeId(String id) {
        // For example "dev-1.a" becomes "dev_1_a", while null passes through as null.
        return id == null ? null : id.replaceAll("[^A-Za-z0-9]", "_");
    }

    public static void addDevice(String deviceId, String channel) {
        devices.put(deviceId, channel);
    }

    public static void removeDevice(String deviceId) {
        devices.remove(deviceId);
    }

    /**
     * @return the channel the device is known on, or null for an unknown device
     */
    public static String findDevice(String deviceId) {
        return devices.get(deviceId);
    }

    public static boolean allowsDirectConnect(boolean directAllowed) {
        return directAllowed;
    }

    public static boolean isCallbackService(ServiceInfo info) {
        return info.getCallbackId() != null;
    }
}
