/*
 * Thin wrappers over CallbackExecutor construction and PlatformManager, plus a log label for a
 * callback.
 */
package sdk.remote.link.util;

import app.player.Callback;

import com.amazon.whisperlink.platform.PlatformManager;

import sdk.base.core.data.Device;
import sdk.base.core.service.Service;
import sdk.remote.link.service.CallbackExecutor;

/**
 * Helpers of hosted services.
 */
public class Utils {

    /**
     * @param threads number of threads that run callback deliveries
     */
    public static CallbackExecutor createCallbackExecutor(Service[] services, int threads) {
        // Services are only stored here; nothing is registered until start is called on the
        // result.
        return new CallbackExecutor(services, threads);
    }

    /**
     * @return "service on device (uuid)" for logs
     */
    public static String describeCallback(Callback cb) {
        Device device = cb.deviceCallback.getDevice();
        // A callback without a device still gets a label, with the device part replaced by unknown
        // device.
        return cb.deviceCallback.getCallbackService() + " on "
                + (device == null ? "unknown device" : device.getFriendlyName() + " (" + device.getUuid() + ")");
    }

    /**
     * @param refresh whether the routes of the ready channels are read again
     * @return this device, as the running platform describes it
     */
    public static Device getLocalDevice(boolean refresh) {
        return PlatformManager.getInstance().getDeviceDescription(refresh);
    }
}
