// Stand-in for the TV-cast library: the answer to one command (on the main looper).
package com.TVCastLib.service.capability.listeners;

import com.TVCastLib.service.command.ServiceCommandError;

public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
