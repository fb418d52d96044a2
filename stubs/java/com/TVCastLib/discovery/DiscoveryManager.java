// Stand-in for the TV-cast library: discovery, which finds the stand-in TVs of this process (StandInTv.all()).
package com.TVCastLib.discovery;

import com.TVCastLib.device.ConnectableDevice;
import com.TVCastLib.device.StandInTv;
import com.TVCastLib.service.DeviceService.PairingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoveryManager {
    public enum PairingLevel { OFF, ON }

    private static DiscoveryManager instance;
    private final Set<String> serviceTypes = new HashSet<>();
    private final List<ConnectableDevice> devices = new ArrayList<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) instance = new DiscoveryManager();
        return instance;
    }

    /** The receiver app for Cast devices; no stand-in TV is one, so nothing uses it. */
    public void setChromecastAppId(String id) {
    }

    public void registerDefaultDeviceTypes() {
        serviceTypes.addAll(Arrays.asList("Roku", "webOS TV", "NetCast TV"));
    }

    /** With OFF, TVs that ask for pairing are left out. */
    public void setPairingLevel(PairingLevel level) {
        pairingLevel = level;
    }

    /** Finds the TVs of registered types. */
    public synchronized void start() {
        devices.clear();
        for (StandInTv tv : StandInTv.all())
            if (serviceTypes.contains(tv.serviceName) && (pairingLevel == PairingLevel.ON || tv.pairing == PairingType.NONE))
                devices.add(tv.device);
    }

    public synchronized List<ConnectableDevice> getCompatibleDevices() {
        return new ArrayList<>(devices);
    }
}
