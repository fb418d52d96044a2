// Stand-in for the TV-cast library: a running app on the TV (its media player or YouTube) after a launch.
package com.TVCastLib.service.sessions;

public class LaunchSession {
    /** The app the TV runs for this session ("MediaPlayer" or "YouTube"). */
    public final String appId;

    public LaunchSession(String appId) {
        this.appId = appId;
    }
}
