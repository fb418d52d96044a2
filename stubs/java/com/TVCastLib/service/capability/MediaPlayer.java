// Stand-in for the TV-cast library: showing media and images on a TV (capabilities "MediaPlayer.*").
package com.TVCastLib.service.capability;

import com.TVCastLib.core.MediaInfo;
import com.TVCastLib.service.capability.listeners.ResponseListener;
import com.TVCastLib.service.sessions.LaunchSession;

public interface MediaPlayer {
    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    class MediaLaunchObject {
        public LaunchSession launchSession;

        public MediaLaunchObject(LaunchSession launchSession) {
            this.launchSession = launchSession;
        }
    }
}
