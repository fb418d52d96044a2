// Stand-in for the TV-cast library: a subscription to a TV's reports, ended by unsubscribe.
package com.TVCastLib.service.command;

public interface ServiceSubscription<T> {
    void unsubscribe();
}
