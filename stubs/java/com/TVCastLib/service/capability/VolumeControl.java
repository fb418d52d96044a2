// Stand-in for the TV-cast library: a TV's volume, 0..1 (capabilities "VolumeControl.*").
package com.TVCastLib.service.capability;

import com.TVCastLib.service.capability.listeners.ResponseListener;
import com.TVCastLib.service.command.ServiceSubscription;

public interface VolumeControl {
    void getVolume(VolumeListener listener);

    /** Answers the current volume at once, then each change, until unsubscribed or the device disconnects. */
    ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener);

    void setVolume(float volume, ResponseListener<Object> listener);

    interface VolumeListener extends ResponseListener<Float> {
    }
}
