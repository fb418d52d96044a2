// Stand-in for the TV-cast library: a running app on the TV (its media player or YouTube) after a launch.
package com.TVCastLib.service.sessions;

public class LaunchSession {
}
