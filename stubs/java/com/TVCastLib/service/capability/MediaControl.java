// Stand-in for the TV-cast library: controlling what a TV plays (capabilities "MediaControl.*").
package com.TVCastLib.service.capability;

import com.TVCastLib.service.capability.listeners.ResponseListener;
import com.TVCastLib.service.command.ServiceSubscription;

public interface MediaControl {
    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    /** Answers the current state at once, then each change, until unsubscribed or the device disconnects. */
    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);

    enum PlayStateStatus { Idle, Playing, Paused, Finished }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }
}
