// Stand-in for the TV-cast library: the error a TV or the library answers with.
package com.TVCastLib.service.command;

public class ServiceCommandError extends Exception {
    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
