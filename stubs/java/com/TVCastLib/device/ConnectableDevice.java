// Stand-in for the TV-cast library: the app's connection to one stand-in TV (pairing, listeners, capabilities).
package com.TVCastLib.device;

import com.TVCastLib.service.DeviceService;
import com.TVCastLib.service.DeviceService.PairingType;
import com.TVCastLib.service.command.ServiceCommandError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ConnectableDevice {
    private final StandInTv tv;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();
    private PairingType pairingType;
    /** The pairing the TV is waiting for, or null. */
    private PairingType pending;
    private volatile boolean connected;

    ConnectableDevice(StandInTv tv) {
        this.tv = tv;
        service = new DeviceService(this, tv);
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /** The pairing to ask for on a TV that pairs; null leaves it to the TV. */
    public void setPairingType(PairingType pairingType) {
        this.pairingType = pairingType;
    }

    public void connect() {
        if (connected) {
            fire(l -> l.onDeviceReady(this));
            return;
        }
        PairingType type = tv.pairing == PairingType.NONE || pairingType == null ? tv.pairing : pairingType;
        if (type == PairingType.NONE) {
            paired();
            return;
        }
        pending = type;
        if (type == PairingType.FIRST_SCREEN) tv.askConfirmation();
        else tv.showPin();
        fire(l -> l.onPairingRequired(this, service, type));
    }

    /** Checks the key against the PIN the TV shows: ready when it matches, connection failed when not. */
    public void sendPairingKey(String pairingKey) {
        if (pending != PairingType.PIN_CODE && pending != PairingType.MIXED) return;
        String pin = tv.getShownPin();
        tv.endPairing();
        pending = null;
        if (pin.equals(pairingKey)) paired();
        else fire(l -> l.onConnectionFailed(this, new ServiceCommandError(401, "Wrong pairing key")));
    }

    void paired() {
        pending = null;
        connected = true;
        fire(l -> l.onDeviceReady(this));
    }

    /** Ends the connection, or the pairing under way, and reports the device disconnected. */
    public void disconnect() {
        if (!connected && pending == null) return;
        connected = false;
        pending = null;
        tv.endPairing();
        tv.dropSubscribers();
        fire(l -> l.onDeviceDisconnected(this));
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasCapability(String capability) {
        return tv.capabilities.contains(capability);
    }

    /** The service when the TV has any capability of that kind ("MediaControl.*" for MediaControl), else null. */
    public <T> T getCapability(Class<T> controllerClass) {
        // Any capability name of the right kind returns the single DeviceService, whereas the
        // library looks for the service that supports that capability.
        for (String capability : tv.capabilities)
            if (capability.startsWith(controllerClass.getSimpleName() + ".")) return controllerClass.cast(service);
        return null;
    }

    public String getIpAddress() {
        return tv.ipAddress;
    }

    public Collection<DeviceService> getServices() {
        return Collections.singletonList(service);
    }

    @Override
    public String toString() {
        return tv.name;
    }

    private void fire(Consumer<ConnectableDeviceListener> event) {
        List<ConnectableDeviceListener> now = new ArrayList<>(listeners);
        StandInTv.onMain(() -> {
            for (ConnectableDeviceListener l : now) event.accept(l);
        });
    }
}
