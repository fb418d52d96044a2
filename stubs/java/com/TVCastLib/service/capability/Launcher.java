// Stand-in for the TV-cast library: launching apps on a TV (capabilities "Launcher.*").
package com.TVCastLib.service.capability;

import com.TVCastLib.service.capability.listeners.ResponseListener;
import com.TVCastLib.service.sessions.LaunchSession;

public interface Launcher {
    void launchYouTube(String contentId, AppLaunchListener listener);

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }
}
